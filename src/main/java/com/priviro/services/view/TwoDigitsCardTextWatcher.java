package com.priviro.services.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a card's expiry date as one types: two digits of month, a slash, two digits of year
 * ("07/27"). The slash comes by itself after the month, and goes with the month's last digit.
 */
public class TwoDigitsCardTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean isFormatting;
    private boolean isDeleting;

    public TwoDigitsCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        isFormatting = true;

        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // A first digit above 1 can only be a month of one digit: "5" becomes "05"
        if (digits.length() == 1 && digits.charAt(0) > '1' && !isDeleting) {
            digits = "0" + digits;
        }

        String formatted;
        if (digits.length() > 2) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        } else if (digits.length() == 2 && !isDeleting) {
            formatted = digits + "/";
        } else {
            formatted = digits;
        }

        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
            if (editText != null) {
                editText.setSelection(s.length());
            }
        }
        isFormatting = false;
    }
}
