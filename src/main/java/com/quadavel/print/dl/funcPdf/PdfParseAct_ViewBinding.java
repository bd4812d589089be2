/*
 * Binds PdfParseAct's title, subtitle, page label and PhotoView, and routes clicks on the
 * previous, next and setting buttons to onViewClick. unbind clears those fields and listeners and
 * can run only once.
 */
package com.quadavel.print.dl.funcPdf;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;
import com.quadavel.universal.widget.photoview.PhotoView;

public class PdfParseAct_ViewBinding implements Unbinder {
    private PdfParseAct target;

    /**
     * Each bound view is kept so unbind can detach its listener.
     */
    private View view7f090445;

    private View view7f090442;

    private View view7f090454;

    public PdfParseAct_ViewBinding(PdfParseAct target) {
        // Uses the window's decor view as the root for view lookups.
        this(target, target.getWindow().getDecorView());
    }

    public PdfParseAct_ViewBinding(final PdfParseAct target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if a view is missing or has a different type.
        target.title = Utils.findRequiredViewAsType(source, R.id.pdf_title, "field 'title'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.pdf_sub_title, "field 'subTitle'", TextView.class);
        target.page = Utils.findRequiredViewAsType(source, R.id.pdf_preview_page, "field 'page'", TextView.class);
        target.photoView = Utils.findRequiredViewAsType(source, R.id.pdf_preview, "field 'photoView'", PhotoView.class);
        view = Utils.findRequiredView(source, R.id.pdf_preview_previous, "method 'onViewClick'");
        view7f090445 = view;
        // ButterKnife's debouncing listener drops a click that arrives while another is still
        // being handled, and onViewClick then applies its own time interval check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.pdf_preview_next, "method 'onViewClick'");
        view7f090442 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.pdf_setting, "method 'onViewClick'");
        view7f090454 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        PdfParseAct target = this.target;
        // A second unbind throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.subTitle = null;
        target.page = null;
        target.photoView = null;

        // Clearing the listeners stops them from keeping the activity reachable through the views.
        view7f090445.setOnClickListener(null);
        view7f090445 = null;
        view7f090442.setOnClickListener(null);
        view7f090442 = null;
        view7f090454.setOnClickListener(null);
        view7f090454 = null;
    }
}
