/*
 * Shows a titled page from the EXTRA_DATA and EXTRA_TITLE intent extras, with the same WebView
 * settings, link rules and LabelMate bridge as WebFullAct. It differs in how a chosen template is
 * returned. The template's file is first downloaded into the current user's document directory and
 * its absolute path is stored in the Doc. Only then is the Doc set as the EXTRA_DATA result and
 * the screen finished. Exit, payment request and payment result events are handled as in
 * WebFullAct.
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
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.wxapi.WXPayUtil;
import com.quadavel.universal.Const;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONObject;

public class WebNormalAct extends BaseActivity {
    @BindView(R.id.web_browser)
    CustomWebView webView;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final String url = intent.getStringExtra("EXTRA_DATA");
        // An empty or missing URL closes the screen before any setup. The title extra may be
        // absent, in which case null is passed to setTitle.
        if (TextUtils.isEmpty(url)) {
            finishUI();
            return;
        }
        setupWebView();
        setupEvent();

        setTitle(intent.getStringExtra("EXTRA_TITLE"));

        L.d("WebNormalAct url = " + url);
        webView.loadUrl(url);
    }

    /**
     * Handles the same four event names as WebFullAct; only EV_TEMPLATE behaves differently.
     */
    private void setupEvent() {
        mD.add(RxBusHelper.get().toObservable(Const.WIDGET.RxJSCallEvent.class)
                .subscribe(event -> {
                    switch (event.ev) {
                        case "EV_EXIT":
                            finishUI();
                            break;
                        case "EV_WECHAT_PAY_RESP":
                            if (!(event.obj instanceof Number)) break;
                            webView.callHandler("getPayStatus", new Object[]{((Number) event.obj).intValue()}, ret -> {
                            });
                            break;
                        case "EV_TEMPLATE":
                            // The indicator shown here is dismissed by fetchCloudDocForRender on
                            // error or completion. On success, onCompleted sets the result and
                            // finishes before that dismissal runs.
                            showLoading();
                            mD.add(fetchCloudDocForRender((JsBridge.Doc) event.obj, () -> {
                                // event.obj is the same Doc instance the download updated, so the
                                // returned extra carries its localCacheFilePath.
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATA", (JsBridge.Doc) event.obj));
                                finish();
                            }));
                            break;
                        case "EV_WECHAT_PAY_REQ":
                            if (event.obj == null) break;
                            // Same payload rules as WebFullAct: the text must be a JSON object,
                            // and a missing key reads as "", which matches no branch.
                            JSONObject jsonObject = new JSONObject(event.obj.toString());
                            String pageEnum = jsonObject.optString("pageEnum");
                            String orderNo = jsonObject.optString("orderNo");
                            if ("member".equals(pageEnum) && !TextUtils.isEmpty(orderNo)) {
                                mD.add(ApiInvoker.getInstance().fetchPayMemberOrderForWechat(orderNo)
                                        .subscribe(resp -> {
                                            // Code 100 with non-empty data starts payment; any
                                            // other response shows the server message.
                                            if (resp.getCode() == 100 && !TextUtils.isEmpty(resp.getData())) {
                                                WXPayUtil.payWechat("YOUR_WECHAT_PAY_ID", resp.getData());
                                            } else ToastUtils.show(resp.getMessage());
                                        }, e -> {
                                            L.wtf(e);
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
                    }
                }, e -> L.wtf(e)));
    }

    private void setupWebView() {
        // The bridge is installed before loadUrl, so the first page can already call LabelMate.
        webView.addJavascriptObject(new JsBridge(), "LabelMate");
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

        // The link rules match WebFullAct, and both overloads must stay in step.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                L.d("shouldOverrideUrlLoading(WebView view, String url) = " + url);
                if (!url.startsWith("http")) {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebNormalAct.this.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                if (url.contains("taobao") || url.contains("tmall")) {
                    // The hand-off happens only when that package is installed; otherwise the
                    // WebView loads the URL.
                    if (AppUtil.isPkgInstalled(WebNormalAct.this, "com.taobao.taobao")) {
                        AppUtil.toTaobao(WebNormalAct.this, url);
                        return true;
                    }
                }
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
                            WebNormalAct.this.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }

                }
                if (url.contains("taobao") || url.contains("tmall")) {
                    if (AppUtil.isPkgInstalled(WebNormalAct.this, "com.taobao.taobao")) {
                        AppUtil.toTaobao(WebNormalAct.this, url);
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
     * Downloads doc.getFile() through reqDownUpgrade, saves it under a name built from the doc,
     * and verifies the saved file before recording its path. A failed check throws ApiException,
     * which reaches the error callback, so onCompleted never runs and the screen stays open
     * without a result. doc.getFile() must be non-null.
     */
    private Disposable fetchCloudDocForRender(JsBridge.Doc doc, Runnable onCompleted) {
        final String name = lastPathSegment(doc.getName());
        final String ext = lastPathSegment(doc.getFile().substring(doc.getFile().lastIndexOf(".") + 1));
        // The file goes in the directory DirectoryManager creates for LoginManager's current user
        // id. A null name is formatted as the text "null", so name "labels/Box" with extension
        // "lbx" gives "Box.lbx".
        final File targetFile = DirectoryManager.getInstance().createDocFile(this, LoginManager.getInstance().getCreateFileUserId(), String.format("%s.%s", name, ext));
        return ApiInvoker.getInstance().reqDownUpgrade(doc.getFile())
                .flatMap(responseBody -> Observable.just(DirectoryManager.saveFile(responseBody, targetFile, null)))
                .flatMap(data -> {
                    // Three checks, each reported with the text_cancel string and code -1: the
                    // save returned false, the file does not exist, or it has length 0.
                    if (!data) throw new ApiException(getString(R.string.text_cancel), -1);
                    if (!targetFile.exists())
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    if (targetFile.length() <= 0)
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    return Observable.just(targetFile);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The path is set before onCompleted runs, so the caller's result extra
                    // includes it.
                    doc.setLocalCacheFilePath(targetFile.getAbsolutePath());
                    if (onCompleted != null) onCompleted.run();
                }, e -> {
                    L.wtf(e);
                    dismissLoading();
                }, this::dismissLoading);
    }

    /**
     * Returns the text after the later of the last '/' and the last '\'. With neither present, cut
     * is -1 and the whole string is returned. "a/b\c.txt" gives "c.txt", and a trailing separator
     * gives "".
     */
    private static String lastPathSegment(String value) {
        if (value == null) return null;
        int cut = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        return value.substring(cut + 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_web_normal;
    }
}
