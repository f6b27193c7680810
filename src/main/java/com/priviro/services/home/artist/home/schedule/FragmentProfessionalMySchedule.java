/*
 * Shows a professional's schedule as two linked endless pagers: a week header strip and a day
 * pager. Each has 100000 pages, and position 20000 is the base week: the week that holds the
 * chosen or current date, starting on its Sunday. onCreateView computes that base date once, then
 * adds listeners so that paging days moves the week header and marks the day in it, and paging
 * weeks restores the mark. setDay, setMonth and setToDay turn a weekday or a date into a day-pager
 * position. onActivityResult reloads the loaded days and can jump to a returned date.
 */
package com.priviro.services.home.artist.home.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Service;
import com.priviro.services.ui.professional.FragmentProfessionalMyScheduleWeek;
import com.priviro.services.util.VaniHashMap;

import java.util.Calendar;
import java.util.HashMap;

public class FragmentProfessionalMySchedule extends Fragment {
    
    /**
     * chooseYear, chooseMonth and chooseDay come from the arguments; currYear, currMonth and
     * currDay hold the first day (Sunday) of the base week; toChange is a pending day offset from
     * that Sunday.
     */
    int chooseYear, chooseMonth, chooseDay, currYear, currMonth, currDay, oriDay, toChange;
    ViewPager week;
    ViewPager day;

    DayPagerAdapter dayAdapter;

    /**
     * Both caches are keyed by the pager position as a string, for example "20003".
     */
    HashMap<String, FragmentProfessionalMyScheduleDay> days;

    Calendar cal, curr;

    /**
     * Passed to every day page; when it is non-null the title switches to the choose-timing text.
     */
    Service s;

    Button settings, add;

    Bundle b;

