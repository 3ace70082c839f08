/*
 * Checked exception for a failed verification, built from a message or a cause.
 */
package com.github.dormevel.si;

public class SiVerifyException extends Exception {

    public SiVerifyException(String s) {
        super(s);
    }

    public SiVerifyException(Exception s) {
        super(s);
    }
}
