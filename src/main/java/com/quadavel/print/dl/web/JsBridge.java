/*
 * Exposes methods that page scripts call through the WebView, and turns each call into a
 * Const.WIDGET.RxJSCallEvent posted on RxBusHelper.get(). Both web screens subscribe to that bus
 * and act on the event name. The class also builds a host URL and a query fragment of login,
 * device and app parameters. It defines Doc, the parcelable template record that getTemplate
 * parses from page JSON and that the screens return as an intent result.
 */
package com.quadavel.print.dl.web;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.api.PublicParamInterceptor;
import com.quadavel.universal.Const;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.RxBusHelper;

/*
JavaScript 类
 */
public class JsBridge {

    public static final String combineHost(String hostName) {
        StringBuilder target = new StringBuilder("https://app.example");
        target.append("//").append(hostName);
        return target.toString();
    }

    /**
     * addHead picks '?' to start a query or '&' to extend one. The token pair is added only when
     * addToken is true and LoginManager reports a login, so a logged-out call yields a fragment
     * starting "?&" or "&&".
     */
    public static final String combineQueryParams(boolean addHead, boolean addToken) {
        StringBuilder target = new StringBuilder();
        target.append(addHead ? "?" : "&");
        if (addToken) {
            if (LoginManager.getInstance().isLogin()) {
                target.append("token=").append(LoginManager.getInstance().getLoginToken());
            }
        }
        // The remaining pairs are always added, with keys read from PublicParamInterceptor.params
        // at indexes 3, 4, 5, 7, 8 and 9, so that array needs at least ten entries. Values are
        // appended as they are, without encoding; the device value is Build.MANUFACTURER, a space,
        // then Build.PRODUCT.
        target.append("&").append(PublicParamInterceptor.params[3]).append("=1");
        target.append("&").append(PublicParamInterceptor.params[4]).append("=").append(Build.VERSION.RELEASE);
        target.append("&").append(PublicParamInterceptor.params[5]).append("=").append(Build.MANUFACTURER + " " + Build.PRODUCT);
        target.append("&").append(PublicParamInterceptor.params[7]).append("=").append(AppUtil.getVersionName(App.getInstance()));
        target.append("&").append(PublicParamInterceptor.params[8]).append("=").append(AppUtil.getChannel(App.getInstance()));
        target.append("&").append(PublicParamInterceptor.params[9]).append("=").append(LanguageUtil.convertWebLanguage(App.getInstance()));
        return target.toString();

    }


    /**
     * Callable from page script; ignores its argument and does nothing.
     */
    @JavascriptInterface
    public void test(Object value) {
    }

    /**
     * Gson maps the JSON keys to Doc's field names (isCloud, id, name, file, width, height,
     * vipFunc, localCacheFilePath) and posts the Doc as EV_TEMPLATE. A null value posts nothing.
     */
    @JavascriptInterface
    public void getTemplate(final Object value) {
        L.d("getTemplate = " + (value != null ? value.toString() : "null"));
        if (value != null) {
            final Gson gson = new Gson();
            RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_TEMPLATE", gson.fromJson(value.toString(), Doc.class)));
        }
    }

    /**
     * This and the next three bridge methods ignore their argument and post EV_EXIT with no
     * payload; both web screens close on that event.
     */
    @JavascriptInterface
    public void onWebPageFinish(final Object value) {
        L.d("onWebPageFinish");
        RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_EXIT", null));
    }

    @JavascriptInterface
    public void shopModelBack(final Object value) {
        L.d("shopModelBack");
        RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_EXIT", null));
    }

    @JavascriptInterface
    public void closeShopMall(final Object value) {
        L.d("closeShopMall");
        RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_EXIT", null));
    }

    @JavascriptInterface
    public void onMallPayFinish(final Object value) {
        RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_EXIT", null));
    }

    /**
     * Forwards the page's payment request text as EV_WECHAT_PAY_REQ; subscribers parse it as a
     * JSON object with pageEnum and orderNo keys. A null value posts nothing.
     */
    @JavascriptInterface
    public void purchasingDetail(final Object value) {
        L.d("purchasingDetail :: " + (value != null ? value.toString() : "null"));
        if (value != null) {
            RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent("EV_WECHAT_PAY_REQ", value.toString()));
        }
    }


    /**
     * Filled by Gson from page JSON and carried between screens as a Parcelable intent extra. Only
     * localCacheFilePath has a setter; WebNormalAct sets it after downloading the file.
     */
    public static class Doc implements Parcelable {

        /**
         * Reads the eight fields in exactly the order writeToParcel writes them. A change to one
         * method must be mirrored in the other, or values land in the wrong fields.
         */
        protected Doc(Parcel in) {
            isCloud = in.readInt();
            id = in.readInt();
            name = in.readString();
            file = in.readString();
            width = in.readInt();
            height = in.readInt();
            vipFunc=in.readInt();
            localCacheFilePath = in.readString();
        }

        /**
         * Lets Android rebuild a Doc from a parcel, for example when the caller reads the
         * EXTRA_DATA result extra.
         */
        public static final Creator<Doc> CREATOR = new Creator<Doc>() {
            @Override
            public Doc createFromParcel(Parcel in) {
                return new Doc(in);
            }

            @Override
            public Doc[] newArray(int size) {
                return new Doc[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFile() {
            return file;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Only 1 counts as true, so 0, 2 or -1 all read false.
         */
        public boolean getVipFunc(){
            return vipFunc==1;
        }

        /*
        当前文件的本地缓存路径
         */
        public String getLocalCacheFilePath() {
            return localCacheFilePath;
        }

        public void setLocalCacheFilePath(String localCacheFilePath) {
            this.localCacheFilePath = localCacheFilePath;
        }

        /**
         * isCloud travels through the parcel but has no getter.
         */
        int isCloud, id;
        String name;
        String file;
        int width, height, vipFunc;

        String localCacheFilePath;//当前文件的本地缓存路径

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in the order the Parcel constructor reads them. The string fields may
         * be null, because writeString accepts null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isCloud);
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(file);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(vipFunc);
            dest.writeString(localCacheFilePath);

        }
    }
}
