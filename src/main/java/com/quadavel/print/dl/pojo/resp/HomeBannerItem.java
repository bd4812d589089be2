/*
 * Holds one home banner entry: image, title, description, link target and position, plus shop and
 * mall flags with a second link path. It has getters only, so nothing in the class writes the
 * fields.
 */
package com.quadavel.print.dl.pojo.resp;

public class HomeBannerItem {
    private int id;
    private long createTime;
    private String imgPath;
    private String title;
    private String description;
    private int linkPosition;

    /**
     * Declared before its field; the order does not change behaviour.
     */
    public String getLinkPath() {
        return linkPath;
    }

    private String linkPath;
    private int isSpread;
    private int myShop;
    /**
     * Boxed, unlike myShop, so a missing value stays null and callers of getMyMall must check for
     * it.
     */
    private Integer myMall;
    private String mallLinkPath;


    public int getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getLinkPosition() {
        return linkPosition;
    }

    public int getIsSpread() {
        return isSpread;
    }

    public int getMyShop() {
        return myShop;
    }

    public Integer getMyMall() {
        return myMall;
    }

    public String getMallLinkPath() {
        return mallLinkPath;
    }


}
