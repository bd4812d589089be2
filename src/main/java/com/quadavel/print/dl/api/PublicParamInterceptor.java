package com.quadavel.print.dl.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.LanguageUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the public parameters to the query of every request, and the signed-in user's token as the
 * {@code accessToken} header unless the call already sets one (fetchUserInfo passes a fresh token
 * itself). The web pages get the same names through JsBridge.combineQueryParams.
 */
public class PublicParamInterceptor implements Interceptor {

    /**
     * Names of the public parameters: 0 token (header), 1 machine code, 2 time in ms, 3 platform
     * ("1" = Android), 4 OS version, 5 manufacturer and product, 6 partner, 7 app version,
     * 8 channel, 9 language.
     */
    public static String[] params = {
            "accessToken", "macCode", "timestamp", "platform", "osVersion",
            "deviceModel", "partner", "appVersion", "channel", "language"
    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Context context = App.getInstance();
        LoginManager login = LoginManager.getInstance();
        // Parameters are appended, not replaced. A name the call already has in its query is sent
        // twice.
        HttpUrl.Builder url = request.url().newBuilder()
                .addQueryParameter(params[2], String.valueOf(System.currentTimeMillis()))
                .addQueryParameter(params[3], "1")
                .addQueryParameter(params[4], Build.VERSION.RELEASE)
                .addQueryParameter(params[5], Build.MANUFACTURER + " " + Build.PRODUCT)
                .addQueryParameter(params[6], AppUtil.getPartner(context))
                .addQueryParameter(params[7], AppUtil.getVersionName(context))
                .addQueryParameter(params[8], AppUtil.getChannel(context))
                .addQueryParameter(params[9], LanguageUtil.convertWebLanguage(context));
        // An empty or null machine code is left out, not sent as an empty value.
        if (!TextUtils.isEmpty(login.getMacCode())) {
            url.addQueryParameter(params[1], login.getMacCode());
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        // A header the caller set wins, even for a signed-in user. Without sign-in no token header
        // is added.
        if (request.header(params[0]) == null && login.isLogin()) {
            builder.header(params[0], login.getLoginToken());
        }
        return chain.proceed(builder.build());
    }
}
