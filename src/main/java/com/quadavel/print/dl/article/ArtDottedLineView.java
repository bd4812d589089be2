/*
 * Draws guide lines from four corner points out to the edges of an enclosing window, either as one
 * dashed path or as separate solid lines. setDottedLinePoints stores the points and the style, and
 * asks for a redraw only when a point moves more than 3 px or the style changes. setWindowOffset
 * supplies the offset that moves point coordinates into this view's space and the far edges the
 * lines run to. It does not redraw, so new offsets show only at the next redraw, such as the one a
 * point change triggers.
 */
package com.quadavel.print.dl.article;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.anotation.ArtEnum;
import com.quadavel.universal.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 虚拟线框
 */
public class ArtDottedLineView extends View {

    //定义四个点：左上、左下、右上、右下
    private ArrayList<Point> points;
    /**
     * Both paints share the color and the 1.5 px stroke; only the dashed one carries mPathEffect.
     */
    private Paint mDottedLinePaint, mSolidLinePaint;
    private DashPathEffect mPathEffect;
    /**
     * The offsets are subtracted from each point to move it into this view's coordinates; the max
     * values are used unchanged as the right and bottom ends of the lines.
     */
    private int windowOffsetX, windowOffsetY, windowMaxX, windowMaxY;
    /**
     * Starts at 0, which matches neither STYLE constant, so onDraw draws nothing until a setter
     * assigns a style.
     */
    private int style;

    /**
     * Reused across frames and reset at the start of each dashed pass, so segments from earlier
     * frames don't pile up.
     */
    private Path dottedPath;

    public ArtDottedLineView(Context context) {
        this(context, null);
    }

    public ArtDottedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtDottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        points = new ArrayList<>();
        dottedPath = new Path();

        mDottedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDottedLinePaint.setStrokeWidth(1.5f);
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(ContextCompat.getColor(context, R.color.orange_FD));
        // 10 px dash, 8 px gap, starting at phase 0.
        mPathEffect = new DashPathEffect(new float[]{10, 8, 10, 8}, 0);
        mDottedLinePaint.setPathEffect(mPathEffect);

        mSolidLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSolidLinePaint.setStrokeWidth(1.5f);
        mSolidLinePaint.setStyle(Paint.Style.STROKE);
        mSolidLinePaint.setColor(ContextCompat.getColor(context, R.color.orange_FD));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The setter keeps points at size 0 or 4, so once this check passes the four get calls
        // below stay in range.
        if (CollectionUtil.isNullOrEmpty(points) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Point leftTop = points.get(0);
        Point leftBottom = points.get(1);
        Point rightTop = points.get(2);
        Point rightBottom = points.get(3);
        // The dashed branch gathers every segment into one path and draws it once; the solid
        // branch draws each segment directly with the same geometry.
        if (style == ArtEnum.STYLE_DOTTED) {
            dottedPath.reset();

            if (null != leftTop) {
                // Example: leftTop (100, 50) with offset (20, 10) gives (80, 40), a horizontal
                // line from x = -20 (the window's left edge in view coordinates) to 80, and a
                // vertical line from y = -10 to 40.
                int startX = leftTop.x - windowOffsetX;
                int startY = leftTop.y - windowOffsetY;
                //绘制虚线
                dottedPath.moveTo(-windowOffsetX, startY);
                dottedPath.lineTo(startX, startY);

                dottedPath.moveTo(startX, -windowOffsetY);
                dottedPath.lineTo(startX, startY);
            }
            if (null != leftBottom) {
                int startX = leftBottom.x - windowOffsetX;
                int startY = leftBottom.y - windowOffsetY;
                //绘制虚线
                dottedPath.moveTo(-windowOffsetX, startY);
                dottedPath.lineTo(startX, startY);

                // Bottom corners run their vertical line up from windowMaxY; top corners run
                // theirs down from -windowOffsetY.
                dottedPath.moveTo(startX, windowMaxY);
                dottedPath.lineTo(startX, startY);
            }
            if (null != rightTop) {
                int startX = rightTop.x - windowOffsetX;
                int startY = rightTop.y - windowOffsetY;
                //绘制虚线
                dottedPath.moveTo(windowMaxX, startY);
                dottedPath.lineTo(startX, startY);

                dottedPath.moveTo(startX, -windowOffsetY);
                dottedPath.lineTo(startX, startY);
            }
            if (null != rightBottom) {
                int startX = rightBottom.x - windowOffsetX;
                int startY = rightBottom.y - windowOffsetY;
                //绘制虚线
                dottedPath.moveTo(windowMaxX, startY);
                dottedPath.lineTo(startX, startY);

                dottedPath.moveTo(startX, windowMaxY);
                dottedPath.lineTo(startX, startY);
            }
            // The path stays empty only when all four points are null.
            if (!dottedPath.isEmpty()) {
                canvas.drawPath(dottedPath, mDottedLinePaint);
            }
        } else if (style == ArtEnum.STYLE_SOLID) {
            if (null != leftTop) {
                int startX = leftTop.x - windowOffsetX;
                int startY = leftTop.y - windowOffsetY;
                //绘制横线
                canvas.drawLine(-windowOffsetX, startY, startX, startY, mSolidLinePaint);
                //绘制竖线
                canvas.drawLine(startX, -windowOffsetY, startX, startY, mSolidLinePaint);
            }
            if (null != leftBottom) {
                int startX = leftBottom.x - windowOffsetX;
                int startY = leftBottom.y - windowOffsetY;
                //绘制横线
                canvas.drawLine(-windowOffsetX, startY, startX, startY, mSolidLinePaint);
                //绘制竖线
                canvas.drawLine(startX, windowMaxY, startX, startY, mSolidLinePaint);
            }
            if (null != rightTop) {
                int startX = rightTop.x - windowOffsetX;
                int startY = rightTop.y - windowOffsetY;
                //绘制横线
                canvas.drawLine(windowMaxX, startY, startX, startY, mSolidLinePaint);
                //绘制竖线
                canvas.drawLine(startX, -windowOffsetY, startX, startY, mSolidLinePaint);
            }
            if (null != rightBottom) {
                int startX = rightBottom.x - windowOffsetX;
                int startY = rightBottom.y - windowOffsetY;
                //绘制横线
                canvas.drawLine(windowMaxX, startY, startX, startY, mSolidLinePaint);
                //绘制竖线
                canvas.drawLine(startX, windowMaxY, startX, startY, mSolidLinePaint);
            }
        }
    }

