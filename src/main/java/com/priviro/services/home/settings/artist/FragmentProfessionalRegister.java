/*
 * Shows a seven-page swipeable professional sign-up pitch with a row of dot indicators and a join
 * button. The join button first checks access through AppSettings.hasAccess. The stored
 * professional_id and professional_registered values then decide the next step: a thanks dialog,
 * WelcomeActivity with type 1 under request REGISTER_PRO, or WelcomeActivity with type 41 under
 * request 41. An OK result for request 41 marks the user registered and shows a thanks dialog. Its
 * OK button posts sticky events and restarts MainActivity in a cleared task. The isIntro argument
 * picks the starting page: the first page in intro mode, the last otherwise.
 */
package com.priviro.services.home.settings.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.GoToProfessionalChecklistEvent;
import com.priviro.services.event.RefreshDrawerListEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.ui.main.FragmentIntroPages;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FragmentProfessionalRegister extends Fragment {

    /**
     * Set in onCreateView; the page-change listener and the deferred runnable both use it
     * afterwards.
     */
    ViewPager pager;

    /**
     * Holds one dot per page, indexed by page position; onPageSelected reads indices 0 to
     * NUM_PAGES - 1, so it must hold NUM_PAGES entries.
     */
    ArrayList<TextView> pagesDots;

    /**
     * Must not exceed the length of background, because getItem indexes background[position] for
     * every position below getCount(); a larger value would throw ArrayIndexOutOfBoundsException
     * when that page is built.
     */
    public static final int NUM_PAGES = 7;

    /**
     * Request code used by gotoNext; onActivityResult handles only request 41 itself, so results
     * for this code fall through to super.
     */
    public static final int REGISTER_PRO = 8129;

    /**
     * Layout for each pager page in display order; index i is shown at page i.
     */
    public static final int[] background = new int[]{
            R.layout.frame_professional_signup_1,
            R.layout.frame_professional_signup_2,
            R.layout.frame_professional_signup_3,
            R.layout.frame_professional_signup_4,
            R.layout.frame_professional_signup_5,
            R.layout.frame_professional_signup_6,
            R.layout.frame_professional_signup_7
    };

    View.OnClickListener registerClick;
    Button register;


    boolean isLoading = false;

    boolean isIntro;

    /**
     * Puts isIntro in the argument bundle rather than a field, so the value is still there when
     * Android recreates the fragment from its arguments.
     */
    public static FragmentProfessionalRegister create(boolean isIntro) {
        FragmentProfessionalRegister fragment = new FragmentProfessionalRegister();
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(R.string.switch_signup_pro);
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.frame_professional_signup, container, false);

        Bundle b = getArguments();

        pager = (ViewPager) root.findViewById(R.id.pager);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment, not the activity.
        pager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));

        LinearLayout pages = (LinearLayout) root.findViewById(R.id.pages);
        pagesDots = new ArrayList<>();

        // Builds the dot row: each dot is a "." TextView in trans_grey, with its size passed
        // through AppSettings.getPixel, added both to pagesDots and to the layout in the same
        // order.
        for (int i = 0; i < NUM_PAGES; i++) {
            TextView v = new TextView(getActivity());
            v.setText(".");
            v.setTextColor(getActivity().getResources().getColor(R.color.trans_grey));
            v.setTextSize(AppSettings.getPixel(getActivity(), 32f));
            v.setTypeface(null, Typeface.NORMAL);
            pagesDots.add(v);
            pages.addView(v);
        }

        // Highlights the first dot directly, because no selection callback has run yet when the
        // view is first built.
        pagesDots.get(0).setTextColor(Color.WHITE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every dot, not just the old and new ones; for position 3, dot 3 turns
                // white and dots 0 to 2 and 4 to 6 turn trans_mid_grey.
                for (int i = 0; i < NUM_PAGES; i++) {
                    TextView v = pagesDots.get(i);
                    if (i == position) {
                        v.setTextColor(Color.WHITE);
                    } else {
                        v.setTextColor(getActivity().getResources().getColor(R.color.trans_mid_grey));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        registerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The access check answers asynchronously, so every branch below runs inside the
                // callback rather than in onClick itself.
                AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if (hasAccess) {
                            String pro_id = AppSettings.SPFUser.getValue("professional_id", "");
                            // An empty professional id sends the user through WelcomeActivity with
                            // type 41 first; a present id moves on to the registration check.
                            if (!Utility.isEmpty(pro_id)) {
                                boolean isRegistered = AppSettings.SPFUser.getValue("professional_registered", false);
                                // An already registered user only gets the thanks dialog; its OK
                                // button has no listener, so nothing else happens.
                                if (isRegistered) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setTitle(R.string.professional_thanks_popup_title);
                                    alert.setMessage(R.string.professional_thanks_popup_desc);
                                    alert.setPositiveButton(getString(R.string.okay_btn), null);
                                    alert.create().show();
                                } else {
                                    gotoNext();
                                }
                            } else {
                                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("type", 41);
                                i.putExtras(b);
                                // Request code 41 matches the type extra; onActivityResult acts
                                // only on an OK result for this code.
                                startActivityForResult(i, 41);

                            }
                        } else {
                            isLoading = false;
                        }
                    }
                });
            }
        };

        register = (Button) root.findViewById(R.id.register);
        register.setOnClickListener(registerClick);
        register.setText(getString(R.string.professional_join));

        // Read before the runnable is posted, so the runnable sees the final value.
        if (b != null) {
            isIntro = b.getBoolean("isIntro");
        }
        // Defers page selection until the pager has been laid out; isAdded skips it if the
        // fragment was detached before the runnable ran.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (isIntro) {
                        pager.setCurrentItem(0);
                    } else {
                        // Index 6 is the last page (NUM_PAGES - 1), so outside intro mode the
                        // pager opens on the final page.
                        pager.setCurrentItem(6);
                    }
                }
            }
        });

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when the fragment has no activity; otherwise opens WelcomeActivity with type 1
     * under request REGISTER_PRO.
     */
    public void gotoNext() {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            Bundle b = new Bundle();
            b.putInt("type", 1);
            i.putExtras(b);
            startActivityForResult(i, REGISTER_PRO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only an OK result for request 41; every other request code or result goes to
        // super.
        if (requestCode == 41 && resultCode == Activity.RESULT_OK) {

            // Stored before the dialog appears, so a later join tap takes the registered branch
            // and shows only the thanks dialog.
            AppSettings.SPFUser.putValue("professional_registered", true);

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.professional_thanks_popup_title);
            alert.setMessage(R.string.professional_thanks_popup_desc);
            alert.setPositiveButton(getString(R.string.okay_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // start checklist activity to fill in information:
                    EventBus.getDefault().postSticky(new RefreshDrawerListEvent());
                    // Both events are posted sticky, so subscribers that register after
                    // MainActivity starts still receive them.
                    EventBus.getDefault().postSticky(new GoToProfessionalChecklistEvent());

                    Intent intent = new Intent(getContext(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the current task's activities, so
                    // MainActivity starts as the only screen; this activity is then finished
                    // explicitly.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("bypassRootCheck", true);
                    getContext().startActivity(intent);

                    getActivity().finish();
                }
            });
            // Non-cancelable, so the dialog can only close through OK, and the events and restart
            // always happen.
            alert.setCancelable(false);
            alert.create().show();

        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen page fragments and keep only their saved
     * state. Each page is rebuilt through FragmentIntroPages.create with its background layout and
     * two zero arguments.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Create a new Fragment to be displayed by the ViewPager.
            return FragmentIntroPages.create(background[position], 0, 0);

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


    /**
     * Scales and fades pages by their offset from the centre: position 0 is fully on screen, and
     * -1 or 1 is one full page to the left or right.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are the space freed by shrinking, halved per side; for a 1000x2000 page
                // at scale 0.9, horzMargin is 50 and vertMargin is 100.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of centre are pushed right and pages right of centre are pushed left
                // by horzMargin - vertMargin / 2. With the 1000x2000 example that is 50 - 50 = 0,
                // so no shift.
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                // Alpha maps scale linearly onto MIN_ALPHA to 1. At position 0.1, scale 0.9 gives
                // 0.5 + (0.05 / 0.15) * 0.5, about 0.67. At position 0.5 or beyond, scale is
                // clamped to 0.85 and alpha to 0.5.
                page.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                page.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }
}
