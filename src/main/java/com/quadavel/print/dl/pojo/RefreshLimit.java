/*
 * Shared public mutable state: flags for which screens need a refresh, plus one long value per
 * captcha flow.
 */
package com.quadavel.print.dl.pojo;

public class RefreshLimit {
    public boolean homeRefresh = false;
    public boolean docRefresh = false;
    public boolean mineRefresh = false;

    public long loginCaptcha;
    public long destroyCaptcha;
    public long modifyCaptcha;
    public long rebindCaptcha;
    public long thirdBindCaptcha;
    public long resetCaptcha;
}
