/*
 * Holds one function entry of a membership: a code, a name, a description and an int enable flag.
 */
package com.quadavel.print.dl.pojo.resp;

public class VipFuncPair {
    int code;
    String name;
    String nameDesc;
    int enable;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public int getEnable() {
        return enable;
    }

}
