/*
 * Shows a strip of seven consecutive days starting at the year, month and day passed to create,
 * labels each with its day of the month, and puts the month and year of the selected day above
 * them. Taps on a day or on a month arrow do not change this fragment themselves. They call setDay
 * or setMonth on the enclosing FragmentProfessionalMySchedule, which is expected to drive the
 * change. The public setDay moves the red circle highlight and swaps the month label. A selected
 * value of -1 means no day is highlighted.
 */
package com.priviro.services.ui.professional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.artist.home.schedule.FragmentProfessionalMySchedule;

import java.util.Calendar;
import java.util.Locale;

public class FragmentProfessionalMyScheduleWeek extends Fragment {
	int year;
	int month;
	int day;
	String[] months;
	int selected;
	Button arrowLeft;
	Button arrowRight;
	TextView monthView;
	TextView[] days;
	RelativeLayout eventView;
	boolean isLoading;
	FragmentProfessionalMySchedule parent;
	public static FragmentProfessionalMyScheduleWeek create(int year, int month, int day, int selected) {
		FragmentProfessionalMyScheduleWeek f = new FragmentProfessionalMyScheduleWeek();

		Bundle b = new Bundle();
		b.putInt("year", year);
		b.putInt("month", month);
		b.putInt("day", day);
		b.putInt("selected", selected);
		f.setArguments(b);

		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		isLoading = false;
		// If the parent fragment is not a FragmentProfessionalMySchedule, the cast throws and a
		// null view is returned without inflating anything.
		try {
			parent = ((FragmentProfessionalMySchedule) getParentFragment());
		}
		catch (Exception e)
		{
			return root;
		}
		root = inflater.inflate(R.layout.frame_professional_my_schedule_week, container, false);
		arrowLeft = (Button) root.findViewById(R.id.monthLeft);
		arrowRight = (Button) root.findViewById(R.id.monthRight);
		arrowLeft.setTypeface(AppSettings.getTypeFace(getActivity()));
		arrowRight.setTypeface(AppSettings.getTypeFace(getActivity()));
		arrowLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the date of the selected day (or the first day when none is selected),
				// steps back one month and sends the negated length of that month. For example, a
				// start of 28 Feb in a non-leap year with selected 3 gives 3 Mar, then 3 Feb, so
				// setMonth(3, -28).
				int offset = selected;
				if (offset == -1) offset = 0;
				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				c.add(Calendar.DATE, offset);
				c.add(Calendar.MONTH, -1);

				int daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				parent.setMonth(offset, -daysOfMonth);
			}

		});
		arrowRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going forward uses the length of the selected day's own month, so a selected day
				// in January sends +31.
				int offset = selected;
				if (offset == -1) offset = 0;
				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				c.add(Calendar.DATE, offset);
				int daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				c.add(Calendar.MONTH, 1);

				parent.setMonth(offset, daysOfMonth);
			}

		});

		monthView = (TextView) root.findViewById(R.id.month);

		days = new TextView[7];
		days[0] = (TextView) root.findViewById(R.id.sun);
		days[1] = (TextView) root.findViewById(R.id.mon);
		days[2] = (TextView) root.findViewById(R.id.tue);
		days[3] = (TextView) root.findViewById(R.id.wed);
		days[4] = (TextView) root.findViewById(R.id.thu);
		days[5] = (TextView) root.findViewById(R.id.fri);
		days[6] = (TextView) root.findViewById(R.id.sat);

		months = new String[7];
		// The fields stay set when the same instance recreates its view, so the arguments are read
		// only on the first pass, while year is still 0.
		if (year == 0)
		{
			Bundle b = getArguments();
			if (b != null)
			{
				year = b.getInt("year");
				month = b.getInt("month");
				day = b.getInt("day");
				selected = b.getInt("selected");
			}
			else
			{
				year = 2014;
				month = 7;
				day = 1;
				selected = -1;
			}
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		// months[i] and days[i] share an index, and the tag i lets the click handler and setDay
		// map a view back to that offset.
		for (int i=0;i<7;i++)
		{
			int setDay = calendar.get(Calendar.DAY_OF_MONTH);
			String monthText = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			monthText += " " + year;
			months[i] = monthText;
			days[i].setText(""+setDay);
			days[i].setTag(i);
			days[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the already selected day does nothing; the highlight only moves
					// when the parent calls back into setDay.
					if (selected != (Integer) v.getTag())
					{
						parent.setDay((Integer) v.getTag());
					}
				}
			});
			calendar.add(Calendar.DATE, 1);
		}

		monthView.setText(months[0]);
		setDay(selected);

		return root;
	}

	/**
	 * Depends on days and months built in onCreateView, and expects -1 or an index from 0 to 6.
	 * The old highlight is cleared before the new index is stored.
	 */
	public void setDay(int selected)
	{
		if (this.selected != -1)
		{
			days[this.selected].setBackgroundResource(0);
		}
		this.selected = selected;
		if (selected != -1)
		{
			monthView.setText(months[selected]);
			days[this.selected].setBackgroundResource(R.drawable.red_circle);
		}
	}
}
