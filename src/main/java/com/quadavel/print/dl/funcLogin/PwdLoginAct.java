/*
 * Password login screen that also offers WeChat sign-in and hands off to SMS and one-tap login
 * screens. Launch extras decide whether going back is allowed and whether the protocol box starts
 * ticked, and the login button is enabled only while the box is ticked and both fields are filled.
 * A successful password login, or a WeChat code read from App in onResume that the server accepts,
 * yields a token. fetchUserInfo turns that token into a stored login, then the screen either
 * returns RESULT_OK or opens the main screen.
 */
package com.quadavel.print.dl.funcLogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quadavel.universal.util.L;

import io.reactivex.disposables.Disposable;

public class PwdLoginAct extends BaseActivity {

    /**
     * Launchers for the one-tap, SMS and third-party bind screens; they are created in
     * afterCreate, and their input intents get extras added just before each launch.
     */
    Navigator.LauncherWrapper tapLauncher;
    Navigator.LauncherWrapper smsLauncher;
    Navigator.LauncherWrapper thirdBindLauncher;

    @BindView(R.id.login_account_clear)
    View accountClear;
    @BindView(R.id.login_account_input)
    EditText accountInput;
    @BindView(R.id.login_account_pwd)
    EditText pwdInput;
    @BindView(R.id.login_account_visible)
    ImageView pwdVisible;
    @BindView(R.id.login_protocol_agree)
    CheckBox agree;
    @BindView(R.id.login_protocol_span)
    TextView agreeSpan;
    @BindView(R.id.login_enter)
    TextView loginEnter;
    @BindView(R.id.login_err_reason)
    TextView errorReason;
    @BindView(R.id.login_jump_wechat)
    View jumpWechat;
    @BindView(R.id.login_jump_sms)
    TextView jumpSms;
    @BindView(R.id.login_jump_tap)
    TextView jumpTap;

    boolean isForce = false; // 强制登录，禁止返回
    boolean isCanBack = false; // 允许返回上一页
    /**
     * Initial protocol-agree state from the launch extra, applied to the box only when going back
     * is allowed.
     */
    boolean isAgree = false;

