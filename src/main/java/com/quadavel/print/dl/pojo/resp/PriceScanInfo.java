/*
 * Holds a scan lookup's result string and message text, exposed through two getters.
 */
package com.quadavel.print.dl.pojo.resp;

public class PriceScanInfo {
    String result;
    String msg;

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
