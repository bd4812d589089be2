/*
 * Runs the screen that rebinds the account to a new phone number or e-mail. afterCreate attaches
 * one watcher to both inputs and resumes any rebind cooldown from the App's RefreshLimit. Clicks
 * reach onViewClick, which sends the captcha request, starts the 60-second countdown that mHandler
 * ticks, and submits the rebind. A successful rebind starts fetchUserInfo, whose result replaces
 * the saved login and closes the screen. finishUI and onDestroy empty the handler queue so ticks
 * stop after closing.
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
 * Changes the phone number or e-mail the account is bound to: the new one receives a captcha,
 * the server rebinds, and the profile is read again so the saved login carries the new contact.
 * The views and clicks are bound by the committed AccountRebindAct_ViewBinding.
 */
public class AccountRebindAct extends BaseActivity {

    EditText accountInput;
    View accountClear;
    EditText captchaInput;
    TextView captchaFetch;
    TextView errorReason;
    View rebindEnter;

    /**
     * Counts the resend cooldown down once a second; the value lives in the App's RefreshLimit.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick removes one second and redraws the label. At 0 the button is enabled, and
            // the next tick brings the value to -1000, which ends the loop. For example, 60000
            // becomes 59000 on the first tick, which is sent with no delay.
            App.getInstance().getRefreshLimit().rebindCaptcha -= 1000;
            onTimeInterval(App.getInstance().getRefreshLimit().rebindCaptcha);
            if (App.getInstance().getRefreshLimit().rebindCaptcha <= -1000) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void onTimeInterval(long mills) {
        // Enabled only with no time left; otherwise whole seconds are shown, so 30000 reads as 30.
        captchaFetch.setEnabled(mills <= 0);
        if (captchaFetch.isEnabled()) {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha));
        } else {
            captchaFetch.setText(getString(R.string.sms_fetch_captcha2, Math.max(0, mills / 1000)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_rebind;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The same watcher on both fields shows the clear icon only while the account has text,
        // enables rebind only when both fields are filled, and hides the error on any edit.
        TextWatcherIMPL watcher = new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountClear.setVisibility(accountInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                rebindEnter.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(captchaInput.getText()));
                errorReason.setVisibility(View.INVISIBLE);
            }
        };
        accountInput.addTextChangedListener(watcher);
        captchaInput.addTextChangedListener(watcher);
        // No contact is prefilled here, so the watcher has not run yet and the clear icon and
        // enter button are set by hand.
        accountClear.setVisibility(View.INVISIBLE);
        rebindEnter.setEnabled(false);

        // Resumes a cooldown left by an earlier visit. This screen lowers the value only while its
        // handler ticks, so the value does not drop while the screen is closed.
        boolean waiting = App.getInstance().getRefreshLimit().rebindCaptcha > 0;
        captchaFetch.setEnabled(!waiting);
        if (waiting) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        // The back arrow goes through finishUI so the handler queue is emptied before closing.
        if (id == R.id.iv_back) {
            finishUI();
        } else if (id == R.id.rebind_account_clear) {
            accountInput.setText("");
        } else if (id == R.id.rebind_captcha_fetch) {
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showError(accountInput.getHint());
                return;
            }
            // Disabled before the request so it is not sent twice; it is re-enabled on rejection
            // or failure.
            captchaFetch.setEnabled(false);
            mD.add(ApiInvoker.getInstance().fetchCaptcha(account, null).subscribe(resp -> {
                // Success means code 100 or an empty message; on success the cooldown starts at 60
                // seconds.
                if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                    App.getInstance().getRefreshLimit().rebindCaptcha = 60 * 1000L;
                    mHandler.sendEmptyMessage(0);
                } else {
                    showError(resp.getMessage());
                    captchaFetch.setEnabled(true);
                }
            }, e -> {
                L.wtf(e);
                captchaFetch.setEnabled(true);
            }));
        } else if (id == R.id.rebind_enter) {
            String account = accountInput.getText().toString();
            String captcha = captchaInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showError(accountInput.getHint());
            } else if (TextUtils.isEmpty(captcha)) {
                showError(captchaInput.getHint());
            } else {
                // Enter stays disabled through both the rebind and the profile fetch that follows.
                // It is re-enabled if either call is rejected or fails.
                rebindEnter.setEnabled(false);
                mD.add(ApiInvoker.getInstance().rebindPhone(account, captcha).subscribe(resp -> {
                    if (resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) {
                        // The cooldown is cleared, and only then is the profile read again, so the
                        // saved login picks up the contact the server now holds.
                        App.getInstance().getRefreshLimit().rebindCaptcha = 0;
                        mD.add(fetchUserInfo());
                    } else {
                        showError(resp.getMessage());
                        rebindEnter.setEnabled(true);
                    }
                }, e -> {
                    L.wtf(e);
                    rebindEnter.setEnabled(true);
                }));
            }
        }
    }

    /**
     * Reads the profile again and saves it with the current token and mac code, so the new
     * contact survives a restart; the mine tab is asked to refresh.
     */
    private Disposable fetchUserInfo() {
        // Token and mac code are captured before the request and copied onto the fetched profile,
        // which is then saved with login(info, true).
        String token = LoginManager.getInstance().getLoginToken();
        String macCode = LoginManager.getInstance().getMacCode();
        return ApiInvoker.getInstance().fetchUserInfo(token).subscribe(resp -> {
            // A success code without data still falls to the error branch, so a missing profile
            // never replaces the saved login.
            if ((resp.getCode() == 100 || TextUtils.isEmpty(resp.getMessage())) && resp.getData() != null) {
                UserInfo info = resp.getData();
                info.setToken(token);
                info.setMacCode(macCode);
                LoginManager.getInstance().login(info, true);
                App.getInstance().getRefreshLimit().mineRefresh = true;
                ToastUtils.show(getString(R.string.rebind_succ));
                finishUI();
            } else {
                showError(resp.getMessage());
                rebindEnter.setEnabled(true);
            }
        }, e -> {
            L.wtf(e);
            rebindEnter.setEnabled(true);
        });
    }

    /**
     * Shows the reason inline and as a toast; the next edit hides the inline text.
     */
    private void showError(CharSequence reason) {
        errorReason.setText(reason);
        errorReason.setVisibility(View.VISIBLE);
        ToastUtils.show(reason);
    }

    @Override
    protected void finishUI() {
        // Empties the queue first so no pending tick redraws this screen's views after it closes.
        mHandler.removeCallbacksAndMessages(null);
        super.finishUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
