/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.R;

/**
 * Bottom dialog shared by the pickers: cancel, title and confirm on top, the wheels below.
 * Confirm hands the choice to the subclass and closes the dialog; cancel only closes it.
 */
public abstract class BasePickerView {

    protected final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView submitView;
    private final TextView cancelView;
    protected final LinearLayout contentView;

    protected BasePickerView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.pickerview_dialog, null, false);
        titleView = root.findViewById(R.id.pickerview_title);
        contentView = root.findViewById(R.id.pickerview_content);
        submitView = root.findViewById(R.id.pickerview_submit);
        cancelView = root.findViewById(R.id.pickerview_cancel);
        // A plain Dialog, no animation; the library by default slides its picker into the
        // activity's decor view instead.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancelView.setOnClickListener(v -> dialog.dismiss());
        submitView.setOnClickListener(v -> {
            onSubmit(v);
            dialog.dismiss();
        });
    }

    /**
     * Called when confirm is tapped, with the confirm button.
     */
    protected abstract void onSubmit(View submitView);

    public void setSubmitText(CharSequence text) {
        submitView.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelView.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
