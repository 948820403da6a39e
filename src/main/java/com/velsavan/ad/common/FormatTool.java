package com.velsavan.ad.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats numbers and times for the logs.
 */
public class FormatTool {
    /**
     * Two decimals, e.g. 2.5 gives "2.50".
     */
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /**
     * Local time of the given epoch milliseconds, e.g. "2020-01-31 13:05:09.042".
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
