/*
 * Connects PriceHistoryAct's annotated fields to views found by id under a root view, and routes
 * clicks on the time-range view and the empty view to onViewClick through debouncing listeners.
 * unbind clears those fields and listeners and can run only once.
 */
package com.quadavel.print.dl.funcPrice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class PriceHistoryAct_ViewBinding implements Unbinder {
    private PriceHistoryAct target;
    private View view7f090498;
    private View view7f090236;

    /**
     * Uses the activity window's decor view as the root for every lookup.
     */
    public PriceHistoryAct_ViewBinding(PriceHistoryAct target) {
        this(target, target.getWindow().getDecorView());
    }

    public PriceHistoryAct_ViewBinding(final PriceHistoryAct target, View source) {
        this.target = target;

        View view;
        // The found view is stored both in the field and in view7f090498, so unbind can remove its
        // listener later.
        view = Utils.findRequiredView(source, R.id.price_history_time_range, "field 'time' and method 'onViewClick'");
        target.time = Utils.castView(view, R.id.price_history_time_range, "field 'time'", TextView.class);
        view7f090498 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // Looks the view up by id and casts it to the field's type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.price_history_recycler, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'onViewClick'");
        target.emptyView = view;
        view7f090236 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.renderGroup = Utils.findRequiredViewAsType(source, R.id.history_render, "field 'renderGroup'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PriceHistoryAct target = this.target;
        // A second call fails with IllegalStateException because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.time = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.renderGroup = null;

        view7f090498.setOnClickListener(null);
        view7f090498 = null;
        view7f090236.setOnClickListener(null);
        view7f090236 = null;
    }
}
