/*
 * Null-or-empty check. Whitespace-only text such as " " counts as non-empty.
 */
package com.gamesdk.baselibs.utils;

public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
