/*
 * Builds and refreshes the style panel for a focused line element. It offers four preset angle
 * buttons (0, 90, 45 and 135), a 0 to 360 degree slider, a line-width slider and five dash-style
 * buttons. inflateBody marks the controls that match the ArtLine data and rebinds their listeners
 * on each call. Each edit goes to the focused ArtLineView through setDegree, setLineSize or
 * setDashStyleIndex, using the operator from setParent. A call with rebuild true must come first
 * so that body exists.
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
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

import java.util.Locale;

public class ArtPanelLineBody implements ArtPanelBody {

    ArtWindowView awv;
    LinkedStepOperator operator;
    View.OnClickListener listener;
    ArtLineView selected;
    View body;

    @Override
    public void inflateBody(ViewGroup parent, Context c, boolean rebuild) {
        // Unlike the other panel bodies, this one makes the parent visible on every call, not only
        // on a rebuild.
        parent.setVisibility(View.VISIBLE);
        if (rebuild) {
            parent.removeAllViews();
            // With a null root, Android ignores the layout_* attributes on the inflated root, and
            // addView then gives it default layout params.
            body = LayoutInflater.from(c).inflate(R.layout.item_art_panel_body_line, null, false);
            body.setId(R.id.art_panel_body_line);
            parent.addView(body);
        }
        if (selected == null || selected.getArtData() == null) {
            return;
        }
        ArtLine artLine = selected.getArtData();

        ViewGroup degreeGroup = (ViewGroup) body.findViewById(R.id.art_panel_degree_group);
        View state0 = degreeGroup.findViewById(R.id.art_panel_style_degree0);
        state0.setOnClickListener(this::onBodyClick);
        // A preset is selected only when rotateDegree matches it exactly. An angle such as 30
        // leaves all four presets unselected.
        state0.setSelected(artLine.rotateDegree == 0);
        View state90 = degreeGroup.findViewById(R.id.art_panel_style_degree90);
        state90.setOnClickListener(this::onBodyClick);
        state90.setSelected(artLine.rotateDegree == 90);
        View state45 = degreeGroup.findViewById(R.id.art_panel_style_degree45);
        state45.setOnClickListener(this::onBodyClick);
        state45.setSelected(artLine.rotateDegree == 45);
        View state135 = degreeGroup.findViewById(R.id.art_panel_style_degree135);
        state135.setOnClickListener(this::onBodyClick);
        state135.setSelected(artLine.rotateDegree == 135);

        DefaultSeekGroup degreeSeek = (DefaultSeekGroup) body.findViewById(R.id.art_panel_shape_degree_size);
        // The slider listeners are detached during setParam, so syncing the sliders cannot reach
        // setDegree or setLineSize.
        degreeSeek.setListener(null);
        degreeSeek.setParam(0, 360, 0, artLine.rotateDegree);
        degreeSeek.setListener(degreeListener);
        DefaultSeekGroup sizeSeek = (DefaultSeekGroup) body.findViewById(R.id.art_panel_shape_border_size);
        sizeSeek.setListener(null);
        // The width slider works in tenths. A lineSize of 2.5 shows as 25, and the range 1 to 50
        // covers 0.1 to 5.0. Any part below a tenth is dropped by the int cast.
        sizeSeek.setParam(1, 50, 20, (int)(artLine.lineSize * 10));
        sizeSeek.setListener(borderListener);

        ViewGroup borderGroup = (ViewGroup) body.findViewById(R.id.art_panel_border_group);
        View borderStyle1 = borderGroup.findViewById(R.id.art_panel_border_dash1);
        borderStyle1.setOnClickListener(this::onBodyClick);
        // dashStyleIndex values 0 to 4 map to the five dash buttons in order. Any other index
        // leaves none selected.
        borderStyle1.setSelected(artLine.dashStyleIndex == 0);
        View borderStyle2 = borderGroup.findViewById(R.id.art_panel_border_dash2);
        borderStyle2.setOnClickListener(this::onBodyClick);
        borderStyle2.setSelected(artLine.dashStyleIndex == 1);
        View borderStyle3 = borderGroup.findViewById(R.id.art_panel_border_dash3);
        borderStyle3.setOnClickListener(this::onBodyClick);
        borderStyle3.setSelected(artLine.dashStyleIndex == 2);
        View borderStyle4 = borderGroup.findViewById(R.id.art_panel_border_dash4);
        borderStyle4.setOnClickListener(this::onBodyClick);
        borderStyle4.setSelected(artLine.dashStyleIndex == 3);
        View borderStyle5 = borderGroup.findViewById(R.id.art_panel_border_dash5);
        borderStyle5.setOnClickListener(this::onBodyClick);
        borderStyle5.setSelected(artLine.dashStyleIndex == 4);
    }

    /**
     * The degree is written only when an operator and a focused line exist, but the label is the
     * same either way. For example, 45 gives "45°".
     */
    DefaultSeekGroup.ProgressListener degreeListener = new DefaultSeekGroup.ProgressListener() {
        @Override
        public String onProgressChanged(int value) {
            if (operator != null && selected != null && selected.getArtData() != null) {
                selected.setDegree(value, operator);
                return value + "°";
            }
            return value + "°";
        }

        @Override
        public String onProgressDraw(int value) {
            return value + "°";
        }
    };

    /**
     * The slider value is divided by 10 before it is stored and shown. For example, 25 becomes
     * lineSize 2.5 with the label "2.5". An empty label is returned when nothing is focused.
     */
    DefaultSeekGroup.ProgressListener borderListener = new DefaultSeekGroup.ProgressListener() {
        @Override
        public String onProgressChanged(int value) {
            if (selected == null || selected.getArtData() == null) {
                return "";
            }
            float size = value / 10f;
            selected.setLineSize(size, operator);
            return String.format(Locale.ENGLISH, "%.1f", size);
        }

        @Override
        public String onProgressDraw(int value) {
            return String.format(Locale.ENGLISH, "%.1f", value / 10f);
        }
    };

    /**
     * Ignored unless an operator and a focused line exist. Presets and dash buttons write the same
     * values that inflateBody checks when it marks the selection.
     */
    private void onBodyClick(View v) {
        if (operator == null || selected == null || selected.getArtData() == null) {
            return;
        }
        switch (v.getId()) {
            // Presets set the same degree field that the 0 to 360 slider controls.
            case R.id.art_panel_style_degree0:
                selected.setDegree(0, operator);
                break;
            case R.id.art_panel_style_degree90:
                selected.setDegree(90, operator);
                break;
            case R.id.art_panel_style_degree45:
                selected.setDegree(45, operator);
                break;
            case R.id.art_panel_style_degree135:
                selected.setDegree(135, operator);
                break;
            // The dash buttons set indices 0 to 4, matching the checks on dashStyleIndex in
            // inflateBody.
            case R.id.art_panel_border_dash1:
                selected.setDashStyleIndex(0, operator);
                break;
            case R.id.art_panel_border_dash2:
                selected.setDashStyleIndex(1, operator);
                break;
            case R.id.art_panel_border_dash3:
                selected.setDashStyleIndex(2, operator);
                break;
            case R.id.art_panel_border_dash4:
                selected.setDashStyleIndex(3, operator);
                break;
            case R.id.art_panel_border_dash5:
                selected.setDashStyleIndex(4, operator);
                break;
        }
    }

    @Override
    public void inflateContent(ViewGroup parent, Context c, boolean rebuild) {

    }

    /**
     * Only an ArtLineView is kept. Any other view, or null, clears the selection, so inflateBody
     * returns early and clicks are ignored.
     */
    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> v) {
        if (v instanceof ArtLineView) {
            selected = (ArtLineView) v;
        } else {
            selected = null;
        }
    }

    /**
     * The extra argument is not used by this panel.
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
