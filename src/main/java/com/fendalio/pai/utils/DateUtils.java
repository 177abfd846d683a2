/*
 * Small date helpers: format a date as yyyy-MM-dd, compare a date with now, and zero-pad a day
 * number.
 */
package com.fendalio.pai.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDateString(Date date) {
        String dateString = "";
        try {
            SimpleDateFormat formatter =   new SimpleDateFormat("yyyy-MM-dd");
            dateString = formatter.format(date);
        } catch (Exception e) {}
        return dateString;
    }

    public static String getToDayString() {
        return getDateString(new Date());
    }

    public static boolean isAfterToday(Date date) {
        Date today = new Date();
        // Compares with the current instant, not the start of today, so a time later today already
        // counts as after.
        return date.after(today);
    }

    public static String get2NumDay(int day){
        // For example, 7 gives "07" and 12 gives "12".
        if(day < 10) {
            return "0" + day;
        }
        return String.valueOf(day);
    }
}
