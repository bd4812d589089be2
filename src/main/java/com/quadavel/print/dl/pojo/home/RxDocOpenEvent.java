/*
 * Wraps one DocCloudModel in a public field set at construction.
 */
package com.quadavel.print.dl.pojo.home;

import com.quadavel.print.dl.pojo.DocCloudModel;

public class RxDocOpenEvent {

    public DocCloudModel model;

    public RxDocOpenEvent(DocCloudModel model) {
        this.model = model;
    }
}
