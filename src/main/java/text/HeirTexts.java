package text;

import app.share.AppSettings;

/**
 * The Arabic words the explanation is built from: heir names and the verb and pronoun forms that
 * agree with them.
 */
public final class HeirTexts {
    // Names by kind, index kind - 1, as {singular, dual, plural}. Kinds 1 to 6 have one form.
    private static final String[][] NAMES = {
            {"الأب"},
            {"الأم"},
            {"الجد"},
            {"الجدة لأب"},
            {"الجدة لأم"},
            {"الزوج"},
            {"الزوجة", "الزوجتان", "الزوجات"},
            {"الابن", "الابنان", "الأبناء"},
            {"البنت", "البنتان", "البنات"},
            {"ابن الابن", "ابنا الابن", "أبناء الابن"},
            {"بنت الابن", "بنتا الابن", "بنات الابن"},
            {"الأخ لأم", "الأخوان لأم", "الإخوة لأم"},
            {"الأخت لأم", "الأختان لأم", "الأخوات لأم"},
            {"الأخ الشقيق", "الأخوان الشقيقان", "الإخوة الأشقاء"},
            {"الأخت الشقيقة", "الأختان الشقيقتان", "الأخوات الشقيقات"},
            {"الأخ لأب", "الأخوان لأب", "الإخوة لأب"},
            {"الأخت لأب", "الأختان لأب", "الأخوات لأب"},
            {"ابن الأخ الشقيق", "ابنا الأخ الشقيق", "أبناء الأخ الشقيق"},
            {"ابن الأخ لأب", "ابنا الأخ لأب", "أبناء الأخ لأب"},
            {"العم الشقيق", "العمان الشقيقان", "الأعمام الأشقاء"},
            {"العم لأب", "العمان لأب", "الأعمام لأب"},
            {"ابن العم الشقيق", "ابنا العم الشقيق", "أبناء العم الشقيق"},
            {"ابن العم لأب", "ابنا العم لأب", "أبناء العم لأب"}
    };

    // Verb forms ordered {male single, female single, male dual, female dual, male plural,
    // female plural}.
    private static final String[] INHERIT_VERBS = {"يرث", "ترث", "يرثان", "ترثان", "يرثون", "يرثن"};
    private static final String[] TAKE_VERBS = {"يأخذ", "تأخذ", "يأخذان", "تأخذان", "يأخذون", "يأخذن"};
    private static final String[] SHARE_VERBS = {"يشترك", "تشترك", "يشتركان", "تشتركان", "يشتركون", "يشتركن"};
    // Attached pronouns in the same order; the dual is the same for both.
    private static final String[] PRONOUNS = {"ه", "ها", "هما", "هما", "هم", "هن"};

    // 0 for singular, 1 for dual, 2 for plural; kinds 1 to 6 are always singular.
    private static int number(int kind, int count) {
        if (kind <= 6 || count < 2) {
            return 0;
        }
        return count == 2 ? 1 : 2;
    }

    // Index into the six-form tables above.
    private static int formIndex(int kind, int count) {
        return number(kind, count) * 2 + (isFemale(kind) ? 1 : 0);
    }

    public static String kindName(int kind) {
        return NAMES[kind - 1][0];
    }

    public static String heirName(int kind, int count) {
        return NAMES[kind - 1][number(kind, count)];
    }

    public static boolean isFemale(int kind) {
        return kind == 2 || kind == 4 || kind == 5 || kind == 7 || kind == 9 || kind == 11 || kind == 13
                || kind == 15 || kind == 17;
    }

    public static String takesVerb(int kind, int count, boolean inherits) {
        return (inherits ? INHERIT_VERBS : TAKE_VERBS)[formIndex(kind, count)];
    }

    // e.g. "الزوج يرث ".
    public static String shareIntro(int kind, int count, boolean inherits) {
        return heirName(kind, count) + " " + takesVerb(kind, count, inherits) + " ";
    }

    public static String pairShareIntro(boolean equally, int kind, int count, int otherKind, int otherCount) {
        if (equally) {
            return heirName(kind, count) + " " + SHARE_VERBS[formIndex(kind, count)] + " (بالتساوي) مع "
                    + heirName(otherKind, otherCount) + " في ";
        }
        return heirName(kind, count) + " " + takesVerb(kind, count, true) + " مع " + heirName(otherKind, otherCount)
                + " ";
    }

    // e.g. the "هما" of "حجبهما".
    public static String blockVerbSuffix(int kind, int count) {
        return PRONOUNS[formIndex(kind, count)];
    }

    // Full brothers, full sisters, paternal brothers and paternal sisters present, joined with " و".
    public static String siblingsList(AppSettings s) {
        StringBuilder sb = new StringBuilder();
        appendPresent(sb, 14, s.fullBrothers);
        appendPresent(sb, 15, s.fullSisters);
        appendPresent(sb, 16, s.paternalBrothers);
        appendPresent(sb, 17, s.paternalSisters);
        return sb.toString();
    }

    private static void appendPresent(StringBuilder sb, int kind, int count) {
        if (count > 0) {
            if (sb.length() > 0) {
                sb.append(" و");
            }
            sb.append(heirName(kind, count));
        }
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + String.valueOf(b);
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + String.valueOf(b) + String.valueOf(c);
    }
}
