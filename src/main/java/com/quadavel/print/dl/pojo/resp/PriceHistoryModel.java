package com.quadavel.print.dl.pojo.resp;

/**
 * One printed price label in the price print history; the list shows its thumbnail, and a tap
 * prints the label (cloudId) again.
 */
public class PriceHistoryModel {

    private String img;
    private int cloudId;

    public int getCloudId() {
        return cloudId;
    }

    public String getImg() {
        return img;
    }
}
