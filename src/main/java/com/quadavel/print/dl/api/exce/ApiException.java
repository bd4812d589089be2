/*
 * Unchecked exception that keeps an integer code and also appends it to the message; the two
 * constructors differ only in argument order.
 */
package com.quadavel.print.dl.api.exce;

public class ApiException extends RuntimeException {

    Integer code;

    public ApiException(String message, int code) {
        super(message + ",code : " + code);
        this.code = code;
    }

    public ApiException(int code, String message) {
        super(message + ",code : " + code);
        this.code = code;
    }

}
