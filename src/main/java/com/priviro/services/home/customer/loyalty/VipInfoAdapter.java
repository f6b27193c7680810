/*
 * Turns a list of InfoItem rows into a tier timeline inside a RecyclerView. getItemViewType maps
 * each item's type to one of five view types, onCreateViewHolder inflates a matching layout and
 * holder, and onBindViewHolder casts the holder back and fills it from the item. The list is held
 * by reference rather than copied, so the caller can add rows after construction and then notify.
 * Heading rows draw a status dot with connector lines, detail rows draw a title, an optional
 * description and a side line, and the last kind carries two buttons that open WelcomeActivity.
 */
package com.priviro.services.home.customer.loyalty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.InfoItem;
import com.priviro.services.util.Utility;

import java.util.List;

public class VipInfoAdapter extends RecyclerView.Adapter<VipInfoAdapter.ViewHolder> {

  /**
   * Same object the caller passed in; getItemCount and binding read it live, so changes show only
   * after a notify call.
   */
  private List<InfoItem> infoItemList;
  private Context context;

  public VipInfoAdapter(List<InfoItem> _infoItemList, Context _context) {
    infoItemList = _infoItemList;
    context = _context;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder vh;
    // viewType comes from getItemViewType, so any item type outside 1 to 4 falls through to the
    // button layout.
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tier_info_image, parent, false);
      vh = new ImageViewHolder(view);

    } else if (viewType == 2){
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tier_info_text, parent, false);
      vh = new TitleDescViewHolder(view);
    } else if (viewType == 3){
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tier_divider, parent, false);
      vh = new DividerViewHolder(view);
    } else if (viewType == 4){
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tier_divider_long, parent, false);
      vh = new LongDividerViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tier_button, parent, false);
      vh = new ButtonViewHolder(view);
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    InfoItem item = infoItemList.get(position);

    // Every visibility is set in both branches because holders are recycled across positions and
    // would otherwise keep an earlier row's state.
    if (holder.getItemViewType() == 1){
      ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
      imageViewHolder.text.setText(item.getText());

      if (item.topHidden) {
        imageViewHolder.topVertical.setVisibility(View.INVISIBLE);
      } else {
        imageViewHolder.topVertical.setVisibility(View.VISIBLE);
      }

      if (item.bottomHidden) {
        imageViewHolder.bottomVertical.setVisibility(View.INVISIBLE);
      } else {
        imageViewHolder.bottomVertical.setVisibility(View.VISIBLE);
      }

      if (item.active){
        imageViewHolder.statusDot.setImageResource(R.drawable.dot_active);
      } else {
        imageViewHolder.statusDot.setImageResource(R.drawable.dot);
      }

    } else if (holder.getItemViewType() == 2){
      TitleDescViewHolder imageViewHolder = (TitleDescViewHolder)holder;
      imageViewHolder.title.setText(item.getTitle());

      // GONE removes the empty description from layout so the row shrinks to just its title; the
      // text is still set, possibly to null.
      if (Utility.isEmpty(item.getDesc())){
        imageViewHolder.desc.setVisibility(View.GONE);
      } else {
        imageViewHolder.desc.setVisibility(View.VISIBLE);
      }
      imageViewHolder.desc.setText(item.getDesc());

      if (item.hidden) {
        imageViewHolder.vertical.setVisibility(View.INVISIBLE);
      } else {
        imageViewHolder.vertical.setVisibility(View.VISIBLE);
      }

      if (item.hasPadding){
        // The padding is also reset to zero in the other branch, since a recycled holder could
        // still carry it from the padded row.
        imageViewHolder.relativeLayout.setPadding(0, 0, 0, (int)AppSettings.getPixel(context, 24));
      } else {
        imageViewHolder.relativeLayout.setPadding(0, 0, 0, 0);
      }

    } else if (holder.getItemViewType() == 3){
      DividerViewHolder viewHolder = (DividerViewHolder) holder;
      viewHolder.divider.setVisibility(View.VISIBLE);
    } else if (holder.getItemViewType() == 4){
      LongDividerViewHolder viewHolder = (LongDividerViewHolder) holder;
      viewHolder.longDivider.setVisibility(View.VISIBLE);
    } else {
      ButtonViewHolder viewHolder = (ButtonViewHolder) holder;

      // A new listener replaces the old one on every bind; both buttons start WelcomeActivity from
      // the adapter's context with a "type" extra of 22 and a different "url" extra.
      viewHolder.storeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(context, WelcomeActivity.class);
          intent.putExtra("type", 22);
          intent.putExtra("url", "https://www.acme.example/beauty-trends/shop/");
          context.startActivity(intent);
        }
      });

      viewHolder.learnMore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(context, WelcomeActivity.class);
          intent.putExtra("type", 22);
          intent.putExtra("url", "https://vip.acme.example/");
          context.startActivity(intent);
        }
      });

    }

  }

  @Override
  public int getItemCount() {
    return infoItemList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Types 1 to 4 pass through unchanged and every other value becomes 5, e.g. type 0 or 7 both
    // yield 5 and get the button row.
    return infoItemList.get(position).getType() == 1 ? 1 : (infoItemList.get(position).getType() == 2 ? 2 : (infoItemList.get(position).getType() == 3 ? 3 : (infoItemList.get(position).getType() == 4 ? 4 : 5)));
  }

  /**
   * Common base type lets one adapter return holders of all five kinds; onBindViewHolder relies on
   * the view type to cast to the right subclass.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class DividerViewHolder extends ViewHolder {
    public View divider;

    public DividerViewHolder(View view) {
      super(view);
      divider = view.findViewById(R.id.divider);
    }
  }
  private class LongDividerViewHolder extends ViewHolder {
    public View longDivider;

    public LongDividerViewHolder(View view) {
      super(view);
      // Both divider holders look up the same id, found in different layouts (tier_divider and
      // tier_divider_long).
      longDivider = view.findViewById(R.id.divider);
    }
  }

  private class ButtonViewHolder extends ViewHolder {
    public Button storeButton;
    public TextView learnMore;

    public ButtonViewHolder(View view) {
      super(view);
      storeButton = (Button)view.findViewById(R.id.store_button);
      learnMore = (TextView)view.findViewById(R.id.learn_more);
    }
  }

  private class ImageViewHolder extends ViewHolder {
    public ImageView statusDot;
    public View bottomVertical;
    public View topVertical;
    public TextView text;

    ImageViewHolder(View view) {
      super(view);

      // The views looked up here are the ones onBindViewHolder switches for topHidden,
      // bottomHidden and active.
      statusDot = (ImageView) view.findViewById(R.id.status_dot);
      bottomVertical = view.findViewById(R.id.bottom_vertical);
      topVertical = view.findViewById(R.id.top_vertical);
      text = (TextView) view.findViewById(R.id.text);
    }

  }

  private class TitleDescViewHolder extends ViewHolder{
    public View vertical;
    public TextView title;
    public TextView desc;
    public View relativeLayout;

    TitleDescViewHolder(View view) {
      super(view);

      vertical = view.findViewById(R.id.vertical);
      title = (TextView) view.findViewById(R.id.title);
      desc = (TextView) view.findViewById(R.id.desc);
      // This container receives the bottom padding chosen from hasPadding during binding.
      relativeLayout = view.findViewById(R.id.tier_info_text_container);
    }
  }
}
