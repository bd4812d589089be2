/*
 * Binds each view of SmsLoginAct by id to its field, sends clicks from the clear, fetch, login,
 * jump and back views to onViewClick, and sends checkbox changes to onCheckedChanged. The
 * constructor does all the binding at once, and unbind undoes it by nulling the fields and
 * detaching the listeners.
 */
package com.quadavel.print.dl.funcLogin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class SmsLoginAct_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, so null means the bindings were already
     * released.
     */
    private SmsLoginAct target;

    /**
     * These fields keep each view that got a listener, so unbind can detach it even after the
     * activity fields are nulled.
     */
    private View view7f090375;
    private View view7f090379;
    private View view7f090381;
    private View view7f09037b;
    private View view7f09037f;
    private View view7f09037d;
    private View view7f090380;
    private View view7f090321;

    public SmsLoginAct_ViewBinding(SmsLoginAct target) {
        // The window's decor view is used as the root, so any view in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    public SmsLoginAct_ViewBinding(final SmsLoginAct target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted field name if the id is missing or the
        // view has another type, so layout errors show up when the screen opens.
        target.accountInput = Utils.findRequiredViewAsType(source, R.id.login_account_input, "field 'accountInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.login_account_clear, "field 'accountClear' and method 'onViewClick'");
        target.accountClear = view;
        view7f090375 = view;
        // DebouncingOnClickListener passes a click to onViewClick but ignores a second click that
        // follows too quickly, which guards the fetch and login requests against double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.captchaInput = Utils.findRequiredViewAsType(source, R.id.login_captcha_input, "field 'captchaInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.login_captcha_fetch, "field 'captchaFetch' and method 'onViewClick'");
        target.captchaFetch = Utils.castView(view, R.id.login_captcha_fetch, "field 'captchaFetch'", TextView.class);
        view7f090379 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.errorReason = Utils.findRequiredViewAsType(source, R.id.login_err_reason, "field 'errorReason'", TextView.class);
        view = Utils.findRequiredView(source, R.id.login_protocol_agree, "field 'agree' and method 'onCheckedChanged'");
        target.agree = Utils.castView(view, R.id.login_protocol_agree, "field 'agree'", CheckBox.class);
        view7f090381 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(
                        Utils.castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0, CheckBox.class),
                        p1
                );
            }
        });
        target.agreeSpan = Utils.findRequiredViewAsType(source, R.id.login_protocol_span, "field 'agreeSpan'", TextView.class);
        view = Utils.findRequiredView(source, R.id.login_enter, "field 'loginEnter' and method 'onViewClick'");
        target.loginEnter = Utils.castView(view, R.id.login_enter, "field 'loginEnter'", TextView.class);
        view7f09037b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_tap, "field 'jumpTap' and method 'onViewClick'");
        target.jumpTap = Utils.castView(view, R.id.login_jump_tap, "field 'jumpTap'", TextView.class);
        view7f09037f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_pwd, "field 'jumpPwd' and method 'onViewClick'");
        target.jumpPwd = Utils.castView(view, R.id.login_jump_pwd, "field 'jumpPwd'", TextView.class);
        view7f09037d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_wechat, "field 'jumpWechat' and method 'onViewClick'");
        target.jumpWechat = view;
        view7f090380 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        // iv_back has no field in the activity; it is looked up only to wire its click.
        view7f090321 = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
        view7f090321.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SmsLoginAct target = this.target;
        // A second unbind throws instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.accountInput = null;
        target.accountClear = null;
        target.captchaInput = null;
        target.captchaFetch = null;
        target.errorReason = null;
        target.agree = null;
        target.agreeSpan = null;
        target.loginEnter = null;
        target.jumpTap = null;
        target.jumpPwd = null;
        target.jumpWechat = null;

        // Detaching the listeners drops the references from the views back to target.
        view7f090375.setOnClickListener(null);
        view7f090375 = null;
        view7f090379.setOnClickListener(null);
        view7f090379 = null;
        ((CompoundButton) view7f090381).setOnCheckedChangeListener(null);
        view7f090381 = null;
        view7f09037b.setOnClickListener(null);
        view7f09037b = null;
        view7f09037f.setOnClickListener(null);
        view7f09037f = null;
        view7f09037d.setOnClickListener(null);
        view7f09037d = null;
        view7f090380.setOnClickListener(null);
        view7f090380 = null;
        view7f090321.setOnClickListener(null);
        view7f090321 = null;
    }
}
