/*
 * Builds and refreshes the edit panel for a focused image element. inflateBody can re-inflate the
 * layout into the parent. When an image view is focused, it matches the add/replace controls, the
 * dither/binary toggles, the dither slider and the fit toggles to that element's ArtImage data.
 * Taps and slider moves go back to the focused view through setDitherValue and setFit, using the
 * operator stored by setParent. setFocus and setParent should run before inflateBody, and a call
 * with rebuild true must come first so that body exists.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.ImageLoader;

import java.util.Locale;

public class ArtPanelImageBody implements ArtPanelBody {

    ArtWindowView awv;
    LinkedStepOperator operator;
    View.OnClickListener listener;
    ArtImageView selected;
    View body;

    @Override
    public void inflateBody(ViewGroup parent, Context c, boolean rebuild) {
        if (rebuild) {
            parent.setVisibility(View.VISIBLE);
            parent.removeAllViews();
            body = LayoutInflater.from(c).inflate(R.layout.item_art_panel_body_image, parent, false);
            body.setId(R.id.art_panel_body_image);
            parent.addView(body);
        }
        // With no focused image, the panel keeps whatever the layout shows and binds no listeners.
        if (selected == null || selected.getArtData() == null) {
            return;
        }

        ArtImage artImage = (ArtImage) selected.getArtData();
        View add = body.findViewById(R.id.art_panel_image_add);
        ImageView image = (ImageView) body.findViewById(R.id.art_panel_image_select);
        View replace = body.findViewById(R.id.art_panel_image_replace);
        // An empty or null cloud URL means no picture has been chosen. Only the add button is then
        // shown, and it gets the outer listener. Otherwise the picture is loaded and the replace
        // button takes that listener, so only the visible control reacts.
        if (TextUtils.isEmpty(artImage.bitmapCloudUrl)) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(listener);
            image.setVisibility(View.GONE);
            // Clears any bitmap a previously focused element left in the reused view.
            image.setImageResource(0);
            replace.setVisibility(View.GONE);
            replace.setOnClickListener(null);
        } else {
            add.setVisibility(View.GONE);
            add.setOnClickListener(null);
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrl(c, artImage.bitmapCloudUrl, 0, image);
            replace.setVisibility(View.VISIBLE);
            replace.setOnClickListener(listener);
        }

        View dither = body.findViewById(R.id.art_panel_image_flavor_dither);
        dither.setOnClickListener(this::onBodyClick);
        // Any ditherValue of 1 or more counts as dither mode and anything below 1 as binary, so
        // exactly one toggle is selected. For example, 0 selects binary and 100 selects dither.
        dither.setSelected(artImage.ditherValue >= 1);
        View binary = body.findViewById(R.id.art_panel_image_flavor_binary);
        binary.setOnClickListener(this::onBodyClick);
        binary.setSelected(artImage.ditherValue < 1);

        ViewGroup ditherParent = (ViewGroup) body.findViewById(R.id.art_panel_image_dither_group);
        // The dither slider is only shown in dither mode.
        ditherParent.setVisibility(dither.isSelected() ? View.VISIBLE : View.GONE);

        DefaultSeekGroup ditherSeek = (DefaultSeekGroup) ditherParent.findViewById(R.id.art_panel_image_dither);
        // The listener is detached while setParam syncs the slider, so the refresh cannot reach
        // ditherListener and call setDitherValue.
        ditherSeek.setListener(null);
        // The slider spans 1 to 200, and the value is raised to at least 1. A binary image with
        // ditherValue 0 therefore shows the slider at 1.
        ditherSeek.setParam(1, 200, Math.max(1, artImage.ditherValue), Math.max(1, artImage.ditherValue));
        ditherSeek.setListener(ditherListener);

        View fitMatch = body.findViewById(R.id.art_panel_image_zoom_match);
        fitMatch.setOnClickListener(this::onBodyClick);
        fitMatch.setSelected(artImage.isFitXY);
        View fitRatio = body.findViewById(R.id.art_panel_image_zoom_ratio);
        fitRatio.setOnClickListener(this::onBodyClick);
        fitRatio.setSelected(!artImage.isFitXY);
    }

    /**
     * onProgressChanged stores the raw slider value on the focused view. Both callbacks label it
     * as (v - 100) / 100 to one decimal. For example, 100 gives "0.0", 200 gives "1.0" and 1 gives
     * "-1.0".
     */
    DefaultSeekGroup.ProgressListener ditherListener = new DefaultSeekGroup.ProgressListener() {
        @Override
        public String onProgressChanged(int value) {
            if (selected == null || selected.getArtData() == null) {
                return "";
            }
            ArtImage artImage = (ArtImage) selected.getArtData();
            selected.setDitherValue(value, operator);
            return String.format(Locale.ENGLISH, "%.1f", (value - 100) / 1f / 100f);
        }

        @Override
        public String onProgressDraw(int value) {
            return String.format(Locale.ENGLISH, "%.1f", (value - 100) / 1f / 100f);
        }
    };

    /**
     * Ignored without an operator or a focused image. The dither toggle sets 100, the slider
     * midpoint, which shows as 0.0. Binary sets 0, which falls below the dither threshold of 1.
     */
    private void onBodyClick(View v) {
        if (operator == null || selected == null || selected.getArtData() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.art_panel_image_flavor_dither:
                selected.setDitherValue(100, operator);
                break;
            case R.id.art_panel_image_flavor_binary:
                selected.setDitherValue(0, operator);
                break;
            case R.id.art_panel_image_zoom_match:
                selected.setFit(true, operator);
                break;
            case R.id.art_panel_image_zoom_ratio:
                selected.setFit(false, operator);
                break;
        }
    }

    /**
     * This panel has no content area, so nothing is inflated here.
     */
    @Override
    public void inflateContent(ViewGroup parent, Context c, boolean rebuild) {

    }

    /**
     * Only an ArtImageView is kept. Any other view, or null, clears the selection, and inflateBody
     * then returns early.
     */
    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> v) {
        if (v instanceof ArtImageView) {
            selected = (ArtImageView) v;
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
