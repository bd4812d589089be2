/*
 * Draws a horizontal progress bar centred vertically in the view, with an optional border and
 * track line, a progress stroke in a solid colour or a cached two-colour gradient, and a
 * percentage label below it when the height allows. Sizes and colours are read once from XML
 * attributes in init. One shared Paint is reconfigured by a setupPaint method just before each
 * layer in onDraw, so each setup call must stay directly before its drawing call. Progress is a
 * 0–1 fraction set directly or through a ValueAnimator whose updates write progressValue and
 * request a redraw.
 */
package com.quadavel.print.dl.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quadavel.print.dl.R;
import com.quadavel.universal.util.DensityUtil;

public class ProgressBorderView extends View {

    /**
     * When progressValue equals this exact value, the label starts from 0 instead of the scaled
     * fraction, so it shows 1%.
     */
    public static final float START_DEFAULT_VALUE = 0.01f;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 进度值 0-1
     */
    protected float progressValue;

    /**
     * 当前显示 0-100
     */
    protected float progressText;

    /**
     * 宽度值
     */
    private float borderWidth;

    /**
     * 边框颜色
     */
    protected int borderColor;

    /**
     * 线宽
     */
    private float lineWidth;

    /**
     * Colour of the track line, drawn only together with the border.
     */
    protected int solidColor;

    /**
     * 开始颜色
     */
    protected int startColor;

    /**
     * 结束颜色
     */
    protected int endColor;

    /**
     * 文字大小
     */
    protected float textSize;

    /**
     * 文字颜色
     */
    protected int textColor;

    /**
     * 文字偏移量
     */
    protected float textOffset;

    /**
     * Kept so a new animation can start from the current animated value, and so destory can cancel
     * it.
     */
    private ValueAnimator mAnimator;

    /**
     * Built lazily in setupPaintShape and reused on later draws; the colour setters reset it to
     * null so it is rebuilt with the new colours.
     */
    protected LinearGradient mLinearGradient;

    /**
     * Reused on every draw to measure the label without allocating.
     */
    protected Rect progressTextRect;

    public ProgressBorderView(Context context) {
        this(context, null);
    }

