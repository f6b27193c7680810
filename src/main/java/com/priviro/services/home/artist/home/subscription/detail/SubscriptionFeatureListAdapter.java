/*
 * Shows a plan's add-on groups and their add-ons in an ExpandableListView. Each group is drawn as
 * a header, banner, plain row or footer according to its type, and each child is drawn as either
 * fixed text or a checkbox row. Groups come from the PlanAddOns list, and children are looked up
 * in the detail map by the group's addOnTitle. The constructor builds checkStates once, marking
 * one pre-checked child. Tapping a checkbox row flips its entry and posts a CheckBoxCheckEvent so
 * that listeners can read the public checkStates again.
 */
package com.priviro.services.home.artist.home.subscription.detail;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CheckBoxCheckEvent;
import com.priviro.services.model.AddOns;
import com.priviro.services.model.PlanAddOns;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionFeatureListAdapter extends BaseExpandableListAdapter {

    /**
     * These are the child view types returned by getChildType, and getChildTypeCount covers both.
     * initStates and the click handler also reuse these values in checkStates, with 0 meaning
     * unchecked and 1 meaning checked.
     */
    private static final int TYPE_SELECTED = 0;
    private static final int TYPE_SELECTABLE = 1;

    /**
     * Holds one list per group, indexed [group][child], with 1 for a checked add-on and 0
     * otherwise. Within this class it changes after construction only in the click handler, so
     * code that receives CheckBoxCheckEvent reads the current selection here.
     */
    public ArrayList<ArrayList<Integer>> checkStates = new ArrayList<>();

    private List<PlanAddOns> expandableListTitle;
    private HashMap<String, List<AddOns>> expandableListDetail;
    private android.content.Context context;
    /**
     * Together with groupPosition, this names the one child that starts checked; initStates is the
     * only method that reads either field.
     */
    private int checkedChildPosition;
    private int groupPosition;

    public SubscriptionFeatureListAdapter(List<PlanAddOns> expandableListTitle,
                                          HashMap<String, List<AddOns>> expandableListDetail, android.content.Context context,
                                          int groupPosition, int checkedChildPosition) {
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.context = context;

        this.checkedChildPosition = checkedChildPosition;
        this.groupPosition = groupPosition;
        // Must run after the fields above are assigned, because it reads the title list and both
        // positions.
        initStates();
    }

    /**
     * Builds checkStates from each group's addOnsList. A group with an empty list still gets a
     * single 0 entry. For example, with groupPosition 1 and checkedChildPosition 2, a group 1
     * holding three add-ons yields [0, 0, 1], and every other group gets all zeros.
     */
    private void initStates() {
        for (int i = 0; i < expandableListTitle.size(); i++) {
            ArrayList<Integer> temp = new ArrayList<>();
            if (Utility.isEmpty(expandableListTitle.get(i).addOnsList)) {
                temp.add(TYPE_SELECTED);
            } else {
                for (int j = 0; j < expandableListTitle.get(i).addOnsList.size(); j++) {
                    if (groupPosition == i && checkedChildPosition == j) {
                        temp.add(TYPE_SELECTABLE);
                    } else {
                        temp.add(TYPE_SELECTED);
                    }
                }

            }
            checkStates.add(temp);
        }
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Children are looked up by the group's addOnTitle, so the detail map needs a list for
        // every group title, header and footer groups included. A missing key makes get return
        // null, and the size call then throws.
        return expandableListDetail.get(expandableListTitle.get(listPosition).addOnTitle).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return expandableListDetail.get(expandableListTitle.get(listPosition).addOnTitle).get(expandedListPosition);
    }

    @Override
    public long getGroupId(int listPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // across data changes.
        return listPosition;
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PlanAddOns planAddOns = (PlanAddOns) getGroup(listPosition);
        // The literal cases 0 to 3 are the PlanAddOns.type values; any other type falls to the
        // default and returns a null view. Because group types are declared, the list hands back a
        // convertView of the same type, which keeps the getTag casts below consistent.
        int type = getGroupType(listPosition);
        switch (type) {
            case 0:
                HeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_section_header, null);

                    headerViewHolder = new HeaderViewHolder();
                    headerViewHolder.title = (TextView) convertView.findViewById(R.id.header);
                    headerViewHolder.date = (TextView) convertView.findViewById(R.id.date);
                    headerViewHolder.businessCreditsContainer = convertView.findViewById(R.id.business_credits_container);
                    headerViewHolder.businessCredits = (TextView) convertView.findViewById(R.id.business_credits);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }
                // The header text comes from stored user settings rather than from the group
                // object; only usableCredits on the group decides whether the credits block shows.
                headerViewHolder.title.setText(AppSettings.SPFUser.getValue("plan_title", ""));

                String startDate = AppSettings.SPFUser.getValue("plan_start_date", "");
                String endDate = AppSettings.SPFUser.getValue("plan_end_date", "");
                String date = "";
                // The date is formatted only when both dates are stored. Otherwise the header
                // shows empty text, which also clears any date left on a recycled view.
                if (!Utility.isEmpty(startDate) && !Utility.isEmpty(endDate)) {
                    date = ProfessionalPlan.getFormattedDate(startDate, endDate);
                }
                headerViewHolder.date.setText(date);

                if (planAddOns.usableCredits > 0) {
                    headerViewHolder.businessCreditsContainer.setVisibility(View.VISIBLE);
                    headerViewHolder.businessCredits.setText(planAddOns.usableCreditsDisplay);
                } else {
                    headerViewHolder.businessCreditsContainer.setVisibility(View.GONE);
                }
                break;

            case 3:
                PlanBannerViewHolder bannerViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_section_banner, null);

                    bannerViewHolder = new PlanBannerViewHolder();
                    bannerViewHolder.text = (TextView) convertView.findViewById(R.id.image_text);
                    bannerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    convertView.setTag(bannerViewHolder);
                } else {
                    bannerViewHolder = (PlanBannerViewHolder) convertView.getTag();
                }

                // Fills the string resource's format slot with the first space-separated word of
                // upgradeTo and renders the result as HTML. For example, "Gold Plus" gives "Gold".
                // The progress bar is bound in the holder but not set here.
                bannerViewHolder.text.setText(Html.fromHtml(String.format(context.getString(R.string.subscription_feature_list_image_text),
                        planAddOns.upgradeTo.split(" ")[0])));
                break;

            case 1:

                RowViewHolder rowViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_section, null);

                    rowViewHolder = new RowViewHolder();
                    rowViewHolder.container = convertView.findViewById(R.id.container);
                    rowViewHolder.divider = convertView.findViewById(R.id.divider);
                    rowViewHolder.titleText = (TextView) convertView.findViewById(R.id.section_title);
                    rowViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(rowViewHolder);
                } else {
                    rowViewHolder = (RowViewHolder) convertView.getTag();
                }

                rowViewHolder.titleText.setText(planAddOns.addOnTitle);
                Glide.with(context).load(planAddOns.image).into(rowViewHolder.icon);
                // Padding is set on every bind so a recycled row gets the same values: 16
                // horizontally and 24 vertically, each passed through AppSettings.getPixel.
                rowViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 24),
                        (int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 24));

                // The divider shows only while the group is collapsed; an expanded group has no
                // divider above its children.
                if (isExpanded) {
                    rowViewHolder.divider.setVisibility(View.GONE);
                } else {
                    rowViewHolder.divider.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                FooterViewHolder footerViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_section_footer, null);

                    // The footer layout has no bound fields; the empty holder only marks the
                    // view's type in its tag.
                    footerViewHolder = new FooterViewHolder();
                    convertView.setTag(footerViewHolder);
                } else {
                    footerViewHolder = (FooterViewHolder) convertView.getTag();
                }
                break;

            default:
                convertView = null;
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(final int listPosition,
                             final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // getChildType picks the layout from the add-on's enabled flag. Enabled add-ons are shown
        // as fixed text, and the others get a checkbox row.
        final AddOns addOns = (AddOns) getChild(listPosition, expandedListPosition);
        int type = getChildType(listPosition, expandedListPosition);
        switch (type) {
            case TYPE_SELECTED:
                final SelectedViewHolder selectedViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_subsection_selected, null);

                    selectedViewHolder = new SelectedViewHolder();
                    selectedViewHolder.container = convertView.findViewById(R.id.container);
                    selectedViewHolder.title = (TextView) convertView.findViewById(R.id.subsection_title);
                    selectedViewHolder.description = (TextView) convertView.findViewById(R.id.subsection_desc);
                    convertView.setTag(selectedViewHolder);
                } else {
                    selectedViewHolder = (SelectedViewHolder) convertView.getTag();
                }

                selectedViewHolder.title.setText(addOns.title);
                selectedViewHolder.description.setText(addOns.displayDescription);

                // The first child gets no top or bottom padding, the last child gets 16 on top and
                // 24 below, and the rest get 16 on top only. The first-position test comes first,
                // so a group with a single child gets no bottom padding.
                if (expandedListPosition == 0) {
                    selectedViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), 0,
                            (int) AppSettings.getPixel(context, 16), 0);
                } else if (isLastChild) {
                    selectedViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 16),
                            (int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 24));
                } else {
                    selectedViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 16),
                            (int) AppSettings.getPixel(context, 16), 0);
                }
                break;

            case TYPE_SELECTABLE:
                final SelectableViewHolder selectableViewHolder;
                if (convertView == null) {
                    LayoutInflater defaultInflator = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = defaultInflator.inflate(R.layout.feature_list_subsection, null);

                    selectableViewHolder = new SelectableViewHolder();
                    selectableViewHolder.container = convertView.findViewById(R.id.container);
                    selectableViewHolder.title = (TextView) convertView.findViewById(R.id.subsection_title);
                    selectableViewHolder.description = (TextView) convertView.findViewById(R.id.subsection_desc);
                    selectableViewHolder.price = (TextView) convertView.findViewById(R.id.subsection_price);
                    selectableViewHolder.line = convertView.findViewById(R.id.line);
                    selectableViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(selectableViewHolder);
                } else {
                    selectableViewHolder = (SelectableViewHolder) convertView.getTag();
                    // Drops any change listener left on a recycled checkbox, so the setChecked
                    // below cannot fire it for a different add-on.
                    selectableViewHolder.checkbox.setOnCheckedChangeListener(null);
                }

                selectableViewHolder.title.setText(addOns.title);
                selectableViewHolder.description.setText(addOns.displayDescription);
                selectableViewHolder.price.setText(addOns.priceDisplay);
                // The checked state comes from checkStates, not from the recycled view, which may
                // last have shown another add-on.
                if (checkStates.get(listPosition).get(expandedListPosition) == 1)
                    selectableViewHolder.checkbox.setChecked(true);
                else
                    selectableViewHolder.checkbox.setChecked(false);

                // A new listener is set on each bind so its captured positions match the add-on
                // now shown. A tap anywhere in the container toggles the entry, not only a tap on
                // the box.
                selectableViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkStates.get(listPosition).get(expandedListPosition) == 1) {
                            checkStates.get(listPosition).set(expandedListPosition, 0);
                            selectableViewHolder.checkbox.setChecked(false);
                        } else {
                            checkStates.get(listPosition).set(expandedListPosition, 1);
                            selectableViewHolder.checkbox.setChecked(true);
                        }
                        // The event carries no data; subscribers learn the selection from
                        // checkStates.
                        EventBus.getDefault().post(new CheckBoxCheckEvent());
                    }
                });

                // Uses the same padding rules as the fixed-text rows above, including the
                // single-child case.
                if (expandedListPosition == 0) {
                    selectableViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), 0,
                            (int) AppSettings.getPixel(context, 16), 0);
                } else if (isLastChild) {
                    selectableViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 16),
                            (int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 24));
                } else {
                    selectableViewHolder.container.setPadding((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 16),
                            (int) AppSettings.getPixel(context, 16), 0);
                }

                break;

            default:
                convertView = null;
                break;
        }

        return convertView;
    }

    private void measureContainerHeight(final View container, final View line, final int position) {
        line.setVisibility(View.VISIBLE);

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                container.removeOnLayoutChangeListener(this);

                int measuredHeight = bottom - top;
                if (position != 0) {
                    measuredHeight -= (int) AppSettings.getPixel(context, 16);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
                lp.height = measuredHeight;
                line.setLayoutParams(lp);
            }
        });
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Returning false stops the list from treating child taps as selections; checkbox rows
        // handle taps through their own container click listener.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        AddOns addOns = (AddOns) getChild(groupPosition, childPosition);
        // An enabled add-on maps to TYPE_SELECTED and any other to TYPE_SELECTABLE, the two types
        // counted by getChildTypeCount.
        return addOns.enabled ? TYPE_SELECTED : TYPE_SELECTABLE;
    }

    @Override
    public int getGroupType(int groupPosition) {
        PlanAddOns planAddOns = (PlanAddOns) getGroup(groupPosition);
        // Returns the group's own type field unchanged, so it must lie in 0 to 3 to fit the count
        // of 4 from getGroupTypeCount and the cases in getGroupView.
        return planAddOns.type;
    }

    @Override
    public int getGroupTypeCount() {
        // The count is 4 because getGroupView handles exactly the types 0, 1, 2 and 3.
        return 4;
    }


    // Header
    private class HeaderViewHolder {
        public TextView title;
        public TextView date;
        public View businessCreditsContainer;
        public TextView businessCredits;
    }

    // Selectable rows
    private class RowViewHolder {
        public View container;
        public View divider;
        public TextView titleText;
        public ImageView icon;
    }

    // Banner
    private class PlanBannerViewHolder {
        public TextView text;
        public ProgressBar progressBar;
    }

    // Footer
    private class FooterViewHolder {
    }

    // Switchable sections
    private class SelectableViewHolder {
        public View container;
        public TextView title;
        public TextView description;
        public TextView price;
        public View line;
        public CheckBox checkbox;
    }

    // Selected sections
    private class SelectedViewHolder {
        public View container;
        public TextView title;
        public TextView description;
    }
}
