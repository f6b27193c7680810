/*
 * Shows a two-page pager of liked artists (page 0) and liked works (page 1), with two buttons
 * above it acting as tabs. The current tab lives in tabPosition and can change in three ways:
 * swiping the pager, touching a button, or a sticky ChooseLikedTypeEvent from the event bus. Each
 * path stores the new tab and calls handleTab, which moves the pager and restyles both buttons so
 * they match. The fragment listens on the bus only between onStart and onStop, and onResume
 * re-applies the stored tab.
 */
package com.priviro.services.home.customer.account.likes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.event.ChooseLikedTypeEvent;
import com.priviro.services.home.customer.account.likes.artist.FragmentLikedArtist;
import com.priviro.services.home.customer.account.likes.photos.FragmentLikedPhotos;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FragmentLikes extends Fragment{
    View root;

    Fragment fragmentLikeArtist;
    Fragment fragmentLikePhotos;

    @BindView(R.id.pager)
    ViewPager pager;

    @BindView(R.id.artist_btn)
    Button artistBtn;

    @BindView(R.id.works_btn)
    Button worksBtn;

    boolean fromProfileLikedArtist;
    boolean fromProfileLikedPhotos;

    /**
     * Current tab, TAB_ARTISTS or TAB_WORKS, held in a one-element array that the pager listener,
     * the touch listeners and the event handler below all write.
     */
    int tabPosition[] = {0};
    public static final int TAB_WORKS = 1;
    public static final int TAB_ARTISTS = 0;

    public static FragmentLikes create(){
        FragmentLikes frag = new FragmentLikes();
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frame_likes, container, false);
        ButterKnife.bind(this,root);

        // Sets only the stored tab; the pager and buttons follow when onResume calls handleTab.
        if(fromProfileLikedPhotos){
            tabPosition[0]=TAB_WORKS;
        }else{
            tabPosition[0]=TAB_ARTISTS;
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                tabPosition[0] = position;
                handleTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setAdapter(new LikesPagerAdapter(getChildFragmentManager()));

        // Returning true consumes every touch event, down, move and up alike, so each one
        // re-selects the artists tab and the button's own click handling does not run.
        artistBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabPosition[0] = 0;
                handleTab(tabPosition[0]);
                return true;
            }
        });

        worksBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabPosition[0] = 1;
                handleTab(tabPosition[0]);
                return true;
            }
        });
        return root;
    }


    /**
     * Sticky, so an event posted before onStart registers this fragment is still delivered on
     * registration; removing it afterwards keeps it from firing again at the next onStart.
     * event.type is stored as given, and handleTab treats 0 as artists and any other value as
     * works.
     */
    @Subscribe(sticky = true)
    public void receiveChooseLikedTypeEvent(ChooseLikedTypeEvent event) {
        Timber.d("IDDQD: EVENT HERE");
        if (!Utility.isEmpty(event)) {
            Timber.d("IDDQD: TYPE: "+ event.type);
            tabPosition[0] = event.type;
            EventBus.getDefault().removeStickyEvent(event);
            handleTab(tabPosition[0]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the pager and buttons in line with tabPosition each time the fragment resumes,
        // which also applies the initial tab chosen in onCreateView.
        handleTab(tabPosition[0]);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){

            VaniHashMap<String, String> params = new VaniHashMap<>();

        }
    }
    /**
     * Two fixed pages: position 0 yields the liked-artists fragment and any other position the
     * liked-photos one, each created on first request and kept in the outer fields for later
     * calls.
     */
    private class LikesPagerAdapter extends FragmentPagerAdapter{

        public LikesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == TAB_ARTISTS){
                if(fragmentLikeArtist == null) {
                    fragmentLikeArtist = FragmentLikedArtist.create();
                }
                return fragmentLikeArtist;
            }else{
                if(fragmentLikePhotos == null){
                    fragmentLikePhotos = FragmentLikedPhotos.create();
                }
                return fragmentLikePhotos;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Selects the page and restyles both buttons: the chosen one gets the pressed background with
     * white text, the other the normal background with grey text. Colours are read through
     * getActivity(), so this must run while the fragment is attached.
     */
    private void handleTab(int position){
        if(position==TAB_ARTISTS){
            pager.setCurrentItem(TAB_ARTISTS);
            artistBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            artistBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            worksBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            worksBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.grey_500));
        }else{
            pager.setCurrentItem(TAB_WORKS);
            worksBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            worksBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            artistBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            artistBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.grey_500));
        }
    }
}
