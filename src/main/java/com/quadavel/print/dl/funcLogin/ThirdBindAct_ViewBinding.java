/*
 * Connects ThirdBindAct's fields to the views in its layout and sends clicks on the clear,
 * captcha, enter and back views to onViewClick. Views that get listeners are also kept in their
 * own fields. unbind removes those listeners after nulling every bound field, and a second unbind
 * throws.
 */
package com.quadavel.print.dl.funcLogin;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

/**
 * target stays set until unbind; null afterwards marks the bindings as cleared.
 */
public class ThirdBindAct_ViewBinding implements Unbinder {
    private ThirdBindAct target;

    private View accountClearViewRef;
    private View captchaFetchViewRef;
    private View loginEnterViewRef;
    private View ivBackViewRef;

    public ThirdBindAct_ViewBinding(ThirdBindAct target) {
        // Searches from the window's decor view, which covers every view in the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public ThirdBindAct_ViewBinding(final ThirdBindAct target, View source) {
        this.target = target;

        // Each lookup throws with its description text when an id is missing or has the wrong
        // type.
        target.accountInput = Utils.findRequiredViewAsType(source, R.id.third_bind_account_input, "field 'accountInput'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.third_bind_account_clear, "field 'accountClear' and method 'onViewClick'");
        // accountClear is a plain View, so it needs no cast.
        target.accountClear = view;
        accountClearViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.captchaInput = Utils.findRequiredViewAsType(source, R.id.third_bind_captcha_input, "field 'captchaInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.third_bind_captcha_fetch, "field 'captchaFetch' and method 'onViewClick'");
        target.captchaFetch = Utils.castView(view, R.id.third_bind_captcha_fetch, "field 'captchaFetch'", TextView.class);
        captchaFetchViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // errorReason is bound without a listener, so unbind only nulls it.
        target.errorReason = Utils.findRequiredViewAsType(source, R.id.third_bind_reason, "field 'errorReason'", TextView.class);
        view = Utils.findRequiredView(source, R.id.third_bind_enter, "field 'loginEnter' and method 'onViewClick'");
        target.loginEnter = Utils.castView(view, R.id.third_bind_enter, "field 'loginEnter'", TextView.class);
        loginEnterViewRef = view;
        // Debouncing lets a quick double tap on enter reach onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // iv_back has no field, only a click listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
        ivBackViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ThirdBindAct target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so a repeated unbind hits the exception rather than nulling twice.
        this.target = null;

        target.accountInput = null;
        target.accountClear = null;
        target.captchaInput = null;
        target.captchaFetch = null;
        target.errorReason = null;
        target.loginEnter = null;

        // Detaching the listeners stops the views from pointing back at the activity after unbind.
        accountClearViewRef.setOnClickListener(null);
        accountClearViewRef = null;
        captchaFetchViewRef.setOnClickListener(null);
        captchaFetchViewRef = null;
        loginEnterViewRef.setOnClickListener(null);
        loginEnterViewRef = null;
        ivBackViewRef.setOnClickListener(null);
        ivBackViewRef = null;
    }
}
