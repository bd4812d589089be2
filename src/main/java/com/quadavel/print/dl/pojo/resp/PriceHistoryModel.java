package com.quadavel.print.dl.pojo.resp;

/**
 * One printed price label in the price print history; the list shows its thumbnail.
 */
public class PriceHistoryModel {

    private String img;

    public String getImg() {
        return img;
    }
}
