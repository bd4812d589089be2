/*
 * Holds an index and content that stay null until assigned, plus a full-print flag.
 */
package com.quadavel.print.dl.pojo.inflate;

public class RxInflateScanPrintEvent {

    public Integer index = null;
    public String content = null;
    public boolean isFullPrint = false;

    public RxInflateScanPrintEvent() {
    }

}
