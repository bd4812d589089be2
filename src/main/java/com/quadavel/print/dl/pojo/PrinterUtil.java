/*
 * Builds and shows a two-button alert dialog from the printer alert layout, wiring each button to
 * an optional action followed by dismissal. The class also offers a lazily created singleton,
 * though alertNormal is static and needs no instance.
 */
package com.quadavel.print.dl.pojo;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavel.print.dl.R;

public class PrinterUtil {
    public interface onInputListener {
        boolean onInputCancel(String input);

        boolean onInputEnter(String input);
    }

    /**
     * The holder class is initialised only on the first getInstance call, so INSTANCE is created
     * once, with JVM class initialisation covering concurrent first calls.
     */
    private static class SingletonHolder {
        private static final PrinterUtil INSTANCE = new PrinterUtil();
    }

    public static PrinterUtil getInstance() {
        return PrinterUtil.SingletonHolder.INSTANCE;
    }

    private PrinterUtil() {

    }

    /**
     * Must be called on the UI thread with a live Activity. Returns the dialog already shown, so
     * the caller can dismiss it early.
     */
    public static Dialog alertNormal(Activity activity, String title, String desc, String leftTxt, Runnable leftaction, String rightTxt, Runnable rightaction) {
        AlertDialog.Builder normalBuilder_printer = new AlertDialog.Builder(activity);
        View normalView_printer = LayoutInflater.from(activity).inflate(R.layout.alert_layout_printer, null, false);
        final AlertDialog normalDialog = normalBuilder_printer.setView(normalView_printer).create();

        TextView tv_title = normalView_printer.findViewById(R.id.pop_dialog_title);
        TextView tv_desc = normalView_printer.findViewById(R.id.pop_dialog_desc);
        TextView tv_red = normalView_printer.findViewById(R.id.pop_dialog_red);
        TextView tv_green = normalView_printer.findViewById(R.id.pop_dialog_green);

        tv_title.setText(title);
        tv_desc.setText(desc);
        tv_red.setText(leftTxt);
        tv_green.setText(rightTxt);

        // A null action is skipped and the dialog still closes, so passing null makes that button
        // a plain close button.
        tv_red.setOnClickListener(v -> {
            if (null != leftaction) {
                leftaction.run();
            }

            normalDialog.dismiss();
        });
        tv_green.setOnClickListener(v -> {
            if (null != rightaction) {
                rightaction.run();
            }
            normalDialog.dismiss();
        });

        normalDialog.show();
        // Clears the window's default background so only the inflated layout is drawn.
        normalDialog.getWindow().setBackgroundDrawable(null);

        return normalDialog;
    }


}
