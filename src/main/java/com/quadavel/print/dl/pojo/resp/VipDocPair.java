/*
 * Holds one document entry of a membership: a code, a name, a description, an int enable flag and
 * a count that may be absent.
 */
package com.quadavel.print.dl.pojo.resp;

public class VipDocPair {
    int code;
    String name;
    String nameDesc;
    int enable;
    /**
     * Boxed, so getCounts returns null when no count was set.
     */
    Integer counts;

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

    public Integer getCounts() {
        return counts;
    }

}
