/*
 * Shows a full-screen page whose URL comes from the EXTRA_DATA intent extra and exposes JsBridge
 * to its scripts as "LabelMate". It then reacts to the events JsBridge posts on RxBusHelper. A
 * chosen template is returned at once as the EXTRA_DATA result and closes the screen. A payment
 * request fetches order data and starts payment, a numeric payment result is passed back to the
 * page, and an exit event closes the screen. Some app-scheme and shopping links are handed to
 * other apps instead of loading in place.
 */
package com.quadavel.print.dl.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.wxapi.WXPayUtil;
import com.quadavel.universal.Const;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import org.json.JSONObject;

/*
全屏Web界面
 */
public class WebFullAct extends BaseActivity {
    /**
     * Assigned by WebFullAct_ViewBinding from R.id.web_browser and set back to null on unbind.
     */
    @BindView(R.id.web_browser)
    CustomWebView webView;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        final String url = getIntent().getStringExtra("EXTRA_DATA");
        // An empty or missing URL closes the screen before the WebView or the event subscription
        // is set up.
        if (TextUtils.isEmpty(url)){
            finishUI();
            return;
        }

        // The bridge and the link client are installed before loadUrl, so the first page can
        // already call LabelMate and its link clicks are intercepted.
        setupWebView();
        // Subscribing before the load means events posted once the page runs already have a
        // subscriber.
        setupEvent();

        L.d("WebFullAct url = " + url);
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_web_full;
    }

    private void setupWebView() {
        // Each screen gets its own JsBridge, but every bridge posts to the same RxBusHelper.get()
        // bus that both web screens subscribe to.
        webView.addJavascriptObject(new com.quadavel.print.dl.web.JsBridge(), "LabelMate");
        //支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(false);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(false);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        //缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存,只从网络获取数据.
        //支持DomStorage
        settings.setDomStorageEnabled(true);

        // Both shouldOverrideUrlLoading overloads apply the same rules. Android calls the String
        // form on older versions and the WebResourceRequest form from Lollipop on, so a rule
        // change must be made in both.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                L.d("shouldOverrideUrlLoading(WebView view, String url) = " + url);
                // A non-http URL with one of the three listed schemes is opened through
                // ACTION_VIEW. If no app handles it, startActivity throws, and returning false
                // lets the WebView try the URL itself. Other non-http schemes fall through to the
                // substring check.
                if (!url.startsWith("http")) {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebFullAct.this.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                // Any URL containing either listed substring, whether http or not, goes to
                // AppUtil.toTaobao, but only when that package is installed; otherwise the WebView
                // loads it.
                if (url.contains("taobao") || url.contains("tmall")) {
                    if (AppUtil.isPkgInstalled(WebFullAct.this, "com.taobao.taobao")) {
                        AppUtil.toTaobao(WebFullAct.this, url);
                        return true;
                    }
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP) // L+
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

                String url = request.getUrl().toString();

                if (!url.startsWith("http")) {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebFullAct.this.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }

                }
                if (url.contains("taobao") || url.contains("tmall")) {
                    if (AppUtil.isPkgInstalled(WebFullAct.this, "com.taobao.taobao")) {
                        AppUtil.toTaobao(WebFullAct.this, url);
                        return true;
                    }
                }
                return false;
            }


            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            // The base handler cancels the load on a certificate error. Afterwards mixed content
            // is blocked for later loads in this WebView; setMixedContentMode needs Lollipop,
            // hence the annotation.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                //处理https请求
                WebSettings webSettings = view.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.getUrl();
            }
        });
    }

    /**
     * A single subscription dispatches on event.ev; event names with no case here are ignored.
     */
    private void setupEvent() {
        mD.add(RxBusHelper.get().toObservable(Const.WIDGET.RxJSCallEvent.class)
                .subscribe(event -> {
                    switch (event.ev) {
                        case "EV_TEMPLATE":
                            // The cast relies on EV_TEMPLATE carrying a Doc, as
                            // JsBridge.getTemplate posts it. No file is downloaded here, so
                            // localCacheFilePath keeps whatever the JSON gave.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATA", (JsBridge.Doc) event.obj));
                            finish();
                            break;
                        case "EV_WECHAT_PAY_REQ":
                            if (event.obj == null) break;
                            // The payload is the purchasingDetail text, and new JSONObject throws
                            // if it is not a JSON object. optString returns "" for a missing key,
                            // so a request without pageEnum or orderNo matches no branch and is
                            // dropped.
                            JSONObject jsonObject = new JSONObject(event.obj.toString());
                            String pageEnum = jsonObject.optString("pageEnum");
                            String orderNo = jsonObject.optString("orderNo");
                            // pageEnum "member" fetches a membership order and "expansion" a space
                            // order; both need a non-empty orderNo.
                            if ("member".equals(pageEnum) && !TextUtils.isEmpty(orderNo)) {
                                mD.add(ApiInvoker.getInstance().fetchPayMemberOrderForWechat(orderNo)
                                        .subscribe(resp -> {
                                            // Payment starts only when the code is 100 and the
                                            // data is non-empty, and the data string goes to
                                            // WXPayUtil.payWechat. Any other response shows the
                                            // server message instead.
                                            if (resp.getCode() == 100 && !TextUtils.isEmpty(resp.getData())) {
                                                WXPayUtil.payWechat("YOUR_WECHAT_PAY_ID", resp.getData());
                                            } else ToastUtils.show(resp.getMessage());
                                        }, e -> {
                                            L.wtf(e);
                                            // The loading indicator is dismissed on error as well
                                            // as on completion.
                                            dismissLoading();
                                        }, this::dismissLoading));
                            } else if ("expansion".equals(pageEnum) && !TextUtils.isEmpty(orderNo)) {
                                mD.add(ApiInvoker.getInstance().fetchPaySpaceForWechat(orderNo)
                                        .subscribe(resp -> {
                                            if (resp.getCode() == 100 && !TextUtils.isEmpty(resp.getData())) {
                                                WXPayUtil.payWechat("YOUR_WECHAT_PAY_ID", resp.getData());
                                            } else ToastUtils.show(resp.getMessage());
                                        }, e -> {
                                            L.wtf(e);
                                            dismissLoading();
                                        }, this::dismissLoading));
                            }
                            break;
                        case "EV_WECHAT_PAY_RESP":
                            // Only numeric payloads are forwarded: the int value becomes the
                            // single argument to the page's getPayStatus handler, and the page's
                            // reply is ignored.
                            if (!(event.obj instanceof Number)) break;
                            webView.callHandler("getPayStatus", new Object[]{((Number) event.obj).intValue()}, ret -> {
                            });
                            break;
                        case "EV_EXIT":
                            finishUI();
                            break;
                    }
                }, e -> L.wtf(e)));
    }
}