    /**
     * Uses the dashed style when no style is given.
     */
    public void setDottedLinePoints(ArrayList<Point> list) {
        setDottedLinePoints(list, ArtEnum.STYLE_DOTTED);
    }

    public void setDottedLinePoints(ArrayList<Point> list, @ArtEnum.DottedStyle int style) {
        // Compared before the field is overwritten; the new style is stored even when the list is
        // rejected below.
        boolean styleChanged = this.style != style;
        this.style = style;
        // A null or empty list clears the points and redraws, removing every line.
        if (CollectionUtil.isNullOrEmpty(list)) {
            points.clear();
            postInvalidate();
            return;
        }
        int size = CollectionUtil.getSize(list);
        // Any other size is ignored and the previous points stay on screen.
        if (size != 4) {
            return;
        }
        // With no stored set to compare against, the new points are copied and drawn at once.
        if (CollectionUtil.getSize(points) != 4) {
            points.clear();
            points.addAll(list);
            postInvalidate();
            return;
        }
        boolean equals = true;
        for (int i = 0; i < points.size(); i++) {
            Point oldPoint = points.get(i);
            Point newPoint = list.get(i);
            // A tolerance of 3 px per axis: old (100, 50) to new (103, 47) counts as equal, while
            // (104, 50) does not; a null on either side always counts as a change.
            if (newPoint == null || oldPoint == null || Math.abs(oldPoint.x - newPoint.x) > 3 || Math.abs(oldPoint.y - newPoint.y) > 3) {
                equals = false;
                break;
            }
        }
        if (!equals || styleChanged) {
            // addAll stores the list's Point objects themselves, so later changes to them show up
            // here.
            points.clear();
            points.addAll(list);
            postInvalidate();
        }
    }

    /**
     * Only stores the values; nothing is redrawn until the next invalidation.
     */
    public void setWindowOffset(int windowOffsetX, int windowOffsetY, int windowMaxX, int windowMaxY) {
        this.windowOffsetX = windowOffsetX;
        this.windowOffsetY = windowOffsetY;
        this.windowMaxX = windowMaxX;
        this.windowMaxY = windowMaxY;
    }
}
