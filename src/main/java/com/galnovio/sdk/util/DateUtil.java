/*
 * Reformats a date string from one pattern to another, using the default locale for both parsing
 * and formatting.
 */
package com.galnovio.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式工具类
 */
public class DateUtil {

    /**
     * 把value从inPattern格式转为outPattern格式，无法解析时原样返回
     */
    public static String format(String value, String inPattern, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(
                    new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value));
        } catch (Exception e) {
            // Any failure, including a null value, an invalid pattern or text that does not parse,
            // returns the input unchanged.
            return value;
        }
    }
}
