package com.quadavel.print.dl.pojo;

/**
 * One label in the Excel label list: its name, its size text (such as "40*30") and the time it
 * was saved.
 */
public class ExcelModel {
    String name;
    String size;
    String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
