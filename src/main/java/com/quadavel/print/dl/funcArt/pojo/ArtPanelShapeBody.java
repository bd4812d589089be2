/*
 * Builds and refreshes the editing panel for a shape element, then writes the user's choices back
 * to that shape. setFocus and setParent store the focused shape view and the step operator.
 * inflateBody later reads the shape's data to set the state of the style buttons, the corner and
 * border sliders, the dash buttons and the fill toggle. Clicks, slider moves and toggle changes
 * all go through the selected view's setters with the operator, and none of them changes the shape
 * while no shape is focused.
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
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.widget.ArtToggleView;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

import java.util.Locale;

public class ArtPanelShapeBody implements ArtPanelBody {

	/**
	 * Root view of the inflated panel layout. It is only assigned when inflateBody runs with
	 * viewsDirty true, so the first call must pass true before any view can be looked up.
	 */
	View body;
	/**
	 * The focused shape view, or null when the focus is another kind of element or nothing. Every
	 * handler checks it before editing.
	 */
	ArtShapeView selected;
	View.OnClickListener listener;
	ArtWindowView awv;
	/**
	 * Passed into every setter called on the selected view, so each edit goes through it.
	 */
	LinkedStepOperator operator;


	@Override public void setFocus(ArtBaseView<? extends ArtDefault.Obj> focus) {
		// Any focus that is not a shape view clears the selection. inflateBody then returns right
		// after showing the panel, and the click handlers make no change.
		if (focus instanceof ArtShapeView) {
			this.selected = (ArtShapeView) focus;
		} else {
			selected = null;
		}
	}

	@Override public void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel extraExcel) {
		this.awv = awv;
		this.operator = operator;
	}

	@Override public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override public void inflateContent(ViewGroup content, Context activity, boolean viewsDirty) {}

	@Override public void inflateBody(ViewGroup control, Context activity, boolean viewsDirty) {

		control.setVisibility(View.VISIBLE);
		// A fresh layout replaces the old one only when the caller marks the views dirty.
		// Otherwise the existing body is reused and just refreshed below.
		if (viewsDirty) {
			control.removeAllViews();
			control.addView(body = LayoutInflater.from(activity).inflate(
					R.layout.item_art_panel_body_shape, control, false
			));
		}

		// With no shape data the panel stays visible, but its controls keep whatever state they
		// last had.
		if (selected == null || selected.getArtData() == null) {
			return;
		}

		ArtShape artData = (ArtShape) selected.getArtData();
		//shape style group
		ViewGroup style_group = body.findViewById(R.id.art_panel_style_group);

		final View style_rect = style_group.findViewById(R.id.art_panel_style_rect);
		style_rect.setOnClickListener(this::onBodyClick);
		// The style codes are 1 for the rect button, 2 for circle, 3 for triangle and 4 for oval.
		// onBodyClick writes the same codes, so the two mappings must stay in step.
		style_rect.setSelected(artData.shapeStyle == 1);

		final View style_circle = style_group.findViewById(R.id.art_panel_style_circle);
		style_circle.setOnClickListener(this::onBodyClick);
		style_circle.setSelected(artData.shapeStyle == 2);

		final View style_oval = style_group.findViewById(R.id.art_panel_style_oval);
		style_oval.setOnClickListener(this::onBodyClick);
		style_oval.setSelected(artData.shapeStyle == 4);

		final View style_triangle = style_group.findViewById(R.id.art_panel_style_triangle);
		style_triangle.setOnClickListener(this::onBodyClick);
		style_triangle.setSelected(artData.shapeStyle == 3);

		//corner group
		View corner_group = body.findViewById(R.id.art_panel_shape_corner_group);
		// The corner slider is shown only while the rect style is selected and is hidden for every
		// other style.
		corner_group.setVisibility(style_rect.isSelected() ? View.VISIBLE : View.GONE);
		DefaultSeekGroup corner_size = body.findViewById(R.id.art_panel_shape_corner_size);
		// The listener is detached while the stored value is pushed in and then reattached. Any
		// callback fired by setParam therefore does not write the value back to the shape.
		corner_size.setListener(null);
		// The corner is stored as a fraction and shown on a 0 to 100 slider, so a cornerPercent of
		// 0.4 gives 40. The cast truncates, so 0.456 becomes 45.
		int value = (int) (artData.cornerPercent * 100);
		corner_size.setParam(0, 100, value, value);
		corner_size.setListener(cornerListener);
		//border group
		DefaultSeekGroup border_size = body.findViewById(R.id.art_panel_shape_border_size);
		border_size.setListener(null);
		// Border width is held in tenths on the slider. A borderWidth of 0.5 becomes 5, and
		// borderListener turns 5 back into 0.5.
		border_size.setParam(1, 50, 1, (int) (artData.borderWidth * 10));
		border_size.setListener(borderListener);

		//border dash style group
		ViewGroup border_group = body.findViewById(R.id.art_panel_border_group);
		final View border_dash1 = border_group.findViewById(R.id.art_panel_border_dash1);
		border_dash1.setOnClickListener(this::onBodyClick);
		// Each dash button is selected when its position, 0 to 4, matches dashStyleIndex.
		// onBodyClick writes the same indices.
		border_dash1.setSelected(artData.dashStyleIndex == 0);

		final View border_dash2 = border_group.findViewById(R.id.art_panel_border_dash2);
		border_dash2.setOnClickListener(this::onBodyClick);
		border_dash2.setSelected(artData.dashStyleIndex == 1);

		final View border_dash3 = border_group.findViewById(R.id.art_panel_border_dash3);
		border_dash3.setOnClickListener(this::onBodyClick);
		border_dash3.setSelected(artData.dashStyleIndex == 2);

		final View border_dash4 = border_group.findViewById(R.id.art_panel_border_dash4);
		border_dash4.setOnClickListener(this::onBodyClick);
		border_dash4.setSelected(artData.dashStyleIndex == 3);

		final View border_dash5 = border_group.findViewById(R.id.art_panel_border_dash5);
		border_dash5.setOnClickListener(this::onBodyClick);
		border_dash5.setSelected(artData.dashStyleIndex == 4);

		//fill toggle
		ArtToggleView fill_toggle = body.findViewById(R.id.art_panel_shaple_fill_toggle);
		fill_toggle.setOnToggleChangedListener(null);
		// A strokeStyle of 2 turns the toggle on. fillListener writes 2 when the toggle is turned
		// on and 1 when it is turned off.
		fill_toggle.setToggleStatus(artData.strokeStyle == 2);
		fill_toggle.setOnToggleChangedListener(fillListener);
	}


	DefaultSeekGroup.ProgressListener cornerListener = new DefaultSeekGroup.ProgressListener() {
		@Override public String onProgressDraw(int progress) {
			// Formats the slider position as a fraction with one decimal, so 40 is shown as 0.4.
			return String.format(Locale.ENGLISH, "%.1f", progress / 100f);
		}

		@Override public String onProgressChanged(int progress) {
			// Without an operator or selected data the change is not applied. The label is still
			// computed from the slider position.
			if (operator != null && selected != null && selected.getArtData() != null) {
				float percent = (float) progress / 100;
				selected.setCornerPercent(percent, operator);
				return String.format(Locale.ENGLISH, "%.1f", percent);
			}
			return String.format(Locale.ENGLISH, "%.1f", progress / 100f);
		}
	};
	DefaultSeekGroup.ProgressListener borderListener = new DefaultSeekGroup.ProgressListener() {
		@Override public String onProgressDraw(int progress) {
			return String.format(Locale.ENGLISH, "%.1f", progress / 10f);
		}

		@Override public String onProgressChanged(int progress) {
			// When no shape is selected the label is empty rather than a number, and the width is
			// left unchanged.
			if (selected != null && selected.getArtData() != null) {
				float newWidth = (float) progress / 10;
				selected.setStrokeMM(newWidth, operator);
				return String.format(Locale.ENGLISH, "%.1f", newWidth);
			}
			return "";
		}
	};

	/**
	 * Handles the style and dash buttons wired in inflateBody. Any other view id falls through the
	 * switch without a change.
	 */
	private void onBodyClick(View v) {
		if (operator == null || selected == null || selected.getArtData() == null) {
			return;
		}

		final int id = v.getId();
		switch (id) {
			case R.id.art_panel_style_rect:
				selected.setShapeStyle(1, operator);
				break;
			case R.id.art_panel_style_circle:
				selected.setShapeStyle(2, operator);
				break;
			case R.id.art_panel_style_oval:
				selected.setShapeStyle(4, operator);
				break;
			case R.id.art_panel_style_triangle:
				selected.setShapeStyle(3, operator);
				break;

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

	ArtToggleView.OnToggleChangedListener fillListener = (open) -> {
		if (operator == null || selected == null || selected.getArtData() == null) {
			return;
		}
		selected.setStrokeStyle(open ? 2 : 1, operator);
	};
}
