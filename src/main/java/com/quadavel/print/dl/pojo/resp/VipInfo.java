/*
 * Gathers membership data: the base level record and lists of function, content and document
 * entries.
 */
package com.quadavel.print.dl.pojo.resp;

import java.util.ArrayList;

public class VipInfo {
    VipBaseInfo baseInfo;
    ArrayList<VipFuncPair> funcInfo;
    /**
     * The content list has no getter, so it cannot be read from outside this package.
     */
    ArrayList<VipContentPair> contentInfo;
    ArrayList<VipDocPair> docInfo;

    public VipBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public ArrayList<VipFuncPair> getFuncInfo() {
        return funcInfo;
    }

    public ArrayList<VipDocPair> getDocInfo() {
        return docInfo;
    }
}
