/*
 * Runs a login screen where the user signs in with an account and an SMS captcha, or switches to
 * tap, password or WeChat login. A captcha resend countdown is kept in App's refresh limit and
 * ticked once a second by mHandler, so a new instance of the screen picks up the time left.
 * Submitting calls submitSmsRegister and falls back to submitSmsLogin on code 1014. Token-bearing
 * replies, including the WeChat 1020 reply handled in onResume, all go to fetchUserInfo, which
 * stores the user and leaves the screen. The launchers built in afterCreate open the other login
 * screens and read EXTRA_MODE from their results to decide whether to switch mode or finish.
 */
package com.quadavel.print.dl.funcLogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;

import io.reactivex.disposables.Disposable;

public class SmsLoginAct extends BaseActivity {
    @BindView(R.id.login_account_input)
    EditText accountInput;
    @BindView(R.id.login_account_clear)
    View accountClear;

    @BindView(R.id.login_captcha_input)
    EditText captchaInput;
    @BindView(R.id.login_captcha_fetch)
    TextView captchaFetch;

    @BindView(R.id.login_err_reason)
    TextView errorReason;
    @BindView(R.id.login_protocol_agree)
    CheckBox agree;
    @BindView(R.id.login_protocol_span)
    TextView agreeSpan;
    @BindView(R.id.login_enter)
    TextView loginEnter;
    @BindView(R.id.login_jump_tap)
    TextView jumpTap;
    @BindView(R.id.login_jump_pwd)
    TextView jumpPwd;
    @BindView(R.id.login_jump_wechat)
    View jumpWechat;

    /**
     * Runs on the main looper so it can update captchaFetch. Each tick subtracts 1000 ms from the
     * shared value, redraws and reschedules until the value reaches -1000. Starting from 60000,
     * the button shows 59 down to 1, is re-enabled at 0 and stops one tick later at -1000.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 验证码重发倒计时
            long interval = 1000;
            App.getInstance().getRefreshLimit().loginCaptcha -= interval;
            onTimeInterval(App.getInstance().getRefreshLimit().loginCaptcha);
            if (App.getInstance().getRefreshLimit().loginCaptcha <= -interval) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.sendEmptyMessageDelayed(0, interval);
            }
        }
    };

    /**
     * Holds the WeChat code most recently submitted in onResume, which is passed on to the bind
     * screen as EXTRA_WECHAT_CODE.
     */
    String wechatCode;
    /**
     * Is true from sending the WeChat auth request until the next onResume, so returning without a
     * code still dismisses the loading shown for the request.
     */
    boolean wechatPending = false;
    Navigator.LauncherWrapper tapLauncher;
    Navigator.LauncherWrapper pwdLauncher;
    Navigator.LauncherWrapper thirdBindLauncher;

