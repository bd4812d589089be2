/*
 * Provides the shared base for the printable elements placed on an ArtWindowView editing canvas.
 * When an element is single-selected, onDrawForeground draws its selection border and its corner
 * icons. The move and align methods reposition the view by rewriting its FrameLayout margins, then
 * write the matching millimetre position back into the data object returned by getArtData. Each of
 * them runs the same sequence: check the data, parent, lock state and drag bounds; deep-copy the
 * old data; change the margins; call setLayoutParams; recompute startX/startY; then record an
 * "OP_TRANSLATE" undo step holding the old and new copies. The paint, the icon bitmaps and
 * calcPoint are static and so shared by every instance, while rotatePoints and rotateMatrix are
 * per-instance scratch buffers reused by each geometry method.
 */
package com.quadavel.print.dl.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.pojo.ArtActionable;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.universal.util.DensityUtil;

/**
 * The type parameter ties a subclass to one ArtDefault.Obj subtype, and the ArtActionable contract
 * supplies the move, align and multi-select operations overridden below.
 */
public abstract class ArtBaseView<T extends ArtDefault.Obj> extends ViewGroup implements ArtActionable<T> {

    /**
     * This paint is shared by every instance and created once in initResource. onDrawForeground
     * changes its colour and path effect on each pass, so that code saves and restores the colour
     * around every use of the locked grey.
     */
    protected static Paint borderPaint;
    /**
     * These hold the icons currently being drawn. onDrawForeground reassigns opLT, opCT, opCB and
     * opRB from the Normal variants on every selected draw.
     */
    public static Bitmap opLT, opRT, opLB, opRB, opCT, opCB;
    /**
     * Of these variants, only opLTNormal and opRBNormal are decoded in this class, in
     * initResource.
     */
    public static Bitmap opLTNormal, opLTVip, opRBNormal, opRBVip,
            opCBNormal, opCBVip, opCTNormal, opCTVip, opRCNormal, opRCVip,opLocked;
    /**
     * Each view has its own matrix for placing icons. It is reset before each bitmap is drawn so
     * that scales do not build up.
     */
    private Matrix opMatrix;
    /**
     * This Point is static and returned by rotatePoint, so every call on any instance overwrites
     * it; a caller must copy x and y before calling rotatePoint again.
     */
    protected static Point calcPoint = new Point();
    /**
     * The corners are stored as x,y pairs in this order: [0,1] top-left, [2,3] bottom-left, [4,5]
     * top-right, [6,7] bottom-right. Every method that rotates or traces them relies on this
     * order.
     */
    protected float[] rotatePoints = new float[8];  // 保存旋转矩形后的四个顶点
    /**
     * This scratch rotation matrix is reset before each use by the align methods and by
     * getMultipleSelectRegion.
     */
    protected Matrix rotateMatrix = new Matrix();
    /**
     * The pattern is 10 px drawn and 8 px skipped, repeated. It is applied only to the dashed
     * border of a selected view that cannot be dragged.
     */
    protected DashPathEffect mPathEffect = new DashPathEffect(new float[]{10, 8, 10, 8}, 0);
    protected boolean isCustomInitial = false;
    /**
     * for subclass used, can drag when finger touch or not
     */
    protected boolean isDraggable = true;
    /**
     * for subclass used, can touch when finger touch or not
     */
    protected boolean isTouchable = true;

    /**
     * Subclasses implement this initialiser. The base constructors call only initResource.
     */
    protected abstract void init(Context context);

