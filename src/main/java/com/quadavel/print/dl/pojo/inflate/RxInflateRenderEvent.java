/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.quadavel.print.dl.pojo.inflate;

public class RxInflateRenderEvent {

    public RxInflateRenderEvent() {
    }
}
