package com.quadavel.print.dl.exception;

/**
 * A problem the app handles itself but reports to the crash service (Bugly), with a message that
 * says where it happened.
 */
public class UncatchUploadException extends Exception {

    /**
     * Only a message is kept and no cause is chained.
     */
    public UncatchUploadException(String message) {
        super(message);
    }
}
