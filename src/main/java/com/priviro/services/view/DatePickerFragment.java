package com.priviro.services.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.priviro.services.AppSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A date picker for a date field: opens on the field's date (or today; sixteen years ago for a date of
 * birth, when {@link #isNowYear} is false) and writes the chosen date into the field, and into
 * {@link #next} too when given. {@link #minDates}/{@link #maxDates} (milliseconds, 0 for none) bound
 * the dates one can pick.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /** The field the date goes into. */
    public EditText v;
    /** Another field that takes the same date (an end date following a start date), or null. */
    public EditText next;
    /** True to start on this year; false to start sixteen years ago (a date of birth). */
    public boolean isNowYear;
    /** The earliest date one can pick, in milliseconds; 0 for no bound. */
    public long minDates;
    /** The latest date one can pick, in milliseconds; 0 for no bound. */
    public long maxDates;

    public boolean isDialogOpen;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        Date current = v == null ? null : parse(v.getText().toString().trim());
        if (current != null) {
            c.setTime(current);
        } else if (!isNowYear) {
            c.add(Calendar.YEAR, -16);
        }
        if (minDates > 0 && c.getTimeInMillis() < minDates) {
            c.setTimeInMillis(minDates);
        }
        if (maxDates > 0 && c.getTimeInMillis() > maxDates) {
            c.setTimeInMillis(maxDates);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (minDates > 0) {
            dialog.getDatePicker().setMinDate(minDates);
        }
        if (maxDates > 0) {
            dialog.getDatePicker().setMaxDate(maxDates);
        }
        isDialogOpen = true;
        return dialog;
    }

    /** Reads a date written by {@link AppSettings#dateFormat}; null when the text holds none. */
    private Date parse(String text) {
        if (text.length() == 0 || getActivity() == null) {
            return null;
        }
        DateFormat[] formats = {
                android.text.format.DateFormat.getMediumDateFormat(getActivity()),
                android.text.format.DateFormat.getDateFormat(getActivity()),
                android.text.format.DateFormat.getLongDateFormat(getActivity())
        };
        for (DateFormat format : formats) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        isDialogOpen = false;
        if (v != null) {
            v.setText(AppSettings.dateFormat(getActivity(), dayOfMonth + "/" + (monthOfYear + 1) + "/" + year));
            if (next != null) {
                next.setText(v.getText());
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isDialogOpen = false;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isDialogOpen = false;
        super.onDismiss(dialog);
    }
}
