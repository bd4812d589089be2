package com.quadavel.print.dl.api;

/**
 * Profile of the signed-in user as fetchUserInfo returns it. The token and macCode come from the
 * login answer and are set by the login screens; LoginManager keeps the whole object as JSON in
 * the preferences.
 */
public class UserInfo {

    /**
     * Only the login screens call setToken and setMacCode. A profile parsed from fetchUserInfo
     * keeps whatever the answer holds there.
     */
    private String token;
    private String macCode;
    /**
     * A primitive, so Gson leaves 0 when the answer has no id. industry, by contrast, stays null.
     */
    private int id;
    private String headImgUrl;
    private String nickName;
    private String contact;
    /** Boxed: absent when the user never chose an industry. */
    private Integer industry;
    private String industryText;
    /**
     * The WeChat fields have no setters, so they change only through Gson, from an answer or the
     * stored JSON.
     */
    private String wechatUnionId;
    private String wechatOpenId;
    private String wechatNickName;
    private String wechatHeadImageUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMacCode() {
        return macCode;
    }

    public void setMacCode(String macCode) {
        this.macCode = macCode;
    }

    public int getId() {
        return id;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContact() {
        return contact;
    }

    public Integer getIndustry() {
        return industry;
    }

    public String getIndustryText() {
        return industryText;
    }

    public void setIndustryText(String industryText) {
        this.industryText = industryText;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public String getWechatHeadImageUrl() {
        return wechatHeadImageUrl;
    }
}
