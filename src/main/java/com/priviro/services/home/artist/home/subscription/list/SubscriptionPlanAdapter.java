/*
 * Binds each subscription plan to a data-bound card whose pixel width is set by the fragment, and
 * chooses what the card's button does. With no stored plan slug, every button posts a subscribe
 * event that the plans fragment handles. Otherwise an upgrade plan opens the upgrade screen, a
 * downgrade plan hides the button, and any remaining plan is shown as the current plan with no
 * click action. Every card's features text opens WelcomeActivity with a fixed URL.
 */
package com.priviro.services.home.artist.home.subscription.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemSubscriptionPlanBinding;
import com.priviro.services.event.SubscribeBtnClickEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.AvailableProfessionalPlans;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.ViewHolder> {

    /**
     * The fragment passes its own list instance here; setData only replaces the reference.
     */
    private List<AvailableProfessionalPlans> planList;
    private Context context;
    /**
     * This pixel width is applied to each card in the ViewHolder constructor.
     */
    private float width;

    public SubscriptionPlanAdapter(Context context, List<AvailableProfessionalPlans> planList, float width) {
        this.context = context;
        this.planList = planList;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The binding is inflated without a parent, so the card's layout params are set explicitly
        // in the ViewHolder.
        ItemSubscriptionPlanBinding binding = ItemSubscriptionPlanBinding.inflate(inflater);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AvailableProfessionalPlans plan = planList.get(position);
        holder.bind(plan);
        Glide.with(context).load(plan.displayImage).placeholder(R.drawable.logo_placeholder_card).into(holder.imageView);
        // Holders are recycled, so visibility is reset on every bind; otherwise a reused card from
        // a downgrade plan would keep its button hidden.
        holder.subscribeBtn.setVisibility(View.VISIBLE);
        // An empty stored plan slug means the user has no plan, so every card offers subscribe
        // regardless of its upgrade and downgrade flags.
        if(Utility.isEmpty(AppSettings.SPFUser.getValue("plan_slug", ""))) {
            holder.subscribeBtn.setText(context.getString(R.string.subscribe_now));
            holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new SubscribeBtnClickEvent(plan.slug));
                }
            });
        } else if(plan.upgrade) {
            // This recolours the third child of the button's state-list background. The casts
            // expect that background to be a StateListDrawable whose third child is a
            // GradientDrawable; any other drawable throws ClassCastException.
            StateListDrawable drawable = (StateListDrawable) holder.subscribeBtn.getBackground();
            final DrawableContainer.DrawableContainerState constantState;
            constantState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            Drawable[] drawableItems = constantState.getChildren();
            GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[2];
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.turquoise_500));
            holder.subscribeBtn.setText(context.getString(R.string.upgrade));
            holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("type", 118);
                    intent.putExtra("plan_slug", plan.slug);
                    intent.putExtra("plan_title", plan.planTitle);
                    intent.putExtra("title", String.format(context.getString(R.string.frame_title_upgrade), plan.planTitle));
                    context.startActivity(intent);
                }
            });
        } else if(plan.downgrade) {
            holder.subscribeBtn.setVisibility(View.GONE);
        } else {
            StateListDrawable drawable = (StateListDrawable) holder.subscribeBtn.getBackground();
            final DrawableContainer.DrawableContainerState constantState;
            constantState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            Drawable[] drawableItems = constantState.getChildren();
            GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[2];
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.royalblue_500));
            holder.subscribeBtn.setText(context.getString(R.string.current_plan));
            // Clearing the listener matters because a recycled holder may still carry a subscribe
            // or upgrade click listener.
            holder.subscribeBtn.setOnClickListener(null);
        }
        holder.viewAllFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra("type", 22);
                intent.putExtra("url", "https://www.app-maker.example/pricing");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    /**
     * This replaces the list reference and redraws every card.
     */
    public void setData(List<AvailableProfessionalPlans> planList) {
        this.planList = planList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemSubscriptionPlanBinding binding;
        ImageView imageView;
        Button subscribeBtn;
        TextView viewAllFeatures;

        public ViewHolder(ItemSubscriptionPlanBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            imageView = (ImageView) itemView.findViewById(R.id.image);
            subscribeBtn = (Button) itemView.findViewById(R.id.subscribe_btn);
            viewAllFeatures = (TextView) itemView.findViewById(R.id.view_all_features_text);
            // Every card gets the fixed width passed to the adapter and the full height of the
            // list.
            itemView.setLayoutParams(new RecyclerView.LayoutParams((int) width, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void bind(AvailableProfessionalPlans availablePlan) {
            binding.setPlan(availablePlan);
            // Running the pending bindings immediately makes a recycled card show the new plan's
            // values in the same frame.
            binding.executePendingBindings();
        }
    }
}
