/*
 * Stand-in for the phone API com.sonyericsson.ams (the phone's application manager):
 * one application of the list that ApplicationManager keeps.
 */
package com.sonyericsson.ams;

public class Application {
    public static final int RUNNING = 3;
    public static final int STOPPED = 1;

    private final String name;
    private int status;

    Application(String name, boolean started) {
        this.name = name;
        this.status = started ? RUNNING : STOPPED;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized boolean isStarted() {
        return status == RUNNING;
    }

    public synchronized void stop() {
        status = STOPPED;
        System.out.println("ams: stopped " + name);
    }
}
