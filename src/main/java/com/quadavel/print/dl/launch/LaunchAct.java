package com.quadavel.print.dl.launch;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.UpgradeModel;
import com.quadavel.universal.util.L;

/**
 * The launcher screen. On the first launch the user must agree to the privacy policy (refusing
 * closes the app). Then the daily visit is counted and the server asked for an upgrade; when the
 * answer is in (or the user taps "enter"), the connection guide opens once, afterwards the main
 * screen, with the upgrade screen on top when a new version is offered.
 */
public class LaunchAct extends BaseActivity {

    View enter;
    UpgradeModel upgradeModel;
    //已进入下一页
    boolean moved = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_launch;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        enter = findViewById(R.id.launch_enter);
        enter.setOnClickListener(v -> goOn());
        if (LoginManager.getInstance().isPrivcayAgree()) {
            startChecks();
        } else {
            // "enter" stays hidden until the user has agreed, so it cannot skip the agreement.
            enter.setVisibility(View.GONE);
            showPrivacy();
        }
    }

    /**
     * The privacy dialog; its two links open the user agreement and the privacy policy that the
     * server names.
     */
    private void showPrivacy() {
        SpannableStringBuilder spb = new SpannableStringBuilder(
                HtmlCompat.fromHtml(getString(R.string.launch_privacy_content), HtmlCompat.FROM_HTML_MODE_LEGACY));
        URLSpan[] spans = spb.getSpans(0, spb.length(), URLSpan.class);
        if (spans != null && spans.length == 2) {
            replaceSpan(spb, spans[0], true);
            replaceSpan(spb, spans[1], false);
        }
        Dialog dialog = AlertUtil.getInstance().alertNormal(this,
                getString(R.string.launch_privacy_title),
                spb,
                getString(R.string.launch_privacy_agree),
                () -> {
                    LoginManager.getInstance().setPrivacyAgree();
                    enter.setVisibility(View.VISIBLE);
                    startChecks();
                },
                getString(R.string.launch_privacy_disagree),
                this::finish);
        dialog.setCancelable(false);
        TextView content = dialog.findViewById(R.id.pop_dialog_content);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void replaceSpan(SpannableStringBuilder spb, URLSpan span, boolean protocol) {
        int start = spb.getSpanStart(span);
        int end = spb.getSpanEnd(span);
        int flags = spb.getSpanFlags(span);
        spb.removeSpan(span);
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mD.add((protocol ? ApiInvoker.getInstance().fetchProtocol() : ApiInvoker.getInstance().fetchPrivacy())
                        .subscribe(resp -> {
                            if (resp.getCode() == 100 && resp.getData() != null) {
                                Navigator.Widget.toWebAct(LaunchAct.this, true, resp.getData().getName(), resp.getData().getUrl());
                            } else if (!TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtils.show(resp.getMessage());
                            }
                        }, e -> L.wtf(e)));
            }
        }, start, end, flags);
    }

    /**
     * Counts the visit and asks for an upgrade; the answer, or its failure, moves on.
     */
    private void startChecks() {
        mD.add(ApiInvoker.getInstance().analysisDAU().subscribe(resp -> {
        }, e -> L.wtf(e)));
        mD.add(ApiInvoker.getInstance().checkUpgrade().subscribe(resp -> {
            if (resp.getCode() == 100) {
                upgradeModel = resp.getData();
            }
            goOn();
        }, e -> {
            L.wtf(e);
            goOn();
        }));
    }

    /**
     * Opens the guide the first time, the main screen afterwards, and the upgrade screen above it
     * when the server offers another version; runs once.
     */
    private void goOn() {
        if (moved) {
            return;
        }
        moved = true;
        if (LoginManager.getInstance().isShowedConnGuide()) {
            Navigator.Main.toMainAct(this);
        } else {
            Navigator.Guide.toGuideAct(this);
        }
        Navigator.Guide.toUpgradeAct(this, upgradeModel, false);
        finish();
    }
}
