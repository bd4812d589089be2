/*
 * Resets the password of the logged-in contact using an SMS captcha and a new password. The
 * captcha countdown is kept in App's shared refresh limit as modifyCaptcha, in milliseconds, so
 * reopening the screen resumes it. mHandler counts it down once per second on the main thread, and
 * onTimeInterval turns the value into the fetch button's enabled state and label. The submit
 * button is enabled only when the account, captcha and password are all non-empty. Pending ticks
 * are dropped when the screen finishes or is destroyed.
 */
package com.quadavel.print.dl.funcUser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.util.L;

/**
 *
 * 修改密码
 *
 */
public class PwdModifyAct extends BaseActivity {

    @BindView(R.id.modify_account_input)
    TextView accountInput;

    @BindView(R.id.modify_account_clear)
    View accountClear;

    @BindView(R.id.modify_captcha_input)
    EditText captchaInput;

    @BindView(R.id.modify_captcha_fetch)
    TextView captchaFetch;

    @BindView(R.id.modify_pwd_input)
    EditText pwdInput;

    @BindView(R.id.modify_pwd_visible)
    ImageView pwdVisible;

    @BindView(R.id.modify_error_reason)
    TextView errorReason;

    @BindView(R.id.modify_enter)
    TextView modifyEnter;

    /**
     * True while the password is shown as plain text. Toggled by changePwdVisible.
     */
    private boolean visibleFlag;

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Each tick subtracts one second before displaying. So a fresh 60 000 ms countdown
            // shows 59 on its first tick, which runs at once.
            App.getInstance().getRefreshLimit().modifyCaptcha-=1000;

            onTimeInterval(App.getInstance().getRefreshLimit().modifyCaptcha);

            // Ticking goes one step past zero: the tick that reaches 0 enables the button, and the
            // next one brings the value to -1000 and stops the loop.
            if (App.getInstance().getRefreshLimit().modifyCaptcha <= -1000) {
                mHandler.removeCallbacksAndMessages(null);
                return;
            }
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    private void onTimeInterval(long mills) {
        // Any value at or below zero enables fetching. A positive value shows whole seconds left:
        // for example, 42 500 ms shows 42.
        captchaFetch.setEnabled(mills <= 0);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        }
        else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2, Math.max(0, mills / 1000)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pwd_modify;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The countdown only advances while this handler runs, so the stored value picks up where
        // it stood when the screen was last closed.
        boolean waiting = App.getInstance().getRefreshLimit().modifyCaptcha > 0;
        captchaFetch.setEnabled(!waiting);
        if (waiting) {
            mHandler.sendEmptyMessage(0);
        }
        // The account field starts with the stored contact, and the clear button empties it.
        accountInput.setText(LoginManager.getInstance().getContact());
        accountInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // All three watchers apply the same rule, so editing any field re-checks the other
                // two.
                modifyEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText()) &&
                        !TextUtils.isEmpty(captchaInput.getText()) &&
                        !TextUtils.isEmpty(pwdInput.getText()));
            }
        });
        captchaInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                modifyEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText()) &&
                        !TextUtils.isEmpty(captchaInput.getText()) &&
                        !TextUtils.isEmpty(pwdInput.getText()));
            }
        });
        pwdInput.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The visibility toggle is hidden while the password is empty.
                pwdVisible.setVisibility(pwdInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                modifyEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText()) &&
                        !TextUtils.isEmpty(captchaInput.getText()) &&
                        !TextUtils.isEmpty(pwdInput.getText()));
            }
        });
    }

    @Override
    @OnClick({R.id.iv_back, R.id.modify_account_clear, R.id.modify_enter, 
              R.id.modify_captcha_fetch, R.id.modify_pwd_visible})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishUI();
                break;
            case R.id.modify_account_clear:
                accountInput.setText("");
                break;
            case R.id.modify_captcha_fetch: {
                String account = accountInput.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(accountInput.getHint());
                }
                else {
                    // The button is disabled before the request so repeated taps send no extra
                    // requests. It is enabled again only on a failure.
                    captchaFetch.setEnabled(false);
                    mD.add(ApiInvoker.getInstance().fetchCaptcha(account, null)
                            .subscribe(r -> {
                                // A code of 100, or an empty message, counts as success and starts
                                // a 60-second wait. Otherwise the message is shown and fetching is
                                // allowed again.
                                if (r.getCode() == 100 || TextUtils.isEmpty(r.getMessage())) {
                                    App.getInstance().getRefreshLimit().modifyCaptcha = 60 * 1000L;
                                    captchaFetch.setEnabled(false);
                                    mHandler.sendEmptyMessage(0);
                                }
                                else {
                                    ToastUtils.show(r.getMessage());
                                    captchaFetch.setEnabled(true);
                                }
                            }, e -> {
                                captchaFetch.setEnabled(true);
                                L.wtf(e);
                            }));
                }
            } break;
            case R.id.modify_enter:
                String account = accountInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                String captcha = captchaInput.getText().toString();
                // The fields are checked in the order account, password, captcha, and only the
                // first empty one is reported, using its hint.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(accountInput.getHint());
                }
                else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(pwdInput.getHint());
                }
                else if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.show(captchaInput.getHint());
                }
                else {
                    modifyEnter.setEnabled(false);
                    mD.add(ApiInvoker.getInstance().submitResetPwd(account, captcha, pwd)
                            .subscribe(r -> {
                                ToastUtils.show(r.getMessage());
                                // On success the countdown is reset to zero, so the next visit can
                                // fetch a captcha at once; then the screen closes.
                                if (r.getCode() == 100 || TextUtils.isEmpty(r.getMessage())) {
                                    App.getInstance().getRefreshLimit().modifyCaptcha = 0;
                                    finishUI();
                                }
                                else {
                                    modifyEnter.setEnabled(true);
                                }
                            }, e -> {
                                L.wtf(e);
                                modifyEnter.setEnabled(true);
                            }));
                }
                break;
            case R.id.modify_pwd_visible:
                changePwdVisible();
                break;
        }
    }

    private void changePwdVisible() {
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The hidden state uses the password transformation. The shown state uses
        // HideReturnsTransformationMethod, which displays the text unmasked.
        if (visibleFlag) {
            visibleFlag = false;
            pwdVisible.setImageResource(R.drawable.ic_hide);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else {
            visibleFlag = true;
            pwdVisible.setImageResource(R.drawable.ic_eye);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
            // The cursor is placed at the length of the trimmed text, which is the end unless the
            // text has surrounding spaces.
            pwdInput.setSelection(pwdInput.getText().toString().trim().length());
        }
    }

    @Override
    protected void finishUI() {
        // Pending ticks are removed before closing so the handler stops updating the views of a
        // finishing screen.
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticks are cleared again in case the activity is destroyed without going through
        // finishUI.
        mHandler.removeCallbacksAndMessages(null);
    }
}
