package com.quadavel.print.dl.pojo;

/**
 * One variable in the variable lists, known by its name.
 */
public class ExcelVarModel {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