    public ProgressBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With the defaults the border colour is transparent, so the border and track are skipped, and
     * the end colour is transparent, so no gradient is used.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBorderView);
        progressValue = ta.getFloat(R.styleable.ProgressBorderView_v, 0f);
        lineWidth = ta.getDimension(R.styleable.ProgressBorderView_lineWidth, DensityUtil.dp2px(context, 10));
        borderWidth = ta.getDimension(R.styleable.ProgressBorderView_borderWidth, DensityUtil.dp2px(context, 1));
        borderColor = ta.getColor(R.styleable.ProgressBorderView_borderColor, Color.TRANSPARENT);
        solidColor = ta.getColor(R.styleable.ProgressBorderView_solidColor, ContextCompat.getColor(context, android.R.color.white));
        startColor = ta.getColor(R.styleable.ProgressBorderView_startColor, ContextCompat.getColor(context, R.color.orange_FD));
        endColor = ta.getColor(R.styleable.ProgressBorderView_endColor, Color.TRANSPARENT);
        textSize = ta.getDimension(R.styleable.ProgressBorderView_textSize, DensityUtil.sp2px(context, 28));
        textColor = ta.getColor(R.styleable.ProgressBorderView_textColor, ContextCompat.getColor(context, android.R.color.white));
        textOffset = ta.getDimension(R.styleable.ProgressBorderView_textOffset, DensityUtil.dp2px(context, 12));
        ta.recycle();
        progressTextRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Round caps make each line end extend past its endpoint by half the stroke width.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A negative progress value draws nothing at all.
        if (progressValue < 0) {
            return;
        }
        int width = (getWidth() - getPaddingLeft() - getPaddingRight());
        // Right edge of the content area, where the border and track lines end.
        float startX = (getPaddingLeft() + width);
        float startY = getHeight() / 2f;
        int dw = getWidth() - getPaddingLeft() - getPaddingRight();
        // The border line is drawn first and the track line is drawn over it on the same path.
        if (borderColor != Color.TRANSPARENT && borderWidth > 0) {
            setupPaintBorder();
            canvas.drawLine(getPaddingLeft(), getHeight() / 2f, startX, getHeight() / 2f, paint);
            setupPaintSolid();
            canvas.drawLine(getPaddingLeft(), getHeight() / 2f, startX, getHeight() / 2f, paint);
        }

        setupPaintShape();
        // Example: paddingLeft 20, content width 300, progress 0.4 give dx = 20 + 120 = 140.
        float dx = (getPaddingLeft() + (dw * progressValue));
        canvas.drawLine(getPaddingLeft(), getHeight() / 2f, dx, getHeight() / 2f, paint);

        // Example: height 200, no padding, startY 100, border 1, offset 12 leave 200 - 50 - 1 - 12
        // = 137, which must be at least textSize for the label to be drawn.
        if ((getHeight() - getPaddingBottom()) - startY / 2 - borderWidth - textOffset >= textSize) {
            setupPaintText();
            // Example: 0.42 gives 42, then 43 after the increment; 1.0 gives 101, which the clamp
            // brings back to 100.
            int progress = progressValue == START_DEFAULT_VALUE ? 0 : (int) (progressValue * 100);
            progress += 1;
            progress = Math.min(100, progress);
            String progressText = String.format("%s" + "%%", progress);
            progressTextRect.setEmpty();
            paint.getTextBounds(progressText, 0, progressText.length(), progressTextRect);
            // The baseline sits below the bar centre by half the text height plus border width and
            // offset; the halving is integer division.
            startY = getHeight() / 2.0f + (progressTextRect.bottom - progressTextRect.top) / 2 + borderWidth + textOffset;
            // The label is centred on the full view width, not the padded content area.
            canvas.drawText(progressText, (getWidth() - progressTextRect.width()) / 2, startY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation so it no longer writes progress or posts redraws.
        destory();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        // No redraw is requested; the new width shows on the next draw.
        this.lineWidth = lineWidth;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        mLinearGradient = null;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        mLinearGradient = null;
    }

    private void setupPaintBorder() {
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
    }

    private void setupPaintSolid() {
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is kept at least 1 px.
        paint.setStrokeWidth(Math.max(lineWidth, 1));
        paint.setColor(solidColor);
    }

    private void setupPaintShape() {
        paint.setStyle(Paint.Style.FILL);
        // The progress stroke is one pixel wider than the track so it covers the track's edges.
        paint.setStrokeWidth(Math.max(lineWidth, 1) + 1);
        // A gradient is used only with a visible end colour; it runs diagonally across the view
        // size at the time it is built.
        if (endColor != Color.TRANSPARENT && mLinearGradient == null) {
            mLinearGradient = new LinearGradient(0, 0, getWidth(), getHeight(), new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        }
        if (mLinearGradient != null) {
            paint.setShader(mLinearGradient);
        } else {
            paint.setColor(startColor);
        }
    }

    private void setupPaintText() {
        paint.setStyle(Paint.Style.FILL);
        // The shader is cleared so the text takes textColor rather than the gradient.
        paint.setStrokeWidth(0);
        paint.setShader(null);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    public float getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(float progressValue) {
        // Values up to 1.1 are accepted and clamped to 1; anything outside 0–1.1 is ignored.
        if (progressValue < 0 || progressValue > 1.1) {
            return;
        }
        // Cancels any running animation so its updates cannot overwrite the value set here.
        destory();
        this.progressValue = Math.min(1, progressValue);
        postInvalidate();
    }

    public void setProgressValueAnimated(float progressValue) {
        if (progressValue < 0 || progressValue > 1) {
            return;
        }
        // Starting from the current animated value avoids a jump when a new target arrives
        // mid-animation.
        if (mAnimator != null && mAnimator.isRunning()) {
            float value = (float) mAnimator.getAnimatedValue();
            mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(value, progressValue);
        } else {
            mAnimator = ValueAnimator.ofFloat(this.progressValue, progressValue);
        }
        mAnimator.addUpdateListener(animation -> {
            this.progressValue = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        mAnimator.start();
        // The field holds the target right after start, and the listener overwrites it with
        // intermediate values until the animation ends at that target.
        this.progressValue = progressValue;
    }

    public float getProgressText() {
        return progressText;
    }

    public void setProgressText(float progressText) {
        this.progressText = progressText;
        postInvalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // No redraw is requested; the new size shows on the next draw.
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void destory() {
        // The reference is cleared only when the animator was running, so a finished animator
        // stays referenced.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
