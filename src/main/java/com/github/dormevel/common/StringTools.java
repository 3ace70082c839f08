/*
 * True for null or zero-length strings; whitespace-only text counts as non-empty.
 */
package com.github.dormevel.common;

public class StringTools {

    public static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}
