/*
 * Checks on an EditText that trim surrounding blanks first. For example, " 0123456789 " counts as
 * a valid number, while "+910123456789" does not, because only exactly ten digits match.
 */
package com.lorvono.user.Utils;

import android.widget.EditText;

public class Validation {

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * True when the field is NOT a 10-digit mobile number: its caller shows "Enter valid mobile
     * number" when this returns true.
     */
    public static boolean isContactNo(EditText editText) {
        return !editText.getText().toString().trim().matches("[0-9]{10}");
    }
}
