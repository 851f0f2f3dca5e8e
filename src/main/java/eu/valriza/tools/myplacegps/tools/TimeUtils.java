/*
 * Two time helpers: the current time in epoch milliseconds, and formatting such a value with a
 * pattern in the default locale.
 */
package eu.valriza.tools.myplacegps.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long nowMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    public static String formatDate(long dateTime, String pattern) {
        // A new formatter is made on every call, so no SimpleDateFormat state is shared between
        // callers; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(new Date(dateTime));
    }

}
