/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.zalratec.app.download;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }
}
