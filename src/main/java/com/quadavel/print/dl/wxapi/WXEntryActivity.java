package com.quadavel.print.dl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadavel.print.dl.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens with its answer (the SDK's fixed name, package + ".wxapi.WXEntryActivity").
 * An accepted sign-in (SendAuth.Resp with ERR_OK) leaves its code in App.setWechatCode, where the
 * login screens and the user centre read it in onResume; the screen closes at once, without a
 * layout.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false for an intent it cannot handle, and no callback will close
        // the screen then.
        if (!App.getInstance().getWechatApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest intent when the same instance is reused.
        setIntent(intent);
        if (!App.getInstance().getWechatApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or refused sign-in leaves the stored code as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            App.getInstance().setWechatCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
