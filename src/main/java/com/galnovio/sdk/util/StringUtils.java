/*
 * Checks for null or zero length only; whitespace such as " " counts as not empty.
 */
package com.galnovio.sdk.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * @return null或长度为0时返回true（不做trim）
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
