/*
 * Carries no fields; an instance conveys only its own type.
 */
package com.quadavel.print.dl.pojo.home;

public class RxHomeRenderEvent {

    public RxHomeRenderEvent() {
    }
}
