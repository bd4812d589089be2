package com.google.zxingCustom;

/**
 * Message codes used between the capture handler and the decode thread.
 */
public class Ids {

    /**
     * Used as Message.what codes, so each value must stay distinct.
     */
    public static final int restart_preview = 0;
    public static final int decode_succeeded = 1;
    public static final int decode_failed = 2;
    public static final int decode = 3;
    public static final int quit = 4;

}
