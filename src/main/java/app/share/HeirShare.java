/*
 * Holds one heir entry's share description and its computed amounts. The main constructor derives
 * a label and the afterFixedShare and leftover flags from degree, branch, residual and kind, and
 * builds displayName through HeirTexts. The shorter constructors fix degree, branch and residual,
 * while the copy constructor duplicates every field. The fraction fields, ratio and value start at
 * zero, and formatValue renders value with two floored decimals.
 */
package app.share;

import text.HeirTexts;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class HeirShare {
    /**
     * One instance is shared by every object, and each constructor call sets its rounding mode to
     * FLOOR, so formatted values are truncated, not rounded.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    public final boolean afterFixedShare;
    public final int branch;
    public final int count;
    public final int degree;
    public int fractionCount;
    public int fractionIndex;
    public int fractionStep;
    public final int groupSize;
    public final boolean leftover;
    public final int kind;
    public String note;
    public String notes;
    public double ratio;
    public final boolean residual;
    public final String shareLabel;
    public String displayName; // may be modified
    public String extra;
    public double value;

    /**
     * Copies every field, so the copy's value, notes or displayName can change without touching
     * the original.
     */
    public HeirShare(HeirShare original) {
        this.kind = original.kind;
        this.count = original.count;
        this.degree = original.degree;
        this.branch = original.branch;
        this.residual = original.residual;
        this.groupSize = original.groupSize;
        this.fractionIndex = original.fractionIndex;
        this.ratio = original.ratio;
        this.value = original.value;
        this.fractionCount = original.fractionCount;
        this.fractionStep = original.fractionStep;
        this.notes = original.notes;
        this.shareLabel = original.shareLabel;
        this.displayName = original.displayName;
        this.extra = original.extra;
        this.note = original.note;
        this.leftover = original.leftover;
        this.afterFixedShare = original.afterFixedShare;
    }

    public HeirShare(int kind, int count, String notes) {
        // Delegates with degree 0, branch 1, residual true and groupSize equal to count, so the
        // label comes from the residual case of the final else branch and needsFraction is false.
        this(kind, count, notes, 0, 1, true, count);
    }

    public HeirShare(int kind, int count, String notes, int groupSize) {
        this(kind, count, notes, 0, 1, true, groupSize);
    }

    public HeirShare(int kind, int count, String notes, int degree, int branch, boolean residual, int groupSize) {
        this.kind = kind;
        this.count = count;
        this.notes = notes;
        this.degree = degree;
        this.branch = branch;
        this.residual = residual;
        this.groupSize = groupSize;
        String label;
        boolean afterFixed = false;
        boolean leftover = false;
        // Degree 1 picks a fraction label by branch, for example branch 4 gives the 1\\4 label and
        // an unlisted branch gives an empty label. Degree 2 gives 2\\3, and any other degree gives
        // a text chosen by residual alone. Residual kinds 15 or 17 with branch 2 or degree 2 take
        // an alternate text and set afterFixed.
        if (degree == 1) {
            if (branch == 2) {
                label = (residual && (kind == 15 || kind == 17)) ? "\u0627\u0644\u0628\u0627\u0642\u064a \u0625\u0644\u0649 1\\2" : "1\\2";
                if (residual && (kind == 15 || kind == 17)) {
                    afterFixed = true;
                }
            } else if (branch == 3) {
                // Only residual kinds 2 and 3 take the leftover form of one third, which later
                // excludes them from needsFraction.
                if (residual && (kind == 2 || kind == 3)) {
                    label = "1\\3 \u0627\u0644\u0628\u0627\u0642\u064a";
                    leftover = true;
                } else {
                    label = "1\\3";
                }
            } else if (branch == 4) {
                label = "1\\4";
            } else if (branch == 6) {
                label = residual ? "1\\6 + \u062a\u0639\u0635\u064a\u0628" : "1\\6";
            } else if (branch == 8) {
                label = "1\\8";
            } else {
                label = "";
            }
        } else if (degree == 2) {
            if (residual && (kind == 15 || kind == 17)) {
                label = "\u0627\u0644\u0628\u0627\u0642\u064a \u0625\u0644\u0649 2\\3";
                afterFixed = true;
            } else {
                label = "2\\3";
            }
        } else {
            label = residual ? "\u062a\u0639\u0635\u064a\u0628" : "\u062d\u062c\u0628";
        }
        this.shareLabel = label;
        this.afterFixedShare = afterFixed;
        this.leftover = leftover;
        // With kind 0, no name is looked up and displayName stays null; otherwise a count of 3,
        // for example, appends (*3) to the looked-up name.
        if (kind != 0) {
            this.displayName = HeirTexts.kindName(kind);
            if (count > 1) {
                this.displayName += "(*" + count + ")";
            }
        }
        this.fractionIndex = 0;
        this.fractionCount = 0;
        this.fractionStep = 0;
        this.ratio = 0.0;
        this.value = 0.0;
        this.extra = null;
        this.note = null;
        DECIMAL_FORMAT.setRoundingMode(RoundingMode.FLOOR);
    }

    public HeirShare(int kind, String notes, int branch) {
        this(kind, 1, notes, 1, branch, false, 1);
    }

    public HeirShare(int kind, String notes, int groupSize, int dummy) {
        this(kind, 1, notes, 1, 6, false, groupSize);
    }

    public static String formatShare(double value) {
        // The int cast truncates toward zero, and a nonzero remainder selects the two-decimal
        // form. For example, 2.5 gives 2.50 and 1.239 gives 1.23, while 3.0 gives the integer text
        // through HeirTexts.concat.
        int intValue = (int) value;
        return (value - intValue != 0.0 ? DECIMAL_FORMAT.format(value) : HeirTexts.concat("", intValue));
    }

    public final void appendNote(String note) {
        this.notes += " " + note;
    }

    public final String describeKind() {
        return this.kind != 0 ? HeirTexts.blockVerbSuffix(this.kind, this.count) : "";
    }

    public final boolean needsFraction() {
        // True only for a fixed fraction: a branch-2, degree-1 entry is true unless
        // afterFixedShare is set, and any degree-0 entry is always false.
        return this.degree != 0 && this.branch != 1 && !this.leftover && !this.afterFixedShare;
    }

    public final boolean isFixedShareKind() {
        int k = this.kind;
        return k == 5 || k == 4;
    }

    public final boolean hasNoDegree() {
        return this.degree == 0 && !this.residual;
    }

    public final boolean hasGroup() {
        return this.groupSize > 1;
    }

    public final boolean isSiblingKind() {
        int k = this.kind;
        return k == 12 || k == 13;
    }

    public final boolean isSecondarySiblingKind() {
        int k = this.kind;
        return isSiblingKind() || k == 14 || k == 15;
    }

    public final String formatValue() {
        StringBuilder sb = new StringBuilder();
        // For example, a value of 0.5 with count 2 yields 0.50(*2).
        sb.append(formatShare(this.value));
        if (this.count > 1) {
            sb.append("(*");
            sb.append(this.count);
            sb.append(")");
        }
        return sb.toString();
    }
}