    /**
     * Read from LOGIN_FORCE. It hides the back arrow and blocks both back paths.
     */
    boolean isForce = false;
    /**
     * Read from LOGIN_CAN_BACK, default true. When true, a finished login returns RESULT_OK to the
     * caller and mode switches hand EXTRA_MODE back. Otherwise the main screen is opened or the
     * other login screen is launched from here.
     */
    boolean isCanBack = false;
    boolean isAgree = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_sms_login;
    }

    /**
     * The button is enabled only at zero or below. Otherwise it shows the whole seconds left:
     * 42500 shows 42, because the integer division truncates.
     */
    private void onTimeInterval(long interval) {
        captchaFetch.setEnabled(interval <= 0);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        } else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2, Math.max(0, interval / 1000)));
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A RESULT_OK without EXTRA_MODE means the user logged in on the tap screen, so this
        // screen finishes too. With EXTRA_MODE the user asked for another mode: PwdLoginAct is
        // forwarded by clicking jumpPwd, while SmsLoginAct or any other value keeps this screen as
        // it is. A non-OK result changes nothing.
        tapLauncher = Navigator.Login.toTapLoginAct(this, false, true, false, result -> {
            // 有登录行为，则切换至其他方式，否则不作变化
            if (result.getResultCode() != RESULT_OK) return;
            if (result.getData() != null) {
                String extra = result.getData().getStringExtra("EXTRA_MODE");
                if (extra != null) {
                    if ("SmsLoginAct".equals(extra)) {
                        // 忽略
                    } else if ("PwdLoginAct".equals(extra)) {
                        jumpPwd.performClick();
                    }
                    return;
                }
            }
            // 至登录则跳转
            if (isCanBack) {
                setResult(RESULT_OK);
                finish();
            } else {
                Navigator.Main.toMainAct(this);
                finish();
            }
        });
        // Mirrors the tap launcher, except that a TapLoginAct mode is forwarded by clicking
        // jumpTap.
        pwdLauncher = Navigator.Login.toPwdLoginAct(this, false, true, false, result -> {
            // 有登录行为，则切换至其他方式，否则不作变化
            if (result.getResultCode() != RESULT_OK) return;
            if (result.getData() != null) {
                String extra = result.getData().getStringExtra("EXTRA_MODE");
                if (extra != null) {
                    if ("SmsLoginAct".equals(extra)) {
                        // 忽略
                    } else if ("TapLoginAct".equals(extra)) {
                        jumpTap.performClick();
                    }
                    return;
                }
            }
            // 至登录则跳转
            if (isCanBack) {
                setResult(RESULT_OK);
                finish();
            } else {
                Navigator.Main.toMainAct(this);
                finish();
            }
        });
        // Leaves only if LoginManager reports a logged-in user after binding. Otherwise the user
        // stays here and can pick another method.
        thirdBindLauncher = Navigator.Login.toThirdBindAct(this, wechatCode, result -> {
            // 绑定结束后，如果已登录则结束登录流程
            if (LoginManager.getInstance().isLogin()) {
                if (isCanBack) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Navigator.Main.toMainAct(this);
                    finish();
                }
            }
        });

        isForce = getIntent().getBooleanExtra("LOGIN_FORCE", false);
        isCanBack = getIntent().getBooleanExtra("LOGIN_CAN_BACK", true);
        // 至登录窗口，make sure其中展现的协议勾选状态(和前一个页面一致)
        isAgree = getIntent().getBooleanExtra("LOGIN_PROTOCOL_AGREE", false);

        // UI
        findViewById(R.id.iv_back).setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);
        // The previous screen's agreement state is adopted only when this screen was opened to
        // return to it.
        if (isCanBack) agree.setChecked(isAgree);
        // If a countdown from an earlier visit is still above zero, the handler starts at once.
        // That first tick already subtracts a second.
        boolean captchaWaiting = App.getInstance().getRefreshLimit().loginCaptcha > 0;
        captchaFetch.setEnabled(!captchaWaiting);
        if (captchaWaiting) mHandler.sendEmptyMessage(0);

        // 协议及链接需要二次处理
        String origin = getString(R.string.login_protocol_remix);
        // The protocol text is parsed from HTML and must hold exactly two links, the first for the
        // user protocol and the second for privacy. With any other count the links stay plain
        // URLSpans.
        SpannableStringBuilder builder = new SpannableStringBuilder(HtmlCompat.fromHtml(origin, 0));
        URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);
        if (urls != null && urls.length == 2) {
            // 协议
            int start = builder.getSpanStart(urls[0]);
            int end = builder.getSpanEnd(urls[0]);
            int flags = builder.getSpanFlags(urls[0]);
            // Swaps the URLSpan for a ClickableSpan over the same range with the same flags, so a
            // tap fetches the current protocol from the server instead of following the HTML href.
            builder.removeSpan(urls[0]);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    mD.add(ApiInvoker.getInstance()
                            .fetchProtocol()
                            .subscribe(resp -> {
                                // Code 100 means success. A non-100 code stops here only when it
                                // carries a message; otherwise the web page is still opened with
                                // the response data.
                                if (resp.getCode() != 100 && !TextUtils.isEmpty(resp.getMessage())) {
                                    ToastUtils.show(resp.getMessage());
                                    return;
                                }
                                Navigator.Widget.toWebAct(SmsLoginAct.this,
                                        true,
                                        resp.getData().getName(),
                                        resp.getData().getUrl()
                                );
                            }, e -> {
                                L.wtf(e);
                            }));
                }
            }, start, end, flags);
            // 隐私
            start = builder.getSpanStart(urls[1]);
            end = builder.getSpanEnd(urls[1]);
            flags = builder.getSpanFlags(urls[1]);
            builder.removeSpan(urls[1]);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    mD.add(ApiInvoker.getInstance()
                            .fetchPrivacy()
                            .subscribe(resp -> {
                                if (resp.getCode() != 100 && !TextUtils.isEmpty(resp.getMessage())) {
                                    ToastUtils.show(resp.getMessage());
                                    return;
                                }
                                Navigator.Widget.toWebAct(SmsLoginAct.this,
                                        true,
                                        resp.getData().getName(),
                                        resp.getData().getUrl()
                                );
                            }, e -> {
                                L.wtf(e);
                            }));
                }
            }, start, end, flags);
        }
        // Without LinkMovementMethod, taps on the TextView would never reach the ClickableSpan
        // onClick handlers.
        agreeSpan.setMovementMethod(LinkMovementMethod.getInstance());
        agreeSpan.setText(builder);


        // 验证及login button控制
        accountInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountClear.setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                loginEnter.setEnabled(agree.isChecked() && !TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(captchaInput.getText()));
            }
        });
        captchaInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginEnter.setEnabled(agree.isChecked() && !TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(captchaInput.getText()));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when login is forced or the caller cannot be returned to, so the user
        // has to log in or pick another mode.
        if (!isForce && isCanBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信登录回调
        String code = App.getInstance().getWechatCode();
        if (!TextUtils.isEmpty(code)) {
            App.getInstance().setWechatCode(null);
            showLoading();
            // The inline assignment also stores the code in wechatCode, because the bind branch
            // below reads that field.
            mD.add(ApiInvoker.getInstance()
                    .submitThirdLogin(1,
                            code = (this.wechatCode = code)
                    )
                    .subscribe(resp -> {
                        // Code 1021 opens the bind screen with the code and an open id read from
                        // the attachment map. The id stays null if the key is missing or the
                        // attachment is not a LinkedTreeMap.
                        if (resp.getCode() == 1021) {
                            // 去绑定龙猫
                            String wechatOpenId = null;
                            try {
                                wechatOpenId = ((LinkedTreeMap<?, ?>) resp.getAttachment()).get("wehcatAppUserOpenid").toString();
                            } catch (Exception ignore) {
                            }
                            thirdBindLauncher.launcher.launch(
                                    thirdBindLauncher.input.putExtra("EXTRA_WECHAT_CODE", wechatCode)
                                            .putExtra("EXTRA_WECHAT_OPEN_ID", wechatOpenId)
                            );
                        } else if (resp.getCode() == 1020) {
                            String macCode = null;
                            try {
                                macCode = ((LinkedTreeMap<?, ?>) resp.getAttachment()).get("macCode").toString();
                            } catch (Exception ignore) {
                            }
                            mD.add(fetchUserInfo(macCode, resp.getData()));
                        } else {
                            ToastUtils.show(resp.getMessage());
                        }
                    }, e -> {
                        // Loading is dismissed both on error and on completion, the third
                        // subscribe argument.
                        L.wtf(e);
                        dismissLoading();
                    }, this::dismissLoading));
        } else if (wechatPending) {
            dismissLoading();
        }
        wechatPending = false;
    }

    @OnCheckedChanged(R.id.login_protocol_agree)
    public void onCheckedChanged(CheckBox view, boolean checked) {
        // Recomputes the login button with the same rule as the text watchers.
        this.agree.setChecked(checked);
        loginEnter.setEnabled(agree.isChecked() && !TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(captchaInput.getText()));
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    @OnClick({
            R.id.iv_back,
            R.id.login_account_clear, R.id.login_captcha_fetch,
            R.id.login_jump_tap, R.id.login_jump_pwd, R.id.login_jump_wechat,
            R.id.login_enter
    })
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                if (!isForce && isCanBack) {
                    finishUI();
                }
            }
            break;
            case R.id.login_account_clear: {
                accountInput.setText("");
            }
            break;
            // The button is disabled before the request so repeated taps cannot send twice, and it
            // is re-enabled on every failure path. On success 60000 ms is stored in App and the
            // countdown starts.
            case R.id.login_captcha_fetch: {
                String account = accountInput.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(accountInput.getHint());
                    return;
                }
                captchaFetch.setEnabled(false);
                mD.add(ApiInvoker.getInstance()
                        .fetchCaptcha(account, null)
                        .subscribe(resp -> {
                            if (resp.getCode() != 100 && !TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtils.show(resp.getMessage());
                                captchaFetch.setEnabled(true);
                                return;
                            }
                            // 发送成功，需要将按钮设置为禁用状态，直到60s后才可以重新获取
                            App.getInstance().getRefreshLimit().loginCaptcha = 60 * 1000;
                            captchaFetch.setEnabled(false);
                            mHandler.sendEmptyMessage(0);
                        }, e -> {
                            L.wtf(e);
                            captchaFetch.setEnabled(true);
                        }));
            }
            break;
            case R.id.login_enter: {
                // Without agreement a dialog is shown whose confirm button only ticks the box. The
                // user must tap login again to submit.
                if (!agree.isChecked()) {
                    Spanned spanned = Html.fromHtml(getString(R.string.login_protocol_remix_normal), Html.FROM_HTML_MODE_LEGACY);
                    AlertUtil.alertNormalNoTitle(
                            mAct,
                            spanned,
                            "同意",
                            () -> agree.setChecked(true),
                            "取消",
                            null
                    );
                    return;
                }
                String account = accountInput.getText().toString();
                String captcha = captchaInput.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(accountInput.getHint());
                    return;
                }
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.show(captchaInput.getHint());
                    return;
                }

                // Login stays disabled while the request is in flight. Each failure branch below
                // enables it again.
                loginEnter.setEnabled(false);
                mD.add(ApiInvoker.getInstance()
                        .submitSmsRegister(account, captcha, AppUtil.getPartner(this))
                        .subscribe(respRegister -> {
                            // Code 1014 from register triggers a login with the same account,
                            // captcha and partner, and the rest of this callback is skipped.
                            if (respRegister.getCode() == 1014) {
                                // 再次直接进行登录即可
                                mD.add(ApiInvoker.getInstance().submitSmsLogin(account, captcha, AppUtil.getPartner(this)).subscribe(respLogin -> {
                                    if (respLogin.getCode() != 100 && !TextUtils.isEmpty(respLogin.getMessage())) {
                                        ToastUtils.show(respLogin.getMessage());
                                        loginEnter.setEnabled(true);
                                        return;
                                    }
                                    // token, macCode
                                    String macCode = null;
                                    try {
                                        macCode = ((LinkedTreeMap<?, ?>) respLogin.getAttachment()).get("macCode").toString();
                                    } catch (Exception ignore) {
                                    }
                                    mD.add(fetchUserInfo(macCode, respLogin.getData()));
                                }, e -> {
                                    L.wtf(e);
                                    loginEnter.setEnabled(true);
                                }));
                                return;
                            }
                            if (respRegister.getCode() != 100 && !TextUtils.isEmpty(respRegister.getMessage())) {
                                ToastUtils.show(respRegister.getMessage());
                                loginEnter.setEnabled(true);
                                return;
                            }
                            // token, macCode
                            String macCode = null;
                            try {
                                macCode = ((LinkedTreeMap<?, ?>) respRegister.getAttachment()).get("macCode").toString();
                            } catch (Exception ignore) {
                            }
                            mD.add(fetchUserInfo(macCode, respRegister.getData()));
                        }, e -> {
                            L.wtf(e);
                            loginEnter.setEnabled(true);
                        }));
            }
            break;
            case R.id.login_jump_tap: {
                // When the caller can be returned to, this screen finishes with EXTRA_MODE so the
                // caller's launcher switches mode. Otherwise the tap screen is launched with the
                // current agreement state.
                if (isCanBack) {
                    // 回到tap
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE", "TapLoginAct"));
                    finish();
                    return;
                }
                tapLauncher.launcher.launch(
                        tapLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE", agree.isChecked())
                );
            }
            break;
            case R.id.login_jump_pwd: {
                // Same as the tap case, for the password screen.
                if (isCanBack) {
                    // 回到pwd
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE", "PwdLoginAct"));
                    finish();
                    return;
                }
                pwdLauncher.launcher.launch(
                        pwdLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE", agree.isChecked())
                );
            }
            break;
            case R.id.login_jump_wechat: {
                // Stops early when WeChat is not installed. Otherwise it sends a userinfo-scope
                // auth request, and the result arrives through App's WeChat code on the next
                // onResume.
                if (!App.getInstance().getWechatApi().isWXAppInstalled()) {
                    ToastUtils.show("设备未安装微信");
                    return;
                }
                // The loading shown here is dismissed by the onResume submit flow once a
                // WeChat code arrives, or in onResume when WeChat returns without a code.
                showLoading();
                wechatPending = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                App.getInstance().getWechatApi().sendReq(req);
            }
            break;
        }
    }

    /**
     * The token is the data of the login reply. The user info response does not carry macCode or
     * token, so both are set before LoginManager.login. The countdown is reset to 0 so the next
     * login screen can request a captcha at once. Failures only toast or log; loading and the
     * login button are not touched here.
     */
    private Disposable fetchUserInfo(String macCode, String token) {
        return ApiInvoker.getInstance().fetchUserInfo(token).subscribe(resp -> {
            if (resp.getCode() != 100 && !TextUtils.isEmpty(resp.getMessage())) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            // macCode, token 需要单独处理
            UserInfo userInfo = resp.getData();
            userInfo.setMacCode(macCode);
            userInfo.setToken(token);
            LoginManager.getInstance().login(userInfo, true);
            App.getInstance().getRefreshLimit().loginCaptcha = 0;
            if (isCanBack) {
                setResult(RESULT_OK);
                finish();
            } else {
                Navigator.Main.toMainAct(this);
                finish();
            }
        }, e -> L.wtf(e));
    }

    /**
     * Clears pending countdown ticks before finishing so the handler stops redrawing a closing
     * screen.
     */
    @Override
    protected void finishUI() {
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        // Removes the ticks here too, since finish() paths other than finishUI skip that step and
        // the handler would otherwise keep rescheduling itself.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
