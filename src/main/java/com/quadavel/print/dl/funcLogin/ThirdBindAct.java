/*
 * Binds a WeChat authorization to an account. The user enters a contact, requests a captcha, and
 * submits both with the WeChat code and open id received in the intent. A successful bind returns
 * a token and macCode, which fetchUserInfo uses to load the profile, log in through LoginManager
 * and finish with RESULT_OK. The captcha button is locked by a one-second countdown kept on the
 * App's refresh limit, driven by mHandler and shown by onTimeInterval.
 */
package com.quadavel.print.dl.funcLogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.util.L;

import io.reactivex.disposables.Disposable;

/**
 * 已经微信授权，需要绑定一个基础账号(手机号/邮箱)
 */
public class ThirdBindAct extends BaseActivity {

    @BindView(R.id.third_bind_account_input) EditText accountInput;
    @BindView(R.id.third_bind_account_clear) View accountClear;

    @BindView(R.id.third_bind_captcha_input) EditText captchaInput;
    @BindView(R.id.third_bind_captcha_fetch) TextView captchaFetch;

    @BindView(R.id.third_bind_reason) TextView errorReason;
    @BindView(R.id.third_bind_enter) TextView loginEnter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_third_bind;
    }

    /**
     * Both come from the intent in afterCreate. An empty code finishes the screen at once with
     * RESULT_CANCELED, while the open id may be null.
     */
    String wechatCode;
    String wechatOpenId;

    /**
     * Each message takes one second off the shared countdown, redraws the button and posts the
     * next tick. Starting from 60000, the first tick shows 59. The tick that reaches 0 re-enables
     * the button, and the next one at -1000 stops the loop.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            App.getInstance().getRefreshLimit().thirdBindCaptcha -= 1000L;
            ThirdBindAct.this.onTimeInterval(App.getInstance().getRefreshLimit().thirdBindCaptcha);
            if (App.getInstance().getRefreshLimit().thirdBindCaptcha <= -1000L) {
                mHandler.removeCallbacksAndMessages(null);
                return;
            }
            mHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    };

    /**
     * The button is enabled only at zero or below. While counting it shows the seconds left, so
     * 42000 displays 42.
     */
    private void onTimeInterval(long countdown) {
        captchaFetch.setEnabled(countdown <= 0L);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        } else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2,
                    Math.max(0L, countdown / 1000L)));
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        wechatCode = getIntent().getStringExtra("EXTRA_WECHAT_CODE");
        if (TextUtils.isEmpty(wechatCode)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        wechatOpenId = getIntent().getStringExtra("EXTRA_WECHAT_OPEN_ID");

        // Both watchers apply the same rule: enter is enabled only when both fields hold text. The
        // account watcher also hides the clear button while the field is empty.
        accountInput.addTextChangedListener(new TextWatcherIMPL() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountClear
                        .setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                loginEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(captchaInput.getText()));
            }
        });
        captchaInput.addTextChangedListener(new TextWatcherIMPL() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(captchaInput.getText()));
            }
        });

        // A logged-in user gets the stored contact filled in. setText triggers the watcher, so the
        // clear button appears.
        if (LoginManager.getInstance().isLogin()) {
            String contact = LoginManager.getInstance().getContact();
            accountInput.setText(contact);
        }
    }

    @Override
    @OnClick({
            R.id.iv_back,
            R.id.third_bind_account_clear,
            R.id.third_bind_captcha_fetch,
            R.id.third_bind_enter})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishUI();
                break;
            case R.id.third_bind_account_clear:
                accountInput.setText("");
                break;
            case R.id.third_bind_captcha_fetch:
                String contact = accountInput.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    // The field's hint doubles as the prompt shown when the contact is empty.
                    ToastUtils.show(accountInput.getHint());
                    return;
                }
                // Disabled before the request so it cannot be sent twice. Failure turns it back
                // on; success leaves it to the countdown.
                captchaFetch.setEnabled(false);
                mD.add(ApiInvoker.getInstance().fetchCaptcha(contact,
                        null).subscribe(
                        resp -> {
                            if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                                // Success is code 100 or an empty message. The 60-second wait
                                // lives on the App instance rather than on this screen.
                                App.getInstance().getRefreshLimit().thirdBindCaptcha = 60000L;

                                captchaFetch.setEnabled(false);
                                // sendEmptyMessage runs the first tick right away, which already
                                // lowers the wait to 59 seconds.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                ToastUtils.show(resp.getMessage());
                                captchaFetch.setEnabled(true);
                            }
                        },
                        e -> {
                            L.wtf(e);
                            captchaFetch.setEnabled(true);
                        }));
                break;
            case R.id.third_bind_enter:
                contact = accountInput.getText().toString();
                String captcha = captchaInput.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtils.show(accountInput.getHint());
                    return;
                }
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.show(captchaInput.getHint());
                    return;
                }
                // Disabled while the bind request runs; every failure path turns it back on.
                loginEnter.setEnabled(false);
                mD.add(ApiInvoker.getInstance().submitThirdBind(contact, captcha, 1, wechatCode,
                        wechatOpenId).subscribe(resp -> {
                    // Only code 100 counts as success here, unlike the captcha and profile
                    // replies. macCode comes from the attachment and stays null when it is missing
                    // or not a map. resp.getData() is used as the token.
                    if (resp.getCode() == 100) {
                        String macCode = null;
                        try {
                            macCode = ((LinkedTreeMap) resp.getAttachment()).get(
                                    "macCode").toString();
                        } catch (Exception e) {
                        }
                        mD.add(fetchUserInfo(macCode, resp.getData()));
                    } else {
                        ToastUtils.show(resp.getMessage());
                        loginEnter.setEnabled(true);
                    }
                }, e -> {
                    L.wtf(e);
                    loginEnter.setEnabled(true);
                }));
                break;
        }
    }

    /**
     * Saves the stored macCode and token, then clears them while the profile request runs with the
     * new token. If the reply fails or errors, it restores the earlier pair, so a failed bind
     * keeps any existing login as it was. On success it logs in and resets the captcha wait to
     * zero for the next visit. It then finishes with RESULT_OK, and TapLoginAct's callback acts on
     * that by checking LoginManager.
     */
    private Disposable fetchUserInfo(String mac, String token) {
        String previousMacCode = LoginManager.getInstance().getMacCode();
        String previousToken = LoginManager.getInstance().getLoginToken();
        LoginManager.getInstance().setMacCode(null);
        LoginManager.getInstance().setLoginToken(null);
        return ApiInvoker.getInstance().fetchUserInfo(token).subscribe(
                resp -> {
                    if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                        UserInfo userInfo = resp.getData();
                        userInfo.setMacCode(mac);
                        userInfo.setToken(token);
                        LoginManager.getInstance().login(userInfo, true);
                        App.getInstance().getRefreshLimit().thirdBindCaptcha = 0;

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(resp.getMessage());

                        LoginManager.getInstance().setMacCode(previousMacCode);
                        LoginManager.getInstance().setLoginToken(previousToken);
                        loginEnter.setEnabled(true);
                    }
                }, e -> {
                    L.wtf(e);
                    LoginManager.getInstance().setMacCode(previousMacCode);
                    LoginManager.getInstance().setLoginToken(previousToken);
                    loginEnter.setEnabled(true);
                });
    }

    @Override
    protected void finishUI() {
        // Pending ticks are removed before closing so none runs after the screen is gone.
        // onDestroy repeats this for exits that do not pass through finishUI.
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
