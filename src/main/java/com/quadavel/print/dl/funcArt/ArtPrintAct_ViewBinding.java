/*
 * Connects ArtPrintAct to its print-preview layout: title, render and print containers, paging,
 * rotation, X/Y offset seek groups, copy count, spreadsheet range, device and print controls.
 * Every clickable view goes to the single target.onViewClick, so that method has to tell the views
 * apart by the View it receives. This includes back, setting, show, mask and device group, which
 * have no field on the activity. The binder keeps fourteen View references only so that unbind can
 * clear their listeners. Unbind nulls the activity's fields and detaches those listeners, and it
 * may run only once.
 */
package com.quadavel.print.dl.funcArt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

public class ArtPrintAct_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to mark bindings as already
     * cleared.
     */
    private ArtPrintAct target;

    /**
     * These references are kept apart from the activity's fields because five of these views have
     * no activity field, and because the listeners are removed after those fields are nulled.
     */
    private View pagePreviousView;
    private View pageNextView;
    private View rotate0View;
    private View rotate90View;
    private View rotate180View;
    private View normalReduceView;
    private View normalPlusView;
    private View excelGroupView;
    private View printView;
    private View backView;
    private View settingView;
    private View showView;
    private View maskView;
    private View deviceGroupView;

    public ArtPrintAct_ViewBinding(ArtPrintAct act) {
        // Uses the window's decor view as the search root, so the activity's layout must already
        // be set when this is built.
        this(act, act.getWindow().getDecorView());
    }

    public ArtPrintAct_ViewBinding(final ArtPrintAct target, View view) {
        this.target = target;

        // Each required lookup throws IllegalStateException, quoting the description string, when
        // the id is missing. Every id used below must therefore exist in the inflated layout.
        target.statusBarView = Utils.findRequiredView(view, R.id.view_status_placeholder, "field 'statusBarView'");

        target.titleName = Utils.findRequiredViewAsType(view, R.id.title_name, "field 'titleName'", TextView.class);
        target.titleDetail = Utils.findRequiredViewAsType(view, R.id.title_detail, "field 'titleDetail'", TextView.class);

        // The typed lookup also fails when the view found is not of the class given, so these two
        // ids must be ViewGroups in the layout.
        target.renderGroup = Utils.findRequiredViewAsType(view, R.id.print_preview_render, "field 'renderGroup'", ViewGroup.class);
        target.printGroup = Utils.findRequiredViewAsType(view, R.id.print_preview_print, "field 'printGroup'", ViewGroup.class);

        View view2 = Utils.findRequiredView(view, R.id.print_preview_previous, "field 'pagePrevious' and method 'onViewClick'");
        target.pagePrevious = view2;
        pagePreviousView = view2;
        // Every listener in this constructor calls the same onViewClick. The debouncing listener
        // suppresses rapid repeat taps, so a quick double tap on a paging button reaches the
        // activity once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view3 = Utils.findRequiredView(view, R.id.print_preview_next, "field 'pageNext' and method 'onViewClick'");
        target.pageNext = view3;
        pageNextView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.page = Utils.findRequiredViewAsType(view, R.id.print_preview_page, "field 'page'", TextView.class);
        target.device = Utils.findRequiredViewAsType(view, R.id.print_preview_device, "field 'device'", TextView.class);

        View view4Rotate0 = Utils.findRequiredView(view, R.id.print_preview_rotate0, "field 'rotate0' and method 'onViewClick'");
        // The rotate views are found as plain Views and then cast to ImageView. The same object
        // serves both the typed activity field and the untyped reference kept for unbind.
        target.rotate0 = Utils.castView(view4Rotate0, R.id.print_preview_rotate0, "field 'rotate0'", ImageView.class);
        rotate0View = view4Rotate0;
        view4Rotate0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view4Rotate90 = Utils.findRequiredView(view, R.id.print_preview_rotate90, "field 'rotate90' and method 'onViewClick'");
        target.rotate90 = Utils.castView(view4Rotate90, R.id.print_preview_rotate90, "field 'rotate90'", ImageView.class);
        rotate90View = view4Rotate90;
        view4Rotate90.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view4Rotate180 = Utils.findRequiredView(view, R.id.print_preview_rotate180, "field 'rotate180' and method 'onViewClick'");
        target.rotate180 = Utils.castView(view4Rotate180, R.id.print_preview_rotate180, "field 'rotate180'", ImageView.class);
        rotate180View = view4Rotate180;
        view4Rotate180.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // Custom seek groups receive no listener here; any change handling has to be wired by the
        // activity itself.
        target.offsetXSeek = Utils.findRequiredViewAsType(view, R.id.print_preview_offset_x_seek, "field 'offsetXSeek'", DefaultSeekGroup.class);
        target.offsetYSeek = Utils.findRequiredViewAsType(view, R.id.print_preview_offset_y_seek, "field 'offsetYSeek'", DefaultSeekGroup.class);
        // normalGroup is stored as a plain View with no click listener, unlike the reduce and plus
        // buttons inside the count controls.
        target.normalGroup = Utils.findRequiredView(view, R.id.print_preview_normal_group, "field 'normalGroup'");

        View view5 = Utils.findRequiredView(view, R.id.print_preview_normal_count_reduce, "field 'normalReduce' and method 'onViewClick'");
        target.normalReduce = view5;
        normalReduceView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // The count display is a TextView bound without a listener; the reduce and plus clicks
        // arrive through onViewClick and leave the display to the activity.
        target.normalInput = Utils.findRequiredViewAsType(view, R.id.print_preview_normal_count_input, "field 'normalInput'", TextView.class);

        View view6 = Utils.findRequiredView(view, R.id.print_preview_normal_count_plus, "field 'normalPlus' and method 'onViewClick'");
        target.normalPlus = view6;
        normalPlusView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view7 = Utils.findRequiredView(view, R.id.print_preview_excel_group, "field 'excelGroup' and method 'onViewClick'");
        target.excelGroup = view7;
        excelGroupView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.excelRange = Utils.findRequiredViewAsType(view, R.id.print_preview_excel_range, "field 'excelRange'", TextView.class);

        View view8 = Utils.findRequiredView(view, R.id.print, "field 'print' and method 'onViewClick'");
        // print is exposed as a TextView, so the activity can change its label or state, and its
        // clicks still go through onViewClick.
        target.print = Utils.castView(view8, R.id.print, "field 'print'", TextView.class);
        printView = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // Back and the four views after it have no activity field; this binder holds the only
        // reference to them that unbind can use.
        View view9 = Utils.findRequiredView(view, R.id.back, "method 'onViewClick'");
        backView = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view10 = Utils.findRequiredView(view, R.id.print_preview_setting, "method 'onViewClick'");
        settingView = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view11 = Utils.findRequiredView(view, R.id.print_preview_show, "method 'onViewClick'");
        showView = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view12 = Utils.findRequiredView(view, R.id.print_preview_mask, "method 'onViewClick'");
        maskView = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View view13 = Utils.findRequiredView(view, R.id.print_preview_device_group, "method 'onViewClick'");
        deviceGroupView = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field first makes a repeat call fail fast
        // instead of clearing fields twice.
        ArtPrintAct target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this point every bound field on the activity is null. Code that runs on the
        // activity after unbind, such as late callbacks, must not read these fields without
        // checking them.
        target.statusBarView = null;

        target.titleName = null;
        target.titleDetail = null;

        target.renderGroup = null;
        target.printGroup = null;

        target.pagePrevious = null;
        target.pageNext = null;
        target.page = null;
        target.device = null;
        target.rotate0 = null;
        target.rotate90 = null;
        target.rotate180 = null;

        target.offsetXSeek = null;
        target.offsetYSeek = null;

        target.normalGroup = null;
        target.normalReduce = null;
        target.normalInput = null;
        target.normalPlus = null;

        target.excelGroup = null;
        target.excelRange = null;

        target.print = null;

        // Listeners are removed through the binder's own references because the activity's fields
        // were nulled above, and because back, setting, show, mask and device group never had a
        // field.
        pagePreviousView.setOnClickListener(null);
        pagePreviousView = null;
        pageNextView.setOnClickListener(null);
        pageNextView = null;
        rotate0View.setOnClickListener(null);
        rotate0View = null;
        rotate90View.setOnClickListener(null);
        rotate90View = null;
        rotate180View.setOnClickListener(null);
        rotate180View = null;
        normalReduceView.setOnClickListener(null);
        normalReduceView = null;
        normalPlusView.setOnClickListener(null);
        normalPlusView = null;
        excelGroupView.setOnClickListener(null);
        excelGroupView = null;
        printView.setOnClickListener(null);
        printView = null;
        // These five views are reachable only through the binder, so clearing them here is the
        // only place their listeners are detached.
        backView.setOnClickListener(null);
        backView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        showView.setOnClickListener(null);
        showView = null;
        maskView.setOnClickListener(null);
        maskView = null;
        deviceGroupView.setOnClickListener(null);
        deviceGroupView = null;
    }
}
