/*
 * Connects ArtInputAct to its layout: it looks up the input group, the input field and the enter
 * view under a root view, stores them on the activity, and sends clicks on the group and on enter
 * to the activity's onViewClick. It also keeps its own references to the two clickable views so
 * that unbind can remove their listeners. Unbind can run only once; after it, the activity's three
 * fields are null.
 */
package com.quadavel.print.dl.funcArt;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ArtInputAct_ViewBinding implements Unbinder {
    private ArtInputAct target;

    private View inputGroupView;
    private View enterView;

    public ArtInputAct_ViewBinding(ArtInputAct act) {
        // The window's decor view is the search root, so the activity's content view must be set
        // before this runs, or the required lookups below fail.
        this(act, act.getWindow().getDecorView());
    }

    public ArtInputAct_ViewBinding(final ArtInputAct target, View view) {
        this.target = target;

        View view2 = Utils.findRequiredView(view, R.id.art_input_group, "field 'inputGroup' and method 'onViewClick'");
        target.inputGroup = view2;
        inputGroupView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.input = Utils.findRequiredViewAsType(view, R.id.art_input, "field 'input'", EditText.class);

        View view3 = Utils.findRequiredView(view, R.id.art_enter, "field 'enter' and method 'onViewClick'");
        target.enter = view3;
        enterView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ArtInputAct target = this.target;
        // A null target means unbind has already run, so a second call fails here before it
        // touches any field.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.inputGroup = null;
        target.input = null;
        target.enter = null;

        inputGroupView.setOnClickListener(null);
        inputGroupView = null;
        enterView.setOnClickListener(null);
        enterView = null;
    }
}
