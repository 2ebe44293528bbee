/*
 * Stand-in for the phone API com.sonyericsson.ams (the phone's application manager).
 */
package com.sonyericsson.ams;

public class NoSuchApplicationException extends Exception {
    public NoSuchApplicationException(String name) {
        super(name);
    }
}
