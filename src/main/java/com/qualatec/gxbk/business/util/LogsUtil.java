/*
 * Logs the current local time at error level under the given tag.
 */
package com.qualatec.gxbk.business.util;

import android.util.Log;

import java.util.Calendar;

public class LogsUtil {
    public static void logNow(String title) {
        Calendar aCalendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1; no field is zero-padded, so five past nine shows as
        // 9:5.
        Log.e(title,aCalendar.get(Calendar.YEAR)+"-"+(aCalendar.get(Calendar.MONTH)+1)+"-"+aCalendar.get(Calendar.DAY_OF_MONTH)+ " "+aCalendar.get(Calendar.HOUR_OF_DAY)+":"
                +aCalendar.get(Calendar.MINUTE)+":"+aCalendar.get(Calendar.SECOND)+":"+aCalendar.get(Calendar.MILLISECOND));
    }
}
