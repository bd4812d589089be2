/*
 * Callback for completion, with or without a T result, and for progress data.
 */
package com.quadavel.print.dl.web;

public interface OnCompletedHandler<T> {
    public void complete();

    public void complete(T data);

    public void setProgressData(T data);
}
