/*
 * Rewrites an EditText's text after every edit. It keeps only digits, at most 19 of them, and puts
 * a single space after every fourth digit. It then moves the cursor to the end.
 */
package com.priviro.services.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a card number as one types: digits in groups of four separated by spaces
 * ("4111 1111 1111 1111"), as Visa, MasterCard and the other cards (but Amex) print them.
 */
public class OtherCardTextWatcher implements TextWatcher {

    private static final int GROUP = 4;
    private static final int MAX_DIGITS = 19;

    private final EditText editText;
    private boolean isFormatting;

    public OtherCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below fires afterTextChanged again on this same watcher. The flag
        // makes that nested call return at once.
        if (isFormatting) {
            return;
        }
        isFormatting = true;

        String digits = s.toString().replaceAll("[^0-9]", "");
        // For example, 20 typed digits keep the first 19, which come out as "1234 5678 9012 3456
        // 789".
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }

        // Only a changed string is written back. So text that is already formatted is left alone,
        // and its cursor does not move.
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted.toString());
            if (editText != null) {
                editText.setSelection(s.length());
            }
        }
        isFormatting = false;
    }
}
