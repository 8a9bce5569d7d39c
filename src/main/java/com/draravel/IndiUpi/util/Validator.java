/*
 * Static checks for a payment form, plus an id generator and an amount filter. Each isValid method
 * tests the trimmed text of an EditText; on failure it puts an error message on that field and
 * returns false, so a caller can run several checks and show every error.
 */
package com.draravel.IndiUpi.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * Checks of the payment form's fields, and ids for a payment.
 */
public class Validator {
    /**
     * Two to 256 letters, digits, dots, hyphens or underscores, then an @, then 2 to 64 letters
     * only: "pay.me@bank" passes, while "a@bank" and "pay@bank1" fail.
     */
    private static final Pattern UPA = Pattern.compile("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}");
    private static final Random RANDOM = new Random();

    public static boolean isValidUpa(EditText editText) {
        if (!UPA.matcher(editText.getText().toString().trim()).matches()) {
            editText.setError("Enter a valid UPI id");
            return false;
        }
        return true;
    }

    public static boolean isValidName(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Enter the payee name");
            return false;
        }
        return true;
    }

    public static boolean isValidDescription(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Enter a description");
            return false;
        }
        return true;
    }

    /**
     * A random id: the current time in milliseconds followed by four random digits.
     */
    public static String generateRandom() {
        // 1000 plus nextInt(9000) lies in 1000..9999, so the suffix is always four digits; with
        // 1234567890123 ms and 4821 the id is 12345678901234821.
        return System.currentTimeMillis() + String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    /**
     * Keeps an amount to at most digitsBeforePoint digits before the point and digitsAfterPoint
     * after it: an edit that would break that is refused.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {
        private final Pattern pattern;

        public DecimalDigitsInputFilter(int digitsBeforePoint, int digitsAfterPoint) {
            // For (7, 2) the pattern is [0-9]{0,7}(\.[0-9]{0,2})?, and the empty string matches,
            // so the field can be cleared.
            pattern = Pattern.compile("[0-9]{0," + digitsBeforePoint + "}(\\.[0-9]{0," + digitsAfterPoint + "})?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit. For dest "12.5" with "3" typed at
            // the end, "12.53" matches and null keeps the edit; a further digit gives "12.534",
            // and returning "" drops it.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            return pattern.matcher(result).matches() ? null : "";
        }
    }
}
