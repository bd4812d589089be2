/*
 * Draws one stamp shape (rectangle or rounded rectangle, ellipse, or triangle) whose size, border
 * and position are kept in millimetres in an ArtShape and turned into pixels with getMMScale.
 * Touches on the body drag the view by changing its FrameLayout margins and write the new
 * millimetre start back into the data. Touches on the bottom-right handle, routed through
 * onOperation, resize it with rules that depend on the rotation. Property setters record undo
 * steps through LinkedStepOperator as before and after snapshots, while drags and resizes post
 * StepNormalEvent objects on the RxBusHelper bus. The paint exists only after init runs with a
 * non-null ArtShape, which the constructor does only when it receives one.
 */
package com.quadavel.print.dl.article.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

/**
 * 图章图形选项
 *
 * 规范数据：所有布局属性相关数据都是以图片利用范围上的位置和尺寸计算得来
 */
public class ArtShapeView extends ArtBaseView<ArtShape> {

    /**
     * 虚线样式, 预览时按纸张比例换算
     */
    private final float[][] dashStyle = {
            null,
            {12 * 3f, 3 * 3f},
            {6 * 3f, 3 * 3f},
            {12 * 3f, 3 * 3f, 6 * 3f, 3 * 3f},
            {12 * 3f, 3 * 3f, 6 * 3f, 3 * 3f, 6 * 3f, 3 * 3f},
    };

    /**
     * Nonzero makes the next up or cancel skip all click, translate and selection handling once;
     * the down handler resets it to zero except on the second tap of a pair.
     */
    int ignoreTouchUpFlag = 0;
    /**
     * The three gesture runnables are kept as fields so the same instances can be removed with
     * removeCallbacks when a later touch cancels them or the view detaches; in this class the
     * handlers they call do nothing.
     */
    Runnable singleClickBlock = () -> clickEvent(ArtShapeView.this);
    Runnable doubleClickBlock = () -> doubleClickEvent(ArtShapeView.this);
    Runnable longClickBlock = () -> longClickEvent(ArtShapeView.this);
    /**
     * Created on the first updateLayoutEvent call and then reused for every later call; see that
     * method.
     */
    ArtStampBlock updateLayoutBlock = null;

    /**
     * Built from the chosen dash pattern in init and setDashStyleIndex and set on the paint; dash
     * index 0 clears the effect instead.
     */
    private DashPathEffect mPathEffect;
    /**
     * Shared by every draw: its colour, dash effect, cap and join come from init, its width and
     * fill style are set on each onDraw through setupPaintStyle.
     */
    private Paint paint;
    /**
     * Reused across draws and reset before each triangle, so onDraw does not build a new path per
     * frame.
     */
    private Path triangleRegionPath;
    /**
     * Six floats, three x/y vertex pairs, filled by triangleTest.
     */
    private float[] triangleVerts;
    /**
     * XOR mode used by triangleTest so the inner triangle clears the part of the outer one it
     * overlaps.
     */
    private PorterDuffXfermode xferMode;
    /**
     * 缩放虚线
     */
    private static final float dashScale = 3.0f;

    /**
     * Deep copy taken on each down, used as the old side of the OP_TRANSLATE and OP_PROXY events
     * posted on up; its tempTouchChainFlag marks a tap whose down just selected the view.
     */
    private ArtShape operDragingCache;

    /**
     * The model this view renders; width, height, borderWidth, startX and startY are millimetres,
     * and applyData may replace the whole object.
     */
    private ArtShape data;

    /**
     * With a null instance, data and paint stay null and init is skipped; onMeasure then falls
     * back to the operation-rectangle size.
     */
    public ArtShapeView(Context context, ArtShape instance) {
        super(context);
        if (instance != null) {
            this.data = instance;
            this.isCustomInitial = true;
            this.init(context);
        }
    }

    /**
     * Rebuilds the paint from data: colour from colorFlag, dash effect from dashStyleIndex, butt
     * caps and mitre joins. applyData calls it again after swapping data, so each call replaces
     * paint and mPathEffect.
     */
    @Override
    protected void init(Context context) {
        // 外部未使用定制初始化模式, 不执行
        if (!this.isCustomInitial) {
            // isCustomInitial is set by the constructor only together with a non-null data, so
            // returning here keeps the body from reading a null data.
            return;
        }

        // 三角形路径
        this.triangleRegionPath = new Path();
        // 掩模模式
        this.xferMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        // 三角形顶点
        this.triangleVerts = new float[6];
        // 抗锯齿画笔
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only COLOR_FLAG_RED selects the red constant; every other flag value draws black.
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED) {
            this.paint.setColor(ArtConst.COLOR_RED);
        } else {
            this.paint.setColor(Color.BLACK);
        }
        // 设置背景透明
        setBackgroundColor(Color.TRANSPARENT);

