package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/** Date and duration texts for the screens. Times are milliseconds since the epoch. */
public final class DateUtils {

    /** A shared builder and its Formatter; a caller empties the builder before each format. */
    public static final StringBuilder sFormatBuilder = new StringBuilder();
    public static final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());

    private DateUtils() {
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A message time: date and minute. */
    public static String format(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** The day days after time, as yyyy-MM-dd (negative days go back). */
    public static String offsetDate(int days, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    /** The day a service bought at time for days days runs out, as yyyy-MM-dd. */
    public static String getExpireDate(int days, long time) {
        return offsetDate(days, time);
    }

    /** A pregnancy day count as weeks and days, e.g. 86 gives "12周2天". */
    public static String formatPregnantDay(int days) {
        return days / 7 + "周" + days % 7 + "天";
    }
}
