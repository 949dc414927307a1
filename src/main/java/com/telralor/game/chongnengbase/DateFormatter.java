/*
 * Date-string helpers that format the current time, a day offset from today, or a stored date,
 * always using the China locale.
 */
package com.telralor.game.chongnengbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 今天加 days 天的日期，days 为负数时往前数 */
    public static String formatDaysFromToday(String pattern, int days) {
        Calendar calendar = Calendar.getInstance();
        // add carries across month and year ends, so -1 on the first day of a month gives the last
        // day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /** 把 "yyyy-MM-dd HH:mm:ss" 或时间戳（秒）形式的日期改写成 pattern；无法识别时原样返回 */
    public static String format(String date, String pattern) {
        try {
            Date d;
            // Nine or ten digits alone are read as epoch seconds and multiplied by 1000 for Date's
            // milliseconds.
            if (date.matches("\\d{9,10}")) {
                d = new Date(Long.parseLong(date) * 1000);
            } else {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            }
            return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
        } catch (Exception e) {
            // Unparsable text is returned unchanged; a null date throws inside the try and null
            // comes back.
            return date;
        }
    }
}