        // 设置虚线样式
        if (this.data.dashStyleIndex == 0) {
            // Index 0 is the null entry of dashStyle, meaning a solid line.
            this.paint.setPathEffect(null);
        } else {
            // The paper scale is read once here and used both to save and to convert the dash
            // lengths.
            final Float scale = getPaperScale();
            float[] style = this.dashStyle[this.data.dashStyleIndex];

            // 非预览时记录当前纸张比例; 预览时按记录的比例换算为当前比例
            if (style != null && !data.isPreview) {
                // Outside preview the current paper scale is stored in the model, so a later
                // preview can convert the dash lengths from it.
                this.data.effectScale = scale;
            }
            // Preview rescales each length by current scale over saved scale; e.g. pattern {36, 9}
            // saved at effectScale 2 and previewed at scale 1 becomes {18, 4.5}. A saved scale of
            // exactly 1 skips the loop.
            if (style != null && data.isPreview && this.data.effectScale != 1.0f) {
                for (int i = 0; i < style.length; i++) {
                    style[i] = (style[i] / this.data.effectScale) * scale;
                }
            }

            // DashPathEffect takes alternating on/off lengths in pixels with a phase of 0, so each
            // pattern starts with a dash at the start of the path.
            mPathEffect = new DashPathEffect(style, 0);
            this.paint.setPathEffect(mPathEffect);
        }
        // 画笔样式
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        // Butt caps keep dash ends at their set lengths instead of extending them, and mitre joins
        // keep rectangle corners sharp.
        this.paint.setStrokeJoin(Paint.Join.MITER);
    }

    /**
     * Called at the start of each onDraw: clears any xfermode left by triangleTest, applies the
     * stroke width in pixels, and chooses FILL only for strokeStyle 2 and STROKE for every other
     * value.
     */
    private void setupPaintStyle(int strokeWidth) {
        paint.setXfermode(null);

        paint.setStrokeWidth(strokeWidth);
        // 画笔样式
        paint.setStyle(data.strokeStyle == 2 ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    /**
     * Changes the dash pattern as one undoable step. An out-of-range index such as -1 or 7 falls
     * back to 0 (solid), an unchanged index returns before anything is recorded, and otherwise the
     * step gets a snapshot before and after the change. The dash conversion repeats the rules in
     * init.
     */
    public void setDashStyleIndex(int dashStyleIndex, LinkedStepOperator linkedOperator) {
        if (dashStyleIndex < 0 || dashStyleIndex > dashStyle.length - 1) {
            dashStyleIndex = 0;
        }
        // 使用结构化记录操作
        if (this.data.dashStyleIndex == dashStyleIndex) {
            return;
        }
        // 记录属性修改步骤
        final long roundId = linkedOperator.recordStep("OP_PROPERTY", 2);
        // 保存上一次存储的状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());

        // The first snapshot holds the old index; the second, put after the paint is updated,
        // holds the new one under the same roundId.
        this.data.dashStyleIndex = dashStyleIndex;
        // 设置虚线样式
        if (this.data.dashStyleIndex == 0) {
            paint.setPathEffect(null);
        } else {
            final Float scale = getPaperScale();
            float[] style = this.dashStyle[this.data.dashStyleIndex];

            // 非预览时记录当前纸张比例; 预览时按记录的比例换算为当前比例
            if (style != null && !data.isPreview) {
                this.data.effectScale = scale;
            }

            if (style != null && data.isPreview && this.data.effectScale != 1.0f) {
                for (int i = 0; i < style.length; i++) {
                    style[i] = (style[i] / this.data.effectScale) * scale;
                }
            }

            mPathEffect = new DashPathEffect(style, 0);
            paint.setPathEffect(mPathEffect);
        }
        // 快照次选项性质发生改变, 需要重新存储状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());
        requestLayout();
    }


    /**
     * Sizes the view from the millimetre size times getMMScale, truncated to whole pixels; e.g. 20
     * × 12.5 mm at scale 8 gives 160 × 100. The rotation from data is also applied here, so any
     * change that triggers a layout pass picks up a new rotateDegree.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Without data the size falls back to the operation rectangle, keeping the parent's
        // measure mode.
        if (this.data == null) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(ArtConst.operationRect.width(), widthMode),
                    MeasureSpec.makeMeasureSpec(ArtConst.operationRect.height(), heightMode));
            return;
        }

        // 刷新旋转角度
        if (getRotation() != this.data.rotateDegree) {
            setRotation(this.data.rotateDegree);
        }

        final Float scale = getMMScale();
        // The border is floored at 0.1 mm so a zero or negative borderWidth still yields a value;
        // at scale 8 that is 0.8 px, truncated to 0.
        int strokeWidth = (int) (Math.max(this.data.borderWidth, 0.1f) * scale);

        // 用户指定的大小
        float lw = this.data.width * scale;
        float lh = this.data.height * scale;

        int w = (int) lw;
        int h = (int) lh;

        // 非预览时, 控件大小不小于操作区域加描边宽度
        if (!this.data.isPreview) {
            // When not previewing, each side is raised to at least the operation rectangle's side
            // plus the stroke; e.g. a 40 px width with a 60 px rectangle and 2 px stroke becomes
            // 62.
            w = Math.max(w, ArtConst.operationRect.width() + strokeWidth);
            h = Math.max(h, ArtConst.operationRect.height() + strokeWidth);
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, widthMode), MeasureSpec.makeMeasureSpec(h, heightMode));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Each shape is inset by half the stroke on every side because Android centres a stroke on its
     * geometry; without the inset half the border would fall outside the view and be clipped. The
     * triangle path is not inset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Float scale = getMMScale();
        // 描边宽度
        float strokeWidth = (Math.max(this.data.borderWidth, 0.1f) * scale);
        // The stroke width is truncated to an int before it reaches the paint, while the insets
        // below use the float value.
        setupPaintStyle((int) strokeWidth);

        // shapeStyle 1 is the rectangle, 2 and 4 both draw an ellipse, 3 the triangle; any other
        // value draws nothing.
        if (this.data.shapeStyle == 1) {
            // 长方形和圆角矩形

            if (this.data.cornerPercent == 0) {
                // A zero cornerPercent also clears the stored corner so the model matches a
                // square-cornered drawing.
                this.data.corner = 0;
                canvas.drawRect(getPaddingLeft() + (strokeWidth / 2), getPaddingTop() + (strokeWidth / 2),
                        getMeasuredWidth() - getPaddingRight() - (strokeWidth / 2),
                        getMeasuredHeight() - getPaddingBottom() - (strokeWidth / 2), paint);
            } else {
                // 计算圆角
                this.data.corner = getCornerMM() * scale;

                // data.corner holds the radius in pixels, getCornerMM times scale; e.g. 2.5 mm at
                // scale 8 gives a 20 px radius on both axes.
                canvas.drawRoundRect(getPaddingLeft() + (strokeWidth / 2), getPaddingTop() + (strokeWidth / 2),
                        getMeasuredWidth() - getPaddingRight() - (strokeWidth / 2),
                        getMeasuredHeight() - getPaddingBottom() - (strokeWidth / 2),
                        this.data.corner, this.data.corner, paint);
            }
        } else if (this.data.shapeStyle == 2) {
            // 正圆和椭圆
            canvas.drawOval(getPaddingLeft() + (strokeWidth / 2), getPaddingTop() + (strokeWidth / 2),
                    getMeasuredWidth() - getPaddingRight() - (strokeWidth / 2),
                    getMeasuredHeight() - getPaddingBottom() - (strokeWidth / 2), paint);
        } else if (this.data.shapeStyle == 3) {

            // Apex at the top centre, base along the bottom padding edge; the shift by one halves
            // the width.
            triangleRegionPath.reset();
            triangleRegionPath.moveTo(getMeasuredWidth() >> 1, getPaddingTop());
            triangleRegionPath.lineTo(getPaddingLeft(), getMeasuredHeight() - getPaddingBottom());
            triangleRegionPath.lineTo(getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
            triangleRegionPath.close();

            // 等腰三角形
            {
                canvas.drawPath(triangleRegionPath, paint);
            }
        } else if (this.data.shapeStyle == 4) {
            // 正圆和椭圆
            canvas.drawOval(getPaddingLeft() + (strokeWidth / 2), getPaddingTop() + (strokeWidth / 2),
                    getMeasuredWidth() - getPaddingRight() - (strokeWidth / 2),
                    getMeasuredHeight() - getPaddingBottom() - (strokeWidth / 2), paint);
        }
    }

    /**
     * Lets a view that is not selected give way to the single selected view where they overlap:
     * the touch point is moved into parent coordinates and tested against that view's hit
     * rectangle. Returning false there means this view takes no part in the gesture, so the parent
     * can deliver it to other children. Outside an ArtWindowView every touch is declined, and in
     * multi-select mode no overlap test is done.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 判断是否被其它已选中元素覆盖
        if (!(getParent() instanceof ArtWindowView)) {
            // 不在编辑窗口中时不处理触摸
            return false;
        }
        ArtWindowView parent = (ArtWindowView) getParent();
        if (!isInArtWindowMultiSelectMode()
                && parent.getSingleSelectedView() != null && !this.equals(parent.getSingleSelectedView())) {
            // 获取当前已选中的View
            Rect outRect = new Rect();
            parent.getSingleSelectedView().getHitRect(outRect);
            // Event coordinates are local to this view; adding its left and top converts them,
            // e.g. (10, 5) on a view at (100, 40) is tested as (110, 45).
            if (outRect.contains((int) ev.getX() + getLeft(), (int) ev.getY() + getTop())) {
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Consumes every event. A down records the touch, updates the tap timestamps, caches a
     * snapshot and schedules a long press; a move drags the view by its margins; an up or cancel
     * records a translation step if the start point moved and decides between a single and a
     * double tap.
     */
    public boolean onTouchEvent(MotionEvent event) {

        // A locked shape still consumes all events, so nothing beneath reacts, but only a down may
        // select it; dragging and tap handling are skipped.
        if (data.isLocked) {
            // 锁定时拦截触摸, 仅处理选中
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isInArtWindowSelected()) {
                    // 处理单击选中事件
                    RxBusHelper.get().post(new ArtSelectEvent(this.hashCode()));
                }
            }
            return true;
        }

        // System slop and timing values; the long-press and single-click delays below are derived
        // from them.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final int longPressTime = ViewConfiguration.getLongPressTimeout();
        final int singleTapTime = ViewConfiguration.getDoubleTapTimeout();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // When isTouchable is false the down leaves the tap state and cache untouched.
                if (isTouchable) {
                    // Raw screen coordinates are used because the view itself moves under the
                    // finger while dragging, which would make local coordinates shift with it.
                    data.touchDownX = (int) event.getRawX();
                    data.touchDownY = (int) event.getRawY();
                    //
                    data.lastX = (int) event.getRawX();
                    data.lastY = (int) event.getRawY();

                    // ----- 检查双击事件 --------
                    long t = System.currentTimeMillis();
                    // Tap counting with the double-tap timeout T: a down within T of the stored
                    // second tap restarts the pair; one within T of the first tap becomes the
                    // second tap and cancels the pending single click; otherwise it starts a new
                    // pair. With T = 300, downs at 1000 and 1200 ms store first = 1000 and second
                    // = 1200.
                    if (t - data.touch2ndStamp < singleTapTime) {
                        // 已经连续双击, 重新开始计数
                        data.touch1stStamp = t;
                        ignoreTouchUpFlag = 0;
                    } else if (t - data.touch1stStamp < singleTapTime) {
                        // 触摸二次
                        // 删除一次点击任务
                        removeCallbacks(singleClickBlock);
                        // Unlike the other two branches, ignoreTouchUpFlag is left unchanged on
                        // the second tap.
                        data.touch2ndStamp = t;
                    } else {
                        // 单次或多次触摸
                        data.touch1stStamp = t;
                        ignoreTouchUpFlag = 0;
                    }
                    //---------------------------------

                    // cache当前状态
                    operDragingCache = data.deepCopy();
                    // A down on a shape that is not yet selected, outside multi-select, selects it
                    // and tags the cached snapshot with this view's hash code, so the following up
                    // does not post another selection event.
                    if (!isInArtWindowMultiSelectMode() && !isInArtWindowSelected()) {
                        // 处理单击选中事件
                        RxBusHelper.get().post(new ArtSelectEvent(this.hashCode()));

                        operDragingCache.tempTouchChainFlag = this.hashCode();
                    }
                    // The long press waits at least 800 ms even if the system timeout is shorter;
                    // leaving the slop or a recognised tap cancels it.
                    postDelayed(longClickBlock, Math.max(longPressTime, 800));
                    postInvalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Margins move by the raw change since the last event, then startX/startY are
                // recomputed in millimetres from the drag bounds; e.g. leftMargin 120, bounds left
                // 40 and scale 8 give startX 10.
                if (isDraggable && isTouchable) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
                    float deltaX = event.getRawX() - data.lastX;
                    float deltaY = event.getRawY() - data.lastY;

                    int left = (int) (params.leftMargin + deltaX);
                    int top = (int) (params.topMargin + deltaY);

                    // 渲染虚线
                    renderDragDottedLine(this);
                    // Guide line and ruler are shown for every move; up and cancel pass null to
                    // clear them.
                    renderRuler(event);

                    // 换算坐标
                    final Float scale = getMMScale();
                    Rect drawRect = getArtDragBounds();
                    params.leftMargin = left;
                    params.topMargin = top;
                    this.setLayoutParams(params);
                    data.startX = (params.leftMargin - drawRect.left) / scale;
                    data.startY = (params.topMargin - drawRect.top) / scale;

                    // lastX/lastY must update after the margins, or the next move would add the
                    // same delta a second time.
                    data.lastX = (int) event.getRawX();
                    data.lastY = (int) event.getRawY();

                    int absSlopX = Math.abs(data.touchDownX - data.lastX);
                    int absSlopY = Math.abs(data.touchDownY - data.lastY);
                    boolean isInTouchSlop = absSlopX <= touchSlop && absSlopY <= touchSlop;
                    // Once the finger is more than touchSlop from the down point on either axis,
                    // the gesture is a drag and the long press is cancelled; coming back inside
                    // the slop does not restore it.
                    if (!isInTouchSlop) {
                        // 清除长按监听
                        removeCallbacks(longClickBlock);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Even when not touchable, the up or cancel is consumed.
                if (!isTouchable) {
                    return true;
                }
                renderDragDottedLine(null);
                renderRuler(null);

                // A set flag swallows this one up and is cleared, so the next up is handled
                // normally.
                if (ignoreTouchUpFlag != 0) {
                    ignoreTouchUpFlag = 0;
                } else {
                    long upTime = System.currentTimeMillis();
                    int absSlopX = Math.abs(data.touchDownX - data.lastX);
                    int absSlopY = Math.abs(data.touchDownY - data.lastY);
                    boolean isInTouchSlop = absSlopX <= touchSlop && absSlopY <= touchSlop;

                    // 塞入过渡命令(移动)
                    if (Math.abs(operDragingCache.startX - data.startX) > 0.1f
                            || Math.abs(operDragingCache.startY - data.startY) > 0.1f) {
                        // A move step is posted only if either start coordinate changed by more
                        // than 0.1 mm, so small jitter during a tap records nothing; old is the
                        // snapshot from the down, current a copy of the data now.
                        LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                        stepNormalEvent.operation = "OP_TRANSLATE";
                        stepNormalEvent.old = operDragingCache.deepCopy();
                        stepNormalEvent.current = data.deepCopy();
                        RxBusHelper.get().post(stepNormalEvent);
                    }

                    boolean isDoubleClick = false;
                    boolean isSingleClick = false;
                    // A second-tap stamp newer than the first means this up ends a second tap; it
                    // is a double tap if it comes within the long-press timeout of that second
                    // down. Otherwise a first tap released within the same timeout is a single
                    // tap, and a longer hold is neither.
                    if (data.touch2ndStamp > data.touch1stStamp) {
                        // 已经双击
                        if (upTime - data.touch2ndStamp < longPressTime) {
                            // 第二次按下后未超时, 视为双击
                            isDoubleClick = true;
                            // 清除长按监听
                            removeCallbacks(longClickBlock);
                        }
                    } else if ((data.touch1stStamp > data.touch2ndStamp && upTime - data.touch1stStamp < longPressTime)) {
                        // 尚未双击
                        isSingleClick = true;
                    }

                    // Movement beyond the slop overrides any tap result, so a drag never triggers
                    // click handlers.
                    if (!isInTouchSlop) {
                        // 清除长按监听
                        removeCallbacks(longClickBlock);
                    } else if (isDoubleClick) {
                        // 清除长按监听
                        removeCallbacks(longClickBlock);
                        // The double-click handler runs on a later pass of the message loop rather
                        // than inline.
                        post(doubleClickBlock);
                    } else if (isSingleClick) {
                        // The selection event with the touch point is posted only if the cached
                        // flag is still -1; a down that itself selected the view set it to the
                        // hash code instead.
                        if (this.operDragingCache != null && this.operDragingCache.tempTouchChainFlag == -1) {
                            // 处理单击选中事件
                            RxBusHelper.get().post(new ArtSelectEvent(this.hashCode(), true, (int) event.getX() + getLeft(), (int) event.getY() + getTop()));
                        }

                        // 清除长按监听
                        removeCallbacks(longClickBlock);
                        // The single click is delayed by the double-tap timeout capped at 200 ms,
                        // so a second down inside that window can cancel it; e.g. a 300 ms system
                        // timeout gives 200 ms.
                        int singleClickDelay = singleTapTime;
                        singleClickDelay = Math.min(singleClickDelay, 200);
                        postDelayed(singleClickBlock, singleClickDelay);
                    }
                }
            }
        }

        return true;
    }

    /*
     * 脱离窗口时移除待执行的点击任务
     */
    @Override
    protected void onDetachedFromWindow() {
        // Removing the posted runnables keeps them from firing after the view leaves the window.
        super.onDetachedFromWindow();
        removeCallbacks(singleClickBlock);
        removeCallbacks(longClickBlock);
        removeCallbacks(doubleClickBlock);
    }

    /**
     * With a positive bindStepId the current snapshot is added to a step the caller already
     * recorded; otherwise an OP_DELETE event carrying a copy of the data is posted on the bus.
     */
    @Override
    public void onDeleteAction(long bindStepId, LinkedStepOperator linkedOperator) {
        if (bindStepId > 0) {
            // 已有步骤时合并快照
            linkedOperator.putStepData(bindStepId, this.data.deepCopy());
        } else {
            LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
            stepNormalEvent.operation = "OP_DELETE";
            stepNormalEvent.old = this.data.deepCopy();
            RxBusHelper.get().post(stepNormalEvent);
        }
    }

    /**
     * Both centering overrides have empty bodies, so they neither move the shape nor record a
     * step.
     */
    @Override
    public void relativeCenterVertical(long bindStepId, Rect paperRect, LinkedStepOperator linkedOperator) {
    }

    @Override
    public void relativeCenterHorizontal(long bindStepId, Rect paperRect, LinkedStepOperator linkedOperator) {
    }

    /**
     * Toggles the lock as one property step: the snapshot is taken before the flip and stored
     * under a new step, and the posted layout runnable later posts the after-state under the same
     * id.
     */
    @Override
    public void onLockAction(LinkedStepOperator linkedOperator) {
        // 使用克隆对象进行持久化
        ArtShape old = this.data.deepCopy();

        this.data.isLocked = !this.data.isLocked;

        long bindStepId = linkedOperator.recordStep("OP_PROPERTY", 2);
        linkedOperator.putStepData(bindStepId, old);

        // 刷新布局并追加link快照
        post(this.updateLayoutEvent(bindStepId, null));
    }

    /**
     * 每次顺时针旋转90度
     */
    @Override
    public void onRotateAction(long bindStepId, LinkedStepOperator linkedOperator) {
        // 使用克隆对象进行持久化
        ArtShape old = this.data.deepCopy();

        // Adds 90 degrees and maps a full turn back to 0, so the value cycles 0, 90, 180, 270, 0;
        // e.g. 270 + 90 = 360 becomes 0.
        int degree = this.data.rotateDegree + 90;
        if (degree % 360 == 0) {
            degree -= 360;
        }
        this.data.rotateDegree = degree;

        // The bindStepId argument is replaced by a newly recorded step.
        bindStepId = linkedOperator.recordStep("OP_PROPERTY", 2);
        linkedOperator.putStepData(bindStepId, old);
        // 刷新布局并追加link快照
        post(this.updateLayoutEvent(bindStepId, null));
    }

    @Override
    public ArtShape onCopyAction() {
        // Returns a deep copy so the duplicate can be edited without changing this view's data.
        return this.data.deepCopy();
    }


    // --------------------------------- 个性属性控制界面方法 -----------------------------------------


    public void setShapeStyle(final int shapeStyle, LinkedStepOperator linkedOperator) {
        // 使用结构化记录操作
        if (this.data.shapeStyle == shapeStyle) {
            // Returning before recordStep means choosing the current shape again adds no undo
            // step.
            return;
        }
        // 记录属性修改步骤
        final long roundId = linkedOperator.recordStep("OP_PROPERTY", 2);
        // 保存上一次存储的状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());

        // ------ 修改属性 --------
        this.data.shapeStyle = shapeStyle;

        // 正圆高宽相等
        if (shapeStyle == 2) {
            // Style 2 makes the sides equal by copying width into height; switching to another
            // style later keeps the equal sides.
            this.data.height = this.data.width;
        }

        // 快照次选项性质发生改变, 需要重新存储状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());
        // invalidate redraws with the new shape and requestLayout re-measures for a changed
        // height.
        invalidate();
        requestLayout();
    }


    /**
     * 形式
     */
    public void setStrokeStyle(int strokeStyle, LinkedStepOperator linkedOperator) {
        // The same value returns before any step is recorded; in drawing only strokeStyle 2 means
        // filled, via setupPaintStyle.
        if (this.data.strokeStyle == strokeStyle) {
            return;
        }
        // 使用结构化记录操作
        // 记录属性修改步骤
        final long roundId = linkedOperator.recordStep("OP_PROPERTY", 2);

        // 保存上一次存储的状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());

        // ------ 修改属性 --------
        this.data.strokeStyle = strokeStyle;
        // 快照次选项性质发生改变, 需要重新存储状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());
        // Stroke style affects only drawing, so a redraw is requested without a new layout.
        invalidate();
    }

    /**
     * 圆角比例
     */
    public void setCornerPercent(float cornerPercent, LinkedStepOperator linkedOperator) {
        // Exact float comparison: any different percentage, however small the difference, records
        // a step.
        if (this.data.cornerPercent == cornerPercent) {
            return;
        }

        // 使用结构化记录操作
        // 记录属性修改步骤
        final long roundId = linkedOperator.recordStep("OP_PROPERTY", 2);

        // 保存上一次存储的状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());

        // ------ 修改属性 --------
        this.data.cornerPercent = cornerPercent;
        // 快照次选项性质发生变化, 需要重新存储状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());
        // The corner radius itself is recomputed from this percentage in onDraw.
        invalidate();
    }

    /**
     * 边框粗细
     */
    public void setStrokeMM(float strokeMM, LinkedStepOperator linkedOperator) {
        // borderWidth is in millimetres; onMeasure and onDraw floor it at 0.1 mm when converting
        // to pixels.
        if (this.data.borderWidth == strokeMM) {
            return;
        }

        // 使用结构化记录操作
        // 记录属性修改步骤
        final long roundId = linkedOperator.recordStep("OP_PROPERTY", 2);

        // 保存上一次存储的状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());

        // ------ 修改属性 --------
        this.data.borderWidth = strokeMM;
        // 快照次选项性质发生变化, 需要重新存储状态快照
        linkedOperator.putStepData(roundId, this.data.deepCopy());
        invalidate();
    }

    /**
     * Draws a hollow triangle by filling the outer triangle and XOR-filling an inner one whose
     * vertices are pulled toward the centroid by the stroke width, then marks the centroid in blue
     * and the inner vertices in red. Both widths are converted from millimetres with TypedValue
     * and multiplied by getPaperScale.
     */
    private void triangleTest(Canvas canvas) {
        Resources r = this.getResources();
        final float scale = getPaperScale();
        final float strokeMM = Math.max(this.data.borderWidth, 0.1f);
        final float thickness = Math.max(1, 0.1f);
        // applyDimension with COMPLEX_UNIT_MM uses the display's xdpi, so e.g. 0.5 mm on a 320 dpi
        // screen is about 6.3 px before the paper scale.
        float strokePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, strokeMM, r.getDisplayMetrics()) * scale;
        float thicknessPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, thickness, r.getDisplayMetrics()) * scale;


        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(thicknessPx);


        // 等腰三角形, 顶点在上方
        setPadding(0, 0, 0, 0);

        // A separate layer lets the XOR fills below combine only with each other; it reaches half
        // the operation rectangle past every side of the view.
        canvas.saveLayer(-(ArtConst.operationRect.width() >> 1), -(ArtConst.operationRect.height() >> 1), getMeasuredWidth() + (ArtConst.operationRect.width() >> 1), getMeasuredHeight() + (ArtConst.operationRect.height() >> 1), paint);

        paint.setXfermode(xferMode);
        final float centerX;
        final float centerY;
        {
            this.triangleVerts[0] = getMeasuredWidth() >> 1;
            this.triangleVerts[1] = getPaddingTop();
            this.triangleVerts[2] = getPaddingLeft();
            this.triangleVerts[3] = getMeasuredHeight() - getPaddingBottom();
            this.triangleVerts[4] = getMeasuredWidth() - getPaddingRight();
            this.triangleVerts[5] = getMeasuredHeight() - getPaddingBottom();
            // The centroid is the mean of the three vertices; e.g. (50, 0), (0, 90) and (100, 90)
            // give (50, 60).
            centerX = (triangleVerts[0] + triangleVerts[2] + triangleVerts[4]) / 3f;
            centerY = (triangleVerts[1] + triangleVerts[3] + triangleVerts[5]) / 3f;
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, this.triangleVerts.length, this.triangleVerts, 0, null, 0, null, 0, null, 0, 0, paint);
        }

        // 各顶点向重心方向内移描边宽度
        float[] dst1 = new float[2];
        {
            // Each inner vertex moves from its outer vertex toward the centroid by strokePx: v +
            // (c − v) · strokePx / |c − v|. For apex (50, 0), centroid (50, 60) and strokePx 6
            // that is (50, 6). The distance is truncated to an int first.
            int x1 = (int) (centerX - this.triangleVerts[0]);
            int y1 = (int) (centerY - this.triangleVerts[1]);
            int edgH1 = (int) Math.sqrt((x1 * x1) + (y1 * y1));
            dst1[0] = (centerX - this.triangleVerts[0]) * strokePx / edgH1 + this.triangleVerts[0];
            dst1[1] = (centerY - this.triangleVerts[1]) * strokePx / edgH1 + this.triangleVerts[1];
        }
        float[] dst2 = new float[2];
        {
            int x1 = (int) (centerX - this.triangleVerts[2]);
            int y1 = (int) (centerY - this.triangleVerts[3]);
            int edgH1 = (int) Math.sqrt((x1 * x1) + (y1 * y1));
            dst2[0] = (centerX - this.triangleVerts[2]) * strokePx / edgH1 + this.triangleVerts[2];
            dst2[1] = (centerY - this.triangleVerts[3]) * strokePx / edgH1 + this.triangleVerts[3];
        }
        float[] dst3 = new float[2];
        {
            int x1 = (int) (centerX - this.triangleVerts[4]);
            int y1 = (int) (centerY - this.triangleVerts[5]);
            int edgH1 = (int) Math.sqrt((x1 * x1) + (y1 * y1));
            dst3[0] = (centerX - this.triangleVerts[4]) * strokePx / edgH1 + this.triangleVerts[4];
            dst3[1] = (centerY - this.triangleVerts[5]) * strokePx / edgH1 + this.triangleVerts[5];
        }

        // Only strokeStyle 1 draws the inner triangle; XOR then clears it from the filled outer
        // one, leaving a band as wide as the stroke.
        if (this.data.strokeStyle == 1) {
            // 支持空心
            this.triangleVerts[0] = dst1[0];
            this.triangleVerts[1] = dst1[1];
            this.triangleVerts[2] = dst2[0];
            this.triangleVerts[3] = dst2[1];
            this.triangleVerts[4] = dst3[0];
            this.triangleVerts[5] = dst3[1];
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, this.triangleVerts.length, this.triangleVerts, 0, null, 0, null, 0, null, 0, 0, paint);
        }

        paint.setXfermode(null);
        canvas.saveLayer(-(ArtConst.operationRect.width() >> 1), -(ArtConst.operationRect.height() >> 1), getMeasuredWidth() + (ArtConst.operationRect.width() >> 1), getMeasuredHeight() + (ArtConst.operationRect.height() >> 1), paint);

        // Marker points: centroid in blue, inner vertices in red; the paint colour is set to black
        // at the end.
        paint.setColor(Color.BLUE);
        canvas.drawPoint(centerX, centerY, paint);
        paint.setColor(ArtConst.COLOR_RED);
        canvas.drawPoint(dst1[0], dst1[1], paint);
        canvas.drawPoint(dst2[0], dst2[1], paint);
        canvas.drawPoint(dst3[0], dst3[1], paint);
        paint.setColor(Color.BLACK);
    }

    /**
     * 毫米转换为像素
     */
    private int dataMMToPx(float value) {
        // Truncates toward zero, e.g. 12.6 mm at scale 8 is 100.8 and becomes 100 px.
        return (int) (value * getMMScale());
    }

    /**
     * Shrinks both sides by rounding size − 0.555 mm, never below 1; e.g. 20 becomes 19 and 12.3
     * becomes 12. Nothing changes unless both sides differ from their new values, so at 1 × 5 no
     * step is taken.
     */
    @Override
    public void zoomIn(long bindStepId, LinkedStepOperator linkedOperator) {
        final int leastValue = 1;
        final float sc = 0.555f;
        final int w = Math.max(leastValue, Math.round(this.data.width - sc));
        final int h = Math.max(leastValue, Math.round(this.data.height - sc));
        if (w != this.data.width && h != this.data.height) {
            // 使用克隆对象进行持久化
            ArtShape old = this.data.deepCopy();
            this.data.width = w;
            this.data.height = h;

            // -1 means the caller has no step: a new one is recorded with the before snapshot.
            // Otherwise the posted runnable posts the after snapshot under the caller's id.
            if (bindStepId == -1) {
                bindStepId = linkedOperator.recordStep("OP_PROPERTY", 2);
                linkedOperator.putStepData(bindStepId, old);
                // 刷新布局并追加link快照
                post(this.updateLayoutEvent(bindStepId, null));
            } else {
                post(this.updateLayoutEvent(bindStepId, null));
            }
        }
    }

    /**
     * Grows each side by 1 mm with no upper bound and no early return, so every call records or
     * joins a step.
     */
    @Override
    public void zoomOut(long bindStepId, LinkedStepOperator linkedOperator) {
        // 使用克隆对象进行持久化
        ArtShape old = this.data.deepCopy();

        this.data.width = this.data.width + 1;
        this.data.height = this.data.height + 1;

        if (bindStepId == -1) {
            bindStepId = linkedOperator.recordStep("OP_PROPERTY", 2);
            linkedOperator.putStepData(bindStepId, old);
            // 刷新布局并追加link快照
            post(this.updateLayoutEvent(bindStepId, null));
        } else {
            post(this.updateLayoutEvent(bindStepId, null));
        }
    }

    /**
     * Handles touches on the view's control handles. Every event first updates the raw and local
     * tracking points; the local point is read only by the circle branches. Locked shapes return
     * after that bookkeeping. The top-left handle deletes on a tap, the bottom-right handle
     * resizes, and the other handles do nothing. It returns false on every path.
     */
    @Override
    public boolean onOperation(final int opButtonGroup, MotionEvent ev) {
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        int tinyOffsetX = 0;
        int tinyOffsetY = 0;
        boolean tinyClickFlag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.data.touchDownX = (int) ev.getRawX();
            this.data.touchDownY = (int) ev.getRawY();
            //
            this.data.lastX = (int) ev.getRawX();
            this.data.lastY = (int) ev.getRawY();
            //
            this.data.guideLastX = (int) ev.getX();
            this.data.guideLastY = (int) ev.getY();
            // 以中心点为准, 记录高宽互换后的边界
            this.data.cacheFixedLeft = ((params.leftMargin + params.leftMargin + this.getMeasuredWidth()) >> 1) - (this.getMeasuredHeight() >> 1);
            this.data.cacheFixedTop = ((params.topMargin + params.topMargin + this.getMeasuredHeight()) >> 1) - (this.getMeasuredWidth() >> 1);
            this.data.cacheFixedRight = ((params.leftMargin + params.leftMargin + this.getMeasuredWidth()) >> 1) + (this.getMeasuredHeight() >> 1);
            this.data.cacheFixedBottom = ((params.topMargin + params.topMargin + this.getMeasuredHeight()) >> 1) + (this.getMeasuredWidth() >> 1);
            //
            operDragingCache = this.data.deepCopy();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Offset since the previous event in raw pixels, truncated; on up or cancel both
            // offsets stay 0.
            tinyOffsetX = (int) (ev.getRawX() - this.data.lastX);
            tinyOffsetY = (int) (ev.getRawY() - this.data.lastY);

            this.data.lastX = (int) ev.getRawX();
            this.data.lastY = (int) ev.getRawY();
            //
            this.data.guideLastX = (int) ev.getX();
            this.data.guideLastY = (int) ev.getY();

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int absSlopX = Math.abs(this.data.touchDownX - this.data.lastX);
            int absSlopY = Math.abs(this.data.touchDownY - this.data.lastY);
            // tinyClickFlag is true when the finger left the slop since the down, so the delete
            // below fires only for a tap that stayed within it.
            tinyClickFlag = absSlopX > touchSlop || absSlopY > touchSlop;
        }
        if (this.data.isLocked) {
            return false;
        }
        if (isDraggable && isTouchable) {
            switch (opButtonGroup) {
                case ArtConst.OP_FLAG_LEFT_TOP:
                    // 未移动且抬起时执行删除操作
                    if (!tinyClickFlag && ev.getAction() == MotionEvent.ACTION_UP) {
                        // 处理删除事件
                        LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                        // The delete is posted as an OP_DELETE event carrying a copy of the data,
                        // as onDeleteAction does when it has no step.
                        stepNormalEvent.operation = "OP_DELETE";
                        stepNormalEvent.old = this.data.deepCopy();
                        RxBusHelper.get().post(stepNormalEvent);
                    }
                    break;
                // These two handles and the value 15 are accepted but change nothing.
                case ArtConst.OP_FLAG_LEFT_BOTTOM:
                case ArtConst.OP_FLAG_RIGHT_TOP:
                case 15:
                    break;

                // 缩放: 正圆等比缩放, 其它形状只调整一个方向
                case ArtConst.OP_FLAG_RIGHT_BOTTOM: {
                    // The down only sets the tracking state above; resizing starts with the first
                    // move.
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        break;
                    }
                    boolean paramChangeFlag = false;

                    // 形状向左还是向右还是向上(向下)
                    boolean oppositeProp = Math.abs(tinyOffsetX) - Math.abs(tinyOffsetY) > 0;

                    // 形状拖拽左右缩放, 修改宽度, 高度缩放修改高度
                    final Float scale = getMMScale();
                    // sw is the stroke in pixels; each new size must exceed the operation
                    // rectangle plus sw on that axis, otherwise the move leaves it unchanged.
                    // oppositeProp is true when horizontal movement dominates.
                    int sw = dataMMToPx(Math.max(this.data.borderWidth, 0.1f));
                    int dataWidth = dataMMToPx(this.data.width);
                    int dataHeight = dataMMToPx(this.data.height);
                    {
                        // Rotations of 90, 180 and 270 map finger movement onto the unrotated
                        // width and height; any other angle besides 0 and 360 resizes nothing.
                        if (!(this.data.rotateDegree == 0 || this.data.rotateDegree == 360)) {
                            // 处理万向旋转操作
                            if (this.data.rotateDegree == 90) {
                                int dscale = 0;
                                // For a circle, the local guide point is passed with the line
                                // through two opposite corners to ArtDefault.calculatePedal; the
                                // distance from the first corner to the returned point minus the
                                // corner-to-corner distance is the growth ej added to the width.
                                if (this.data.shapeStyle == 2) {
                                    // 计算经过点到左边点的距离
                                    // 获取垂线点的距离
                                    rotatePoints[0] = params.leftMargin + dataWidth;
                                    rotatePoints[1] = params.topMargin;
                                    rotatePoints[2] = params.leftMargin;
                                    rotatePoints[3] = params.topMargin + dataHeight;
                                    Point pt = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], this.data.guideLastX, this.data.guideLastY);

                                    // 检查延长线是否大于原来的
                                    // 邻边
                                    int edgOld = (int) Math.sqrt((Math.pow(rotatePoints[2] - rotatePoints[0], 2)) + (Math.pow(rotatePoints[3] - rotatePoints[1], 2)));
                                    //
                                    int edgV = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[0], 2)) + (Math.pow(pt.y - rotatePoints[1], 2)));
                                    //
                                    int edgL = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[2], 2)) + (Math.pow(pt.y - rotatePoints[3], 2)));

                                    // 斜边(当前-旧边)
                                    int ej = edgV - edgOld;
                                    dscale = ej;
                                    if (ej != 0) {
                                        int nowXEdg = ej + dataWidth;
                                        // 大于固定边
                                        if (nowXEdg > ArtConst.operationRect.width() + sw) {
                                            this.data.width = Math.max(ArtConst.operationRect.width() + sw, nowXEdg) / scale;
                                            // 正圆高宽相等
                                            this.data.height = this.data.width;
                                        }
                                    }
                                } else {
                                    // At 90 degrees a horizontal drag changes height with its sign
                                    // flipped and a vertical drag changes width directly; e.g.
                                    // height 100 px and a 10 px move left gives 110.
                                    if (oppositeProp) {
                                        // 高度调整, x轴移动修改高度
                                        int vaHeight = dataHeight + (-tinyOffsetX);
                                        if (vaHeight > ArtConst.operationRect.height() + sw) {
                                            this.data.height = vaHeight / scale;
                                        }
                                    } else {
                                        // 宽度调整, y轴移动修改宽度, 同号为增长宽
                                        int vaWidth = dataWidth + tinyOffsetY;
                                        if (vaWidth > ArtConst.operationRect.width() + sw) {
                                            this.data.width = vaWidth / scale;
                                        }
                                    }
                                }
                                // 异步刷新
                                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                    // Rotated resizes refresh the layout only on up or cancel; -1
                                    // keeps the runnable from posting its own step.
                                    post(this.updateLayoutEvent(-1L, null));
                                }

                                // 修正位移, 使得只在一个方向上动
                                dataWidth = dataWidth + (dscale);
                                if (this.data.shapeStyle == 2) {
                                    // 正圆
                                    if (dataWidth > ArtConst.operationRect.width() + sw) {
                                        // The circle keeps the right and top of the quarter-turned
                                        // box fixed and moves the left margin by the new width.
                                        params.leftMargin = this.data.cacheFixedRight - dataMMToPx(this.data.width);
                                        params.topMargin = (this.data.cacheFixedTop);
                                        paramChangeFlag = true;
                                    }
                                } else {
                                    // 长方形
                                    Rect cacheRect = new Rect();
                                    // The rectangle rebuilds the rotated box from the cached
                                    // right/top and the swapped new size, rotates its bottom-left
                                    // corner by 90 degrees about the box centre with rotatePoint,
                                    // and uses that point as the unrotated top-left margin.
                                    cacheRect.right = (this.data.cacheFixedRight);
                                    cacheRect.top = (this.data.cacheFixedTop);

                                    // 缩放高度, y轴移动修改宽度
                                    int vaNowWidth = dataMMToPx(this.data.height);
                                    int vaHeight = dataMMToPx(this.data.width);
                                    if (vaHeight > ArtConst.operationRect.width() + sw || vaNowWidth > ArtConst.operationRect.height() + sw) {
                                        cacheRect.left = (cacheRect.right - vaNowWidth);
                                        cacheRect.bottom = (cacheRect.top + vaHeight);

                                        Point lt = rotatePoint(cacheRect.centerX(), cacheRect.centerY(), cacheRect.left, cacheRect.bottom, 90);

                                        // 设定非旋转状态下左上锚点
                                        params.leftMargin = (lt.x);
                                        params.topMargin = (lt.y);
                                        paramChangeFlag = true;
                                    }
                                }
                                if (paramChangeFlag) {
                                    setLayoutParams(params);
                                }
                            } else if (this.data.rotateDegree == 180) {
                                // 处理万向旋转操作
                                int dscale = 0;
                                // At 180 degrees the corner line runs from bottom-right to
                                // top-left.
                                if (this.data.shapeStyle == 2) {
                                    // 计算经过点到左边点的距离
                                    // 获取垂线点的距离

                                    rotatePoints[0] = params.leftMargin + dataWidth;
                                    rotatePoints[1] = params.topMargin + dataHeight;
                                    rotatePoints[2] = params.leftMargin;
                                    rotatePoints[3] = params.topMargin;
                                    Point pt = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], this.data.guideLastX, this.data.guideLastY);

                                    // 检查延长线是否大于原来的
                                    // 邻边
                                    int edgOld = (int) Math.sqrt((Math.pow(rotatePoints[2] - rotatePoints[0], 2)) + (Math.pow(rotatePoints[3] - rotatePoints[1], 2)));
                                    //
                                    int edgV = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[0], 2)) + (Math.pow(pt.y - rotatePoints[1], 2)));
                                    //
                                    int edgL = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[2], 2)) + (Math.pow(pt.y - rotatePoints[3], 2)));

                                    // 斜边(当前-旧边)
                                    int ej = edgV - edgOld;
                                    dscale = ej;
                                    if (ej != 0) {
                                        int nowXEdg = ej + dataWidth;
                                        // 大于固定边
                                        if (nowXEdg > ArtConst.operationRect.width() + sw) {
                                            this.data.width = nowXEdg / scale;
                                            // 正圆高宽相等
                                            this.data.height = this.data.width;
                                        }
                                    }
                                } else {
                                    // Both axes are reversed at 180 degrees, so moving left or up
                                    // enlarges the shape.
                                    if (oppositeProp) {
                                        // 宽度调整, x轴移动修改宽度
                                        int vaWidth = (dataWidth) + (-tinyOffsetX);
                                        if (vaWidth > ArtConst.operationRect.width() + sw) {
                                            this.data.width = vaWidth / scale;
                                        }
                                    } else {
                                        // 高度调整, y轴移动修改高度
                                        int vaHeight = dataHeight + (-tinyOffsetY);
                                        if (vaHeight > ArtConst.operationRect.height() + sw) {
                                            this.data.height = vaHeight / scale;
                                        }
                                    }
                                }

                                // 异步刷新
                                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                    post(this.updateLayoutEvent(-1L, null));
                                }
                                // 截留, 定向操作
                                if (this.data.shapeStyle == 2) {
                                    // 正圆
                                    if ((dataWidth + dscale) > ArtConst.operationRect.width() + sw) {
                                        // Growing the circle by dscale moves its top-left back by
                                        // the same amount on both axes.
                                        params.leftMargin = (params.leftMargin - dscale);
                                        params.topMargin = (params.topMargin - dscale);
                                        paramChangeFlag = true;
                                    }
                                } else {
                                    // 长方形
                                    if (oppositeProp) {
                                        // For the rectangle the matching margin follows the
                                        // finger; e.g. width 160 px and a −10 px x move give 170
                                        // px wide and a leftMargin 10 px smaller.
                                        if ((dataWidth + (-tinyOffsetX)) > ArtConst.operationRect.width() + sw) {
                                            params.leftMargin += (tinyOffsetX);
                                            paramChangeFlag = true;
                                        }
                                    }

                                    if (!oppositeProp) {
                                        if ((dataHeight + (-tinyOffsetY)) > ArtConst.operationRect.height() + sw) {
                                            params.topMargin += (tinyOffsetY);
                                            paramChangeFlag = true;
                                        }
                                    }
                                }
                                if (paramChangeFlag) {
                                    setLayoutParams(params);
                                }
                            } else if (this.data.rotateDegree == 270) {
                                // 处理万向旋转操作
                                int dscale = 0;
                                // At 270 degrees the corner line runs from bottom-left to
                                // top-right.
                                if (this.data.shapeStyle == 2) {
                                    // 计算经过点到左边点的距离
                                    // 获取垂线点的距离
                                    rotatePoints[0] = params.leftMargin;
                                    rotatePoints[1] = params.topMargin + dataHeight;
                                    rotatePoints[2] = params.leftMargin + dataWidth;
                                    rotatePoints[3] = params.topMargin;
                                    Point pt = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], this.data.guideLastX, this.data.guideLastY);

                                    // 检查延长线是否大于原来的
                                    // 邻边
                                    int edgOld = (int) Math.sqrt((Math.pow(rotatePoints[2] - rotatePoints[0], 2)) + (Math.pow(rotatePoints[3] - rotatePoints[1], 2)));
                                    //
                                    int edgV = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[0], 2)) + (Math.pow(pt.y - rotatePoints[1], 2)));
                                    //
                                    int edgL = (int) Math.sqrt((Math.pow(pt.x - rotatePoints[2], 2)) + (Math.pow(pt.y - rotatePoints[3], 2)));

                                    // 斜边(当前-旧边)
                                    int ej = edgV - edgOld;
                                    dscale = ej;
                                    if (ej != 0) {
                                        int nowWidth = ej + dataWidth;
                                        // 大于固定边
                                        if (nowWidth > ArtConst.operationRect.width() + sw) {
                                            this.data.width = nowWidth / scale;
                                            // 正圆高宽相等
                                            this.data.height = this.data.width;
                                        }
                                    }
                                } else {
                                    // At 270 degrees a horizontal drag changes height directly and
                                    // a vertical drag changes width with its sign flipped.
                                    if (oppositeProp) {
                                        // 高度调整, x轴移动修改高度
                                        int vaHeight = dataHeight + tinyOffsetX;
                                        if (vaHeight > ArtConst.operationRect.height() + sw) {
                                            this.data.height = vaHeight / scale;
                                        }
                                    } else {
                                        // 宽度调整, y轴移动修改宽度
                                        int vaWidth = dataWidth + (-tinyOffsetY);
                                        if (vaWidth > ArtConst.operationRect.width() + sw) {
                                            this.data.width = vaWidth / scale;
                                        }
                                    }
                                }

                                // 异步刷新
                                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                    post(this.updateLayoutEvent(-1L, null));
                                }
                                // 截留, 定向操作
                                if (this.data.shapeStyle == 2) {
                                    // 正圆
                                    if (dataWidth + dscale > ArtConst.operationRect.width() + sw) {
                                        // The circle shifts only its top margin by the growth.
                                        params.topMargin = (params.topMargin - dscale);
                                        paramChangeFlag = true;
                                    }
                                } else {
                                    // 长方形
                                    // 缩放高度, y轴移动修改宽度
                                    Rect cacheRect = new Rect();
                                    // Rebuilds the rotated box from the cached left/bottom,
                                    // rotates its top-left corner by 90 degrees about the box
                                    // centre, and subtracts the width from that point's x to get
                                    // the margin.
                                    cacheRect.left = (this.data.cacheFixedLeft);
                                    cacheRect.bottom = (this.data.cacheFixedBottom);

                                    int vaNowWidth = dataMMToPx(this.data.width);
                                    int vaHeight = dataMMToPx(this.data.height);

                                    if (!oppositeProp && vaNowWidth > ArtConst.operationRect.width() + sw) {
                                        cacheRect.top = (cacheRect.bottom - vaNowWidth);
                                        cacheRect.right = (cacheRect.left + vaHeight);

                                        Point lt = rotatePoint(cacheRect.centerX(), cacheRect.centerY(), cacheRect.left, cacheRect.top, 90);
                                        params.leftMargin = (lt.x - vaNowWidth);
                                        params.topMargin = (lt.y);
                                        paramChangeFlag = true;

                                    }
                                    if (oppositeProp && vaHeight > ArtConst.operationRect.height() + sw) {
                                        cacheRect.top = (cacheRect.bottom - vaNowWidth);
                                        cacheRect.right = (cacheRect.left + vaHeight);
                                        Point lt = rotatePoint(cacheRect.centerX(), cacheRect.centerY(), cacheRect.left, cacheRect.top, 90);
                                        params.leftMargin = (lt.x - vaNowWidth);
                                        params.topMargin = (lt.y);
                                        paramChangeFlag = true;

                                    }
                                }
                                if (paramChangeFlag) {
                                    setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // Unrotated: the dominant axis is resized alone and a circle copies it into
                    // the other side; e.g. width 160 px, +12 px in x, operation rectangle 60 and
                    // stroke 2 give 172 / 8 = 21.5 mm. The layout runnable is posted on every
                    // event here.
                    if (this.data.rotateDegree == 0 || this.data.rotateDegree == 360) {
                        if (oppositeProp) {
                            // 长方形
                            // 缩放宽度, x轴移动修改宽度(只改变一轴, 方便控制)
                            int vaWidth = (dataWidth) + (tinyOffsetX);
                            if (vaWidth > ArtConst.operationRect.width() + sw) {
                                // 调整宽度控件宽度影响定位, 宽度跟随手指
                                this.data.width = vaWidth / scale;
                                // 正圆高宽相等
                                if (this.data.shapeStyle == 2) {
                                    this.data.height = this.data.width;
                                }
                            }
                        } else {
                            // 长方形
                            // 缩放高度, y轴高度跟随手指
                            int va = (dataHeight) + (tinyOffsetY);
                            if (va > ArtConst.operationRect.height() + sw) {
                                this.data.height = va / scale;
                                // 正圆高宽相等
                                if (this.data.shapeStyle == 2) {
                                    this.data.width = this.data.height;
                                }
                            }
                        }
                        // 异步刷新
                        post(this.updateLayoutEvent(-1L, null));
                    }

                    // 发布link事件
                    if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Up or cancel posts one OP_PROXY event with time -1 covering the whole
                        // resize, from the down snapshot to the current data; the moves before it
                        // record nothing.
                        LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                        stepNormalEvent.time = (-1L);
                        stepNormalEvent.operation = "OP_PROXY";
                        stepNormalEvent.old = operDragingCache.deepCopy();
                        stepNormalEvent.current = this.data.deepCopy();
                        RxBusHelper.get().post(stepNormalEvent);
                    }
                    break;
                }
                default:
                    // Any other handle id is only logged with the action.
                    L.d("忽略 , ev action =" + ev.getAction());
                    break;
            }
        }

        return false;
    }

    /**
     * Sets the model flag and the paint colour, red for COLOR_FLAG_RED and black otherwise; no
     * undo step is recorded.
     */
    @Override
    public void onChangeColorFlag(int flag) {
        data.colorFlag = flag;
        if (flag == ArtConst.COLOR_FLAG_RED) {
            paint.setColor(ArtConst.COLOR_RED);
        } else {
            paint.setColor(Color.BLACK);
        }
        this.requestLayout();
    }

    /**
     * 重新绑定数据
     *
     * @param latestData 编辑更新后的数据
     */
    @Override
    public void applyData(ArtShape latestData) {
        // The drag bounds are read before data is replaced; with no bounds or no new data the view
        // keeps its old data.
        final Rect oldDrawRect = getArtDragBounds();
        if (latestData == null || oldDrawRect == null) {
            return;
        }
        // 更新布局参数
        if (this.data.startX != latestData.startX || this.data.startY != latestData.startY
                || this.data.width != latestData.width || this.data.height != latestData.height) {

            // Any change in start or size recomputes margins and size in pixels as bounds origin
            // plus millimetres times scale, e.g. bounds left 40, startX 10 and scale 8 give 120;
            // setLayoutParams then starts a new layout.
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            this.data = latestData;

            final Float scale = getMMScale();
            params.leftMargin = (int) (oldDrawRect.left + (this.data.startX * scale));
            params.topMargin = (int) (oldDrawRect.top + (this.data.startY * scale));
            params.width = (int) (this.data.width * scale);
            params.height = (int) (this.data.height * scale);
            this.setLayoutParams(params);
        } else {
            // Without a position or size change only a re-measure is requested, which still picks
            // up rotation from the new data.
            this.data = latestData;
            this.requestLayout();
        }
        // 按新数据重建画笔颜色与虚线样式
        this.init(getContext());
        // init has already rebuilt the paint from the new data, dropping the stroke settings,
        // which onDraw reapplies on this redraw.
        this.invalidate();
    }

    /**
     * Radius in millimetres: half the shorter side times cornerPercent, so a percent of 1 rounds
     * the short ends fully; e.g. 20 × 10 mm at 0.5 is 2.5 mm.
     */
    public float getCornerMM() {
        if (this.data == null) {
            return 0f;
        }
        // 取最短边的一半
        float val = Math.min(this.data.width, this.data.height) / 2f;
        // 乘以圆角比例
        val = val * this.data.cornerPercent;
        return val;
    }

    /**
     * Returns a single reused runnable; each call overwrites its time and operation, so a copy
     * still queued runs with the latest values. When run it reapplies the layout, recomputes
     * startX/startY in millimetres, and unless time is -1 posts the current snapshot as a step
     * event with that time, defaulting the operation to OP_PROPERTY.
     */
    public Runnable updateLayoutEvent(long bindStepId, String operation) {
        if (this.updateLayoutBlock != null) {
            this.updateLayoutBlock.time = bindStepId;
            this.updateLayoutBlock.operation = operation;
            return this.updateLayoutBlock;
        }
        this.updateLayoutBlock = new ArtStampBlock() {
            public void run() {
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

                // 缩放计算坐标, 并刷新旋转后绘制区域
                Rect drawRect = getArtDragBounds();
                if (drawRect != null) {
                    // 获取四个顶点坐标
                    {
                        // The four corners of the unrotated box are mapped by a rotation of
                        // rotateDegree about the view centre with the shared matrix.
                        rotatePoints[0] = params.leftMargin;
                        rotatePoints[1] = params.topMargin;
                        rotatePoints[2] = params.leftMargin;
                        rotatePoints[3] = params.topMargin + getMeasuredHeight();
                        rotatePoints[4] = params.leftMargin + getMeasuredWidth();
                        rotatePoints[5] = params.topMargin;
                        rotatePoints[6] = params.leftMargin + getMeasuredWidth();
                        rotatePoints[7] = params.topMargin + getMeasuredHeight();

                        rotateMatrix.reset();
                        rotateMatrix.postRotate(data.rotateDegree, params.leftMargin + (getMeasuredWidth() / 2), params.topMargin + (getMeasuredHeight() / 2));
                        rotateMatrix.mapPoints(rotatePoints);
                        {
                            //计算最小值
                            int minX = (int) Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
                            int minY = (int) Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
                        }
                    }
                    // 换算坐标
                    final Float scale = getMMScale();
                    {
                        // startX/startY are recomputed from the margins in millimetres relative to
                        // the drag bounds, as the drag code in onTouchEvent does.
                        data.startX = (params.leftMargin - drawRect.left) / scale;
                        data.startY = (params.topMargin - drawRect.top) / scale;
                    }
                    setLayoutParams(params);
                }
                requestLayout();
                // time -1 marks a refresh that belongs to no step, as used during resize moves.
                if (time != -1) {
                    LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                    stepNormalEvent.time = (time);
                    stepNormalEvent.operation = (operation == null ? "OP_PROPERTY" : operation);
                    stepNormalEvent.current = data.deepCopy();
                    RxBusHelper.get().post(stepNormalEvent);
                }
            }
        };
        this.updateLayoutBlock.time = bindStepId;
        this.updateLayoutBlock.operation = operation;
        return this.updateLayoutBlock;
    }

    /**
     * The gesture runnables call these three handlers, and a shape reacts to none of them.
     */
    @Override
    public void clickEvent(View v) {
        // 图形控件忽略单击事件
    }

    @Override
    public void doubleClickEvent(View v) {
        // 图形控件忽略双击事件
    }

    @Override
    public void longClickEvent(View v) {
        // 图形控件忽略长按事件
    }

    @Override
    public ArtDefault.Obj getArtData() {
        // Returns the live data object, so changes made through it affect this view directly.
        return this.data;
    }
}
