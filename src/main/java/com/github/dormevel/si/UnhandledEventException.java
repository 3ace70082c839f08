/*
 * Checked throwable built from a message or a wrapped exception cause.
 */
package com.github.dormevel.si;

public class UnhandledEventException extends Throwable {

    public UnhandledEventException(String s) {
        super(s);
    }

    public UnhandledEventException(Exception e) {
        super(e);
    }
}
