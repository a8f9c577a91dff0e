/*
 * Holds one date-time string and renders it in short, human-friendly shapes with localized month
 * and weekday names. Each constructor sets the parser pattern, stamps the current time into `time`
 * and loads the "today" label and four name lists from Android resources. The relative formatters
 * parse `time` with that pattern and compare the result with the device's current day, last seven
 * days and year to choose a clock time, a weekday or a day-and-month shape. A string given to
 * setTime must follow the instance's pattern, or parsing fails and the raw string comes back
 * instead.
 */
package uz.geekpro.date;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

    /**
     * Type codes for getFormattedDate; a value outside 1–6 matches no case, and the method returns
     * the stored string unchanged.
     */
    public static final byte FORMAT_SHORT_SIMPLE = 1;
    public static final byte FORMAT_SIMPLE = 2;
    public static final byte FORMAT_SHORT_DAY_MONTH_YEAR = 3;
    public static final byte FORMAT_DAY_MONTH_YEAR = 4;
    public static final byte FORMAT_SHORT_ABSOLUTE_TIME = 5;
    public static final byte FORMAT_ABSOLUTE_TIME = 6;

    /**
     * Patterns a caller can pass as datePattern; the default constructor uses the one without a
     * zone.
     */
    public static final String DATE_FORMAT_WITH_TIME_ZONE = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final String DATE_FORMAT_WITHOUT_TIME_ZONE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Language codes for the three-argument constructor, which turns them into a Locale for the
     * parser.
     */
    public static final String UZBEK = "uz";
    public static final String RUSSIAN = "ru";
    public static final String ENGLISH = "en";

    /**
     * Parses and formats `time`; every relative formatter parses the stored string with it, so
     * `time` has to follow its pattern.
     */
    private DateFormat dateFormat;
    /**
     * The date-time text all formatters read; the constructors and each getCurrentDate overload
     * overwrite it with now, and setTime replaces it.
     */
    private String time;
    private String today;

    /**
     * Filled from resources by initArrays; months and shortMonths are read with Calendar.MONTH
     * (0–11), and the weekday lists with Calendar.DAY_OF_WEEK minus one, so entry 0 is used for
     * Calendar.SUNDAY (value 1).
     */
    private List<String> months;
    private List<String> weekDays;
    private List<String> shortMonths;
    private List<String> shortWeekDays;

    /**
     * Uses the zone-less pattern in the default locale and stamps the current time with that same
     * formatter.
     */
    @SuppressLint("SimpleDateFormat")
    public DateUtils(Context context) {
        dateFormat = new SimpleDateFormat(DATE_FORMAT_WITHOUT_TIME_ZONE);
        time = getCurrentDate(dateFormat);
        initArrays(context);
    }

    /**
     * The stamp goes through getCurrentDate(String), which builds a second formatter from the same
     * pattern.
     */
    @SuppressLint("SimpleDateFormat")
    public DateUtils(Context context, String datePattern) {
        dateFormat = new SimpleDateFormat(datePattern);
        time = getCurrentDate(datePattern);
        initArrays(context);
    }

    /**
     * The Locale built from lang only affects the parser in dateFormat; the initial stamp comes
     * from getCurrentDate(String), which uses the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    public DateUtils(Context context, String lang, String datePattern) {
        dateFormat = new SimpleDateFormat(datePattern, new Locale(lang));
        time = getCurrentDate(datePattern);
        initArrays(context);
    }

    /**
     * Splits a seconds count into zero-padded clock fields without capping hours: 3725 gives 1 h,
     * 2 min, 5 s and "01:02:05", and 90000 gives "25:00:00". Negative input yields minus signs in
     * the fields.
     */
    @SuppressLint("DefaultLocale")
    public static String getTime(int timeSecond) {
        int hours = timeSecond / 3600;
        int minute = (timeSecond % 3600) / 60;
        int second = timeSecond % 60;
        return String.format("%02d:%02d:%02d", hours, minute, second);
    }

    /**
     * Overwrites any value set through setTime.
     */
    public String getCurrentDate() {
        Date date = new Date();
        time = dateFormat.format(date);
        return time;
    }

    /**
     * Both the returned text and the stored `time` come from the given formatter, so if its
     * pattern differs from dateFormat's, later parses of `time` fail.
     */
    public String getCurrentDate(DateFormat dateFormat) {
        Date date = new Date();
        time = dateFormat.format(date);
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentDate(String datePattern) {
        DateFormat dateFormat = new SimpleDateFormat(datePattern);
        Date date = new Date();
        time = dateFormat.format(date);
        return time;
    }

    /**
     * true picks the short weekday and month names, false the full ones; in both cases a date from
     * today shows as HH:mm.
     */
    public String getSimpleDate(boolean showMinute) {
        if (showMinute)
            return getFormattedDate(FORMAT_SHORT_SIMPLE);
        else
            return getFormattedDate(FORMAT_SIMPLE);
    }

    /**
     * true gives a short month name, with a comma before the year when the date falls in another
     * year; false gives full month names.
     */
    public String getDayOfYear(boolean withMinute) {
        if (withMinute)
            return getFormattedDate(FORMAT_SHORT_DAY_MONTH_YEAR);
        else
            return getFormattedDate(FORMAT_DAY_MONTH_YEAR);

    }

    /**
     * true yields the today label, a weekday or a date, each followed by HH:mm; false yields "dd
     * MMM yyyy" with no time.
     */
    public String getAbsoluteTime(boolean withMinute) {
        if (withMinute)
            return getFormattedDate(FORMAT_SHORT_ABSOLUTE_TIME);
        else
            return getFormattedDate(FORMAT_ABSOLUTE_TIME);
    }

    /**
     * Returns the HH:mm of the stored time, or an empty string when it does not match the pattern.
     */
    public String getTime() {
        try {
            return getTime(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns this for chaining. Nothing is checked here; a mismatched string only fails when a
     * formatter parses it.
     */
    public DateUtils setTime(String time) {
        this.time = time;
        return this;
    }

    public String getDateTime() {
        return time;
    }

    /**
     * Formats as "dd MMM yyyy" in the default locale, or returns an empty string when parsing
     * fails.
     */
    public String getDate() {
        try {
            return getDate(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String getFormattedDate(byte type) {
        Date date;
        try {
            date = dateFormat.parse(time);
            switch (type) {
                case FORMAT_SHORT_SIMPLE:
                    if (isDateInCurrentDay(date)) return getTime(date);
                    else if (isDateInLastWeek(date)) return getShortDayOfWeek(date);
                    else return getDayShortMonth(date);
                case FORMAT_SIMPLE:
                    if (isDateInCurrentDay(date)) return getTime(date);
                    else if (isDateInLastWeek(date)) return getDayOfWeek(date);
                    else return getDayMonth(date);
                case FORMAT_SHORT_DAY_MONTH_YEAR:
                    if (isDateInCurrentYear(date))
                        return getDayShortMonth(date);
                    else return getDayShortMonthYear(date, true);
                case FORMAT_DAY_MONTH_YEAR:
                    if (isDateInCurrentYear(date))
                        return getDayMonth(date);
                    else return getDayMonthYear(date);
                // The checks go from narrowest to widest: today label, weekday, day and month,
                // then the year form without a comma, because the comma already separates the date
                // from HH:mm.
                case FORMAT_SHORT_ABSOLUTE_TIME:
                    if (isDateInCurrentDay(date))
                        return String.format("%s, %s", today, getTime(date));
                    else if (isDateInLastWeek(date))
                        return String.format("%s, %s", getShortDayOfWeek(date), getTime(date));
                    else if (isDateInCurrentYear(date))
                        return String.format("%s, %s", getDayShortMonth(date), getTime(date));
                    else return String.format("%s, %s", getDayShortMonthYear(date, false), getTime(date));
                // Ignores how recent the date is; the output is the full date without a time.
                case FORMAT_ABSOLUTE_TIME:
                    return getDate(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {
        // 24-hour clock, with a new formatter on each call.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        return dateFormat.format(date);
    }

    @SuppressLint("DefaultLocale")
    private String getDayShortMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        try {
            return String.format("%s %02d", getShortMonth(month), day);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    private String getDayMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        try {
            return String.format("%s %02d", getMonth(month), day);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    private String getDayShortMonthYear(Date date, boolean withComma) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        try {
            if (withComma)
                return String.format("%02d %s, %04d", day, getShortMonth(month), year);
            else
                return String.format("%02d %s %04d", day, getShortMonth(month), year);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    private String getDayMonthYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        try {
            return String.format("%02d %s %04d", day, getMonth(month), year);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Compares day-of-year and year, both read from calendars in the default time zone, so the
     * date only has to fall on the same local calendar day.
     */
    private boolean isDateInCurrentDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int targetDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int targetYear = calendar.get(Calendar.YEAR);

        return currentDayOfYear == targetDayOfYear && currentYear == targetYear;
    }

    /**
     * True when the date is today or up to six days earlier in the same year. If today is day 100,
     * days 94–100 qualify and day 93 does not. Later days fail the first test, and dates in the
     * previous year fail the year check even across New Year.
     */
    private boolean isDateInLastWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int targetDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int targetYear = calendar.get(Calendar.YEAR);

        return targetDayOfYear <= currentDayOfYear && currentDayOfYear < targetDayOfYear + 7 && currentYear == targetYear;
    }

    /**
     * Compares the year only.
     */
    private boolean isDateInCurrentYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int targetYear = calendar.get(Calendar.YEAR);
        return currentYear == targetYear;
    }

    /**
     * Returns an empty string when the weekday value falls outside 1–7.
     */
    private String getShortDayOfWeek(Date date) {
        try {
            return getShortWeekDay(getTargetDayOfWeek(date));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getDayOfWeek(Date date) {
        try {
            return getWeekDay(getTargetDayOfWeek(date));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), which is the range getWeekDay and
     * getShortWeekDay accept.
     */
    private int getTargetDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Copies each resource array into a new ArrayList, so the lists can be changed; the getters
     * hand out these same lists, so a caller's edits change later output.
     */
    private void initArrays(Context context) {
        today = context.getString(R.string.today);
        months = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.months)));
        shortMonths = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.short_months)));
        weekDays = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.week_days)));
        shortWeekDays = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.short_week_days)));
    }

    /**
     * Checks the 0–11 range here. If the resource array is shorter, List.get throws the same
     * exception type, which the private callers also catch.
     */
    public String getMonth(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < 12) return months.get(index);
        throw new IndexOutOfBoundsException("Unexpected month:" + '\t' + index);
    }

    public String getShortMonth(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < 12) return shortMonths.get(index);
        throw new IndexOutOfBoundsException("Unexpected month:" + '\t' + index);
    }

    /**
     * Takes a 1-based Calendar weekday and reads the list at index minus one.
     */
    public String getWeekDay(int index) throws IndexOutOfBoundsException {
        if (index > 0 && index <= 7) return weekDays.get(index - 1);
        throw new IndexOutOfBoundsException("Unexpected day of week:" + '\t' + index);
    }

    public String getShortWeekDay(int index) throws IndexOutOfBoundsException {
        if (index > 0 && index <= 7) return shortWeekDays.get(index - 1);
        throw new IndexOutOfBoundsException("Unexpected day of week:" + '\t' + index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getMonths() {
        return months;
    }

    public List<String> getShortMonths() {
        return shortMonths;
    }

    public List<String> getWeekDays() {
        return weekDays;
    }

    public List<String> getShortWeekDays() {
        return shortWeekDays;
    }
}
