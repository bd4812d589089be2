/*
 * Connects TapLoginAct's annotated fields to the views in its layout and forwards checkbox and
 * click events to the activity's handlers. The constructor looks up each view by id. It also keeps
 * the views that got listeners, so unbind can detach those listeners after clearing every bound
 * field. unbind may run only once; a second call throws.
 */
package com.quadavel.print.dl.funcLogin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

/**
 * target stays set until unbind, and its null value afterwards marks the bindings as cleared. Each
 * ViewRef field keeps a view whose listener must be removed.
 */
public class TapLoginAct_ViewBinding implements Unbinder {
    private TapLoginAct target;

    private View agreeViewRef;
    private View loginEnterViewRef;
    private View jumpSmsViewRef;
    private View jumpPwdViewRef;
    private View jumpWechatViewRef;
    private View ivBackViewRef;

    public TapLoginAct_ViewBinding(TapLoginAct target) {
        // Uses the window's decor view as the search root, so any view in the activity's window
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public TapLoginAct_ViewBinding(final TapLoginAct target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with the given description text when the id is missing or
        // the view has another type. A layout mismatch therefore fails at bind time, not later as
        // a null.
        target.phone = Utils.findRequiredViewAsType(source, R.id.login_tap_phone, "field 'phone'", TextView.class);
        target.hint = Utils.findRequiredViewAsType(source, R.id.login_tap_hint, "field 'hint'", TextView.class);
        View view;
        // The checkbox is both a field and an event source. Its change listener casts the button
        // back to CheckBox and calls onCheckedChanged with the new state.
        view = Utils.findRequiredView(source, R.id.login_protocol_agree, "field 'agree' and method 'onCheckedChanged'");
        target.agree = Utils.castView(view, R.id.login_protocol_agree, "field 'agree'", CheckBox.class);
        agreeViewRef = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0,  boolean p1) {
                target.onCheckedChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0, CheckBox.class), p1);
            }
        });
        target.agreeSpan = Utils.findRequiredViewAsType(source, R.id.login_protocol_span, "field 'agreeSpan'", TextView.class);
        view = Utils.findRequiredView(source, R.id.login_enter, "field 'loginEnter' and method 'onViewClick'");
        target.loginEnter = Utils.castView(view, R.id.login_enter, "field 'loginEnter'", TextView.class);
        loginEnterViewRef = view;
        // DebouncingOnClickListener ignores a click that comes right after one it has just passed
        // on, so a quick double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_sms, "field 'jumpSms' and method 'onViewClick'");
        target.jumpSms = Utils.castView(view, R.id.login_jump_sms, "field 'jumpSms'", TextView.class);
        jumpSmsViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_pwd, "field 'jumpPwd' and method 'onViewClick'");
        target.jumpPwd = Utils.castView(view, R.id.login_jump_pwd, "field 'jumpPwd'", TextView.class);
        jumpPwdViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_jump_wechat, "field 'jumpWechat' and method 'onViewClick'");
        // jumpWechat is declared as a View, so no cast is needed.
        target.jumpWechat = view;
        jumpWechatViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // The back arrow has no field; only its click listener is bound.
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
        TapLoginAct target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so a repeated unbind hits the exception
        // rather than nulling twice.
        this.target = null;

        target.phone = null;
        target.hint = null;
        target.agree = null;
        target.agreeSpan = null;
        target.loginEnter = null;
        target.jumpSms = null;
        target.jumpPwd = null;
        target.jumpWechat = null;

        ((CompoundButton) agreeViewRef).setOnCheckedChangeListener(null);
        agreeViewRef = null;
        loginEnterViewRef.setOnClickListener(null);
        loginEnterViewRef = null;
        jumpSmsViewRef.setOnClickListener(null);
        jumpSmsViewRef = null;
        jumpPwdViewRef.setOnClickListener(null);
        jumpPwdViewRef = null;
        jumpWechatViewRef.setOnClickListener(null);
        jumpWechatViewRef = null;
        ivBackViewRef.setOnClickListener(null);
        ivBackViewRef = null;
    }
}