    /**
     * Last WeChat auth code sent to the server, kept so it can be handed to the bind screen.
     */
    String wechatCode;
    /**
     * Set when the WeChat request is sent, so onResume can tell a return from WeChat that brought
     * no code.
     */
    boolean wechatPending = false;
    /**
     * Toggled by changePwdVisible; true means the next tap masks the password.
     */
    private boolean visibleFlag = true;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A result from the one-tap screen with EXTRA_MODE "SmsLoginAct" asks to switch to SMS
        // login, which is done by replaying the SMS jump click. Any other mode is ignored, and
        // only a RESULT_OK without a mode counts as a finished login.
        tapLauncher = Navigator.Login.toTapLoginAct(this, false, true, false, result -> {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null && result.getData().getStringExtra("EXTRA_MODE") != null) {
                    if ("SmsLoginAct".equals(result.getData().getStringExtra("EXTRA_MODE"))) {
                        jumpSms.performClick();
                    }
                    return;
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
        // Mirror of the one-tap handler, where "TapLoginAct" switches to one-tap login instead.
        smsLauncher = Navigator.Login.toSmsLoginAct(this, false, true, false, result -> {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null && result.getData().getStringExtra("EXTRA_MODE") != null) {
                    if ("TapLoginAct".equals(result.getData().getStringExtra("EXTRA_MODE"))) {
                        jumpTap.performClick();
                    }
                    return;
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
        // The bind screen's result code is not checked; LoginManager's login state decides whether
        // to leave. The WeChat code and open id reach that screen as extras added at launch in
        // onResume.
        thirdBindLauncher = Navigator.Login.toThirdBindAct(this, wechatCode, result -> {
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
        // Going back is allowed when the extra is absent, while forced login is off by default.
        isCanBack = getIntent().getBooleanExtra("LOGIN_CAN_BACK", true);
        isAgree = getIntent().getBooleanExtra("LOGIN_PROTOCOL_AGREE", false);
        findViewById(R.id.iv_back).setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);

        if (isCanBack) {
            agree.setChecked(isAgree);
        }

        String htmlStr = getString(R.string.login_protocol_remix);
        SpannableStringBuilder spb = new SpannableStringBuilder(HtmlCompat.fromHtml(htmlStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
        URLSpan[] spans = spb.getSpans(0, spb.length(), URLSpan.class);
        // Links are rewired only when the string holds exactly two links: the first span in the
        // returned array becomes the protocol link and the second the privacy link. Otherwise the
        // HTML links stay as they are.
        if (spans != null && spans.length == 2) {
            int start0 = spb.getSpanStart(spans[0]);
            int end0 = spb.getSpanEnd(spans[0]);
            int flag0 = spb.getSpanFlags(spans[0]);
            // Each link span is swapped for a ClickableSpan with the same start, end and flags, so
            // a click fetches the document address from the server instead of opening the link's
            // own URL.
            spb.removeSpan(spans[0]);

            ClickableSpan protocolSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    mD.add(ApiInvoker.getInstance().fetchProtocol()
                            .subscribe(resp -> {
                                // Code 100 or an empty message counts as success, the same test
                                // used for password login and user info; on success the returned
                                // name and URL open in the web screen.
                                if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                                    Navigator.Widget.toWebAct(PwdLoginAct.this, true, resp.getData().getName(), resp.getData().getUrl());
                                } else {
                                    ToastUtils.show(resp.getMessage());
                                }
                            }, e -> L.wtf(e)));
                }
            };
            spb.setSpan(protocolSpan, start0, end0, flag0);

            int start1 = spb.getSpanStart(spans[1]);
            int end1 = spb.getSpanEnd(spans[1]);
            int flag1 = spb.getSpanFlags(spans[1]);
            spb.removeSpan(spans[1]);

            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    mD.add(ApiInvoker.getInstance().fetchPrivacy()
                            .subscribe(resp -> {
                                if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                                    Navigator.Widget.toWebAct(PwdLoginAct.this, true, resp.getData().getName(), resp.getData().getUrl());
                                } else {
                                    ToastUtils.show(resp.getMessage());
                                }
                            }, e -> L.wtf(e)));
                }
            };
            spb.setSpan(privacySpan, start1, end1, flag1);
        }

        // The ClickableSpans receive taps only when the text view uses LinkMovementMethod.
        agreeSpan.setMovementMethod(LinkMovementMethod.getInstance());
        agreeSpan.setText(spb);

        // 监听账户与密码框输入状态
        accountInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The enable rule for the login button is written out in both text watchers and in
                // onCheckedChanged, and the three copies must stay the same.
                accountClear.setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                loginEnter.setEnabled(agree.isChecked()
                        && !TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(pwdInput.getText()));
            }
        });
        pwdInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdVisible.setVisibility(pwdInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                loginEnter.setEnabled(agree.isChecked()
                        && !TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(pwdInput.getText()));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless login is not forced and going back is allowed, the same test
        // the back icon uses.
        if (!isForce && isCanBack)
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 处理微信授权回调返回的code
        String code = App.getInstance().getWechatCode();
        if (!TextUtils.isEmpty(code)) {
            // The stored code is cleared before the request so that a later onResume does not
            // submit it again.
            App.getInstance().setWechatCode(null);
            showLoading();
            // The code is also kept in wechatCode for the bind screen. Response 1021 opens the
            // bind screen with the code and the open id from the attachment. Response 1020 reads
            // macCode from the attachment and continues to fetchUserInfo with the token in the
            // response data, and any other code shows the message. A missing or malformed
            // attachment leaves the open id or macCode null instead of failing.
            mD.add(ApiInvoker.getInstance().submitThirdLogin(1, wechatCode = code)
                            .subscribe(resp -> {
                                        if (resp.getCode() == 1021) {
                                            String openId = null;
                                            try {
                                                LinkedTreeMap attachment = (LinkedTreeMap) resp.getAttachment();
                                                openId = attachment.get("wehcatAppUserOpenid").toString();
                                            } catch (Exception e) {
                                            }
                                            thirdBindLauncher.launcher.launch(thirdBindLauncher.input.putExtra("EXTRA_WECHAT_CODE", wechatCode).putExtra("EXTRA_WECHAT_OPEN_ID", openId));
                                        } else if (resp.getCode() == 1020) {
                                            String macCode = null;
                                            try {
                                                LinkedTreeMap attachment = (LinkedTreeMap) resp.getAttachment();
                                                macCode = attachment.get("macCode").toString();
                                            } catch (Exception e) {
                                            }
                                            mD.add(fetchUserInfo(macCode, resp.getData()));
                                        } else {
                                            ToastUtils.show(resp.getMessage());
                                        }
                                    }
                                    , e -> {
                                        // Loading is dismissed on error or completion of this
                                        // request; on the 1020 path the user info request is still
                                        // running after that.
                                        L.wtf(e);
                                        dismissLoading();
                                    }
                                    , () -> dismissLoading()));
        } else if (wechatPending) {
            dismissLoading();
        }
        // Cleared on every resume, so the no-code dismissal applies only to the first resume after
        // the WeChat request.
        wechatPending = false;
    }

    @OnCheckedChanged(R.id.login_protocol_agree)
    public void onCheckedChanged(CheckBox buttonView, boolean isChecked) {
        agree.setChecked(isChecked);
        // Recomputed here because ticking the box does not pass through the text watchers.
        loginEnter.setEnabled(agree.isChecked()
                && !TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty(pwdInput.getText()));
    }

    @Override
    @OnClick({R.id.iv_back, R.id.login_account_clear, R.id.login_account_visible, R.id.login_reset, R.id.login_jump_wechat, R.id.login_jump_sms, R.id.login_jump_tap, R.id.login_enter})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (!isForce && isCanBack) { // 非强制登录且允许返回
                    finishUI();
                }
                break;
            case R.id.login_account_clear:
                accountInput.setText("");
                break;
            case R.id.login_account_visible:
                changePwdVisible();
                break;
            case R.id.login_reset:
                Navigator.Login.toPwdResetAct(this, accountInput.getText().toString());
                break;
            case R.id.login_jump_wechat:
                if (!App.getInstance().getWechatApi().isWXAppInstalled()) {
                    ToastUtils.show("设备未安装微信");
                } else {
                    // The loading set here is not dismissed in this method; onResume's request
                    // dismisses it when it ends, or onResume when WeChat returns without a code.
                    showLoading();
                    wechatPending = true;
                    // Scope and state sent with the WeChat auth request; the resulting code is
                    // picked up from App in onResume.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    App.getInstance().getWechatApi().sendReq(req);
                }
                break;
            case R.id.login_jump_sms:
                if (isCanBack) { // 可后退时交由上一页切换
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE", "SmsLoginAct"));
                    finish();
                } else {
                    // When this screen cannot go back, it opens the SMS screen itself and passes
                    // on whether the protocol box is ticked.
                    smsLauncher.launcher.launch(smsLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE", agree.isChecked()));
                }
                break;
            case R.id.login_jump_tap:
                if (isCanBack) { // 可后退时交由上一页切换
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_MODE", "TapLoginAct"));
                    finish();
                } else {
                    tapLauncher.launcher.launch(tapLauncher.input.putExtra("LOGIN_PROTOCOL_AGREE", agree.isChecked()));
                }
                break;
            case R.id.login_enter:
                // With the box unticked, a dialog is shown whose "同意" button ticks the box; no
                // login is sent, so the user must tap again.
                if (!agree.isChecked()) {
                    Spanned htmlStr = Html.fromHtml(getString(R.string.login_protocol_remix_normal), HtmlCompat.FROM_HTML_MODE_LEGACY);
                    AlertUtil.alertNormalNoTitle(mAct, htmlStr, "同意", () -> agree.setChecked(true), "取消", null);
                } else {
                    String account = accountInput.getText().toString();
                    String password = pwdInput.getText().toString();
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        loginEnter.setEnabled(false); // 避免多次点击触发
                        // On success macCode is read from the attachment (left null if absent),
                        // and the token in the response data goes to fetchUserInfo. The button
                        // stays disabled while that request runs.
                        mD.add(ApiInvoker.getInstance().submitPwdLogin(account, password)
                                .subscribe(resp -> {
                                            if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                                                String macCode = null;
                                                try {
                                                    LinkedTreeMap attachment = (LinkedTreeMap) resp.getAttachment();
                                                    macCode = attachment.get("macCode").toString();
                                                } catch (Exception e) {
                                                }
                                                mD.add(fetchUserInfo(macCode, resp.getData()));
                                            } else {
                                                ToastUtils.show(resp.getMessage());
                                                loginEnter.setEnabled(true); // 提交结束恢复
                                            }
                                        }
                                        , e -> {
                                            loginEnter.setEnabled(true);
                                            L.wtf(e);
                                        }));
                    }
                }
                break;
        }
    }

    /**
     * Fetches the profile with the given token, adds macCode and the token to it, and stores it
     * through LoginManager before leaving the screen the same way the other login paths do. Each
     * caller adds the returned Disposable to mD, and a failed response only shows its message.
     */
    private Disposable fetchUserInfo(String macCode, String token) {
        return ApiInvoker.getInstance().fetchUserInfo(token)
                .subscribe(resp -> {
                    if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                        UserInfo info = resp.getData();
                        info.setMacCode(macCode);
                        info.setToken(token);
                        LoginManager.getInstance().login(info, true);
                        App.getInstance().getRefreshLimit().loginCaptcha = 0L; // 清空验证码可请求时间
                        if (isCanBack) { // 可后退时返回上一页
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Navigator.Main.toMainAct(this);
                            finish();
                        }
                    } else {
                        ToastUtils.show(resp.getMessage());
                    }
                }, e -> L.wtf(e));
    }

    private void changePwdVisible() {
        // Each tap flips visibleFlag. From true the password is masked and the icon shows ic_hide;
        // from false the text shows plainly with ic_eye.
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (visibleFlag) {
            visibleFlag = false;
            pwdVisible.setImageResource(R.drawable.ic_hide);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            visibleFlag = true;
            pwdVisible.setImageResource(R.drawable.ic_eye);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The caret goes after the trimmed text, and only when there is text; for "ab  ", of
        // length 4, it lands at 2.
        if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
            pwdInput.setSelection(pwdInput.getText().toString().trim().length());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pwd_login;
    }
}
