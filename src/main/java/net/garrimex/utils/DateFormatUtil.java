package net.garrimex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Formats a time in milliseconds; a null pattern means yyyy-MM-dd HH:mm.
     */
    public static String dateFormat(long millis, String pattern) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe; it uses the
        // default locale.
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * An elapsed time as days, hours and minutes ("1d 2h 5m", "45m"); empty under a minute.
     */
    public static String getFormattedMilliSeconds(long millis) {
        // Rounds down to whole minutes; negative values and values under 60000 give "".
        long minutes = millis / 60000;
        if (minutes <= 0) {
            return "";
        }
        long days = minutes / (24 * 60);
        // Example: 5,100,000 ms is 85 minutes, which gives "1h 25m". A part that is zero is
        // skipped, except minutes, so 3,600,000 gives "1h 0m".
        long hours = minutes / 60 % 24;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("d ");
        }
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        return text.append(minutes % 60).append('m').toString();
    }
}
