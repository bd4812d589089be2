package com.quadavel.print.dl.pojo;

/**
 * One command set in the single-choice list: the label shown large, its name and whether it is
 * the checked row.
 */
public class SelectPrintInsModel {
    String label;
    String name;
    boolean check;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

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
}
