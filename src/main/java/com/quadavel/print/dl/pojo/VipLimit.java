/*
 * Keeps the current VipInfo and a map from name to enabled flag built from it, and answers whether
 * a given function or content key is turned on. setVipInfo must run before any query, because
 * queryFunctionValidate only consults the map and never reads vipInfo directly.
 */
package com.quadavel.print.dl.pojo;

import com.quadavel.print.dl.pojo.resp.VipDocPair;
import com.quadavel.print.dl.pojo.resp.VipFuncPair;
import com.quadavel.print.dl.pojo.resp.VipInfo;
import com.quadavel.universal.util.CollectionUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class VipLimit {
    /**
     * Keys looked up in funcMap; each must equal a name carried by a VipFuncPair or VipDocPair
     * entry to ever return true.
     */
    public static final String FUNC_PRICE = "app_func_15";
    public static final String FUNC_DATE_LIVE = "app_func_16";
    public static final String FUNC_STEP_HEX = "app_func_17";
    public static final String FUNC_TEXT_ARC = "app_func_18";
    public static final String FUNC_QUICK = "app_func_21";
    public static final String FUNC_PDF = "app_func_22";
    public static final String FUNC_PHOTO = "app_func_23";
    public static final String FUNC_INFLATE = "app_func_24";
    public static final String FUNC_PRINT_HISTORY = "app_func_25";
    public static final String FUNC_IDENTIFY = "app_func_26";

    public static final String CONTENT_FONT = "app_content_3";
    public static final String CONTENT_ICON = "app_content_2";

    public static final String DOC_RESTORE = "app_doc_8";

    // Marks a String as one of the function keys above
    @Retention(RetentionPolicy.SOURCE)
    public @interface Func {

    }

    /**
     * Public, so assigning it directly bypasses setVipInfo and leaves funcMap unchanged; go
     * through the setter to keep them in step.
     */
    public VipInfo vipInfo;
    HashMap<String, Boolean> funcMap = new HashMap<>();

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
        // Cleared first so entries from a previous VipInfo never survive; a null VipInfo leaves
        // the map empty and every query false.
        funcMap.clear();
        if (this.vipInfo == null) {
            return;
        }
        int size = CollectionUtil.getSize(vipInfo.getFuncInfo());
        boolean value;
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            VipFuncPair info = vipInfo.getFuncInfo().get(i);
            // Only enable equal to 1 counts as on; 0, 2 or any other value stores false. put
            // replaces, so a repeated name keeps its last entry.
            value = info.getEnable() == 1;
            funcMap.put(info.getName(), value);
        }
        size = CollectionUtil.getSize(this.vipInfo.getDocInfo());
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            VipDocPair info = vipInfo.getDocInfo().get(i);
            // A doc entry whose name matches a function entry overwrites that entry's value.
            value = info.getEnable() == 1;
            funcMap.put(info.getName(), value);
        }
    }

    public boolean queryFunctionValidate(@Func String ref) {
        Boolean value = funcMap.get(ref);
        // A key absent from the map yields null and so false; the null check avoids unboxing a
        // null Boolean.
        return value != null && value;
    }
}
