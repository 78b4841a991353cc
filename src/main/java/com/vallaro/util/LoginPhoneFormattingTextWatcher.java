/*
 * Reformats the phone field after each edit: it takes the field's digits and rebuilds the text
 * with the separators, so typed, pasted or deleted characters end up in the same shape. Rewriting
 * the Editable fires this watcher again, and mFormatting turns that call away.
 */
package com.vallaro.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the phone as it is typed: the digits "79161234567" show as "+7 (916) 123-45-67".
 * Digits after the eleventh are dropped.
 */
public class LoginPhoneFormattingTextWatcher implements TextWatcher {

    private boolean mFormatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String digits = Utility.extractDigitsFromObject(s);
        StringBuilder formatted = new StringBuilder();
        // A separator is written before the digit at its index, so "7916" gives "+7 (916".
        for (int i = 0; i < digits.length() && i < 11; i++) {
            if (i == 0) {
                formatted.append('+');
            } else if (i == 1) {
                formatted.append(" (");
            } else if (i == 4) {
                formatted.append(") ");
            } else if (i == 7 || i == 9) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
        }
    }
}
