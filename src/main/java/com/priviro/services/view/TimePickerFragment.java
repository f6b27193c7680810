/*
 * Shows a 12-hour time picker for an EditText and writes the chosen time back as text. The picker
 * starts from the field's time, falls back to a second field when the first is empty, and falls
 * back to 12:00 when nothing parses; the cancel button sets a flag that blocks the write.
 */
package com.priviro.services.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TimePicker;

import com.priviro.services.AppSettings;
import com.priviro.services.R;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public EditText v;
    public EditText next;

    public boolean isStart;

    public boolean isDialogOpen;
    public boolean toProcess = true;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start from the field's time, or the next field's time when this one is empty
        EditText toParse = v;

        // Example: when v is empty and next holds a time, the picker opens at next's time.
        if(next != null && v.getText().length() == 0) {
            toParse = next;
        }

        int[] hour = AppSettings.parseTime(toParse.getText().toString().trim());

        // A first element of -1 is treated as no time, so the picker opens at 12:00.
        if(hour[0] == -1) {
            hour[0] = 12;
            hour[1] = 0;
        }

        // false selects the 12-hour clock with AM/PM.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour[0], hour[1], false);

        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so only the buttons end the picker.
        dialog.setCancelable(false);

        dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onTimeSet checks this flag, so a cancel press never writes into the field.
                toProcess = false;
            }
        });

        return dialog;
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

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        isDialogOpen = false;

        if(toProcess && v != null) {
            v.setText(AppSettings.parseTo12(hourOfDay, minute));
        }
    }
}
