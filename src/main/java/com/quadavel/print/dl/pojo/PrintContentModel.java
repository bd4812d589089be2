package com.quadavel.print.dl.pojo;

/**
 * One field that can be printed from an Excel sheet: its name, whether it is ticked, and how it is
 * printed (status 1 text box, 2 barcode, 3 QR code).
 */
public class PrintContentModel {
    String name;
    boolean check;
    int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
