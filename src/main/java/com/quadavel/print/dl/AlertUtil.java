/*
 * Builds confirm-and-cancel dialogs from several custom layouts: one with a title, one without,
 * and an alternate titled layout. It also builds a single-button notice dialog. Each two-button
 * dialog runs the caller's optional Runnable for the tapped button and then dismisses, so the
 * callback runs while the dialog is still showing. Every method returns the shown Dialog so the
 * caller can dismiss or track it. The no-title variant is static, and the others are reached
 * through getInstance.
 */
package com.quadavel.print.dl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Stateless helpers; every dialog is fully configured by its arguments. confirmText labels the
 * confirm button and cancelText the cancel button.
 */
public class AlertUtil {
    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final AlertUtil INSTANCE = new AlertUtil();
    }

    public static AlertUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AlertUtil() {
    }

    /**
     * The message is a CharSequence, so styled text keeps its spans. Passing a null Runnable for
     * either button makes that button just dismiss.
     */
    public static Dialog alertNormalNoTitle(Activity mActivity, CharSequence message, String confirmText, Runnable confirmRun, String cancelText, Runnable cancelRun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.alert_layout_normal_no_title, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(confirmText);
        pop_dialog_cancel.setText(cancelText);
        pop_dialog_cancel.setOnClickListener(view -> {
            if (cancelRun != null) {
                cancelRun.run();
            }
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            if (confirmRun != null) {
                confirmRun.run();
            }
            dialog.dismiss();
        });
        dialog.show();
        // Removing the window's default background lets the inflated layout supply the dialog's
        // look.
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /**
     * Same flow as alertNormalNoTitle with an extra title view and the alert_layout_normal layout.
     * It accepts any Context rather than requiring an Activity.
     */
    public Dialog alertNormal(Context mContext, String title, CharSequence message, String confirmText, Runnable confirmRun, String cancelText, Runnable cancelRun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.alert_layout_normal, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_title = inflate.findViewById(R.id.pop_dialog_title);
        TextView pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        pop_dialog_title.setText(title);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(confirmText);
        pop_dialog_cancel.setText(cancelText);
        // The cancel Runnable runs before dismissal, so its code sees the dialog still open.
        pop_dialog_cancel.setOnClickListener(view -> {
            if (cancelRun != null) {
                cancelRun.run();
            }
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            if (confirmRun != null) {
                confirmRun.run();
            }
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /**
     * The wiring is identical to alertNormal; only the inflated layout differs,
     * alert_layout_normal2.
     */
    public Dialog alertNormalGray(Context mContext, String title, CharSequence message, String confirmText, Runnable confirmRun, String cancelText, Runnable cancelRun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.alert_layout_normal2, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_title = inflate.findViewById(R.id.pop_dialog_title);
        TextView pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        pop_dialog_title.setText(title);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(confirmText);
        pop_dialog_cancel.setText(cancelText);
        pop_dialog_cancel.setOnClickListener(view -> {
            if (cancelRun != null) {
                cancelRun.run();
            }
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            if (confirmRun != null) {
                confirmRun.run();
            }
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /**
     * Shows a single-button dialog. The hint argument becomes the confirm button's label, and
     * tapping that button only dismisses, with no callback.
     */
    public Dialog alertArtEditHint(Context context, String title, CharSequence msg, String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_layout_art_edit, null, false);
        AlertDialog dialog = builder.setView(view).create();
        TextView title_view = view.findViewById(R.id.pop_dialog_title);
        TextView msg_view = view.findViewById(R.id.pop_dialog_content);
        TextView confirm_view = view.findViewById(R.id.pop_dialog_confirm);
        title_view.setText(title);
        msg_view.setText(msg);
        confirm_view.setText(hint);
        confirm_view.setOnClickListener(v -> {
            if (dialog != null) dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    public interface onInputListener {
        //确认
        boolean onInputEnter(String s);

        //取消
        boolean onInputCancel(String s);
    }
}
