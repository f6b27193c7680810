/*
 * Shows a four-page swipeable intro, with a row of dot indicators and close and next buttons. The
 * fragment's arguments choose one of two sets of page layouts. create stores the Bundle, and
 * onCreateView reads it to set background. The nested adapter then builds one FragmentIntroPages
 * per position from background, and the page-change listener recolours the dots. The next button's
 * label and action depend on the chosen set, on whether AppSettings.account_id is empty, on
 * isDeepLink and on whether the host activity implements Communicator.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.welcome.FragmentWelcome;
import com.priviro.services.util.Communicator;
import com.priviro.services.util.FileUtils;

import java.util.ArrayList;

/**
 * A fragment that shows a fixed quantity of pages (being 4, current)
 * In the onCreateView method, we assign the user interface with the
 * components on the screen
 */
public class FragmentIntro extends Fragment {
    //fixed values for background files
    static final int background_how[] = {
            R.layout.frame_customer_intro_1,
            R.layout.frame_customer_intro_2,
            R.layout.frame_customer_intro_3,
            R.layout.frame_customer_intro_4
    };

    /**
     * Layout set used when the arguments contain the key "first"; the other array is used
     * otherwise.
     */
    static final int background_first[] = {
            R.layout.frame_launch_intro_1,
            R.layout.frame_launch_intro_2,
            R.layout.frame_launch_intro_3,
            R.layout.frame_launch_intro_4
    };

    /**
     * Drives the dot count, the adapter's page count and the dot loop, so it must not exceed the
     * four entries in each layout array.
     */
    public static final int NUM_PAGES = 4;
    ViewPager pager;
    ArrayList<TextView> pagesDots;
    /**
     * Points at one of the two static arrays, assigned in onCreateView; the identity checks in the
     * next-button code compare against it.
     */
    int[] background;

    /**
     * The Bundle may carry the key "first" (only its presence is checked) and the boolean
     * "isDeepLink", which defaults to false.
     */
    public static FragmentIntro create(Bundle b) {
        FragmentIntro fragment = new FragmentIntro();
        fragment.setArguments(b);
        return fragment;
    }

    Button close, next;
    boolean isDeepLink;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Bundle b = getArguments();
        if (b != null) {
            // Only the presence of the key matters, not its value.
            if (b.containsKey("first")) {
                this.background = this.background_first;
                FileUtils.unsetFirst(getActivity());
            } else {
                this.background = this.background_how;
            }
            isDeepLink = b.getBoolean("isDeepLink", false);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        ((AppCompatActivity) getActivity()).setTitle(R.string.app_name);
        final View root = inflater.inflate(R.layout.frame_intro, container, false);
        // Stays null when the host activity does not implement Communicator, which changes what
        // the next button does.
        Communicator communicator = (getActivity() instanceof Communicator) ? (Communicator) getActivity() : null;

        close = (Button) root.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        next = (Button) root.findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        // Compares array references, so this matches only when background was assigned
        // background_first.
        if (background == background_first) {
            next.setText(R.string.first_next);
        } else {
            if (AppSettings.account_id.length() <= 0) {
                next.setText(R.string.intro_next);
            } else {
                next.setText(R.string.start_exploring);
            }
        }
        // Final copy so the anonymous click listener can capture it.
        final Communicator communicator1 = communicator;
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the customer set and an empty account id, a Communicator host swaps in
                // FragmentWelcome and returns without finishing. Without a Communicator, a deep
                // link recreates the activity and returns. Any other case falls through to finish
                // the activity.
                if (AppSettings.account_id.length() <= 0 && background == background_how) {
                    if (communicator1 != null) {
                        communicator1.replaceFragment(new FragmentWelcome());
                        return;
                    } else {
                        if (isDeepLink) {
                            getActivity().recreate();
                            return;
                        }
                    }
                } else {
                    // With the customer set and a non-empty account id, a deep link first starts
                    // MainActivity, then the activity finishes. The launch set always just
                    // finishes.
                    if (background == background_how) {
                        if (isDeepLink) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                }
                getActivity().finish();
            }
        });

        pager = (ViewPager) root.findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        LinearLayout pages = (LinearLayout) root.findViewById(R.id.pages);
        pagesDots = new ArrayList<TextView>();

        // Builds one "." TextView per page. They start in trans_grey, while the listener later
        // uses trans_mid_grey for unselected dots.
        for (int i = 0; i < NUM_PAGES; i++) {
            TextView v = new TextView(getActivity());
            v.setText(".");
            v.setTextColor(getActivity().getResources().getColor(R.color.trans_grey));
            // The 32 size is passed through AppSettings.getPixel before being applied.
            v.setTextSize(AppSettings.getPixel(getActivity(), 32.0F));
            v.setTypeface(null, Typeface.NORMAL);
            pagesDots.add(v);
            pages.addView(v);
        }
        // Highlights dot 0 to match the pager's starting page, because onPageSelected has not
        // fired yet.
        pagesDots.get(0).setTextColor(Color.WHITE);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Recolours every dot on each selection; for pos 2, dot 2 turns white and dots 0,
                // 1 and 3 turn trans_mid_grey.
                for (int i = 0; i < NUM_PAGES; i++) {
                    TextView v = pagesDots.get(i);
                    if (i == pos)
                        v.setTextColor(Color.WHITE);
                    else
                        v.setTextColor(getActivity().getResources().getColor(R.color.trans_mid_grey));
                }
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int pos) {}
        });
        // Starts on the first page, which the initial white dot already reflects.
        pager.setCurrentItem(0);

        return root;
    }

    /**
     * Method that is called when the menu has been created for the first time
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Method that is called every time a menu item has been selected by the user
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumes the action_save item by returning true without doing anything else.
        if (id == R.id.action_save) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pages are owned by the child fragment manager, so they live within this fragment's
     * lifecycle.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to NUM_PAGES - 1, so each one indexes a layout in the chosen
            // array; the two zeros are passed as given.
            return FragmentIntroPages.create(background[position], 0, 0);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
