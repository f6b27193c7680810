/*
 * Turns the fragment's coupon list into three kinds of RecyclerView row, chosen from each Coupon's
 * type. getItemViewType maps type 4 to the gem banner, 5 to the learn-more row and anything else
 * to a coupon row. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back and fills it. The list is held by reference, so the
 * fragment's changes appear after its notify calls.
 */
package com.priviro.services.home.customer.account.wallet.points;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.event.DisplayHelperEvent;
import com.priviro.services.model.Coupon;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {

    private final List<Coupon> list;
    private final Context context;
    private final int resId;

    /**
     * list_coupon is the layout resource used for ordinary coupon rows.
     */
    public PointsAdapter(Context context, int list_coupon, List<Coupon> list)
    {
        this.context= context;
        this.resId=list_coupon;
        this.list=list;
    }

    @Override
    public PointsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder vh;

        // The view type comes from getItemViewType, so the holder class always matches the cast
        // made in onBindViewHolder.
        if(viewType==4)
        {
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_points_banner, parent, false);
            vh = new GemsBannerViewHolder(v);
        }
        else if(viewType==5)
        {
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_helper_view, parent, false);
            vh = new GemsHelperViewHolder(v);
        }
        else
        {
            v= LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            vh = new PointsAdapter.GemsListViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Coupon coupon = list.get(position);
        if(holder.getItemViewType()==4)
        {
            PointsAdapter.GemsBannerViewHolder viewHolder= (GemsBannerViewHolder) holder;
            // Shows the remaining total with the lowercase gems word. An empty expiryText leaves
            // the layout's own text in place.
            viewHolder.pointsValue.setText(coupon.pointsRemainingDisplay + " " + context.getString(R.string.gems).toLowerCase());
            if(!Utility.isEmpty(coupon.expiryText))
                viewHolder.pointsText.setText(coupon.expiryText);
        }
        else if(holder.getItemViewType()==5)
        {
            GemsHelperViewHolder viewHolder=(GemsHelperViewHolder)holder;
            // Tapping learn-more posts a DisplayHelperEvent on the EventBus; the listener is
            // replaced on each bind.
            viewHolder.learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new DisplayHelperEvent(3));
                }
            });
        }
        else
        {
            GemsListViewHolder viewHolder= (GemsListViewHolder) holder;

            // Only the last row hides its divider.
            if (position == list.size() - 1)
                viewHolder.divider.setVisibility(View.GONE);
            viewHolder.title.setText(coupon.title);

            viewHolder.price.setText(coupon.pointsRemainingDisplay + " " + context.getString(R.string.gems).toLowerCase());

            // Pending takes precedence, so a coupon that is both pending and expiring shows the
            // turquoise on-hold label.
            if (coupon.pending == 1) {
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(R.string.on_hold);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            }
            else if (coupon.pointExpiring == 1)
            {
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(R.string.expiring);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.orange400));
            }
            else
                viewHolder.status.setVisibility(View.GONE);

            // Only a null description hides the field; an empty string still shows an empty view.
            if(coupon.description==null)
                viewHolder.desc.setVisibility(View.GONE);
            else {
                viewHolder.desc.setVisibility(View.VISIBLE);
                viewHolder.desc.setText(coupon.description);
            }

            if(coupon.expiryDisplay==null)
                viewHolder.expiry.setVisibility(View.GONE);
            else
            {
                viewHolder.expiry.setVisibility(View.VISIBLE);
                viewHolder.expiry.setText(coupon.expiryDisplay);
            }

            if(coupon.image != null) {
                // Images load through Glide with a cross-fade and center crop; a null image hides
                // the view instead.
                Glide.with(context).load(coupon.image).crossFade().centerCrop().into(viewHolder.image).getRequest();
                viewHolder.image.setVisibility(View.VISIBLE);
            }
            else
                viewHolder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // For example, type 4 gives 4, type 5 gives 5, and types 0 or 1 both give 3, the coupon
        // row.
        return list.get(position).type==4 ? 4 : list.get(position).type==5 ? 5 : 3 ;
    }

    /**
     * Common base type so onCreateViewHolder can return any of the three holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GemsListViewHolder extends ViewHolder{
        public ImageView image;
        public TextView title, price, desc, expiry, status;
        public View divider;

        public GemsListViewHolder(View itemView) {
            super(itemView);
            image= (ImageView) itemView.findViewById(R.id.image);
            title= (TextView) itemView.findViewById(R.id.title);
            price= (TextView) itemView.findViewById(R.id.price);
            expiry= (TextView) itemView.findViewById(R.id.expiry);
            status= (TextView) itemView.findViewById(R.id.status);
            desc= (TextView) itemView.findViewById(R.id.desc);
            divider= itemView.findViewById(R.id.divider);
        }
    }

    private class GemsBannerViewHolder extends ViewHolder
    {
        public TextView pointsValue;
        public TextView pointsText;

        public GemsBannerViewHolder(View itemView)
        {
            super(itemView);
            pointsValue = (TextView) itemView.findViewById(R.id.points_value);
            pointsText = (TextView) itemView.findViewById(R.id.points_text);
        }
    }
    
    private class GemsHelperViewHolder extends ViewHolder
    {
        public TextView learnMore;
        public GemsHelperViewHolder(View itemView)
        {
            super(itemView);
            learnMore = (TextView) itemView.findViewById(R.id.learn_btn);
        }
    }
}
