/*
 * Connects ArtExcelBindAct's annotated fields to views found under a root view, sends clicks on
 * five views to onViewClick, and undoes both in unbind. Each click listener is a
 * DebouncingOnClickListener. Each clicked view is kept in a field so that unbind can remove its
 * listener. A lookup fails with an error naming the field or method when a required view is
 * missing.
 */
package com.quadavel.print.dl.funcArt;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ArtExcelBindAct_ViewBinding implements Unbinder {
    /**
     * The activity being bound; null after unbind.
     */
    private ArtExcelBindAct target;

    private View view7f090245;

    private View view7f090243;

    private View view7f090244;

    private View view7f090325;

    private View view7f090249;

    @androidx.annotation.UiThread
    public ArtExcelBindAct_ViewBinding(ArtExcelBindAct target) {
        // With no root given, the activity window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @androidx.annotation.UiThread
    public ArtExcelBindAct_ViewBinding(final ArtExcelBindAct target, View source) {
        this.target = target;

        View view;
        target.countFromField = Utils.findRequiredViewAsType(source, R.id.excel_bind_count_from_field, "field 'countFromField'", CheckBox.class);
        // This view is both stored as countFieldSelect and given a click listener, so it is found
        // once and then cast.
        view = Utils.findRequiredView(source, R.id.excel_bind_count_from_field_select, "field 'countFieldSelect' and method 'onViewClick'");
        target.countFieldSelect = Utils.castView(view, R.id.excel_bind_count_from_field_select, "field 'countFieldSelect'", TextView.class);
        view7f090244 = view;
        // Every click listener here calls the same onViewClick, which dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.searchInput = Utils.findRequiredViewAsType(source, R.id.excel_bind_search_input, "field 'searchInput'", EditText.class);
        target.selectAll = Utils.findRequiredViewAsType(source, R.id.excel_bind_select_all, "field 'selectAll'", CheckBox.class);
        target.nameRowGroup = Utils.findRequiredViewAsType(source, R.id.excel_bind_header_group, "field 'nameRowGroup'", LinearLayout.class);
        target.rowRecycler = Utils.findRequiredViewAsType(source, R.id.excel_bind_row_recycler, "field 'rowRecycler'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClick'");
        view7f090325 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.excel_bind_count_from_field2, "method 'onViewClick'");
        view7f090243 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.excel_bind_search_scan, "method 'onViewClick'");
        view7f090249 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.excel_bind_enter, "method 'onViewClick'");
        view7f090245 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    @androidx.annotation.CallSuper
    public void unbind() {
        ArtExcelBindAct target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's view fields are cleared so it no longer refers to its views.
        target.countFromField = null;
        target.countFieldSelect = null;
        target.searchInput = null;
        target.selectAll = null;
        target.nameRowGroup = null;
        target.rowRecycler = null;

        // Listeners are detached from the stored views before the references are dropped.
        view7f090244.setOnClickListener(null);
        view7f090244 = null;
        view7f090325.setOnClickListener(null);
        view7f090325 = null;
        view7f090243.setOnClickListener(null);
        view7f090243 = null;
        view7f090249.setOnClickListener(null);
        view7f090249 = null;
        view7f090245.setOnClickListener(null);
        view7f090245 = null;
    }
}
