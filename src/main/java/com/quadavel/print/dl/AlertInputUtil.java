/*
 * Shows text-entry dialogs built on one input layout: a prefilled EditText, a clear icon that is
 * visible only while text is present, and confirm and cancel buttons. When a dialog appears, its
 * text is fully selected and the soft keyboard is requested. A confirm tap passes the trimmed text
 * to the listener held on the shared instance and then dismisses, while a cancel tap only
 * dismisses. The public variant picks a hint from a fixed code table and blocks an empty field.
 * The private variant also sets a real input type and uses flags to decide whether empty or
 * whitespace-only input may be confirmed.
 */
package com.quadavel.print.dl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavel.print.dl.util.TextWatcherIMPL;

public class AlertInputUtil {
    private static class SingletonHolder {
        private static final AlertInputUtil INSTANCE = new AlertInputUtil();
    }

    public static AlertInputUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AlertInputUtil() {
    }

    public Dialog alertNormal(Activity mActivity, String title, String message, int inputType, String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.alert_layout_input_normal, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_title = inflate.findViewById(R.id.pop_dialog_title);
        EditText pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        ImageView iv_clear = inflate.findViewById(R.id.iv_clear);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        pop_dialog_content.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is added before setText(message), so the prefilled text already
                // decides the icon's state. INVISIBLE keeps the icon's layout space, so the field
                // does not shift when the icon appears.
                iv_clear.setVisibility(pop_dialog_content.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        pop_dialog_title.setText(title);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(confirmText);
        pop_dialog_cancel.setText(cancelText);
        // Here inputType only selects the hint and leaves the EditText's input type unchanged.
        // Codes 0 to 8 map to fixed string resources, for example 6 to the IP hint and 7 to the
        // port hint. Any other value, negatives included, gives an empty hint.
        if (inputType == 0) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_label_name));
        } else if (inputType == 1) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_device_name));
        } else if (inputType == 2) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_resolution));
        } else if (inputType == 3) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_brand_and_instructions));
        } else if (inputType == 4) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_nick_name));
        } else if (inputType == 5) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_sector_name));
        } else if (inputType == 6) {
            pop_dialog_content.setHint(mActivity.getString(R.string.wifi_search_ip_hint));
        } else if (inputType == 7) {
            pop_dialog_content.setHint(mActivity.getString(R.string.wifi_search_port_hint));
        } else if (inputType == 8) {
            pop_dialog_content.setHint(mActivity.getString(R.string.text_input_create_folder));
        } else {
            pop_dialog_content.setHint("");
        }
        iv_clear.setOnClickListener(view -> {
            // Emptying the field fires the watcher, which hides the clear icon again.
            pop_dialog_content.setText(null);
        });
        pop_dialog_cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            // The length is checked before trimming. An empty field keeps the dialog open, but "
            // " passes this check and the listener receives "".
            if (pop_dialog_content.length() <= 0) {
                return;
            }
            if (confirmListener != null) {
                confirmListener.confirmListener(pop_dialog_content.getText().toString().trim());
            }
            dialog.dismiss();
        });
        dialog.setOnShowListener(dialogInterface -> {
            // Posting defers the work until the EditText is attached and laid out in the shown
            // window. Selecting from 0 to length lets the first keystroke replace the prefilled
            // text.
            pop_dialog_content.post(() -> {
                pop_dialog_content.setSelection(0, pop_dialog_content.getText().length());
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            });
        });
        dialog.show();
        // Removes the window's default background so the layout's own drawing defines the dialog's
        // look.
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /**
     * The button labels come from the fixed confirm and cancel resources. inputType is a raw
     * EditText input type and is applied unless it is -1. isEmpty allows confirming with nothing
     * entered. isSpace makes the emptiness check use the untrimmed text.
     */
    private Dialog alertInput(Activity mActivity, String title, String message, int inputType, boolean isEmpty, boolean isSpace, boolean isPwd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.alert_layout_input_normal, null, false);
        AlertDialog dialog = builder.setView(inflate).create();
        TextView pop_dialog_title = inflate.findViewById(R.id.pop_dialog_title);
        EditText pop_dialog_content = inflate.findViewById(R.id.pop_dialog_content);
        ImageView iv_clear = inflate.findViewById(R.id.iv_clear);
        TextView pop_dialog_cancel = inflate.findViewById(R.id.pop_dialog_cancel);
        TextView pop_dialog_confirm = inflate.findViewById(R.id.pop_dialog_confirm);
        if (inputType != -1) {
            pop_dialog_content.setInputType(inputType);
        }
        pop_dialog_content.addTextChangedListener(new TextWatcherIMPL() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iv_clear.setVisibility(pop_dialog_content.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        pop_dialog_title.setText(title);
        pop_dialog_content.setText(message);
        pop_dialog_confirm.setText(mActivity.getString(R.string.text_confirm));
        pop_dialog_cancel.setText(mActivity.getString(R.string.text_cancel));
        iv_clear.setOnClickListener(view -> {
            pop_dialog_content.setText(null);
        });
        pop_dialog_cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        pop_dialog_confirm.setOnClickListener(view -> {
            // Example: with isSpace false, "  " trims to "", and when isEmpty is false that blocks
            // the confirm. With isSpace true the same input passes, yet the listener still
            // receives the trimmed "".
            String contentValue = isSpace ? pop_dialog_content.getText().toString() : pop_dialog_content.getText().toString().trim();
            if (!isEmpty && contentValue.length() <= 0) {
                return;
            }
            if (confirmListener != null) {
                confirmListener.confirmListener(pop_dialog_content.getText().toString().trim());
            }
            dialog.dismiss();
        });
        dialog.setOnShowListener(dialogInterface -> {
            pop_dialog_content.post(() -> {
                pop_dialog_content.setSelection(0, pop_dialog_content.getText().length());
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Besides setting the window's keyboard mode, this variant focuses the field and
                // asks the input method manager to show the keyboard with SHOW_FORCED.
                InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                pop_dialog_content.requestFocus();
                imm.showSoftInput(pop_dialog_content, InputMethodManager.SHOW_FORCED);
            });
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    /***************************************************四、监听**********************************************************************/
    private ConfirmListener confirmListener;

    /**
     * The listener is stored on the shared instance and read when confirm is tapped. It applies to
     * any dialog of this class that is open, and a new call replaces it for all of them.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        //确认
        void confirmListener(String str);

    }

}
