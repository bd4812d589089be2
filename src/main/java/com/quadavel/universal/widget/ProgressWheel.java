/*
 * Draws an indeterminate spinner: a faint full ring and, while spinning, a 100-degree arc that
 * moves with elapsed time. The constructor reads the colours, bar width and radius from XML
 * attributes, with density-based defaults. onMeasure asks for the circle plus stroke plus padding,
 * and onSizeChanged centres the circle's bounds in the content area. spin() and stopSpinning() set
 * the shared spinning flag, and while it is set each onDraw schedules the next frame.
 */
package com.quadavel.universal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.quadavel.universal.R;

/**
 * Indeterminate loading spinner: a faint full circle (the rim) with a bar arc turning around it
 * while spinning. spin() starts the turning and stopSpinning() stops it and hides the arc.
 */
public class ProgressWheel extends View {

    /**
     * Length of the turning arc, in degrees.
     */
    private static final float BAR_LENGTH = 100f;

    /**
     * Turning speed of the arc, in degrees per second.
     */
    private static final float SPIN_SPEED = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int circleRadius;
    private int barWidth;

    private boolean spinning;
    private float angle;
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int barColor = 0xFF0094FF;
        int rimColor = 0x330094FF;
        // Defaults are a 20 dp radius and a 3 dp stroke; at a density of 3 that gives 60 and 9
        // pixels.
        circleRadius = (int) (20 * density);
        barWidth = (int) (3 * density);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            barColor = a.getColor(R.styleable.ProgressWheel_matProg_barColor, barColor);
            rimColor = a.getColor(R.styleable.ProgressWheel_matProg_rimColor, rimColor);
            barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_barWidth, barWidth);
            circleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_circleRadius, circleRadius);
            a.recycle();
        }
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stroke is centred on the circle, so half of it sticks out on each side: radius 60
        // and bar 9 give 129 pixels before padding.
        int size = circleRadius * 2 + barWidth;
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The radius shrinks when the view is smaller than it asked for, so the stroke stays
        // inside: content 100 by 80 with bar 9 gives min(60, 35.5) = 35.5.
        float radius = Math.min(circleRadius, (Math.min(contentWidth, contentHeight) - barWidth) / 2f);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (!spinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Moving by elapsed time keeps the speed at 270 degrees per second whatever the frame
        // rate: 16 ms moves the arc 4.32 degrees. The modulo keeps the angle below 360.
        angle = (angle + (now - lastFrameTime) * SPIN_SPEED / 1000f) % 360f;
        lastFrameTime = now;
        // drawArc counts 0 degrees from three o'clock, so subtracting 90 starts the arc at the
        // top.
        canvas.drawArc(circleBounds, angle - 90, BAR_LENGTH, false, barPaint);
        // draws the next frame as soon as this one is shown
        postInvalidateOnAnimation();
    }

    /**
     * Starts turning the arc; calling it while spinning changes nothing.
     */
    public void spin() {
        if (!spinning) {
            spinning = true;
            // Resetting the frame time keeps the first frame from jumping by the time spent
            // stopped.
            lastFrameTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    /**
     * Stops the arc and leaves only the rim.
     */
    public void stopSpinning() {
        spinning = false;
        // Zeroing the angle makes the next spin start again from the top.
        angle = 0;
        invalidate();
    }
}
