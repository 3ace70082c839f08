/*
 * Checked exception that wraps another throwable as its cause.
 */
package com.github.dormevel.si;

public class SiWebDriverException extends Exception {

    public SiWebDriverException(Throwable e) {
        super(e);
    }
}
