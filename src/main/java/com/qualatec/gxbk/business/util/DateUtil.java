/*
 * Turns a timestamp string into a Chinese weekday label: it parses the text, loads it into a
 * Calendar and appends the character for the day of week to a fixed prefix.
 */
package com.qualatec.gxbk.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String obtainWeekDayByDate(String dateString) {
        String weekday="星期";
        // Parsing needs both the date and the time down to seconds, so a string holding only the
        // date throws ParseException.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        try {
            Date date=sdf.parse(dateString);
            // The formatter and the Calendar both use the default time zone, so the weekday is
            // that of the parsed local time.
            Calendar aCalendar=Calendar.getInstance();
            aCalendar.setTime(date);
            
            switch (aCalendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday+="日";
                break;
            case Calendar.MONDAY:
                weekday+="一";
                break;
            case Calendar.TUESDAY:
                weekday+="二";
                break;
            case Calendar.WEDNESDAY:
                weekday+="三";
                break;
            case Calendar.THURSDAY:
                weekday+="四";
                break;
            case Calendar.FRIDAY:
                weekday+="五";
                break;
            case Calendar.SATURDAY:
                weekday+="六";
                break;

            default:
                break;
            }
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and only the prefix is returned.
            e.printStackTrace();
        }
        return weekday;
    }
}
