/*
 * Connects ExcelSelectPrintContentEditAct to its layout. The constructor looks up the RecyclerView
 * and stores it in funcRv, then gives the outside area and the confirm button debounced click
 * listeners that both call onViewClick. unbind undoes all of this once.
 */
package com.quadavel.print.dl.funcExcel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ExcelSelectPrintContentEditAct_ViewBinding implements Unbinder {
    private ExcelSelectPrintContentEditAct target;

    private View viewOutside;
    private View viewConfirm;

    public ExcelSelectPrintContentEditAct_ViewBinding(ExcelSelectPrintContentEditAct target) {
        // With no source view given, lookups search the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ExcelSelectPrintContentEditAct_ViewBinding(final ExcelSelectPrintContentEditAct target, View source) {
        this.target = target;

        // A required lookup throws if the id is absent, so a layout without func_rv fails here
        // with the field named in the message.
        target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
        viewOutside = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClick'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ExcelSelectPrintContentEditAct target = this.target;
        // The first unbind nulls target, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.funcRv = null;

        // Removing the listeners releases the anonymous classes, which capture the activity.
        viewOutside.setOnClickListener(null);
        viewOutside = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
