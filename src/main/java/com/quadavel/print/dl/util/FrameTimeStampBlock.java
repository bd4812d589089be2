/*
 * Holds an operation label and a time. run() does nothing.
 */
package com.quadavel.print.dl.util;

public class FrameTimeStampBlock implements Runnable {
    public String operation;
    public long time;

    @Override
    public void run() {

    }
}
