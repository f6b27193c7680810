/*
 * Shows a loyalty-tier screen: a header with title, profile picture, dates, amounts and a progress
 * bar, plus a vertical timeline of tiers built as a list of InfoItem rows. onCreateView inflates
 * and binds the views, then hands an empty list to a VipInfoAdapter. It fills that same list with
 * a fixed sequence of rows: long divider, then each tier's heading and detail rows separated by
 * dividers, then a button row. It then notifies the adapter. All header values come from the
 * arguments bundle and from AppSettings.SPFUser, so arguments must be set through create before
 * the view is built.
 */
package com.priviro.services.home.customer.loyalty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.customer.account.profile.viewholders.tier.UserTierViewHolder;
import com.priviro.services.model.InfoItem;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentVIPInfo extends Fragment {

  /**
   * These values are stored as each InfoItem's type and reused directly as the adapter's view
   * types; VipInfoAdapter compares against the raw numbers 1 to 5, so the two must stay in step.
   */
  public static final int INFO_TYPE_FIRST = 1;
  public static final int INFO_TYPE_SECOND = 2;
  public static final int INFO_TYPE_DIVIDER = 3;
  public static final int INFO_TYPE_DIVIDER_LONG = 4;
  public static final int INFO_TYPE_BUTTON = 5;

  /**
   * The bundle becomes the fragment's arguments; onCreateView calls methods on it without a null
   * check, so a non-null bundle is required.
   */
  public static Fragment create(Bundle bundle){
    Fragment fragment = new FragmentVIPInfo();
    fragment.setArguments(bundle);
    return fragment;
  }

  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.date)
  TextView date;
  /**
   * Despite the name, this view receives the untrimmed "date" string, while the date view gets a
   * shortened, capitalised copy.
   */
  @BindView(R.id.time_elapsed)
  TextView anniversaryDate;
  @BindView(R.id.amount_spent)
  TextView amountSpent;
  @BindView(R.id.total_amount)
  TextView goalAmount;
  @BindView(R.id.image)
  ImageView profileImg;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  /**
   * The adapter holds this same list object, so rows added here appear once the adapter is
   * notified.
   */
  private List<InfoItem> infoItemList;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_vip_info, container, false);
    // Binding must happen before any bound view is touched below, or those fields are still null.
    ButterKnife.bind(this, root);

    Bundle bundle = getArguments();

    // The list starts empty and is filled after being given to the adapter; the
    // notifyDataSetChanged call further down makes the filled rows show.
    infoItemList = new ArrayList<>();
    VipInfoAdapter adapter = new VipInfoAdapter(infoItemList, getContext());
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);

    // Each tier heading row is marked active by comparing this value with a UserTierViewHolder
    // constant; with the default 0, a heading is active only if its constant is also 0.
    int tier = bundle.getInt("tier", 0);

    // Long divider at the top
    InfoItem infoItem2 = new InfoItem();
    infoItem2.setType(INFO_TYPE_DIVIDER_LONG);
    infoItemList.add(infoItem2);

    // Explorer
    InfoItem infoItem3 = new InfoItem();
    infoItem3.setType(INFO_TYPE_FIRST);
    infoItem3.setText(getContext().getString(R.string.explorer));
    infoItem3.active = tier == UserTierViewHolder.TIER_EXPLORER;
    // topHidden makes the adapter hide the connector line above the first tier's dot, so the
    // timeline does not run past its top.
    infoItem3.topHidden = true;
    infoItemList.add(infoItem3);

    InfoItem infoItem4 = new InfoItem();
    infoItem4.setType(INFO_TYPE_SECOND);
    infoItem4.setTitle(getContext().getString(R.string.explorer_info_first));
    infoItemList.add(infoItem4);

    InfoItem infoItem5 = new InfoItem();
    infoItem5.setType(INFO_TYPE_SECOND);
    infoItem5.setTitle(getContext().getString(R.string.explorer_info_sixth));
    infoItem5.setDesc(getContext().getString(R.string.explorer_info_seventh));
    infoItemList.add(infoItem5);

    // Divider
    InfoItem infoItem6 = new InfoItem();
    infoItem6.setType(INFO_TYPE_DIVIDER);
    infoItemList.add(infoItem6);

    // Rockstar
    InfoItem infoItem7 = new InfoItem();
    infoItem7.setType(INFO_TYPE_FIRST);
    infoItem7.setText(getContext().getString(R.string.rockstar));
    infoItem7.active = tier == UserTierViewHolder.TIER_ROCKSTAR;
    infoItemList.add(infoItem7);

    InfoItem infoItem8 = new InfoItem();
    infoItem8.setType(INFO_TYPE_SECOND);
    infoItem8.setTitle(getContext().getString(R.string.rockstar_info_first));
    infoItemList.add(infoItem8);

    InfoItem infoItem10 = new InfoItem();
    infoItem10.setType(INFO_TYPE_SECOND);
    infoItem10.setTitle(getContext().getString(R.string.rockstar_info_seventh));
    infoItem10.setDesc(getContext().getString(R.string.rockstar_info_eigth));
    infoItemList.add(infoItem10);

    // Divider
    InfoItem infoItem9 = new InfoItem();
    infoItem9.setType(INFO_TYPE_DIVIDER);
    infoItemList.add(infoItem9);

    // Unicorn
    InfoItem infoItem11 = new InfoItem();
    infoItem11.setType(INFO_TYPE_FIRST);
    infoItem11.setText(getContext().getString(R.string.unicorn));
    // bottomHidden hides the connector line below the last tier's dot.
    infoItem11.bottomHidden = true;
    infoItem11.active = tier == UserTierViewHolder.TIER_UNICORN;
    infoItemList.add(infoItem11);

    InfoItem infoItem13 = new InfoItem();
    infoItem13.setType(INFO_TYPE_SECOND);
    infoItem13.setTitle(getContext().getString(R.string.unicorn_info_first));
    // hidden hides the vertical line beside detail rows that come after the last tier's dot.
    infoItem13.hidden = true;
    infoItemList.add(infoItem13);

    InfoItem infoItem12 = new InfoItem();
    infoItem12.setType(INFO_TYPE_SECOND);
    infoItem12.setTitle(getContext().getString(R.string.unicorn_info_third));
    infoItem12.setDesc(getContext().getString(R.string.unicorn_info_info));
    infoItem12.hidden = true;
    infoItemList.add(infoItem12);

    InfoItem infoItem14 = new InfoItem();
    infoItem14.setType(INFO_TYPE_SECOND);
    infoItem14.setTitle(getContext().getString(R.string.unicorn_info_fifth));
    infoItem14.setDesc(getContext().getString(R.string.unicorn_info_sixth));
    infoItem14.hidden = true;
    // hasPadding gives this last detail row extra bottom padding in the adapter, separating it
    // from the button row that follows.
    infoItem14.hasPadding = true;
    infoItemList.add(infoItem14);

    InfoItem infoItem15 = new InfoItem();
    infoItem15.setType(INFO_TYPE_BUTTON);
    infoItemList.add(infoItem15);

    adapter.notifyDataSetChanged();

    String titleString = bundle.getString("tier_title", "");
    // For a zero tier the title is shown exactly as passed; otherwise it is recased and suffixed.
    boolean isZeroTier = bundle.getBoolean("zero_tier");
    if (isZeroTier){
      title.setText(titleString);

    } else {
      String firstName = AppSettings.SPFUser.getValue("first_name", "Acme");

      if (!Utility.isEmpty(titleString)) {
        // Only the first character is uppercased and the rest lowercased, e.g. "ROCKSTAR" becomes
        // "Rockstar"; an empty title skips this and yields " Member!".
        titleString = titleString.substring(0, 1).toUpperCase() + titleString.substring(1).toLowerCase();
      }

      title.setText(titleString + " Member!");
    }

    String image = AppSettings.SPFUser.getValue("user_image", "");
    // The placeholder drawable is shown until the image loads, and CircleTransform is applied to
    // the loaded image.
    Glide.with(getContext()).load(image)
      .placeholder(R.drawable.anonymous_customer)
      .crossFade()
      .transform(new CircleTransform(getContext()))
      .into(profileImg);

    String dateString = bundle.getString("date", "");
    if (!Utility.isEmpty(dateString)){
      // The first six characters are dropped and the next one is uppercased, e.g. "abcdefghij"
      // gives "ghij" then "Ghij"; a non-empty date therefore needs at least seven characters or
      // substring throws.
      dateString = dateString.substring(6);
      dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
    }
    date.setText(dateString);
    anniversaryDate.setText(bundle.getString("date", ""));
    amountSpent.setText(bundle.getString("amount_spent", ""));
    // The goal defaults to "-" rather than empty when the key is absent.
    goalAmount.setText(bundle.getString("goal_amount", "-"));

    // Both values are read on the progress bar's own scale; missing keys leave both bars at zero.
    progressBar.setProgress(bundle.getInt("primary_progress", 0));
    progressBar.setSecondaryProgress(bundle.getInt("secondary_progress", 0));

    return root;
  }

}
