/*
 * Shows the one-tap login screen and routes the user to password, SMS or WeChat login. onViewClick
 * sends the WeChat authorization request. onResume reads the returned code from the App instance
 * and submits it. The reply either opens the binding screen through thirdBindLauncher or fetches
 * user info and logs in. Every success path ends the same way: with RESULT_OK when isCanBack is
 * true, otherwise by opening the main screen. isCanBack also decides whether switching login mode
 * hands the choice back to the caller or launches the other screen from here.
 */
package com.quadavel.print.dl.funcLogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
import com.quadavel.universal.util.L;

import io.reactivex.disposables.Disposable;

/**
 * 获取微信登录返回的code，提交第三方登录
 * <p>
 * a>已绑定账号，获取用户信息后进入主页
 * b>未绑定账号，引导到{@link ThirdBindAct}
 */
public class TapLoginAct extends BaseActivity {

    @BindView(R.id.login_tap_phone) TextView phone;
    @BindView(R.id.login_tap_hint) TextView hint;

    /**
     * Must be checked before a login_enter click gets past the agreement prompt. Its change
     * listener keeps loginEnter's enabled state in step with it.
     */
    @BindView(R.id.login_protocol_agree) CheckBox agree;
    @BindView(R.id.login_protocol_span) TextView agreeSpan;

    @BindView(R.id.login_enter) TextView loginEnter;

    @BindView(R.id.login_jump_sms) TextView jumpSms;
    @BindView(R.id.login_jump_pwd) TextView jumpPwd;
    @BindView(R.id.login_jump_wechat) View jumpWechat;

