package com.quadavel.print.dl;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Builds the option picker of the text, barcode and QR code panels, with the app's own confirm and
 * cancel texts. Callers fill the wheels, set the title and the selection, then show it.
 */
public class OptionsPickerUtil {

    private final Context context;
    private final OnOptionsSelectListener listener;

    public OptionsPickerUtil(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each call builds a new picker on the same listener. The confirm and cancel texts are read
     * from the app's strings, so they match the app's language.
     */
    public OptionsPickerView<String> build() {
        return new OptionsPickerBuilder(context, listener)
                .setSubmitText(context.getString(R.string.text_confirm))
                .setCancelText(context.getString(R.string.text_cancel))
                .build();
    }
}
