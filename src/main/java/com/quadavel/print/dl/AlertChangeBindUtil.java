/*
 * Builds a two-button dialog from a custom layout with a title, a message and button labels, and
 * reports the shown message to one listener when confirm is tapped. The listener lives on the
 * single shared instance and is read at tap time. It must therefore be set before the tap, and a
 * later setConfirmListener call replaces it for every dialog this class has open.
 */
package com.quadavel.print.dl;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class AlertChangeBindUtil {
    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static final AlertChangeBindUtil INSTANCE = new AlertChangeBindUtil();
    }

    public static AlertChangeBindUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AlertChangeBindUtil() {
    }

    public Dialog alertNormal(Activity mActivity, String title, String message, String confirmStr, String cancelStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.alert_layout_change_bind, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_title = inflate.findViewById(R.id.pop_dialog_title);
        TextView pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        pop_dialog_title.setText(title);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(confirmStr);
        pop_dialog_cancel.setText(cancelStr);
        pop_dialog_cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            if (confirmListener != null) {
                // The listener gets the content view's current text with leading and trailing
                // whitespace trimmed.
                confirmListener.confirmListener(pop_dialog_content.getText().toString().trim());
            }
            // Dismissal comes after the callback, so the dialog is still showing while the
            // listener runs.
            dialog.dismiss();
        });
        dialog.show();
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /***************************************************四、监听**********************************************************************/
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        //确认
        void confirmListener(String str);

    }

}
