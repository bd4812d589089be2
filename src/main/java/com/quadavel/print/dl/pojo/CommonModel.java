package com.quadavel.print.dl.pojo;

/**
 * A field with its description (the label shown, such as "Model") and its name (the value).
 */
public class CommonModel {
    String desc;
    String name;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
