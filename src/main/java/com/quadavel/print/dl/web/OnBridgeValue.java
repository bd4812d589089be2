/*
 * Callback that hands a single value of type T to its listener.
 */
package com.quadavel.print.dl.web;

public interface OnBridgeValue<T> {
    void onValue(T value);
}
