package com.cyvitix.otakucamera.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日付関係ユーティリティーです。
 * 
 */
public class DateUtil {

    private DateUtil() {
    }
    
    /**
     * 2つの時間の差分所求されます。
     * 
     * @param currentTime current time
     * @param comparisonTime comparison time
     * @return List of difference time.
     */
    public static ArrayList<String> getDifferenceTime(final long currentTime, final long comparisonTime) {
        // Each entry is the whole difference in its unit, not a remainder. For example, 90 minutes
        // gives "0", "1", "90", in the order days, hours, minutes. Division truncates toward zero,
        // so a comparison time in the future gives zero or negative values.
        final ArrayList<String> timeList = new ArrayList<String>(3);
        // 差分取得
        final long differenceTime = currentTime - comparisonTime;
        long differentDays = differenceTime / (24 * 60 * 60 * 1000);
        long differenthours = differenceTime / (60 * 60 * 1000);
        long differentmins = differenceTime / (60 * 1000);

        timeList.add(String.valueOf(differentDays));
        timeList.add(String.valueOf(differenthours));
        timeList.add(String.valueOf(differentmins));
        
        return timeList;
    }
    

    /**
     * formats second to time string.
     *
     * @param time seconds
     * @return format time string.
     */
    public static String getFormatTime(long time) {
        // 時間のフォーマット
        final Date date = new Date(time * 1000);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Months are English abbreviations, and the time uses the default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.ENGLISH);
        return dateFormat.format(date);
    }
    
}
