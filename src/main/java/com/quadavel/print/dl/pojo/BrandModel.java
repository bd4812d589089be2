package com.quadavel.print.dl.pojo;

/**
 * One printer brand in the brand grid: its display name and the URL of its logo.
 */
public class BrandModel {
    String brand;
    String url;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
