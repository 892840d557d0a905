package input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave a number outside min..max; an empty field is allowed.
 */
public final class RangeInputFilter implements InputFilter {
    public int min;
    public int max;

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number: refused below.
        }
        // Refused: the text that the edit would replace stays.
        return dest.subSequence(dstart, dend);
    }
}
