package com.priviro.services.home.artist.home.report;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.ProfessionalStats;

/**
 * The month switcher under a dashboard graph: one page per month of statistics, oldest first, the
 * current month last (page {@code count - 1}), each showing the month's name and year.
 */
class MonthPagerAdapter extends PagerAdapter {

    /** {@link ProfessionalStats#getMonths(int, String)} counts months from five months ago. */
    private static final int CURRENT_MONTH_INDEX = 5;

    private final Context context;
    private final int count;

    public MonthPagerAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView monthView = new TextView(context);
        monthView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        monthView.setGravity(Gravity.CENTER);
        monthView.setTextSize(16);
        monthView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        monthView.setText(getPageTitle(position));
        container.addView(monthView);
        return monthView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int monthIndex = CURRENT_MONTH_INDEX - (count - 1 - position);
        return ProfessionalStats.getMonths(monthIndex, "MMMM yyyy");
    }
}
