/*
 * Resets a forgotten password in three steps: request an SMS captcha for the account, type it in,
 * then submit the account, captcha and new password. One text watcher on all three fields keeps
 * the clear and eye icons and the submit button in step with what is typed, and hides the last
 * error. The captcha button is held back by a 60 second cooldown that mHandler counts down once a
 * second; opening the screen while time remains resumes that countdown. A successful reset zeroes
 * the cooldown and closes the screen.
 */
package com.quadavel.print.dl.funcLogin;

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

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.util.L;

/**
 * Forgot password: the account (the phone typed on the password login, passed as EXTRA_DATA), an
 * SMS captcha and the new password; the reset goes through ApiInvoker.submitResetPwd and the
 * screen closes on success, back on the password login.
 */
public class PwdResetAct extends BaseActivity {

    EditText accountInput;
    View accountClear;
    EditText captchaInput;
    TextView captchaFetch;
    EditText pwdInput;
    ImageView pwdVisible;
    TextView errorReason;
    TextView resetEnter;

    /** true while the new password shows as plain text */
    private boolean visibleFlag = false;

    /**
     * Counts the resend cooldown down once a second. The remaining time lives in the App's
     * RefreshLimit, so it carries over when the screen is opened again.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick takes one second off and redraws the button, for example 60000 becomes
            // 59000 and the button shows 59.
            App.getInstance().getRefreshLimit().resetCaptcha -= 1000;
            onTimeInterval(App.getInstance().getRefreshLimit().resetCaptcha);
            // One tick at zero or below re-enables the button, then the loop stops.
            if (App.getInstance().getRefreshLimit().resetCaptcha <= -1000) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void onTimeInterval(long mills) {
        // The button is enabled only when the remaining time is 0 or less; otherwise the integer
        // division drops part seconds, so 1500 ms shows 1.
        captchaFetch.setEnabled(mills <= 0);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        } else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2, Math.max(0, mills / 1000)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pwd_reset;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        accountInput = findViewById(R.id.login_account_input);
        accountClear = findViewById(R.id.login_account_clear);
        captchaInput = findViewById(R.id.login_captcha_input);
        captchaFetch = findViewById(R.id.login_captcha_fetch);
        pwdInput = findViewById(R.id.login_account_pwd);
        pwdVisible = findViewById(R.id.login_account_visible);
        errorReason = findViewById(R.id.login_err_reason);
        resetEnter = findViewById(R.id.login_reset_enter);
        // All four views share onViewClick, which branches on the view id.
        for (View v : new View[]{accountClear, captchaFetch, pwdVisible, resetEnter}) {
            v.setOnClickListener(this::onViewClick);
        }

        // Every field is checked again on each change, so an edit in any one of the three fields
        // updates both icons and the submit button.
        TextWatcherIMPL watcher = new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountClear.setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                pwdVisible.setVisibility(pwdInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                resetEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(captchaInput.getText())
                        && !TextUtils.isEmpty(pwdInput.getText()));
                errorReason.setVisibility(View.INVISIBLE);
            }
        };
        accountInput.addTextChangedListener(watcher);
        captchaInput.addTextChangedListener(watcher);
        pwdInput.addTextChangedListener(watcher);
        // Setting the passed account runs the watcher, so the clear icon shows when a phone came
        // with the intent; with no extra the field stays empty.
        accountInput.setText(getIntent().getStringExtra("EXTRA_DATA"));
        resetEnter.setEnabled(false);
        pwdVisible.setVisibility(View.INVISIBLE);

        // A cooldown left from an earlier visit keeps the button disabled; the first message is
        // handled at once and already takes one second off the stored value.
        boolean waiting = App.getInstance().getRefreshLimit().resetCaptcha > 0;
        captchaFetch.setEnabled(!waiting);
        if (waiting) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.login_account_clear) {
            accountInput.setText("");
        } else if (id == R.id.login_account_visible) {
            changePwdVisible();
        } else if (id == R.id.login_captcha_fetch) {
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                // The field's hint is used as the error text for an empty field.
                showError(accountInput.getHint());
                return;
            }
            // Disabled before the request so repeated taps cannot send several requests; an error
            // or rejection enables it again.
            captchaFetch.setEnabled(false);
            mD.add(ApiInvoker.getInstance().fetchCaptcha(account, null).subscribe(resp -> {
                // Code 100, or a reply without a message, counts as sent: the cooldown becomes 60
                // seconds and the countdown starts.
                if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                    App.getInstance().getRefreshLimit().resetCaptcha = 60 * 1000L;
                    mHandler.sendEmptyMessage(0);
                } else {
                    showError(resp.getMessage());
                    captchaFetch.setEnabled(true);
                }
            }, e -> {
                L.wtf(e);
                captchaFetch.setEnabled(true);
            }));
        } else if (id == R.id.login_reset_enter) {
            String account = accountInput.getText().toString();
            String captcha = captchaInput.getText().toString();
            String pwd = pwdInput.getText().toString();
            // Fields are checked in order and only the first empty one is reported.
            if (TextUtils.isEmpty(account)) {
                showError(accountInput.getHint());
            } else if (TextUtils.isEmpty(captcha)) {
                showError(captchaInput.getHint());
            } else if (TextUtils.isEmpty(pwd)) {
                showError(pwdInput.getHint());
            } else {
                // Disabled while the request runs and enabled again on a rejection or an error.
                resetEnter.setEnabled(false);
                mD.add(ApiInvoker.getInstance().submitResetPwd(account, captcha, pwd).subscribe(resp -> {
                    if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                        ToastUtils.show(getString(R.string.reset_pwd_succ));
                        // With the cooldown cleared, a later reset can ask for a new captcha at
                        // once.
                        App.getInstance().getRefreshLimit().resetCaptcha = 0;
                        finishUI();
                    } else {
                        showError(resp.getMessage());
                        resetEnter.setEnabled(true);
                    }
                }, e -> {
                    L.wtf(e);
                    resetEnter.setEnabled(true);
                }));
            }
        }
    }

    /**
     * The reason shows under the fields and as a toast.
     */
    private void showError(CharSequence reason) {
        errorReason.setText(reason);
        errorReason.setVisibility(View.VISIBLE);
        ToastUtils.show(reason);
    }

    private void changePwdVisible() {
        visibleFlag = !visibleFlag;
        // The eye icon shows the current state, and the cursor is moved back to the end of the
        // text after the switch.
        pwdVisible.setImageResource(visibleFlag ? R.drawable.ic_eye : R.drawable.ic_hide);
        pwdInput.setTransformationMethod(visibleFlag
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        pwdInput.setSelection(pwdInput.getText().length());
    }

    @Override
    protected void finishUI() {
        // Queued ticks are dropped before closing, so no countdown runs on a closing screen.
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cleared on destroy so no tick stays queued on the main looper; the remaining time
        // itself is kept in RefreshLimit.
        mHandler.removeCallbacksAndMessages(null);
    }
}
