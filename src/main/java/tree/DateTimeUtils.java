package tree;

import android.content.Context;

import au.com.lorsaro.droidsetfree.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A collection of utilities to handle date and time based formatting.
 */
public class DateTimeUtils {

    public static final String tag = ClassNames.getSimpleClassName(DateTimeUtils.class);
    
    /**
     * Formats the specified timestamp.
     *
     * @param timestamp Milliseconds since January 1, 1970, midnight UTC.
     * @param dateStyle    the given date formatting style, either DateFormat.DEFAULT,
     * DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, or DateFormat.FULL.
     * @param timeStyle    the given time formatting style, either DateFormat.DEFAULT,
     * DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, or DateFormat.FULL.
     */
    public static String formatDateTime(Long timestamp, int dateStyle, int timeStyle) {
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, LocaleUtil.getDefaultLocale());
        // format(Object) takes a Number as milliseconds since the epoch, so the Long is used as
        // is.
        return df.format(timestamp);
    }

    /**
     * Returns the current date and time based on UTC in a formatted string.
     */
    public static String getUtcTimestampPrefix() {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The millisecond value is the same in every zone. The formatter renders it in its own
        // default time zone, not UTC.
        long timeInMillis = calendar.getTimeInMillis();
        return TextHelper.newBuilder("[").append(DateTimeUtils.formatDateTime(timeInMillis, DateFormat.MEDIUM, DateFormat.LONG)).append("] ").toString();
    }
    
    /**
     * Returns the current date as a string in a yyyyMMdd format.
     */
    public static String getCurrentDateStamp() {
        Calendar calendar = Calendar.getInstance();  
        Date currentDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", LocaleUtil.getDefaultLocale());
        return sdf.format(currentDate);
    }
    
    /**
     * Formats the specified date/time based on the specified format pattern.
     *
     * @param date Date to format.
     * @param formatPattern SimpleDateFormat pattern string.
     */
    public static String formatDate(Date date, String formatPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, LocaleUtil.getDefaultLocale());
        return sdf.format(date);
    }
    
    /**
     * Formats the value to be a specific number of decimal places.
     *
     * @param value             Value to format the decimal places.
     * @param numDecimalPlaces  The number of decimal places.
     */
    public static String formatDecimal(Double value, int numDecimalPlaces) {
        DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance(LocaleUtil.getDefaultLocale());
        // A maximum below one lowers the minimum too, so 0 places gives no fraction. With 3
        // places, 2.0 gives "2.0" and 2.34567 gives "2.346".
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(numDecimalPlaces);
        return df.format(value);
    }
    
    /**
     * Returns true if the date string is in the correct format, otherwise false.
     */
    public static boolean isValidDateFormat(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, LocaleUtil.getDefaultLocale());
        try {
            // Strict parsing rejects out-of-range fields, but parse still accepts trailing text
            // after a valid prefix.
            sdf.setLenient(false);
            sdf.parse(date);
            return true;
        } 
        catch (ParseException e) {
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "ParseException: " + e.fillInStackTrace());
            return false;
        }
    }
    
    /**
     * Confirms the SimpleDateFormat pattern string is a valid date format. If the format is invalid
     * then it resets to a standard format.
     */
    public static void checkDateFormat(Context context, String formatPattern) {
        if (formatPattern != null) {
            boolean invalid = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, LocaleUtil.getDefaultLocale());
                // An invalid pattern throws from the constructor above, so it is caught before
                // format runs.
                sdf.format(new Date());
            } 
            catch (Exception e) {
                invalid = true;
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
            }
            finally {
                if (invalid) {
                    // The stored pattern is replaced only when the given one failed; a null
                    // pattern leaves preferences untouched.
                    PrefsUtil.putString(context, context.getString(R.string.code_log_date), "dd/MM/yyyy hh:mm:ss a z");
                }
            }
        }
    }
    
    /**
     * Formats a number with locale specific separators.
     */
    public static String formatNumber(Object x) {
        // Values that are not a Number throw IllegalArgumentException.
        return NumberFormat.getNumberInstance(LocaleUtil.getDefaultLocale()).format(x);
    }

    /**
     * Formats a number of seconds in years, days, hours, minutes and seconds.
     */
    public static String formatDuration(Context context, long seconds) {
        // Leap year rule, applied to the number of seconds
        boolean isLeapYear = (seconds % 400 == 0 || seconds % 4 == 0 && seconds % 100 != 0);
        int daysInYear;
        if (isLeapYear) {
            daysInYear = 366;
        }
        else {
            daysInYear = 365;
        }
        int years = (int) (seconds / (daysInYear * 86400));
        // Only the days left after whole years.
        int days = (int) ((seconds / 86400) % daysInYear);
        // Only the remainders are kept, e.g. 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        int hours = (int) ((seconds / 3600) % 24);
        int minutes = (int) ((seconds / 60) % 60);
        int secondsLeft = (int) (seconds % 60);
        String duration = null;
        if (years > 0) {
            duration = TextHelper.appendString(context, years > 1 ? R.string.time_years : R.string.time_year, TextHelper.newBuilder(years + " "));
        }
        if (days > 0) {
            duration = TextHelper.appendString(context, days > 1 ? R.string.time_days : R.string.time_day, TextHelper.newBuilder(years > 0 ? duration + ", " + days + " " : days + " "));
        }
        if (hours > 0) {
            duration = TextHelper.appendString(context, hours > 1 ? R.string.time_hours : R.string.time_hour, TextHelper.newBuilder(duration != null ? duration + ", " + hours + " " : hours + " "));
        }
        if (minutes > 0) {
            duration = TextHelper.appendString(context, minutes > 1 ? R.string.time_minutes : R.string.time_minute, TextHelper.newBuilder(duration != null ? duration + ", " + minutes + " " : minutes + " "));
        }
        if (secondsLeft > 0) {
        	duration = TextHelper.appendString(context, secondsLeft > 1 ? R.string.time_seconds : R.string.time_second, TextHelper.newBuilder(duration != null ? duration + ", " + secondsLeft + " " : secondsLeft + " "));
        }
        // Null when every unit is zero, which includes any input under one second.
        return duration;
    }
    
    /**
     * Returns the current UTC time in square brackets, formatted with the given pattern. If the
     * pattern is empty or invalid a default pattern is used.
     */
    public static String getTimestampPrefix(String key) {
        String formatPattern = "dd/MM/yyyy hh:mm:ss a z";
        String result = null;
        // A null or empty key falls back to the default pattern.
        if (key != null && key.length() > 0) {
            try {
                result = new SimpleDateFormat(key, LocaleUtil.getDefaultLocale()).format(new Date());
                formatPattern = key;
            } 
            catch (Exception e) {
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
                // formatPattern keeps the default, so the check below uses the pattern that
                // actually produced result.
                result = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a z", LocaleUtil.getDefaultLocale()).format(new Date());
            }
        }
        else {
            result = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a z", LocaleUtil.getDefaultLocale()).format(new Date());
        }
        try {
            // Round-trips the formatted text through the same pattern. A pattern that cannot parse
            // its own output makes the method return null.
            if (result != null && DateTimeUtils.isValidDateFormat(result, formatPattern)) {
                Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                long timeInMillis = calendar.getTimeInMillis();
                return "[" + new SimpleDateFormat(formatPattern, LocaleUtil.getDefaultLocale()).format(timeInMillis) + "] ";
            }
            return null;
        }
        catch (Exception e) {
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
            // Any failure still yields a bracketed, empty prefix so callers can concatenate it.
            return "[] ";
        }
    }
    
    /**
     * Wraps the part of the text up to and including the first colon in bold; without a colon
     * the whole text is wrapped.
     */
    public static String localizeTimestamp(Context context, String key) {
        if (context != null) {
            if (key.contains(":")) {
                // Splits at the first colon only, e.g. "Time: 12:30" bolds "Time:" and leaves "
                // 12:30" plain.
                return HelpLinkMovementMethod.wrapBold(context, key.substring(0, key.indexOf(":") + 1), true) + key.substring(key.indexOf(":") + 1, key.length());  
            }
            else {
                return HelpLinkMovementMethod.wrapBold(context, key, true);
            }
        }
        return null;
    }
}
