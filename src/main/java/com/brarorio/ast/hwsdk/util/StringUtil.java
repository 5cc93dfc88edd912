/*
 * Null-safe emptiness check; a string of spaces counts as not empty.
 */
package com.brarorio.ast.hwsdk.util;

public class StringUtil {

    /**
     * null 或空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