    boolean choose, toReturn;
    HashMap<String, FragmentProfessionalMyScheduleWeek> weeks;
    /**
     * currWeek is the week-pager position now shown; currWeekDay is the base date's weekday index,
     * 0 for Sunday to 6 for Saturday.
     */
    int currWeek, currWeekDay;
    /**
     * selWeek and selPos remember the week position and the weekday index of the selected day, so
     * the mark can be restored when the user pages back to that week.
     */
    int selPos, selWeek;
    boolean isLoading, isFirst;
    /**
     * The service goes into a field, not into the bundle, so only the arguments travel through
     * setArguments.
     */
    public static FragmentProfessionalMySchedule create(Bundle b, Service s) {
        FragmentProfessionalMySchedule fragment = new FragmentProfessionalMySchedule();
        fragment.s = s;
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        setHasOptionsMenu(true);
        
        b = getArguments();
        if(b != null){
            // In choose mode the settings and add buttons are hidden further down.
            choose = b.getBoolean("choose");
            toReturn = b.getBoolean("toReturn");

            chooseYear = b.getInt("year");
            chooseMonth = b.getInt("month");
            chooseDay = b.getInt("day");
        }

        ((AppCompatActivity)getActivity()).setTitle(R.string.frame_title_my_schedule);
        if(s != null || toReturn){
            ((AppCompatActivity)getActivity()).setTitle(R.string.frame_title_choose_timing);
        }

        View root = inflater.inflate(R.layout.frame_professional_my_schedule, container, false);
        
        if(!choose){
            // The settings and add buttons open WelcomeActivity with a type extra that matches the
            // request code, 32 or 42.
            settings = (Button)root.findViewById(R.id.settings);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 32);
                    startActivityForResult(i, 32);
                }
            });

            add = (Button)root.findViewById(R.id.add);
            add.setTypeface(AppSettings.getTypeFace(getActivity()));

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 42);
                    startActivityForResult(i, 42);
                }
            });

        }
        else {
            root.findViewById(R.id.settings).setVisibility(View.GONE);
            root.findViewById(R.id.add).setVisibility(View.GONE);
        }


        // days is null only on the first view creation of this instance, so the base date and the
        // page caches survive when the view is rebuilt.
        if(days == null) {
            days = new VaniHashMap<String, FragmentProfessionalMyScheduleDay>();
            weeks = new VaniHashMap<String, FragmentProfessionalMyScheduleWeek>();

            cal = Calendar.getInstance();
            // A year of zero means no date was passed, and the base stays today.
            if(chooseYear != 0) {
                cal.set(cal.YEAR, chooseYear);
                cal.set(cal.MONTH, chooseMonth);
                cal.set(cal.DATE, chooseDay);
            }

            if(b != null){
                // calPos is a day-pager position; 20005 moves the base five days later, and 0
                // means no shift.
                int calPos = b.getInt("calPos");
                if(calPos != 0) {
                    calPos = calPos - 20000;
                    cal.add(Calendar.DATE, calPos);
                }
            }

            int checkCal = cal.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK is 1 for Sunday, so Wednesday gives 3.
            currWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            cal.set(Calendar.DAY_OF_WEEK, 1);
            Calendar check = (Calendar) cal.clone();
            check.add(cal.DAY_OF_MONTH, currWeekDay);
            // Setting DAY_OF_WEEK to Sunday can jump forward when the calendar's week starts on
            // Monday. For Wednesday the 10th, a forward jump lands on the 14th, 14 plus 3 gives
            // 17, which is not 10, so cal goes back 7 days to the 7th.
            if(check.get(Calendar.DAY_OF_MONTH) != checkCal){
                cal.add(cal.DAY_OF_MONTH, -7);
            }
            currYear = cal.get(Calendar.YEAR);
            currMonth = cal.get(Calendar.MONTH);
            currDay = cal.get(Calendar.DAY_OF_MONTH);
            Log.v("checkCal", "currDay: " + currDay);

        }
        
        // Pagers start at position 20000 so the user can scroll both back and forward in time
        day = (ViewPager)root.findViewById(R.id.day);
        dayAdapter = new DayPagerAdapter(getChildFragmentManager());
        day.setAdapter(dayAdapter);

        // Day position 20000 is the base week's Sunday, so adding currWeekDay opens on the base
        // date itself.
        selPos = currWeekDay;
        day.setCurrentItem(currWeekDay + 20000);
        day.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A float floor keeps negative offsets right: position 19999 gives floor(-1/7) =
                // -1, which is week 19999, where integer division would wrongly give 20000.
                int weekPos = ((int)Math.floor((position - 20000) / 7.0f)) + 20000;
                Log.v("WEEK", "(" + position + ") " + weekPos + " : " + currWeek);
                if(weekPos != currWeek){
                    // Clears the mark in the old week's header; the exception is ignored when that
                    // week fragment is not cached.
                    try {
                        weeks.get(currWeek+"").setDay(-1);
                    }
                    catch(Exception ex){
                    }
                    week.setCurrentItem(weekPos);
                    currWeek = weekPos;
                }
                // Java's % keeps the sign, so position 19999 gives -1, and adding 7 turns it into
                // 6 (Saturday).
                int dayPos = (position - 20000) % 7;
                if(dayPos<0) dayPos+= 7;
                selWeek = currWeek;
                selPos = dayPos;
                if(weekPos == currWeek && weeks.get(currWeek+"") != null) {
                    weeks.get(currWeek+"").setDay(dayPos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        week = (ViewPager)root.findViewById(R.id.header);
        week.setAdapter(new WeekPagerAdapter(getChildFragmentManager()));
        currWeek = 20000;
        selWeek = currWeek;
        week.setCurrentItem(currWeek);
        week.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The mark is redrawn only when the user returns to the week that holds the
                // selected day; other weeks stay unmarked.
                currWeek = position;
                if(selWeek == position) {
                    weeks.get(position+"").setDay(selPos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
           return;
        }
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        // Applies a pending offset from the base Sunday; -3 goes to week floor(-3/7)+20000 = 19999
        // and day 19997, then the offset is cleared.
        if(toChange != 0){
            int monthChange = ((int)Math.floor(toChange / 7.0f)) + 20000;
            week.setCurrentItem(monthChange);
            day.setCurrentItem(toChange + 20000);
            toChange = 0;
        }
    }
    
    public final static int BLOCK_CODE = 182;
    public final static int BOOK_CODE = 183;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(s == null && (!choose)){
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        if (item.getItemId() == R.id.action_add) {
            // Does the same as the add button, with request code 42.
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 42);
            startActivityForResult(i, 42);
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    public void setDay(int getDay){
        try {
            // Removes the mark from the previously selected week before paging, since the day
            // listener marks only the new selection.
            weeks.get(selWeek + "").setDay(-1);
        }
        catch(Exception ex){   
        }
        // Turns a weekday index in the shown week into a day position: week 20001 with getDay 2
        // gives 7 + 2 + 20000 = 20009.
        int i = (currWeek - 20000) * 7 + getDay + 20000;
        day.setCurrentItem(i);
    }
    public void setMonth(int getDay, int diff){
        try {
            weeks.get(selWeek + "").setDay(-1);
        }
        catch(Exception ex){   
        }
        // Like setDay but shifted by diff days, so the result may fall outside the shown week; the
        // day listener then moves the header.
        int i = (currWeek - 20000) * 7 + getDay + 20000 + diff;
        day.setCurrentItem(i);
    }
    public void setToDay(int year, int month, int dayOfMonth){
        Calendar startCal = Calendar.getInstance();
        // startCal keeps the current time of day, and endCal is cloned from it, so the two differ
        // only in date and datediff counts whole days.
        startCal.set(currYear, currMonth, currDay);
        Calendar endCal = (Calendar) startCal.clone();
        endCal.set(year, month, dayOfMonth);
        // The offset is counted from the base Sunday, not from today, so it maps straight onto the
        // pager positions.
        toChange = (int)datediff(startCal, endCal);
        int monthChange = ((int)Math.floor(toChange / 7.0f)) + 20000;
        week.setCurrentItem(monthChange);
        day.setCurrentItem(toChange + 20000);
        toChange = 0;
    }
    /**
     * Steps one day at a time from start toward end and returns a signed count: start the 7th and
     * end the 10th gives 3, the reverse gives -3, and equal dates give 0. The loop runs once per
     * day of the gap.
     */
    public static long datediff( Calendar start, Calendar end ){
        Calendar date = (Calendar) start.clone();
        long daysBetween = 0;
        if(date.before(end)){
            while (date.before(end)) {
                date.add(Calendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }
        }
        else{
            while (end.before(date)) {
                date.add(Calendar.DAY_OF_MONTH, -1);
                daysBetween--;
            }
        }
        return daysBetween;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, so each day page reloads after any activity returns.
        dayAdapter.notifyDataSetChanged();
        if(requestCode == 50) {
            if(resultCode == Activity.RESULT_OK){
                // The returned month goes straight into Calendar.set, so it is zero-based.
                Bundle getB = data.getExtras();
                Log.v("TEST", "DATE: " + getB.getInt("year") + "/" + getB.getInt("month") + "/" + getB.getInt("day"));
                setToDay(getB.getInt("year"), getB.getInt("month"), getB.getInt("day"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class WeekPagerAdapter extends FragmentStatePagerAdapter {
        
        public WeekPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {
            if(!weeks.containsKey(pos)) {
                // Each week page starts seven days per position away from the base Sunday;
                // position 19998 starts 14 days earlier.
                int curPos = (pos - 20000) * 7;

                curr = Calendar.getInstance();
                curr.set(currYear, currMonth, currDay);
                curr.add(Calendar.DATE, curPos);
                
                int curDay = -1;
                // isFirst is never reset, so only the first week fragment built opens with the
                // base weekday marked; later ones get -1.
                if(!isFirst){
                    isFirst = true;
                    curDay = currWeekDay;
                }
                FragmentProfessionalMyScheduleWeek fragment = FragmentProfessionalMyScheduleWeek.create(curr.get(Calendar.YEAR) , curr.get(Calendar.MONTH), curr.get(Calendar.DAY_OF_MONTH), curDay);
                weeks.put(pos + "", fragment);
            }
            
            FragmentProfessionalMyScheduleWeek fragment = weeks.get(pos + "");

            return fragment;
        }

        @Override
        public int getCount() {
            // With the start at 20000, the user can go back 20000 pages and forward 79999.
            return 100000;
        }
    }

    public class DayPagerAdapter extends FragmentStatePagerAdapter {
        
        public DayPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public int getItemPosition(Object object) {
            FragmentProfessionalMyScheduleDay fragment = ((FragmentProfessionalMyScheduleDay)object);
            // notifyDataSetChanged calls this for each live page, so every loaded day reloads its
            // data while keeping its position.
            if(fragment != null) fragment.loadDay();
            return super.getItemPosition(object);
        }
        @Override
        public Fragment getItem(int pos) {
            if(!days.containsKey(pos)) {
                int curPos = pos - 20000;
                // These are rebuilt from cal on each call; cal is left unchanged after
                // onCreateView, so the values match the base Sunday.
                currYear = cal.get(Calendar.YEAR);
                currMonth = cal.get(Calendar.MONTH);
                currDay = cal.get(Calendar.DAY_OF_MONTH);
                Calendar getCal = Calendar.getInstance();
                getCal.set(currYear, currMonth, currDay);
                getCal.add(Calendar.DATE, curPos);
                int year = getCal.get(Calendar.YEAR);
                int month = getCal.get(Calendar.MONTH);
                int day = getCal.get(Calendar.DAY_OF_MONTH);

                // Without arguments, a template bundle holding only the current professional's id
                // is built once and reused for later pages.
                if(b == null) {
                    b = new Bundle();
                    b.putString("proId", AppSettings.getCurrentProUserId());    
                }
                // Each day gets its own copy of the host arguments plus its date, so one page's
                // date never ends up in another's bundle.
                Bundle bb = new Bundle();
                bb.putAll(b);
                bb.putInt("year", year);
                bb.putInt("month", month);
                bb.putInt("day", day);
                
                FragmentProfessionalMyScheduleDay fragment = FragmentProfessionalMyScheduleDay.create(bb, s);
                days.put(pos + "", fragment);
            }
            
            FragmentProfessionalMyScheduleDay fragment = days.get(pos + "");

            return fragment;
        }

        @Override
        public int getCount() {
            return 100000;
        }
    }
}
