package com.galtavia.mft.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Both methods format the current time with the JVM default time zone; each call builds its own
 * formatter into the shared static field before formatting, holding the class lock throughout.
 */
public class DateUtils {
    
    /** 时间基准参数匹配 **/
    private static SimpleDateFormat simpleDateFormat;
    
    public static final String DF_YYYYMMDD_HHMMSS_SSS = "yyyyMMdd_HHmmss_SSS";
    public static final String DF_YYYYMMDD = "yyyyMMdd";
    
    /**
     * 取当前系统时间，格式yyyyMMdd_HHmmss_SSS
     * @return
     */
    public static synchronized String getCurrentDateTimeStr(){
        // Yields 19 characters: 8-digit date, underscore, 6-digit time, underscore, 3-digit
        // milliseconds.
        simpleDateFormat = new SimpleDateFormat(DF_YYYYMMDD_HHMMSS_SSS);
        return simpleDateFormat.format(new Date()); 
    }
    
    /**
     * 取当前系统日期，格式yyyyMMdd
     * @return
     */
    public static synchronized String getCurrentDateStr(){
        simpleDateFormat = new SimpleDateFormat(DF_YYYYMMDD);
        return simpleDateFormat.format(new Date()); 
    }
}
