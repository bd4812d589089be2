package com.quadavel.print.dl.api;

/**
 * Envelope of every API answer: a result code (100 is success), a message that explains a
 * failure, the payload and an optional attachment. Gson fills it; an attachment object arrives as
 * a LinkedTreeMap.
 */
public class BaseResp<T> {

    /**
     * A primitive, so it stays 0 when the field is absent. 0 never equals the success code 100.
     */
    private int code;
    private String message;
    private T data;
    private Object attachment;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public Object getAttachment() {
        return attachment;
    }
}
