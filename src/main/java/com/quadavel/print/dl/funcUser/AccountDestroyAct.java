/*
 * Runs the account-deletion screen. afterCreate looks up the views, prefills the signed-in contact
 * and resumes any resend cooldown kept in the App's RefreshLimit, and each click goes through
 * onViewClick. A captcha request starts a 60-second cooldown that mHandler ticks down on the main
 * thread while the fetch label shows the seconds left. Enter validates both fields and asks for
 * confirmation, and submitDestroy then calls the server. finishUI and onDestroy empty the
 * handler's queue so the ticks stop once the screen closes.
 */
package com.quadavel.print.dl.funcUser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.util.L;

/**
 * Deletes the signed-in account: the bound phone or e-mail receives a captcha, the user confirms
 * once more, and after the server deleted the account the user is signed out and taken to the
 * main screen.
 */
public class AccountDestroyAct extends BaseActivity {

    EditText accountInput;
    View accountClear;
    EditText captchaInput;
    TextView captchaFetch;
    TextView errorReason;
    TextView destroyEnter;

    /**
     * Counts the resend cooldown down once a second; the value lives in the App's RefreshLimit.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick takes one second off the shared value and redraws the label. Because the
            // first tick is sent with no delay, a fresh 60000 shows 59 at once. From 2000 the
            // ticks give 1000 (shows 1), then 0 (button enabled), then -1000, which ends the loop,
            // so the stored value settles at or below 0 and afterCreate no longer treats it as
            // waiting.
            App.getInstance().getRefreshLimit().destroyCaptcha -= 1000;
            onTimeInterval(App.getInstance().getRefreshLimit().destroyCaptcha);
            if (App.getInstance().getRefreshLimit().destroyCaptcha <= -1000) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void onTimeInterval(long mills) {
        // The button is enabled only when no time is left; otherwise the label carries whole
        // seconds from integer division, so 45000 shows 45.
        captchaFetch.setEnabled(mills <= 0);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        } else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2, Math.max(0, mills / 1000)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_destroy;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        accountInput = findViewById(R.id.destroy_account_input);
        accountClear = findViewById(R.id.destroy_account_clear);
        captchaInput = findViewById(R.id.destroy_captcha_input);
        captchaFetch = findViewById(R.id.destroy_captcha_fetch);
        errorReason = findViewById(R.id.destroy_error_reason);
        destroyEnter = findViewById(R.id.destroy_enter);
        TextView subTitle = findViewById(R.id.destroy_sub_title);
        // All three clickable views share one dispatcher that switches on the view id.
        for (View v : new View[]{accountClear, captchaFetch, destroyEnter}) {
            v.setOnClickListener(this::onViewClick);
        }

        // One watcher serves both inputs. Any edit shows the clear icon only while the account has
        // text, enables enter only when both fields are filled, and hides the last error.
        TextWatcherIMPL watcher = new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountClear.setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                destroyEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(captchaInput.getText()));
                errorReason.setVisibility(View.INVISIBLE);
            }
        };
        accountInput.addTextChangedListener(watcher);
        captchaInput.addTextChangedListener(watcher);
        // The watcher is attached before the contact is filled in, so setText already runs it and
        // the clear icon matches the prefilled account. A null contact gives an empty subtitle.
        String contact = LoginManager.getInstance().getContact();
        accountInput.setText(contact);
        subTitle.setText(getString(R.string.destroy_sub_title, contact == null ? "" : contact));
        destroyEnter.setEnabled(false);

        // A cooldown left from an earlier visit is resumed. This screen lowers the stored value
        // only in handleMessage, so the value does not drop while the screen is closed.
        boolean waiting = App.getInstance().getRefreshLimit().destroyCaptcha > 0;
        captchaFetch.setEnabled(!waiting);
        if (waiting) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.destroy_account_clear) {
            accountInput.setText("");
        } else if (id == R.id.destroy_captcha_fetch) {
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showError(accountInput.getHint());
                return;
            }
            // The button is disabled before the request so the captcha cannot be requested twice.
            // It is re-enabled when the server rejects the request or the call fails, and on
            // success the countdown keeps it off.
            captchaFetch.setEnabled(false);
            mD.add(ApiInvoker.getInstance().fetchCaptcha(account, null).subscribe(resp -> {
                // A response counts as success when its code is 100 or it carries no message;
                // otherwise that message is shown as the error.
                if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                    App.getInstance().getRefreshLimit().destroyCaptcha = 60 * 1000L;
                    mHandler.sendEmptyMessage(0);
                } else {
                    showError(resp.getMessage());
                    captchaFetch.setEnabled(true);
                }
            }, e -> {
                L.wtf(e);
                captchaFetch.setEnabled(true);
            }));
        } else if (id == R.id.destroy_enter) {
            // Each empty field reports its own hint as the error, account first. Only when both
            // are filled does the confirmation dialog appear, and its confirm action calls
            // submitDestroy with the values read here.
            String account = accountInput.getText().toString();
            String captcha = captchaInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showError(accountInput.getHint());
            } else if (TextUtils.isEmpty(captcha)) {
                showError(captchaInput.getHint());
            } else {
                // Deleting cannot be undone, so it is confirmed once more.
                AlertUtil.getInstance().alertNormalGray(this,
                        getString(R.string.act_title_mine_account_destroy),
                        getString(R.string.destroy_confirm),
                        getString(R.string.text_confirm),
                        () -> submitDestroy(account, captcha),
                        getString(R.string.text_cancel),
                        null);
            }
        }
    }

    private void submitDestroy(String account, String captcha) {
        // Enter stays disabled while the request runs and is re-enabled only when the server
        // rejects it or the call fails.
        destroyEnter.setEnabled(false);
        mD.add(ApiInvoker.getInstance().destoryAccount(account, captcha).subscribe(resp -> {
            if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                // Clearing the cooldown lets the next deletion attempt request a captcha at once.
                // The login is dropped before the main screen opens, and then this screen
                // finishes.
                App.getInstance().getRefreshLimit().destroyCaptcha = 0;
                ToastUtils.show(getString(R.string.destroy_succ));
                LoginManager.getInstance().logout();
                Navigator.Main.toMainAct(this);
                finish();
            } else {
                showError(resp.getMessage());
                destroyEnter.setEnabled(true);
            }
        }, e -> {
            L.wtf(e);
            destroyEnter.setEnabled(true);
        }));
    }

    /**
     * Shows the reason both as inline text and as a toast; the watcher hides the inline text again
     * on the next edit.
     */
    private void showError(CharSequence reason) {
        errorReason.setText(reason);
        errorReason.setVisibility(View.VISIBLE);
        ToastUtils.show(reason);
    }

    @Override
    protected void finishUI() {
        // Emptying the queue before closing stops the countdown from touching this screen's views
        // afterwards; onDestroy repeats it when the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
