/*
 * Holds a membership level record: level number, name and description, a forever flag, an equity
 * count, the days remaining, the expiry time and the level after expiry.
 */
package com.quadavel.print.dl.pojo.resp;

public class VipBaseInfo {
    /**
     * Level numbers 0, 1 and 2; nothing in this class checks levelNo against them.
     */
    public static final int VIP_LEVEL_NORMAL = 0;
    public static final int VIP_LEVEL_VIP = 1;
    public static final int VIP_LEVEL_SVIP = 2;


    int levelNo;
    /**
     * The name and description have no getters here.
     */
    String levelName;
    String levelDesc;
    int forever;
    int equityCount;

    public int getLevelNo() {
        return levelNo;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getForever() {
        return forever;
    }

    public int getRemainderDays() {
        return remainderDays;
    }

    /**
     * Declared after the getters that read them; the order does not change behaviour.
     */
    int remainderDays;
    long expireTime;
    int expireLevelNo;

    public int getExpireLevelNo() {
        return expireLevelNo;
    }

    public int getEquityCount() {
        return equityCount;
    }


}
