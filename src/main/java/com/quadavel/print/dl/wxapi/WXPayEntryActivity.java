package com.quadavel.print.dl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadavel.print.dl.App;
import com.quadavel.universal.Const;
import com.quadavel.universal.util.RxBusHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens with the result of a payment (package + ".wxapi.WXPayEntryActivity").
 * The result goes to the web screens as an EV_WECHAT_PAY_RESP event carrying
 * Const.WIDGET.STATUS_WECHAT_PAY_SUCC, _CANCEL or _ERROR, which they hand to the page; the screen
 * closes at once, without a layout.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Responses that are not payments post no event, but the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int status;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                status = Const.WIDGET.STATUS_WECHAT_PAY_SUCC;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                status = Const.WIDGET.STATUS_WECHAT_PAY_CANCEL;
            } else {
                status = Const.WIDGET.STATUS_WECHAT_PAY_ERROR;
            }
            // Posted on the thread onResp runs on; the web screens listening pass it on to the
            // page.
            RxBusHelper.get().post(new Const.WIDGET.RxJSCallEvent(Const.WIDGET.EV_WECHAT_PAY_RESP, status));
        }
        finish();
    }
}
