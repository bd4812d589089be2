/*
 * Shows move and align buttons for the element chosen on the art window. inflateBody can
 * re-inflate the layout and, once an element is focused, binds all eleven buttons to
 * onLayoutClick. A click acts on the window's single selected view, read at click time, rather
 * than on the view given to setFocus. It passes the operator from setParent. The move-all button
 * is passed on to the outer click listener instead.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtDefault;

public class ArtPanelLayoutBody implements ArtPanelBody {

    ArtWindowView awv;
    LinkedStepOperator operator;
    View.OnClickListener listener;
    ArtBaseView selected;
    View body;

    @Override
    public void inflateBody(ViewGroup parent, Context c, boolean rebuild) {
        if (rebuild) {
            parent.setVisibility(View.VISIBLE);
            parent.removeAllViews();
            body = LayoutInflater.from(c).inflate(R.layout.item_art_panel_body_layout, parent, false);
            body.setId(R.id.art_panel_body_layout);
            parent.addView(body);
        }
        // The buttons get their listeners only after some element has been focused. Any view type
        // is accepted here.
        if (selected == null || selected.getArtData() == null) {
            return;
        }
        body.findViewById(R.id.art_panel_layout_move_left).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_move_top).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_move_right).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_move_bottom).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_move_all).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_left).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_center_h).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_right).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_top).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_center_v).setOnClickListener(this::onLayoutClick);
        body.findViewById(R.id.art_panel_layout_align_bottom).setOnClickListener(this::onLayoutClick);
    }

    private void onLayoutClick(View v) {
        // Nothing happens without an operator, a window, or a single selected view reported by the
        // window.
        if (operator == null || awv == null || awv.getSingleSelectedView() == null) {
            return;
        }
        // The target is looked up again on each click, so it follows the window's current
        // selection even if setFocus was not called again.
        ArtBaseView<? extends ArtDefault.Obj> target = awv.getSingleSelectedView();
        switch (v.getId()) {
            case R.id.art_panel_layout_move_left:
                // Every move and align call receives the same -1L first argument together with the
                // operator.
                target.moveLeft(-1L, operator);
                break;
            case R.id.art_panel_layout_move_top:
                target.moveTop(-1L, operator);
                break;
            case R.id.art_panel_layout_move_right:
                target.moveRight(-1L, operator);
                break;
            case R.id.art_panel_layout_move_bottom:
                target.moveBottom(-1L, operator);
                break;
            case R.id.art_panel_layout_move_all:
                // Move-all has no handling here. The clicked view is forwarded to the listener
                // from setOnClickListener, and without one the tap does nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
                break;
            case R.id.art_panel_layout_align_left:
                target.alignLeft(-1L, operator);
                break;
            case R.id.art_panel_layout_align_center_h:
                target.alignCenterHorizontal(-1L, operator);
                break;
            case R.id.art_panel_layout_align_right:
                target.alignRight(-1L, operator);
                break;
            case R.id.art_panel_layout_align_top:
                target.alignTop(-1L, operator);
                break;
            case R.id.art_panel_layout_align_center_v:
                target.alignCenterVertical(-1L, operator);
                break;
            case R.id.art_panel_layout_align_bottom:
                target.alignBottom(-1L, operator);
                break;
        }
    }

    /**
     * The layout panel has no content area, so this does nothing.
     */
    @Override
    public void inflateContent(ViewGroup parent, Context c, boolean rebuild) {

    }

    /**
     * Unlike the image and line panels, any view, including null, is stored as the focus.
     */
    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> v) {
        selected = v;
    }

    /**
     * The extra argument is ignored.
     */
    @Override
    public void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel extra) {
        this.awv = awv;
        this.operator = operator;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
