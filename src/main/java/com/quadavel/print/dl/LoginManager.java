/*
 * Holds the signed-in user's profile and two one-time flags in a single process-wide instance,
 * built lazily through Holder. The constructor reads the flags and any saved user JSON from
 * preferences, then replays the JSON through login without saving it again. login copies the
 * UserInfo fields and, when cache is true, stores the JSON and initializes the directories for
 * that user. logout clears the token and removes the saved JSON, so the next launch starts logged
 * out; isLogin depends only on the token.
 */
package com.quadavel.print.dl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.PreferenceUtil;

public class LoginManager {

    private String userId, loginToken, contact, nick, avatar, macCode;
    /** 行业 */
    private String industry, industryText;

    /* 微信用户信息 */
    private String wechatUnionId, wechatOpenId, wechatNick, wechatAvatar;

    /** 标识是用户是否选择同意并继续 */
    private int privacyAgree = 0;
    /** 用户是否看过连接引导 */
    private int connectGuide = 0;

    /**
     * Restores the user saved by an earlier login. It passes cache=false so the saved data is not
     * rewritten and directory setup is not repeated while the singleton is being built. The
     * privacy and guide marks saved by earlier launches are read back first.
     */
    private LoginManager() {
        // The flags are stored as strings, and a missing key reads "-1", the unset value; a stored
        // value that is not an integer makes parseInt throw.
        privacyAgree = Integer.parseInt(PreferenceUtil.getString(App.getInstance(), "CACHE_PRIVACY_AGREE", "-1"));
        connectGuide = Integer.parseInt(PreferenceUtil.getString(App.getInstance(), "CACHE_CONNECT_GUIDE", "-1"));
        String json = PreferenceUtil.getString(
                App.getInstance(),
                "CACHE_LOGIN_DATA",
                null
        );
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Gson maps the saved JSON back to UserInfo, the form that login with cache true wrote.
        UserInfo userInfo = new Gson().fromJson(json, UserInfo.class);
        login(userInfo, false);
    }

    /**
     * The instance is built on the first getInstance call, so preferences are read once per
     * process.
     */
    private static class Holder {
        private static LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    public void login(UserInfo userInfo, boolean cache) {
        if (userInfo == null) {
            return;
        }
        this.loginToken = userInfo.getToken();
        this.macCode = userInfo.getMacCode();
        // String concatenation stores the id as text, the form passed to DirectoryManager and
        // returned by getCreateFileUserId.
        this.userId = userInfo.getId() + "";
        this.avatar = userInfo.getHeadImgUrl();
        this.nick = userInfo.getNickName();
        this.contact = userInfo.getContact();

        this.wechatUnionId = userInfo.getWechatUnionId();
        this.wechatOpenId = userInfo.getWechatOpenId();
        this.wechatNick = userInfo.getWechatNickName();
        this.wechatAvatar = userInfo.getWechatHeadImageUrl();

        // A missing industry is stored as "-1", so after login getIndustry returns that value
        // rather than null.
        if (userInfo.getIndustry() == null) {
            this.industry = "-1";
        } else {
            this.industry = userInfo.getIndustry() + "";
        }
        this.industryText = userInfo.getIndustryText();
        // Only a fresh login saves the data and sets up directories for this user id; the
        // constructor's restore passes false.
        if (cache) {
            PreferenceUtil.getInstance().putString("CACHE_LOGIN_DATA", new Gson().toJson(userInfo));
            DirectoryManager.getInstance().init(App.getInstance(), this.userId);
        }
    }

    public void logout() {
        // Clearing the token is what makes isLogin false; the other cleared fields blank the
        // matching profile getters.
        this.loginToken = null;
        this.userId = null;
        this.contact = null;
        this.nick = null;
        this.avatar = null;
        this.wechatUnionId = null;

        // With the saved JSON gone, the constructor skips restoring on the next launch.
        PreferenceUtil.getInstance().remove("CACHE_LOGIN_DATA");
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(loginToken);
    }

    /**
     * Any value of 0 or above counts as agreed; the constructor reads -1 until the user agrees.
     */
    public boolean isPrivcayAgree() {
        return privacyAgree > -1;
    }

    /**
     * Remembers, across launches, that the user agreed to the privacy policy.
     */
    public void setPrivacyAgree() {
        this.privacyAgree = 1;
        PreferenceUtil.getInstance().putString("CACHE_PRIVACY_AGREE", "1");
    }

    public boolean isShowedConnGuide() {
        return connectGuide > -1;
    }

    /**
     * Remembers, across launches, that the connection guide was shown.
     */
    public void setShowedConnGuide() {
        this.connectGuide = 1;
        PreferenceUtil.getInstance().putString("CACHE_CONNECT_GUIDE", "1");
    }

    /**
     * Falls back to "0" when no token is held, so callers get an id even when logged out.
     */
    public String getCreateFileUserId() {
        return isLogin() ? userId : "0";
    }

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Setting an empty or null token here also makes isLogin return false.
     */
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getMacCode() {
        return macCode;
    }

    public void setMacCode(String macCode) {
        this.macCode = macCode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setNick(String nickName) {
        this.nick = nickName;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public String getWechatNick() {
        return wechatNick;
    }

    public String getWechatAvatar() {
        return wechatAvatar;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustryText(String industryText) {
        this.industryText = industryText;
    }

    public String getIndustryText() {
        return industryText;
    }

}
