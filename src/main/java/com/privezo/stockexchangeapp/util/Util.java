/*
 * Formats a double to at most a given number of fraction digits and formats dates, with yyyy-MM-dd
 * as the default pattern.
 */
package com.privezo.stockexchangeapp.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static String formatDouble(Double d,Integer decimalsIndex) {
        NumberFormat nf=new DecimalFormat("#.##");
        // Overrides the two digits from the pattern, and trailing zeros are dropped: 3.14159 with
        // 3 gives "3.142", and 2.50 with 2 gives "2.5".
        nf.setMaximumFractionDigits(decimalsIndex);
        return nf.format(d);
    }

    public static String getFormatDate(Date d){
        return getFormatDate(d, "yyyy-MM-dd");
    }

    public static String getFormatDate(Date d, String regular){
        SimpleDateFormat sdf=new SimpleDateFormat(regular);
        return sdf.format(d);
    }
}
