/*
 * Frame holding a shape-clipped paper image with a centered hint text drawn over it. The image
 * comes from either a drawable id or a URL string, and the chosen source is kept in data so that
 * plusRotation can reload it after turning the image by 90 degrees. Empty strings and ids of 0 or
 * less fall back to the default rounded white drawable. setShapeStyle rebuilds the image's corner
 * shape from one of three styles.
 */
package com.quadavel.print.dl.article;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.RelativeCornerSize;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.anotation.ArtEnum;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.util.DensityUtil;

public class ArtPaperView extends FrameLayout {

    /**
     * Holds the Integer id or String URL from the last setPaperImage call, as given, including 0
     * or empty values.
     */
    private Object data;
    private ShapeableImageView paper;
    private TextView hint;
    /**
     * Degrees, kept at 0, 90, 180 or 270 by plusRotation.
     */
    private int rotation = 0;
    private int shapeStyle;

    public ArtPaperView(@NonNull Context context) {
        this(context, null);
    }

    public ArtPaperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtPaperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 20 dp margin keeps the hint text inset from the paper's edges.
        int margin = DensityUtil.dp2px(context, 20);
        paper = new ShapeableImageView(context);
        // FIT_XY stretches the image to fill the frame, ignoring its aspect ratio.
        paper.setScaleType(ImageView.ScaleType.FIT_XY);
        paper.setImageResource(R.drawable.bg_rounded_white_art_paper);
        // Added first so the hint, added next, is drawn on top of it.
        addView(paper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        hint = new TextView(context);
        hint.setTextColor(ContextCompat.getColor(context, com.quadavel.universal.R.color.gray_F5));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        hint.setGravity(Gravity.CENTER);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        addView(hint, params);
    }

    public void setPaperResource(int image) {
        ImageLoader.getInstance().loadResource(getContext(), image, paper);
    }

    public void setPaperResource(String image) {
        ImageLoader.getInstance().loadUrl(getContext(), image, paper);
    }

    public void setPaperHint(String text) {
        hint.setText(text);
    }

    public void setPaperHintSize(int size) {
        // TextView.setTextSize with a plain number uses sp units, like the 25 sp set in init.
        hint.setTextSize(size);
    }

    /**
     * Dispatches on the runtime type: a Number is cut to an int (2.7 becomes 2), null becomes 0
     * and shows the default drawable, and any other type is ignored, leaving data unchanged.
     */
    public void setPaperImage(Object image) {
        if (image instanceof String) {
            setPaperImage(image.toString());
        } else if (image instanceof Number) {
            setPaperImage(((Number) image).intValue());
        } else if (image == null) {
            setPaperImage(0);
        }
    }

    public void setPaperImage(@DrawableRes int image) {
        // The id is stored as given even when the default drawable is shown instead.
        data = image;
        if (image > 0) {
            setPaperResource(image);
        } else {
            setPaperResource(R.drawable.bg_rounded_white_art_paper);
        }
    }

    public void setPaperImage(String image) {
        data = image;
        if (!TextUtils.isEmpty(image)) {
            setPaperResource((String) data);
        } else {
            setPaperResource(R.drawable.bg_rounded_white_art_paper);
        }
    }

    public void plusRotation() {
        // Wraps back to 0 after 270, so four calls return the image to upright.
        rotation = (rotation + 90) % 360;
        paper.setRotation(rotation);
        // Reloads from data so the image is fetched again after the view turns.
        if (data instanceof String) {
            setPaperResource((String) data);
        } else {
            setPaperResource((Integer) data);
        }
    }

    public void setShapeStyle(@ArtEnum.ShapeStyle int style) {
        CornerSize cornerSize;
        this.shapeStyle = style;
        // Unknown values fall through to the rectangle case, which shares the default label.
        switch (style) {
            case ArtEnum.SHAPE_RECT:
            default:
                cornerSize = new AbsoluteCornerSize(0f);
                break;
            case ArtEnum.SHAPE_ROUND:
                // Relative sizes are fractions of the shape's bounds; 0.12 gives a slight
                // rounding, while 0.5 below rounds each end fully.
                cornerSize = new RelativeCornerSize(0.12f);
                break;
            case ArtEnum.SHAPE_OVAL:
                cornerSize = new RelativeCornerSize(0.5f);
                break;
        }
        // Built from the current model, so only the corner sizes change and its other shape
        // settings are kept.
        paper.setShapeAppearanceModel(paper.getShapeAppearanceModel().toBuilder().setAllCornerSizes(cornerSize).build());
    }

    public Object getData() {
        return data;
    }
}