    /**
     * The one- and two-argument constructors chain to this one, so initResource runs exactly once
     * per instance.
     */
    public ArtBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResource(context);
    }

    public ArtBaseView(Context context) {
        this(context, null);
    }

    public ArtBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The static paint and bitmaps are created only while still null. The first view built
     * therefore fixes the border colour and the 1 dp stroke width, and later instances reuse them.
     */
    protected void initResource(Context context) {
        opMatrix = new Matrix();

        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(ContextCompat.getColor(context, R.color.orange_FD));
            // Converting 1 dp to pixels keeps the border one density-independent pixel thick on
            // any screen.
            float strokeWidth = DensityUtil.dp2px(context, 1f);
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // Each decode happens once while the static stays non-null, so every instance shares the
        // same delete and drag bitmaps.
        if (opLTNormal == null) {
            opLTNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_art_edit_delete);
        }
        if (opRBNormal == null) {
            opRBNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_art_edit_drag);
        }
    }


    /**
     * This ViewGroup leaves its children unplaced. The element itself is positioned by its own
     * margins inside the parent.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Draws on top of the content, and only when the parent is an ArtWindowView, the data is
     * non-null and the parent reports this view as its single selection. A non-draggable selected
     * view gets only a dashed border; a draggable one gets a solid border plus its icons. An
     * unselected view draws nothing beyond the superclass.
     */
    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        ArtDefault.Obj artData = this.getArtData();
        if (artData == null) {
            return;
        }
        // This recreates the paint if the static is null at draw time. A paint recreated here
        // keeps Paint defaults rather than the stroke settings from initResource.
        if (borderPaint == null) {
            borderPaint = new Paint();
        }
        //Not draggable: dashed border only
        if (!this.isDraggable && artWindowView.containsSingleSelected(this)) {
            // The dash effect stays on the shared paint until the draggable branch below clears it
            // with setPathEffect(null).
            borderPaint.setPathEffect(mPathEffect);
            // Line elements get no dashed rectangle.
            if (!(artData instanceof ArtLine)) {
                // The colour is saved and restored so that the locked grey does not carry over
                // into later drawing, including by other views that share this paint.
                int prevColor = borderPaint.getColor();
                if (artData.isLocked) {
                    borderPaint.setColor(getResources().getColor(com.quadavel.universal.R.color.gray_CC, null));
                }
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                borderPaint.setColor(prevColor);
            }
        } else if (artWindowView.containsSingleSelected(this)) {
            //Controlled drawing
            borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.orange_FD));
            // The icons are reset to the Normal bitmaps on every pass, so any other bitmap
            // assigned to these statics elsewhere is replaced here before drawing.
            opLT = opLTNormal;
            opCT = opCTNormal;
            opCB = opCBNormal;
            opRB = opRBNormal;
            borderPaint.setPathEffect(null);
            boolean isLine = artData instanceof ArtLine;
            if (!isLine) {
                int prevColor = borderPaint.getColor();
                if (artData.isLocked) {
                    borderPaint.setColor(getResources().getColor(com.quadavel.universal.R.color.gray_CC, null));
                }
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                borderPaint.setColor(prevColor);
            } else {
                // For a line that is not touchable, the method returns before any icon is drawn. A
                // non-line view always gets its border and icons at this point.
                if (!isTouchable) {
                    return;
                }
            }

            if (artData != null && artData.isLocked) {//locked
                // A locked element shows only the lock icon. The bitmap is scaled by its size over
                // ArtConst.operationRect, then shifted by half its scaled size so its centre sits
                // on the bottom-right corner. For example, a 60 px bitmap with a 30 px
                // operationRect gives scale 2 and 120 px drawn, so it is shifted by width minus
                // 60.
                float opScaleY = opLocked.getHeight() * 1f / ArtConst.operationRect.height();
                float opScaleX = opLocked.getWidth() * 1f / ArtConst.operationRect.width();
                opMatrix.reset();
                opMatrix.preScale(opScaleX, opScaleY);
                opMatrix.postTranslate(getMeasuredWidth() - (opLocked.getWidth() * opScaleX / 2), getMeasuredHeight() - (opLocked.getHeight() * opScaleY / 2));
                canvas.drawBitmap(opLocked, opMatrix, borderPaint);
            } else {
                //  Delete button
                float opScaleY = opLT.getHeight() * 1f / ArtConst.operationRect.height();
                // The scale is bitmap size divided by the operation rectangle size, which is the
                // same sizing rule the lock icon uses.
                float opScaleX = opLT.getWidth() * 1f / ArtConst.operationRect.width();
                opMatrix.reset();
                opMatrix.preScale(opScaleX, opScaleY);
                // On a line the delete icon is centred on the left-middle point (0, h/2); on any
                // other element it is centred on the top-left corner (0, 0).
                if (isLine) {
                    opMatrix.postTranslate(-(opLT.getWidth() * opScaleX / 2), (getMeasuredHeight() / 2f) - (opLT.getHeight() * opScaleY / 2));
                } else {
                    opMatrix.postTranslate(-(opLT.getWidth() * opScaleX / 2), -(opLT.getHeight() * opScaleY / 2));
                }
                canvas.drawBitmap(opLT, opMatrix, borderPaint);

                // Does not need to be resized, only draws the delete button
                if (artData instanceof ArtText && ((ArtText) artData).artStyle == 2) {
                    return;
                }

                // The drag or resize icon is centred on the right-middle point for lines and on
                // the bottom-right corner otherwise. It is skipped for ArtText whose artStyle is
                // 2.
                opScaleY = opRB.getHeight() * 1f / ArtConst.operationRect.height();
                opScaleX = opRB.getWidth() * 1f / ArtConst.operationRect.width();
                opMatrix.reset();
                opMatrix.preScale(opScaleX, opScaleY);

                if (isLine) {
                    Float scale = this.getMMScale();
                    float lineSize = ((ArtLine) artData).lineSize;
                    opMatrix.postTranslate(getMeasuredWidth() - (opRB.getWidth() * opScaleX / 2), (getMeasuredHeight() / 2f) - (opRB.getHeight() * opScaleY / 2));
                } else {
                    opMatrix.postTranslate(getMeasuredWidth() - (opRB.getWidth() * opScaleX / 2), getMeasuredHeight() - (opRB.getHeight() * opScaleY / 2));
                }
                canvas.drawBitmap(opRB, opMatrix, borderPaint);
            }
        }
    }

    /**
     * This hook does nothing in the base class.
     */
    public void beforeRequestLayout() {
    }

    /**
     * When false, a selected line returns before its icons are drawn in onDrawForeground.
     */
    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    /**
     * When false, a selected view draws only the dashed border in onDrawForeground instead of the
     * solid border and icons.
     */
    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    /**
     * The base returns null, and every draw, move, align and region method stops early on null
     * (the region method returns an empty Region). A subclass must override this for any of them
     * to act.
     */
    public ArtDefault.Obj getArtData() {
        return null;
    }

    /**
     * Nudges the element one millimetre left. Unrotated: startX minus 1 is floored at 0, the
     * margin is set to bounds.left plus (int)(mm × mmScale), and startX is recomputed from that
     * integer margin. For example, mmScale 8.5 and startX 3.2 give 2.2 mm, 18.7 px truncated to
     * 18, and a stored startX of 18/8.5 ≈ 2.118. Rotated: (int)mmScale pixels are subtracted
     * straight from the margin, without the zero floor.
     */
    @Override
    public void moveLeft(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        // A locked element only shows the lock toast. Its layout and data stay unchanged and no
        // undo step is recorded.
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        // The copy is taken before any change so that the undo step holds the true previous state.
        ArtDefault.Obj oldData = artData.deepCopy();

        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float moveStartX = Math.max(0, artData.startX - 1);

        // Rotations of 0 and 360 degrees both count as unrotated.
        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {
            layoutParams.leftMargin -= (int) mmScale;
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
        } else {
            layoutParams.leftMargin = artDragBounds.left + (int) (moveStartX * mmScale);
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
        }

        // Each undo group has two entries, old copy then new copy. The new state is copied again
        // so that later edits to artData cannot alter the recorded step.
        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void moveTop(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float moveStartY = Math.max(0, artData.startY - 1);


        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {
            layoutParams.topMargin -= (int) mmScale;
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
            this.setLayoutParams(layoutParams);
        } else {
            layoutParams.topMargin = artDragBounds.top + (int) (moveStartY * mmScale);
            this.setLayoutParams(layoutParams);
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    /**
     * Nudges one millimetre right. In the unrotated branch, startX is stored as the exact
     * moveStartX rather than recomputed from the truncated margin. For example, startX 3.2 with
     * mmScale 8.5 gives a margin of bounds.left + 35 (from 35.7) but keeps startX at 4.2. The zero
     * floor only matters when startX is below -1.
     */
    @Override
    public void moveRight(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float moveStartX = Math.max(0, artData.startX + 1);

        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {
            layoutParams.leftMargin += (int) mmScale;
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
            this.setLayoutParams(layoutParams);
        } else {
            layoutParams.leftMargin = artDragBounds.left + (int) (moveStartX * mmScale);
            this.setLayoutParams(layoutParams);
            artData.startX = moveStartX;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void moveBottom(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float moveStartY = Math.max(0, artData.startY + 1);

        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {
            layoutParams.topMargin += (int) mmScale;
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
            this.setLayoutParams(layoutParams);
        } else {
            layoutParams.topMargin = artDragBounds.top + (int) (moveStartY * mmScale);
            this.setLayoutParams(layoutParams);
            artData.startY = moveStartY;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignLeft(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float mmScale = this.getMMScale();

        layoutParams.leftMargin = artDragBounds.left;
        this.setLayoutParams(layoutParams);
        artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignTop(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }
        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float mmScale = this.getMMScale();

        layoutParams.topMargin = artDragBounds.top;
        this.setLayoutParams(layoutParams);
        artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignRight(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }

        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        // This method and the other align methods that read paperSize give up, without recording a
        // step, when the parent has no paper size.
        Rect paperSize = ((ArtWindowView) getParent()).getPaperSize();
        if (paperSize == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float mmScale = getMMScale();
        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {//rotate
            // The rotated case starts from a trial margin taken from the paper's right edge. It
            // rotates the four corners about the anchor's pivot and measures how far the rightmost
            // rotated corner ends up from the drag bounds.
            int leftMargin = paperSize.right - getMeasuredWidth();
            int topMargin = layoutParams.topMargin;
            rotatePoints[0] = leftMargin;
            rotatePoints[1] = topMargin;
            rotatePoints[2] = leftMargin;
            rotatePoints[3] = topMargin + getMeasuredHeight();
            rotatePoints[4] = leftMargin + getMeasuredWidth();
            rotatePoints[5] = topMargin;
            rotatePoints[6] = leftMargin + getMeasuredWidth();
            rotatePoints[7] = topMargin + getMeasuredHeight();

            rotateMatrix.reset();
            if (artData.anchor == ArtConst.ANCHOR_LINE) {//pivot at left middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin, topMargin + (getMeasuredHeight() / 2f));
            } else if (artData.anchor == ArtConst.ANCHOR_CENTER_H) {//pivot at top middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + (getWidth() / 2f), topMargin);
            } else {//pivot at center
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + getMeasuredWidth() / 2f, topMargin + getMeasuredHeight() / 2f);
            }
            rotateMatrix.mapPoints(rotatePoints);

            float rectMinX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMaxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMinY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float rectMaxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

            // 判断四个点是否在允许移动区域内
            if (rectMaxX > artDragBounds.right) {
                // In either case the margin becomes the trial margin minus (rectMaxX −
                // bounds.right), which puts the rightmost rotated point on the bound, up to int
                // truncation. For example, a 100×40 view turned 90° about its centre with trial
                // margin 400 has rectMaxX = 470; with right = 500 the margin becomes 430 and the
                // shape spans 460–500.
                layoutParams.leftMargin = leftMargin - (int) (rectMaxX - artDragBounds.right);
            } else {
                layoutParams.leftMargin = leftMargin - (int) (rectMaxX - artDragBounds.right);
            }
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
            // topMargin is unchanged here, but startY is still recomputed from it so that both
            // coordinates match the current margins.
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
        } else {
            // Unrotated, the box's right edge is placed on bounds.right, using the measured width.
            layoutParams.leftMargin = artDragBounds.right - getMeasuredWidth();
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignBottom(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }

        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        Rect paperSize = ((ArtWindowView) getParent()).getPaperSize();
        if (paperSize == null) {
            return;
        }
        ArtDefault.Obj oldData = artData.deepCopy();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float mmScale = this.getMMScale();
        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {//rotate
            int leftMargin = layoutParams.leftMargin;
            // The trial top is the drag-bounds bottom minus the height, so the rotated corners are
            // measured from a box resting on the bottom edge.
            int topMargin = artDragBounds.bottom - getMeasuredHeight();
            rotatePoints[0] = leftMargin;
            rotatePoints[1] = topMargin;
            rotatePoints[2] = leftMargin;
            rotatePoints[3] = topMargin + getMeasuredHeight();
            rotatePoints[4] = leftMargin + getMeasuredWidth();
            rotatePoints[5] = topMargin;
            rotatePoints[6] = leftMargin + getMeasuredWidth();
            rotatePoints[7] = topMargin + getMeasuredHeight();

            rotateMatrix.reset();
            if (artData.anchor == ArtConst.ANCHOR_LINE) {//pivot at left middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin, topMargin + (getMeasuredHeight() / 2f));
            } else if (artData.anchor == ArtConst.ANCHOR_CENTER_H) {//pivot at top middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + (getWidth() / 2f), topMargin);
            } else {//pivot at center
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + getMeasuredWidth() / 2f, topMargin + getMeasuredHeight() / 2f);
            }
            rotateMatrix.mapPoints(rotatePoints);

            float rectMinX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMaxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMinY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float rectMaxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

            // 判断四个点是否在允许移动区域内
            if (rectMaxY > artDragBounds.bottom) {
                // topMargin is shifted by (rectMaxY − bounds.bottom) so that the lowest rotated
                // point lands on the bound. For example, a 100×40 view turned 90° about its centre
                // with trial top T = bottom − 40 has rectMaxY = bottom + 30, so topMargin becomes
                // bottom − 70 and the shape spans bottom − 100 to bottom.
                layoutParams.topMargin = topMargin - (int) (rectMaxY - artDragBounds.bottom);
            } else {
                layoutParams.topMargin = topMargin - (int) (rectMaxY - artDragBounds.bottom);
            }
            // When the rotated shape would stick out past the left bound, it is also moved right
            // by that overhang. alignRight applies no such horizontal check.
            if (rectMinX < artDragBounds.left) {
                layoutParams.leftMargin = leftMargin + (int) (artDragBounds.left - rectMinX);
            }
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
        } else {
            // Unrotated, the box's bottom edge is placed on bounds.bottom, using the measured
            // height.
            layoutParams.topMargin = artDragBounds.bottom - getMeasuredHeight();
            this.setLayoutParams(layoutParams);
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignCenterHorizontal(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }

        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        Rect paperSize = ((ArtWindowView) getParent()).getPaperSize();
        if (paperSize == null) {
            return;
        }
        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        ArtDefault.Obj oldData = artData.deepCopy();
        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {//rotate
            // Centring uses a right shift to halve the leftover width. For example, bounds left
            // 20, width 500 and view 101 give (399 >> 1) = 199, so the margin is 219; a negative
            // odd leftover rounds toward negative infinity.
            int leftMargin = artDragBounds.left + ((artDragBounds.width() - getMeasuredWidth()) >> 1);
            int topMargin = layoutParams.topMargin;
            rotatePoints[0] = leftMargin;
            rotatePoints[1] = topMargin;
            rotatePoints[2] = leftMargin;
            rotatePoints[3] = topMargin + getMeasuredHeight();
            rotatePoints[4] = leftMargin + getMeasuredWidth();
            rotatePoints[5] = topMargin;
            rotatePoints[6] = leftMargin + getMeasuredWidth();
            rotatePoints[7] = topMargin + getMeasuredHeight();

            rotateMatrix.reset();
            if (artData.anchor == ArtConst.ANCHOR_LINE) {//pivot at left middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin, topMargin + (getMeasuredHeight() / 2f));
            } else if (artData.anchor == ArtConst.ANCHOR_CENTER_H) {//pivot at top middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + (getWidth() / 2f), topMargin);
            } else {//pivot at center
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + getMeasuredWidth() / 2f, topMargin + getMeasuredHeight() / 2f);
            }
            rotateMatrix.mapPoints(rotatePoints);

            float rectMinX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMaxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMinY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float rectMaxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

            // The margin set is the same centred value as the unrotated branch. It centres the
            // unrotated box, which is also the rotated shape's centre when the pivot is the
            // centre.
            layoutParams.leftMargin = leftMargin;
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
            this.setLayoutParams(layoutParams);
        } else {
            layoutParams.leftMargin = artDragBounds.left + ((artDragBounds.width() - getMeasuredWidth()) >> 1);
            this.setLayoutParams(layoutParams);
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    @Override
    public void alignCenterVertical(long time, LinkedStepOperator step) {
        ArtDefault.Obj artData = getArtData();
        if (artData == null) {
            return;
        }
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        if (artData.isLocked) {
            ToastUtils.show(this.getContext().getString(R.string.art_lock));
            return;
        }

        Rect artDragBounds = this.getArtDragBounds();
        if (artDragBounds == null) {
            return;
        }
        Rect paperSize = ((ArtWindowView) getParent()).getPaperSize();
        if (paperSize == null) {
            return;
        }
        float mmScale = this.getMMScale();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        ArtDefault.Obj oldData = artData.deepCopy();
        if (artData.rotateDegree != 0 && artData.rotateDegree != 360) {//rotate
            int leftMargin = layoutParams.leftMargin;
            // The vertical counterpart of alignCenterHorizontal halves the leftover height with a
            // right shift.
            int topMargin = artDragBounds.top + ((artDragBounds.height() - getMeasuredHeight()) >> 1);
            rotatePoints[0] = leftMargin;
            rotatePoints[1] = topMargin;
            rotatePoints[2] = leftMargin;
            rotatePoints[3] = topMargin + getMeasuredHeight();
            rotatePoints[4] = leftMargin + getMeasuredWidth();
            rotatePoints[5] = topMargin;
            rotatePoints[6] = leftMargin + getMeasuredWidth();
            rotatePoints[7] = topMargin + getMeasuredHeight();

            rotateMatrix.reset();
            if (artData.anchor == ArtConst.ANCHOR_LINE) {//pivot at left middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin, topMargin + (getMeasuredHeight() / 2f));
            } else if (artData.anchor == ArtConst.ANCHOR_CENTER_H) {//pivot at top middle
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + (getWidth() / 2f), topMargin);
            } else {//pivot at center
                rotateMatrix.postRotate(artData.rotateDegree, leftMargin + getMeasuredWidth() / 2f, topMargin + getMeasuredHeight() / 2f);
            }
            rotateMatrix.mapPoints(rotatePoints);

            float rectMinX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMaxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float rectMinY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float rectMaxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

            // topMargin takes the centred value of the unrotated box. startX is recomputed from
            // the unchanged leftMargin so that both coordinates stay in step with the layout.
            layoutParams.topMargin = topMargin;
            artData.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
            this.setLayoutParams(layoutParams);
        } else {
            layoutParams.topMargin = artDragBounds.top + ((artDragBounds.height() - getMeasuredHeight()) >> 1);
            this.setLayoutParams(layoutParams);
            artData.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
        }

        if (step != null) {
            long group = step.recordStep("OP_TRANSLATE", 2);
            step.putStepData(group, oldData);
            step.putStepData(group, artData.deepCopy());
        }
    }

    /**
     * Generate a multiple selection area
     *
     * @return Multiple selection area
     */
    @Override
    public Region getMultipleSelectRegion() {
        // Builds the hit area in parent coordinates from the margins and measured size. The result
        // is empty when there is no data.
        ArtDefault.Obj data = getArtData();
        if (data == null) {
            return new Region(0, 0, 0, 0);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        RectF computeBoundsRectF = new RectF();
        Path path = new Path();
        Region region = new Region();
        rotatePoints[0] = layoutParams.leftMargin;
        rotatePoints[1] = layoutParams.topMargin;
        rotatePoints[2] = layoutParams.leftMargin;
        rotatePoints[3] = layoutParams.topMargin + getMeasuredHeight();
        rotatePoints[4] = layoutParams.leftMargin + getMeasuredWidth();
        rotatePoints[5] = layoutParams.topMargin;
        rotatePoints[6] = layoutParams.leftMargin + getMeasuredWidth();
        rotatePoints[7] = layoutParams.topMargin + getMeasuredHeight();

        // Unrotated, the area is the plain rectangle from the top-left pair to the bottom-right
        // pair.
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            path.addRect(rotatePoints[0], rotatePoints[1], rotatePoints[6], rotatePoints[7], Path.Direction.CW);
        } else {
            // The pivot follows the same anchor rules used by the align methods, but here it is
            // computed from the stored corner points.
            rotateMatrix.reset();
            if (data.anchor == ArtConst.ANCHOR_LINE) {//pivot at left middle
                rotateMatrix.postRotate(data.rotateDegree, rotatePoints[0], rotatePoints[1] + (rotatePoints[3] - rotatePoints[1]) / 2f);
            } else if (data.anchor == ArtConst.ANCHOR_CENTER_H) {//pivot at top middle
                rotateMatrix.postRotate(data.rotateDegree, rotatePoints[0] + (getMeasuredWidth() / 2f), rotatePoints[1]);
            } else {//pivot at center
                rotateMatrix.postRotate(data.rotateDegree, rotatePoints[0] + getMeasuredWidth() / 2f, rotatePoints[1] + getMeasuredHeight() / 2f);
            }
            rotateMatrix.mapPoints(rotatePoints);
            // The outline visits stored indices 0, 4, 6, 2 (top-left, top-right, bottom-right,
            // bottom-left). This is needed because the storage order would otherwise trace a
            // crossed figure instead of the rotated rectangle.
            path.moveTo(rotatePoints[0], rotatePoints[1]);
            path.lineTo(rotatePoints[4], rotatePoints[5]);
            path.lineTo(rotatePoints[6], rotatePoints[7]);
            path.lineTo(rotatePoints[2], rotatePoints[3]);
            path.close();
        }

        // setPath needs a clip region. The path's own bounds are used for it, truncated to ints,
        // so the region covers the outline minus any fractional edge cut off by the truncation.
        path.computeBounds(computeBoundsRectF, true);
        region.setPath(path, new Region((int) computeBoundsRectF.left, (int) computeBoundsRectF.top, (int) computeBoundsRectF.right, (int) computeBoundsRectF.bottom));
        return region;

    }

    /**
     * Returns true only when the parent is an ArtWindowView that reports this view as its single
     * selection.
     */
    public boolean isInArtWindowSelected() {
        if (!(getParent() instanceof ArtWindowView)) {
            return false;
        }
        return ((ArtWindowView) getParent()).containsSingleSelected(this);
    }

    protected boolean isInArtWindowMultiSelectMode() {
        if (!(getParent() instanceof ArtWindowView)) {
            return false;
        }
        return ((ArtWindowView) getParent()).isMultiSelectMode();
    }

    public void renderRuler(MotionEvent event) {
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        // The event is forwarded only while this exact view is the window's single selected view;
        // for other views the call does nothing.
        if (!equals(artWindowView.getSingleSelectedView())) {
            return;
        }
        artWindowView.renderRuler(event);
    }

    public void renderDragDottedLine(ArtBaseView dragView) {
        if (!(getParent() instanceof ArtWindowView)) {
            return;
        }
        // Passes dragView on to the window, which draws the dotted guide lines for it.
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        artWindowView.renderRuleDottedLine(dragView);
    }

    /**
     * get edit window current magnification
     */
    public Float getWindowScale() {
        // Falls back to 1 when there is no ArtWindowView parent or it is not attached. Otherwise
        // it passes the design width, the window width and the paper view's start and end margins
        // to ArtDefault.calcArtMM.
        if (!(getParent() instanceof ArtWindowView)) {
            return 1f;
        }
        ArtWindowView windowView = (ArtWindowView) getParent();
        if (!windowView.isAttachedToWindow()) {
            return 1f;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) windowView.getPaperView().getLayoutParams();
        return ArtDefault.calcArtMM(getContext(), windowView.getDesignSize().width(),
                windowView.getWidth(), layoutParams.getMarginStart() + layoutParams.getMarginEnd());
    }

    public Float getPaperScale() {
        // Returns 1 for no window parent, a detached window, a zero width or a zero design width.
        // Only in the remaining case is the window's own paper scale used.
        if (!(getParent() instanceof ArtWindowView)) {
            return 1f;
        }
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        if (!artWindowView.isAttachedToWindow()) {
            return 1f;
        }
        if (artWindowView.getWidth() <= 0) {
            return 1f;
        }
        if (artWindowView.getDesignSize().width() <= 0) {
            return 1f;
        }
        return artWindowView.getPaperScale();
    }

    /**
     * pixels per millimetre on the paper, multiplied by scale
     */
    public Float getMMScale(float scale) {
        // The result is pixels per millimetre times scale. For example, view1MM 4, paperScale 2
        // and scale 1.5 give 12 px per mm. When the view is detached the result is 1, so the move
        // methods then treat 1 mm as 1 px.
        if (!(getParent() instanceof ArtWindowView)) {
            return 1f;
        }
        ArtWindowView windowView = (ArtWindowView) getParent();
        if (!windowView.isAttachedToWindow()) {
            return 1f;
        }
        return scale * windowView.getPaperScale() * windowView.getView1MM();
    }

    /**
     * Same as the one-argument form with scale 1. The boxed Float is unboxed by the callers, which
     * use it as the divisor when turning margins into millimetres.
     */
    public Float getMMScale() {
        if (!(getParent() instanceof ArtWindowView)) {
            return 1f;
        }
        ArtWindowView windowView = (ArtWindowView) getParent();
        if (!windowView.isAttachedToWindow()) {
            return 1f;
        }
        return windowView.getPaperScale() * windowView.getView1MM();
    }

    /**
     * Returns null when there is no ArtWindowView parent, and every move and align method then
     * does nothing.
     */
    protected Rect getArtDragBounds() {
        if (!(getParent() instanceof ArtWindowView)) {
            return null;
        }
        return ((ArtWindowView) getParent()).getArtDragBounds();
    }

    /**
     * 计算旋转后坐标
     *
     * @param centerPoint 旋转中心
     * @param srcPoint    旋转前坐标
     * @param degree      旋转角度
     * @return Point
     */
    public Point rotatePoint(Point centerPoint, Point srcPoint, int degree) {
        // The int degree widens to double. The returned Point is the shared static calcPoint.
        return rotatePoint(centerPoint.x, centerPoint.y, srcPoint.x, srcPoint.y, degree);
    }

    /**
     * 计算旋转后坐标
     *
     * @param centerX 旋转中心X
     * @param centerY 旋转中心Y
     * @param srcX    旋转前X
     * @param srcY    旋转前Y
     * @param degree  旋转角度
     * @return Point
     */
    public Point rotatePoint(int centerX, int centerY, int srcX, int srcY, double degree) {
        // This is a 2D rotation about the centre, and because screen Y points down, positive
        // degrees turn clockwise. Results are truncated toward zero by the int casts. For example,
        // centre (0,0), source (10,0) and 90° give (0,10).
        double radian = degree * Math.PI / 180;
        calcPoint.x = (int) ((srcX - centerX) * Math.cos(radian) - (srcY - centerY) * Math.sin(radian) + centerX);
        calcPoint.y = (int) ((srcX - centerX) * Math.sin(radian) + (srcY - centerY) * Math.cos(radian) + centerY);
        return calcPoint;
    }

    /**
     * 计算三点所确定圆的半径
     *
     * @return r
     */
    protected static double calculateRadius(Point centerPoint, Point offsetMovePoint, Point curPoint) {
        // Finds the circumcentre by writing the perpendicular bisectors of centre–offset and
        // offset–current as f1·x + f2·y = v1 and f3·x + f4·y = v2, then solving them with Cramer's
        // rule. The returned value is the distance from centerPoint to that circumcentre. For
        // example, (0,0), (2,0) and (0,2) give centre (1,1) and radius √2. Collinear points make k
        // zero, giving an infinite or NaN result.
        double v = Math.pow(offsetMovePoint.x, 2) + Math.pow(offsetMovePoint.y, 2);
        float f1 = (offsetMovePoint.x - centerPoint.x) << 1;
        float f2 = (offsetMovePoint.y - centerPoint.y) << 1;

        double v1 = v - centerPoint.x * centerPoint.x - centerPoint.y * centerPoint.y;
        float f3 = (curPoint.x - offsetMovePoint.x) << 1;
        float f4 = (curPoint.y - offsetMovePoint.y) << 1;
        double v2 = Math.pow(curPoint.x, 2) + Math.pow(curPoint.y, 2) - Math.pow(offsetMovePoint.x, 2) - Math.pow(offsetMovePoint.y, 2);

        double k = f2 * f3 - f4 * f1;

        return Math.sqrt(Math.pow((f2 * v2 - f4 * v1) / k - centerPoint.x, 2) + Math.pow((f3 * v1 - f1 * v2) / k - centerPoint.y, 2));
    }
}
