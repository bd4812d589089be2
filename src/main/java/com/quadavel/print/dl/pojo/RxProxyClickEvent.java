/*
 * Event object wrapping one public int id.
 */
package com.quadavel.print.dl.pojo;

public class RxProxyClickEvent {
    public int id;

    public RxProxyClickEvent(int id) {
        this.id = id;
    }
}
