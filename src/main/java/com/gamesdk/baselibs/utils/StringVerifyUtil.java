/*
 * Treats null and a zero-length string as empty; whitespace counts as content.
 */
package com.gamesdk.baselibs.utils;

public class StringVerifyUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
