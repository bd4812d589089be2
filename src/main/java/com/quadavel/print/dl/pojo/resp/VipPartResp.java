/*
 * Wraps a single membership record under the key vipInfo, exposed by one getter.
 */
package com.quadavel.print.dl.pojo.resp;

public class VipPartResp {
    VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }
}