    /**
     * pwdLauncher and smsLauncher are used only when isCanBack is false. thirdBindLauncher is used
     * when the WeChat login reply asks for binding.
     */
    Navigator.LauncherWrapper pwdLauncher;
    Navigator.LauncherWrapper smsLauncher;
    Navigator.LauncherWrapper thirdBindLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tap_login;
    }

    /**
     * Filled from the intent in afterCreate. isForce hides the back arrow. Either isForce or a
     * false isCanBack blocks both the arrow and the system back press. isAgree presets the
     * checkbox only when isCanBack is true.
     */
    boolean isForce = false;
    boolean isCanBack = false;
    boolean isAgree = false;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A RESULT_OK that carries EXTRA_MODE means the password screen asked to switch mode
        // rather than having logged in. "SmsLoginAct" opens the SMS screen by replaying that
        // click, and "TapLoginAct" stays here. Any mode returns without finishing this screen.
        pwdLauncher = Navigator.Login.toPwdLoginAct(this, false, true, false,
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            String mode = result.getData().getStringExtra("EXTRA_MODE");
                            if (mode != null) {
                                if ("TapLoginAct".equals(mode)) {
                                    // do nothing
                                } else if ("SmsLoginAct".equals(mode)) {
                                    jumpSms.performClick();
                                }
                                return;
                            }
                        }
                        // No mode means the login succeeded on the other screen, so this screen
                        // closes the flow the same way fetchUserInfo does.
                        if (isCanBack) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Navigator.Main.toMainAct(this);
                            finish();
                        }
                    }
                });
        // Mirrors the password callback, with "PwdLoginAct" replaying the password click instead.
        smsLauncher = Navigator.Login.toSmsLoginAct(this, false, true, false,
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            String mode = result.getData().getStringExtra("EXTRA_MODE");
                            if (mode != null) {
                                if ("TapLoginAct".equals(mode)) {
                                    // do nothing
                                } else if ("PwdLoginAct".equals(mode)) {
                                    jumpPwd.performClick();
                                }
                                return;
                            }
                        }
                        if (isCanBack) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Navigator.Main.toMainAct(this);
                            finish();
                        }
                    }
                });
        // The code and open id that the binding screen reads are put onto input just before launch
        // in onResume. This callback ignores the result code and goes only by whether LoginManager
        // now reports a login, so a cancelled bind leaves this screen open.
        thirdBindLauncher = Navigator.Login.toThirdBindAct(this, wechatCode,
                result -> {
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
        isAgree = getIntent().getBooleanExtra("LOGIN_PROTOCOL_AGREE", false);

        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        findViewById(R.id.iv_back).setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);
        if (isCanBack) {
            agree.setChecked(isAgree);
        }

        phone.setText("130*****0000");
        agreeSpan.setText(Html.fromHtml(getString(R.string.login_protocol_remix_already_cn),
                Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow in onViewClick: a forced or non-returning screen swallows
        // the system back press.
        if (isForce || !isCanBack) return;
        super.onBackPressed();
    }

    /**
     * Holds the last submitted code so the bind launch can pass it on after the async reply.
     * wechatPending is set when authorization is sent, so onResume can dismiss the loading view if
     * the user returns without a code.
     */
    String wechatCode;
    boolean wechatPending = false;

    /**
     * 处理微信授权返回的code
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The code is cleared on the App at once because onResume runs on every return to this
        // screen. Clearing it means each code is submitted only once.
        String wechatCode = App.getInstance().getWechatCode();
        if (!TextUtils.isEmpty(wechatCode)) {
            App.getInstance().setWechatCode(null);
            showLoading();
            this.wechatCode = wechatCode;
            // Reply 1021 opens the binding screen with the code and the attachment's open id.
            // Reply 1020 passes the attachment's macCode and resp.getData(), used as the token, to
            // fetchUserInfo. Any other reply shows the server message. A missing or non-map
            // attachment leaves the open id or macCode null instead of failing.
            mD.add(ApiInvoker.getInstance().submitThirdLogin(1, wechatCode).subscribe(
                    resp -> {
                        if (resp.getCode() == 1021) {
                            String wechatOpenId = null;
                            try {
                                wechatOpenId = ((LinkedTreeMap) resp.getAttachment()).get(
                                        "wehcatAppUserOpenid").toString();
                            } catch (Exception e) {
                            }
                            thirdBindLauncher.launcher.launch(
                                    thirdBindLauncher.input.putExtra("EXTRA_WECHAT_CODE", this.wechatCode)
                                            .putExtra("EXTRA_WECHAT_OPEN_ID", wechatOpenId));
                        } else if (resp.getCode() == 1020) {
                            String macCode = null;
                            try {
                                macCode = ((LinkedTreeMap) resp.getAttachment()).get(
                                        "macCode").toString();
                            } catch (Exception e) {
                            }
                            mD.add(fetchUserInfo(macCode, resp.getData()));
                        } else {
                            ToastUtils.show(resp.getMessage());
                        }
                    }, e -> {
                        // Loading is dismissed on error or on completion, not inside the success
                        // branch.
                        L.wtf(e);
                        dismissLoading();
                    }, () -> {
                        dismissLoading();
                    }));
        } else if (wechatPending) {
            dismissLoading();
        }
        // Reset on every resume so that a later resume without a code does not dismiss loading
        // again.
        wechatPending = false;
    }

    /**
     * 控制合同勾选状态
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @OnCheckedChanged(R.id.login_protocol_agree)
    public void onCheckedChanged(CheckBox buttonView, boolean isChecked) {
        // Ties loginEnter to the box, including when the dialog's agree button checks it.
        agree.setChecked(isChecked);
        loginEnter.setEnabled(agree.isChecked());
    }

    @Override
    @OnClick({
            R.id.iv_back,
            R.id.login_enter,
            R.id.login_jump_pwd,
            R.id.login_jump_sms,
            R.id.login_jump_wechat})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // PS 注意页面的不可返回流程
                if (isForce || !isCanBack) return;
                finishUI();
                break;
            case R.id.login_enter:
                // Without agreement the user is asked first. The "同意" button's callback checks the
                // box. Either way this click does not go on to log in.
                if (!agree.isChecked()) {
                    Spanned span = Html.fromHtml(getString(R.string.login_protocol_remix_read),
                            Html.FROM_HTML_MODE_LEGACY);
                    AlertUtil.alertNormalNoTitle(mAct, span,
                            "同意", () -> {
                                // 引导阅读并同意合同
                                agree.setChecked(true);
                            },
                            "取消", null);
                    return;
                }
                break;
            case R.id.login_jump_pwd:
                // When this screen can return, it reports the chosen mode to its caller through
                // EXTRA_MODE and closes. Otherwise it opens the password screen itself and passes
                // the current agreement along.
                if (isCanBack) {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE",
                            "PwdLoginAct"));
                    finish();
                } else {
                    pwdLauncher.launcher.launch(
                            pwdLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE",
                                    agree.isChecked()));
                }
                break;
            case R.id.login_jump_sms:
                // Same split as the password case, using mode "SmsLoginAct" and smsLauncher.
                if (isCanBack) {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE",
                            "SmsLoginAct"));
                    finish();
                } else {
                    smsLauncher.launcher.launch(
                            smsLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE",
                                    agree.isChecked()));
                }
                break;
            case R.id.login_jump_wechat:
                // Checked first so that no loading view is shown when WeChat is not available.
                if (!App.getInstance().getWechatApi().isWXAppInstalled()) {
                    ToastUtils.show("设备未安装微信");
                    return;
                }
                // The loading view stays up until onResume either sees the returned code or, with
                // wechatPending set, finds none.
                showLoading();
                wechatPending = true;
                // 再发起微信授权
                SendAuth.Req request = new SendAuth.Req();
                request.scope = "snsapi_userinfo";
                request.state = "none";
                App.getInstance().getWechatApi().sendReq(request);
                break;
        }
    }

    /**
     * Loads the profile for the token returned by the WeChat login, stores macCode and token on
     * it, and logs in through LoginManager. The reply counts as success when its code is 100 or
     * its message is empty, so code 5 with an empty message also passes. Otherwise the message is
     * shown and the screen stays. Errors go only to L.wtf.
     */
    private Disposable fetchUserInfo(String mac, String token) {
        return ApiInvoker.getInstance().fetchUserInfo(token).subscribe(
                resp -> {
                    if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                        UserInfo userInfo = resp.getData();
                        userInfo.setMacCode(mac);
                        userInfo.setToken(token);
                        LoginManager.getInstance().login(userInfo, true);

                        if (isCanBack) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Navigator.Main.toMainAct(this);
                            finish();
                        }
                    } else {
                        ToastUtils.show(resp.getMessage());
                    }
                }, e -> {
                    L.wtf(e);
                });
    }
}
