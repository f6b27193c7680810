/*
 * Shows a two-page swipeable view of deals, ongoing and past, with two text labels acting as tabs
 * above the pager. Page swipes and label taps both end in setPage, which restyles the labels and
 * stores the index in currentPos, so a rebuilt view opens on the same page. While the fragment is
 * started it also receives a sticky ProDealsUpdatedEvent that moves the pager to a requested page.
 * The first time it becomes visible to the user, it shows a four-step helper modal and records in
 * shared preferences that the modal was shown.
 */
package com.priviro.services.home.artist.home.offer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.event.ProDealsUpdatedEvent;
import com.priviro.services.home.artist.home.offer.listing.FragmentProfessionalDealsPage;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.util.SharedPreferencesManger;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentProfessionalDeals extends Fragment{
    View root;

    /**
     * Single-element array holding the selected page index; it is only created when null, so it
     * keeps its value when the view is rebuilt on the same fragment instance.
     */
    int[] currentPos;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.ongoing)
    TextView ongoing;
    @BindView(R.id.past)
    TextView past;

    DealsAdapter adapter;

    /**
     * Page indices used by the label taps; they match adapter positions 0 and 1.
     */
    public static int TYPE_ONGOING = 0;
    public static int TYPE_PAST = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        root = inflater.inflate(R.layout.frame_professional_deals, container, false);
        ButterKnife.bind(this, root);

        // The first view creation starts on the ongoing page; later creations reuse the stored
        // index.
        if(currentPos == null){
            currentPos = new int[1];
            currentPos[0] = 0;
        }

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new DealsAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixelsIThink) {
            }

            @Override
            public void onPageSelected(int position) {
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setCurrentItem(currentPos[0]);

        // Calling setPage directly styles the labels even when setCurrentItem fires no page-change
        // callback, as when the index is already 0.
        setPage(currentPos[0]);

        ongoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(TYPE_ONGOING);
            }
        });

        past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(TYPE_PAST);
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events arrive only while the fragment is
        // started; a sticky event posted while it is stopped is delivered on the next register.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(sticky = true)
    public void onReceiveProDealsUpdatedEvent(ProDealsUpdatedEvent event){
        if (!Utility.isEmpty(event)){

            // Removing the sticky event makes each update act once. The page switch is posted to
            // the root view so it runs later on the UI thread, not inside event delivery.
            EventBus.getDefault().removeStickyEvent(event);

            root.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(event.page);
                }
            });
        }
    }

    /**
     * Both labels are first reset to normal weight and grey, then the chosen one is made bold and
     * blue. Any position other than 0 highlights past; for example, position 1 leaves ongoing
     * grey, bolds past and stores 1 in currentPos.
     */
    public void setPage(int position){
        ongoing.setTypeface(null, Typeface.NORMAL);
        past.setTypeface(null, Typeface.NORMAL);

        int tabColor = ContextCompat.getColor(getActivity(), R.color.linkColor) ;
        ongoing.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity) );
        past.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity) );

        if(position == 0) {
            ongoing.setTypeface(null, Typeface.BOLD);
            ongoing.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_light_blue_color));
        }else{
            past.setTypeface(null, Typeface.BOLD);
            past.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_light_blue_color));
        }

        currentPos[0] = position;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The isAdded check is needed because this hint can arrive before the fragment is
        // attached, when getActivity would have nothing to give.
        if (isVisibleToUser && isAdded()) {
            SharedPreferencesManger preferencesManger = new SharedPreferencesManger(getActivity(), "pro_deals_first_visit", Context.MODE_PRIVATE);
            boolean isFirstVisit = preferencesManger.getValue("pro_deals_first_visit", true);
            if (isFirstVisit) {

                // The flag is written as false before the modal is shown, so the modal appears at
                // most once even if the hint fires again.
                preferencesManger.putValue("pro_deals_first_visit", false);
                preferencesManger.apply();

                // Show the helper modal on the first visit only
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may be detached by the time the
                        // posted runnable runs.
                        if (isAdded()){
                            showProDealsModal(getActivity());
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds the helper with four steps: the first three use the next button text and the last
     * uses the awesome text. The activity must contain a view with the helper_fragment_container
     * id. Pushing the transaction onto the back stack as "helper_fragment" lets the back key
     * remove the modal.
     */
    public static void showProDealsModal(FragmentActivity activity){
        FragmentHelperModal fragment = FragmentHelperModal.create();

        fragment.addInstruction( new InstructionsModel(activity.getString(R.string.deal_pro_helper_title_1), activity.getString(R.string.deal_pro_helper_desc_1),activity.getString(R.string.next_btn), null));
        fragment.addInstruction( new InstructionsModel(activity.getString(R.string.deal_pro_helper_title_2), activity.getString(R.string.deal_pro_helper_desc_2),activity.getString(R.string.next_btn), null));
        fragment.addInstruction( new InstructionsModel(activity.getString(R.string.deal_pro_helper_title_3), activity.getString(R.string.deal_pro_helper_desc_3),activity.getString(R.string.next_btn), null));
        fragment.addInstruction( new InstructionsModel(activity.getString(R.string.deal_pro_helper_title_4), activity.getString(R.string.deal_pro_helper_desc_4),activity.getString(R.string.awesome), null));

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Add the helper modal on top of the current screen.
        ft.add(R.id.helper_fragment_container, fragment);
        ft.addToBackStack("helper_fragment");
        ft.commit();
    }

    /**
     * Position 0 creates the ongoing page and any other position creates the past page. Returning
     * POSITION_NONE makes the pager treat every existing page as removed on notifyDataSetChanged,
     * so pages are rebuilt.
     */
    class DealsAdapter extends FragmentStatePagerAdapter {

        public DealsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position==0 ? FragmentProfessionalDealsPage.create(0) : FragmentProfessionalDealsPage.create(1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
