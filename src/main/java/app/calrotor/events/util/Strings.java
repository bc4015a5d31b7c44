/*
 * Holds shared text helpers: separator constants such as COLON and COMMA used by Prefs, an
 * emptiness test that also treats the text "null" as empty, date formatting through App's
 * calendar, and ordinal suffixes chosen by locale. Under Russian the suffix depends only on the
 * grammatical pronoun; elsewhere it depends only on the number.
 */
package app.calrotor.events.util;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import app.calrotor.events.App;
import app.calrotor.events.util.common.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Locale;

public final class Strings {

    /**
     * isEmpty treats this literal text as empty, alongside null and "".
     */
    private static final String NULL = "null";

    private static final String suffixRuHer = "я";
    private static final String suffixRuHim = "й";
    private static final String suffixRuIt = "е";

    public static final String ZERO = "0";
    public static final String DOT = ".";
    public static final String COLON = ":";
    public static final String COMMA = ",";
    public static final String DASH = "-";
    public static final String EQUALS = "=";
    public static final String BRACKET_OPENED = "(";
    public static final String BRACKET_CLOSED = ")";
    public static final String SPACE = " ";
    /**
     * Indexes 0 to 20; only 1, 2 and 3 differ from "th".
     */
    private static final String[] suffixesEn = {
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th"
    };

    public static boolean isEmpty(@Nullable String str) {
        return str == null || str.length() == 0 || NULL.equals(str);
    }

    public static String formatDate(long timeMillis) {
        return formatDate(timeMillis, Calendar.SHORT);
    }

    public static String formatDate(long timeMillis, int monthDisplayStyle) {
        // The calendar is set to the given instant, and its fields are read in that calendar's
        // time zone.
        Calendar calendar = App.getCalendar();
        calendar.setTimeInMillis(timeMillis);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String monthName = calendar.getDisplayName(Calendar.MONTH, monthDisplayStyle, Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        // Day, month name and year are joined by single spaces; the month name follows the default
        // locale and the given style, such as Calendar.SHORT.
        return dayOfMonth + Strings.SPACE + monthName + Strings.SPACE + year;
    }

    /**
     * Returns only the suffix, not the number. Under Russian it is chosen by the pronoun and i is
     * ignored. Otherwise an English suffix is used: negatives take their absolute value, 0 to 20
     * index the table directly (1 gives "st", 12 gives "th"), and above 20 so do the last two
     * digits when they are 20 or less (112 gives "th"); else the last digit is used (22 gives
     * "nd").
     */
    public static String ordinal(int i, @Pronoun String pronoun) {
        String result;
        String lang = Locale.getDefault().getLanguage();
        // Only the language code of the default locale is checked, not its country.
        if (lang.equals("ru")) {
            switch (pronoun) {
                case Pronoun.SHE:
                    result = Strings.suffixRuHer;
                    break;
                case Pronoun.HE:
                    result = Strings.suffixRuHim;
                    break;
                case Pronoun.IT:
                    result = Strings.suffixRuIt;
                    break;
                default:
                    // Any other pronoun value throws, but only under Russian; elsewhere the
                    // pronoun is unused.
                    throw new IllegalArgumentException("Unknown pronoun " + pronoun);
            }
        } else {
            int pos;
            if (i < 0) {
                i = Math.abs(i);
            }
            if (i > 20) {
                // The last digit is the default: 123 gives 3 and "rd".
                pos = i % 10;
                // When the last two digits are 20 or less they index the table: 111 gives 11 and
                // "th", and 101 parses "01" as 1 and gives "st".
                if (i % 100 <= 20) {
                    String n;
                    try {
                        n = String.valueOf(i);
                        String last2 = n.substring(n.length() - 2, n.length());
                        pos = Integer.parseInt(last2);
                        L.e("n " + n + " " + last2 + " " + pos);
                    } catch (Exception e) {
                        // Any failure falls back to index 0, which is "th".
                        pos = 0;
                    }
                }
            } else {
                pos = i;
            }
            result = Strings.suffixesEn[pos];
        }
        return result;
    }

    @StringDef({Pronoun.SHE, Pronoun.HE, Pronoun.IT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pronoun {
        String SHE = "she";
        String HE = "he";
        String IT = "mit";
    }
}
