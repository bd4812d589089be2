/*
 * Draws one straight line element of a printable layout and lets the user edit it by touch and
 * through property calls. The ArtLine model keeps sizes and positions in millimetres. onMeasure,
 * onDraw and the layout runnable convert them to pixels with getMMScale and write the measured
 * values back into the model. onTouchEvent tells drags, taps, double taps and long presses apart
 * from timestamps kept on the model, while onOperation handles the corner handles: the top-left
 * handle deletes, the bottom-right one changes length. The editing methods save an undo snapshot
 * through LinkedStepOperator before changing the model; most then post the shared
 * updateLayoutEvent runnable, which repositions the view and publishes the new state under the
 * same step id.
 */
package com.quadavel.print.dl.article.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import java.util.Arrays;

/*
 * 线条
 * */
public class ArtLineView extends ArtBaseView<ArtLine> {
    /**
     * Multiplies every dash and gap length of the patterns below, so a 12 entry becomes a 36 pixel
     * dash before any paper scaling.
     */
    private static final float dashScale = 3.0f;//虚线比例
    //虚线样式数组，下标0为实线
    private final float[][] dashStyle = new float[][]{
            null,
            {12f * dashScale, 4f * dashScale},
            {6f * dashScale, 4f * dashScale},
            {12f * dashScale, 4f * dashScale, 8f * dashScale, 4f * dashScale},
            {12f * dashScale, 4f * dashScale, 6f * dashScale, 4f * dashScale, 6f * dashScale, 4f * dashScale},
    };
    /**
     * Model being drawn and edited; its width, height, startX and startY are millimetre values,
     * because every write here divides pixels by mmScale. applyData replaces the whole object.
     */
    private ArtLine data;
    /**
     * Stroke thickness in pixels, recomputed from data.lineSize by calcHeight before measuring and
     * drawing.
     */
    private int lineSizePX;//线条高度（粗细）

    /**
     * Snapshot of the model taken on touch down; on release its start position is compared with
     * the current one to decide whether to publish an OP_TRANSLATE step, and it becomes that
     * step's old state.
     */
    private ArtLine operDragingCache; //临时缓存
    /**
     * When nonzero, the next up or cancel event is consumed without tap handling and the flag is
     * reset to 0.
     */
    private int ignoreTouchUpFlag;//是否忽略touch up事件

    /**
     * Dash effect built from the selected pattern; rebuilt whenever init or setDashStyleIndex runs
     * with a nonzero index.
     */
    private DashPathEffect mPathEffect;//虚线效果
    /**
     * Single stroke paint: colour comes from colorFlag, path effect from the dash pattern, and
     * stroke width is reset from lineSizePX on every draw.
     */
    private Paint borderPaint;

    /**
     * With null data nothing is initialised here; init runs again in onAttachedToWindow.
     */
    public ArtLineView(Context mContext, ArtLine data) {
        super(mContext);
        if (data != null) {
            this.data = data;
            init(mContext);
        }
    }

    /**
     * Sets isCustomInitial before calling init, so the dash effect and lineSizePX get set up once
     * the view has a parent. The constructor's call stops after the paint colour unless the flag
     * is already set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //1.依附于父容器情况下 初始化
        isCustomInitial = true;//标记手动初始化
        init(getContext());
    }

    /**
     * Drops pending tap and long-press runnables so none of them fires for a view that has left
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longClickBlock);
        removeCallbacks(singleClickBlock);
        removeCallbacks(doubleClickBlock);
    }

    /**
     * Pixel rectangle for a line placed at the given margins. The height is the larger of the
     * stroke thickness and the handle height, so the handles always fit: lineSize 0.5 at mmScale 8
     * gives 4 px, and with a 40 px handle the height is 40.
     */
    public static Rect getViewBounds(int marginLeft, int marginTop, int measureWidth, float lineSize, float mmScale) {
        Rect r = new Rect();
        r.left = marginLeft;
        r.top = marginTop;
        r.right = r.left + measureWidth;
        int h = (int) Math.max(lineSize * mmScale, ArtConst.operationRect.height());
        r.bottom = r.top + h;
        return r;
    }

    @Override
    protected void init(Context mContext) {
        // Needed so the framework calls onDraw for this view.
        this.setWillNotDraw(false);
        //画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAntiAlias(false); //抗锯齿
        borderPaint.setStyle(Paint.Style.STROKE);
        // Only the red flag changes the colour; every other value draws black.
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED) {
            borderPaint.setColor(ArtConst.COLOR_RED);
        } else {
            borderPaint.setColor(Color.BLACK);
        }

        // Everything below (dash effect and thickness) runs only for the attached, manually
        // initialised case.
        if (!isCustomInitial) return;//特殊处理，其他View手动初始化，如果不是手动初始化则取消

        if (data.dashStyleIndex == 0) {
            //实线
            borderPaint.setPathEffect(null);
        } else {
            // Works on a copy, so scaling below never changes the shared pattern table that later
            // calls read.
            float[] scaleZoomArray = Arrays.copyOf(dashStyle[data.dashStyleIndex], dashStyle[data.dashStyleIndex].length);
            // Non-preview data stores the current paper scale as effectScale. Preview data
            // rescales the pattern from its stored effectScale to the current paper scale: with
            // effectScale 2 and paper scale 1, a 36 px dash becomes 18 px.
            if (scaleZoomArray != null && !data.isPreview) data.effectScale = getPaperScale();
            if (scaleZoomArray != null && data.isPreview && data.effectScale != 1f) {
                for (int i = 0; i < scaleZoomArray.length; i++) {
                    scaleZoomArray[i] = (scaleZoomArray[i] / data.effectScale) * getPaperScale();
                }
            }
            mPathEffect = new DashPathEffect(scaleZoomArray, 0);
            borderPaint.setPathEffect(mPathEffect);
        }
        lineSizePX = calcHeight();
    }

    /**
     * Width is data.width in pixels, at least twice the paper scale; height is the stroke
     * thickness. Both are written back in mm, so data.height ends up equal to the line thickness:
     * width 30 mm at mmScale 8 gives 240 px, and lineSize 0.5 gives 4 px and data.height 0.5.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float mmScale = getMMScale();
        Float paperScale = getPaperScale();
        int width = (int) (data.width * mmScale);
        width = Math.max((int) (paperScale * 2), width);
        float height = data.height;
        height = lineSizePX = calcHeight();

        // Rotates around the left end at mid-height, so the line pivots on its start point. The
        // pivot must be set before the rotation so the rotation uses it.
        if (getRotation() != data.rotateDegree) {
            setPivotX(0);
            setPivotY(height / 2f);
            setRotation(data.rotateDegree);
        }

        data.width = width / mmScale;
        data.height = height / mmScale;
        this.setMeasuredDimension(width, (int) height);
    }

    /**
     * Truncates to whole pixels, so a thickness below one pixel (0.1 mm at mmScale 8 gives 0.8)
     * yields 0.
     */
    public int calcHeight() {
        return (int) (data.lineSize * getMMScale());
    }

    /**
     * Gives the same result as calcHeight(); the context and isPreview arguments do not affect it.
     */
    public int calcHeight(Context mContext, float lineSize, boolean isPreview) {
        return (int) (lineSize * getMMScale());
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke width is refreshed on each draw so a changed lineSize shows without re-running
        // init. The line spans the full width at half the height: with height 5, y is 2.
        borderPaint.setStrokeWidth(lineSizePX = calcHeight());
        canvas.drawLine(0, getHeight() >> 1, getWidth(), getHeight() >> 1, borderPaint);
    }

    /**
     * An index outside the table falls back to solid (index 7 with five patterns becomes 0); an
     * unchanged index does nothing. Unlike the other setters, this one stores both the before and
     * after snapshots itself and only invalidates, because thickness and size do not change.
     */
    public void setDashStyleIndex(int dashStyleIndex, LinkedStepOperator operator) {
        if (dashStyleIndex < 0 || dashStyleIndex > dashStyle.length - 1) {
            dashStyleIndex = 0;
        }
        if (data.dashStyleIndex == dashStyleIndex) return;
        // The step gets the state before the change here and the state after it once the new
        // effect is in place.
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, data.deepCopy());
        data.dashStyleIndex = dashStyleIndex;

        if (data.dashStyleIndex == 0) {
            //实线
            borderPaint.setPathEffect(null);
        } else {
            float[] scaleZoomArray = Arrays.copyOf(dashStyle[data.dashStyleIndex], dashStyle[data.dashStyleIndex].length);
            if (scaleZoomArray != null && !data.isPreview) data.effectScale = getPaperScale();
            if (scaleZoomArray != null && data.isPreview && data.effectScale != 1f) {
                for (int i = 0; i < scaleZoomArray.length; i++) {
                    scaleZoomArray[i] = (scaleZoomArray[i] / data.effectScale) * getPaperScale();
                }
            }
            mPathEffect = new DashPathEffect(scaleZoomArray, 0);
            borderPaint.setPathEffect(mPathEffect);
        }

        operator.putStepData(stamp, data.deepCopy());

        postInvalidate();
    }

    /**
     * 阻止触摸穿透到父视图中已选中的其他view
     *
     * @param ev
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are refused outright unless the parent is an ArtWindowView.
        if (!(getParent() instanceof ArtWindowView)) return false;
        ArtWindowView windowView = (ArtWindowView) getParent();

        //非多选模式下，父视图有唯一选中的其他view时，检测该view区域是否包含当前触摸点
        if (isInArtWindowMultiSelectMode() || windowView.getSingleSelectedView() == null || equals(windowView.getSingleSelectedView())) {
            return super.dispatchTouchEvent(ev);
        }

        Rect r = new Rect();
        // The hit rect is in parent coordinates, so the touch point is shifted by this view's left
        // and top before testing; touches inside the selected view are left for it.
        windowView.getSingleSelectedView().getHitRect(r);//获取选中view相对于父view的矩形坐标
        if (!r.contains((int) ev.getX() + getLeft(), (int) ev.getY() + getTop())) {
            //选中view的矩形坐标不包含Touch点坐标
            return super.dispatchTouchEvent(ev);
        }
        return false;//不处理，交由选中的view
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A missing model consumes the event without acting on it.
        if (data == null) return true; //如果数据不存在，禁止
        // A locked line only reacts to a press, by asking to be selected; every event is consumed
        // so it cannot be dragged.
        if (data.isLocked) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                //锁定时如果未被选中，则点击选中当前布局。
                if (!isInArtWindowSelected()) RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
            }
            return true;
        }
        // Movement slop, long-press and double-tap timeouts come from the platform configuration,
        // so tap detection follows system settings.
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        int scaledTouchSlop = conf.getScaledTouchSlop();//识别为移动的距离
        int longPressTime = ViewConfiguration.getLongPressTimeout();
        int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isTouchable) {
                    break;
                }

                // Raw screen coordinates are used so the drag offset is unaffected by this view
                // moving under the finger.
                data.touchDownX = (int) ev.getRawX();
                data.touchDownY = (int) ev.getRawY();
                data.lastX = (int) ev.getRawX();
                data.lastY = (int) ev.getRawY();
                operDragingCache = data.deepCopy();
                long timeDown = System.currentTimeMillis();
                // Counts consecutive presses from stored stamps. With a 300 ms double-tap timeout:
                // a press at 1000 sets touch1stStamp; one at 1200 is within 300 of it, so it sets
                // touch2ndStamp and cancels the pending single tap; one at 1400 is within 300 of
                // the second, so it starts a new first press.
                if (timeDown - data.touch2ndStamp < doubleTapTimeout) {
                    //连续第三次
                    data.touch1stStamp = timeDown;
                    ignoreTouchUpFlag = 0; //不忽略touch up
                } else if (timeDown - data.touch1stStamp < doubleTapTimeout) {
                    //连续第二次
                    removeCallbacks(singleClickBlock);//撤销可能存在的单击任务
                    data.touch2ndStamp = timeDown;
                } else {
                    //首次或大于双击间隔
                    data.touch1stStamp = timeDown;
                    ignoreTouchUpFlag = 0; //不忽略touch up
                }
                // Selects on the first press when not yet selected. Marking the snapshot with this
                // view's hash code stops the release branch, which needs the flag to be -1, from
                // posting a second select event.
                if (!isInArtWindowMultiSelectMode() && !isInArtWindowSelected()) {
                    RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
                    operDragingCache.tempTouchChainFlag = hashCode();
                }

                // Long press waits at least 800 ms even if the system timeout is shorter: 500
                // becomes 800.
                long runDelay = longPressTime;
                runDelay = Math.max(runDelay, 800);
                postDelayed(longClickBlock, runDelay);

                this.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Dragging needs both isDraggable and isTouchable.
                if (!isDraggable || !isTouchable) break;//禁用移动
                Rect rect = getArtDragBounds();
                float mmScale = getMMScale();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                // Moves the margins by the raw distance since the last event and stores the start
                // in mm relative to the drag bounds: margin 100 moved 12 px, with rect.left 20 and
                // mmScale 8, gives margin 112 and startX 11.5.
                float offsetX = ev.getRawX() - data.lastX;
                float offsetY = ev.getRawY() - data.lastY;
                int mtranslateX = (int) (lp.leftMargin + offsetX);
                int mtranslateY = (int) (lp.topMargin + offsetY);

                // Both branches produce the same margins; rotation does not change how the offset
                // is applied.
                if (data.rotateDegree == 0 || data.rotateDegree == 360) {
                    lp.leftMargin = mtranslateX;
                    lp.topMargin = mtranslateY;
                    data.startX = (lp.leftMargin - rect.left) / mmScale;
                    data.startY = (lp.topMargin - rect.top) / mmScale;
                    setLayoutParams(lp);
                } else {
                    if (lp.leftMargin != mtranslateX) lp.leftMargin = mtranslateX;
                    if (lp.topMargin != mtranslateY) lp.topMargin = mtranslateY;
                    data.startX = (lp.leftMargin - rect.left) / mmScale;
                    data.startY = (lp.topMargin - rect.top) / mmScale;
                    setLayoutParams(lp);
                }
                // Shows guide lines and ruler for the current drag; both are cleared on release.
                renderDragDottedLine(ArtLineView.this);
                renderRuler(ev);

                // lastX and lastY advance only after the offset is applied. The long press is
                // cancelled once the total distance from the press exceeds the slop.
                data.lastX = (int) ev.getRawX();
                data.lastY = (int) ev.getRawY();
                int disX = Math.abs(data.touchDownX - data.lastX);
                int disY = Math.abs(data.touchDownY - data.lastY);
                if (disX > scaledTouchSlop || disY > scaledTouchSlop) {
                    removeCallbacks(longClickBlock);//移动时取消长按
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Guides are cleared before the touchable check so they never stay on screen after
                // a release.
                renderDragDottedLine(null);
                renderRuler(null);
                if (!isTouchable) break;

                if (ignoreTouchUpFlag != 0) {
                    ignoreTouchUpFlag = 0;
                    break;
                }
                long timeUp = System.currentTimeMillis();
                int disX = Math.abs(data.touchDownX - data.lastX);
                int disY = Math.abs(data.touchDownY - data.lastY);
                // A start position change above 0.1 mm on either axis publishes a translate step
                // holding the before and after snapshots.
                if (Math.abs(operDragingCache.startX - data.startX) > 0.1f
                        || Math.abs(operDragingCache.startY - data.startY) > 0.1f) {
                    LinkedStepOperator.StepNormalEvent bean = new LinkedStepOperator.StepNormalEvent();
                    bean.operation = "OP_TRANSLATE";
                    bean.old = operDragingCache.deepCopy();
                    bean.current = data.deepCopy();
                    RxBusHelper.get().post(bean);
                }

                //Touch Up 是否触发移动
                boolean isMove = disX > scaledTouchSlop || disY > scaledTouchSlop;

                //Touch Up 是否触发双击
                boolean isDoublePoint = false;
                // A double tap needs the second press to be the newer one and the release to come
                // within the long-press time of it.
                if (data.touch2ndStamp > data.touch1stStamp) {
                    if (timeUp - data.touch2ndStamp < longPressTime) {
                        isDoublePoint = true;
                        removeCallbacks(longClickBlock);//确定双击，移除长按
                    }
                }

                //Touch Up 是否触发单击
                boolean isSinglePoint = false;
                // A single tap needs the first press to be the newer one and a release within the
                // long-press time.
                if (data.touch1stStamp > data.touch2ndStamp) {
                    if (timeUp - data.touch1stStamp < longPressTime) {
                        isSinglePoint = true;
                    }
                }

                // Movement wins over double tap, which wins over single tap. A double tap runs at
                // once; a single tap is delayed so a second press can cancel it.
                if (isMove) {
                    removeCallbacks(longClickBlock);
                } else if (isDoublePoint) {
                    removeCallbacks(longClickBlock);
                    post(doubleClickBlock);
                } else if (isSinglePoint) {
                    // The selection event carries the touch point in parent coordinates.
                    if (operDragingCache != null && operDragingCache.tempTouchChainFlag == -1) {
                        RxBusHelper.get().post(new ArtSelectEvent(hashCode(), true, (int) ev.getX() + getLeft(), (int) ev.getY() + getTop()));
                    }
                    removeCallbacks(longClickBlock);

                    // The single-tap delay is capped at 200 ms: a 300 ms double-tap timeout
                    // becomes 200.
                    long runDelay = doubleTapTimeout;
                    runDelay = Math.min(runDelay, 200);
                    postDelayed(singleClickBlock, runDelay);
                }
                break;
            }
        }

        // Consumes every event, so the parent never handles this gesture.
        return true;//true 代表事件消费，上层view不再消化。
    }

    /**
     * 处理操作点的触摸事件
     *
     * @param ev
     */
    @Override
    public boolean onOperation(int style, MotionEvent ev) {
        boolean flag = false;
        int disX = 0;
        int disY = 0;
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        int scaledTouchSlop = conf.getScaledTouchSlop();//识别为移动的距离

        if (style != ArtConst.OP_FLAG_LINE_TOUCH) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                data.touchDownX = (int) ev.getX() + ((View) getParent()).getScrollX();
                data.touchDownY = (int) ev.getY() + ((View) getParent()).getScrollY();
                data.lastX = (int) ev.getX() + ((View) getParent()).getScrollX();
                data.lastY = (int) ev.getY() + ((View) getParent()).getScrollY();
                operDragingCache = data.deepCopy();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Per-event movement; the bottom-right handle ignores events where both values are
                // zero.
                disX = (int) (ev.getX() - data.lastX);
                disY = (int) (ev.getY() - data.lastY);
                data.lastX = (int) ev.getX() + ((View) getParent()).getScrollX();
                data.lastY = (int) ev.getY() + ((View) getParent()).getScrollY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                int moveX = Math.abs(data.touchDownX - data.lastX);
                int moveY = Math.abs(data.touchDownY - data.lastY);
                //Touch Up 是否触发移动
                flag = moveX > scaledTouchSlop || moveY > scaledTouchSlop;
            }
        }

        // These checks come after tracking, so positions stay current even while editing is
        // blocked.
        if (data.isLocked) return false;
        //设置拖拽移动是否属于可拖动
        if (!isDraggable || !isTouchable) return false;

        switch (style) {
            // Top-left handle: a release without dragging publishes an OP_DELETE event with the
            // current snapshot.
            case ArtConst.OP_FLAG_LEFT_TOP:
                //左上
                if (flag) break;
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    L.d("左上 , ev action =" + ev.getAction());
                    LinkedStepOperator.StepNormalEvent bean = new LinkedStepOperator.StepNormalEvent();
                    bean.operation = "OP_DELETE";
                    bean.old = data.deepCopy();
                    RxBusHelper.get().post(bean);
                }
                break;
            // Right-top and left-bottom handles, and the unrecognised style value, only log.
            case ArtConst.OP_FLAG_RIGHT_TOP:
                //右上
                if (flag) break;
                L.d("右上 , ev action =" + ev.getAction());
                break;
            case 15:
                if (flag) break;
                L.d("不能识别 , ev action =" + ev.getAction());
                break;
            case ArtConst.OP_FLAG_LEFT_BOTTOM:
                //左下
                if (flag) break;
                L.d("左下 , ev action =" + ev.getAction());
                break;
            // Bottom-right handle changes the length. On release it posts the layout runnable with
            // -1, which publishes no step.
            case ArtConst.OP_FLAG_RIGHT_BOTTOM:
                //右下
                if (disX == disY && disX == 0) break;
                if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                    post(updateLayoutEvent(-1, null));
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    //拖动改变线长
                    if (getArtDragBounds() != null && getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                        // Builds the line's start (left edge, mid-height) and end (left edge plus
                        // width), then rotates both about the start so they match the on-screen
                        // segment in parent coordinates.
                        rotatePoints[0] = lp.leftMargin;
                        rotatePoints[1] = (lp.topMargin + getHeight() / 2f);
                        rotatePoints[2] = (lp.leftMargin + getWidth());
                        rotatePoints[3] = rotatePoints[1];
                        rotateMatrix.reset();
                        rotateMatrix.postRotate(data.rotateDegree, rotatePoints[0], rotatePoints[1]);
                        rotateMatrix.mapPoints(rotatePoints);

                        // calculatePedal is given the rotated segment and the tracked touch
                        // position; the distance from its result to the start gives the new
                        // length.
                        Point after = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], data.lastX, data.lastY);
                        //计算线的长度
                        int originalLength = (int) Math.sqrt(Math.pow(rotatePoints[2] - rotatePoints[0], 2) + Math.pow(rotatePoints[3] - rotatePoints[1], 2));

                        //计算新的线的长度
                        int newLength1 = (int) Math.sqrt(Math.pow(after.x - rotatePoints[0], 2) + Math.pow(after.y - rotatePoints[1], 2));
                        int newLength2 = (int) Math.sqrt(Math.pow(after.x - rotatePoints[2], 2) + Math.pow(after.y - rotatePoints[3], 2));

                        // Publishes the model before the width changes.
                        RxBusHelper.get().post(new LineOperaEvent(data.deepCopy()));

                        // New width is the measured width plus the change in length, converted to
                        // mm and clamped to 1..100 mm: measured 240, original 240, new 260 at
                        // mmScale 8 gives 32.5 mm. requestLayout then remeasures.
                        float rawWidth = (getMeasuredWidth() + (newLength1 - originalLength)) / getMMScale();
                        data.width = Math.max(1, Math.min(100, rawWidth));

                        requestLayout();
                    }
                }
                break;
            case ArtConst.OP_FLAG_LINE_TOUCH:
                //默认
                onTouchEvent(ev);
                break;
            default:
                L.d("忽略 , ev action =" + ev.getAction());
                break;
        }
        // Returns false on every path, including after forwarding to onTouchEvent.
        return false;
    }

    /**
     * Has no equality check, so setting the current type still records a step. The old snapshot
     * goes in now, and the runnable publishes the new state under the same stamp.
     */
    public void setLineStyle(int lineType, LinkedStepOperator operator) {
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.lineType = lineType;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }

    /**
     * Exact float comparison; any difference, however small, records a step.
     */
    public void setWidth(float width, LinkedStepOperator operator) {
        if (data.width == width) return;//无变化时禁用更新
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.width = width;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }

    public void setLineSize(float lineSize, LinkedStepOperator operator) {
        if (data.lineSize == lineSize) return;
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.lineSize = lineSize;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }

    /**
     * 0 and 360 are distinct values here, so changing one to the other records a step.
     */
    public void setDegree(int degree, LinkedStepOperator operator) {
        if (data.rotateDegree == degree) return;
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.rotateDegree = degree;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }

    /**
     * Shortens by about half a millimetre and rounds to whole mm, never below 1: 10 gives 9.445
     * and then 9; 1 gives 0.445, rounds to 0, is raised to 1, equals the current value and returns
     * early.
     */
    @Override
    public void zoomIn(long produce, LinkedStepOperator operator) {
        float lineSize = data.width;
        lineSize -= 0.555f;
        lineSize = Math.max(1, Math.round(lineSize));

        if (lineSize == data.width) return;//无变化时禁用更新
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.width = lineSize;
        // -1 means this call owns the step and records the old state; any other value is a step id
        // from the caller, and only the updated state is published under it.
        if (produce == -1L) {
            //记录改变步骤
            long stamp = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(stamp, oldData);

            //更新显示
            post(updateLayoutEvent(stamp, null));
        } else {
            //更新显示
            post(updateLayoutEvent(produce, null));
        }
    }

    /**
     * Mirror of zoomIn: 10 gives 10.555 and rounds to 11.
     */
    @Override
    public void zoomOut(long produce, LinkedStepOperator operator) {
        float lineSize = data.width;
        lineSize += 0.555f;
        lineSize = Math.max(1, Math.round(lineSize));

        if (lineSize == data.width) return;//无变化时禁用更新
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.width = lineSize;
        if (produce == -1L) {
            //记录改变步骤
            long stamp = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(stamp, oldData);

            //更新显示
            post(updateLayoutEvent(stamp, null));
        } else {
            //更新显示
            post(updateLayoutEvent(produce, null));
        }
    }

    /**
     * A positive produce adds the current snapshot to the caller's step; zero or negative
     * publishes a stand-alone OP_DELETE event instead.
     */
    @Override
    public void onDeleteAction(long produce, LinkedStepOperator operator) {
        //删除
        if (produce > 0) {
            operator.putStepData(produce, data.deepCopy());
        } else {
            LinkedStepOperator.StepNormalEvent bean = new LinkedStepOperator.StepNormalEvent();
            bean.operation = "OP_DELETE";
            bean.old = data.deepCopy();
            RxBusHelper.get().post(bean);
        }
    }

    /**
     * Toggles the lock and records the previous state so undo restores it.
     */
    @Override
    public void onLockAction(LinkedStepOperator operator) {
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        data.isLocked = !data.isLocked;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }


    /**
     * Adds 90 degrees and wraps only above 360: 270 becomes 360, which elsewhere is treated like
     * 0, and 360 becomes 450 and wraps to 90.
     */
    @Override
    public void onRotateAction(long produce, LinkedStepOperator operator) {
        ArtLine oldData = data.deepCopy();
        //更新条目数据
        int degree = data.rotateDegree + 90;
        if (degree > 360) degree = degree % 360;
        data.rotateDegree = degree;
        //记录改变步骤
        long stamp = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stamp, oldData);

        //更新显示
        post(updateLayoutEvent(stamp, null));
    }

    @Override
    public ArtLine onCopyAction() {
        return data.deepCopy();
    }

    /**
     * Changes the colour at once; no undo step is recorded.
     */
    @Override
    public void onChangeColorFlag(int colorFlag) {
        data.colorFlag = colorFlag;
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED) {
            borderPaint.setColor(ArtConst.COLOR_RED);
        } else {
            borderPaint.setColor(Color.BLACK);
        }
        requestLayout();
    }

    @Override
    public void applyData(ArtLine data) {
        // Ignores null data or missing drag bounds.
        Rect rect = getArtDragBounds();
        if (data == null || rect == null) return;

        //撤消数据，改变布局；数据与显示属性需要同步。
        if (this.data.startX != data.startX
                || this.data.startY != data.startY
                || this.data.width != data.width
                || this.data.height != data.height
        ) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

            this.data = data;
            Float mmScale = getMMScale();

            lp.leftMargin = (int) (rect.left + this.data.startX * mmScale);
            lp.topMargin = (int) (rect.top + this.data.startY * mmScale);
            lp.width = (int) (this.data.width * mmScale);
            lp.height = (int) (this.data.height * mmScale);

            // For non-preview data the top margin moves up by half of line plus handle height: 4
            // px line and 40 px handle give 44, so 22 px up.
            if (!this.data.isPreview) {
                lineSizePX = calcHeight();
                int lineAndHandleHeight = lineSizePX + ArtConst.operationRect.height();
                int halfLineAndHandleHeight = lineAndHandleHeight >> 1;
                lp.topMargin = lp.topMargin - halfLineAndHandleHeight;
            }

            setLayoutParams(lp);
        } else {
            this.data = data;
            init(getContext());
            requestLayout();
        }
    }

    @Override
    public ArtLine getArtData() {
        return data;
    }

    /**
     * Created once so removeCallbacks can find and cancel the same instances.
     */
    Runnable singleClickBlock = () -> clickEvent(ArtLineView.this);
    Runnable doubleClickBlock = () -> doubleClickEvent(ArtLineView.this);
    Runnable longClickBlock = () -> longClickEvent(ArtLineView.this);
    /**
     * One cached runnable shared by every caller; a post that has not run yet picks up the newest
     * time and operation.
     */
    ArtStampBlock updateLayoutBlock = null;

    /**
     * Hands out the shared runnable with the given step id and operation; -1 means no step is
     * published when it runs.
     */
    public Runnable updateLayoutEvent(long produce, String operation) {
        if (updateLayoutBlock != null) {
            updateLayoutBlock.time = produce;
            updateLayoutBlock.operation = operation;
            return updateLayoutBlock;
        }
        updateLayoutBlock = new ArtStampBlock() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                Rect rect = getArtDragBounds();
                // Without a window parent or bounds it only reapplies the current layout params.
                if (!(getParent() instanceof ArtWindowView) || rect == null) {
                    setLayoutParams(lp);
                    return;
                }
                int cacheHeight = calcHeight();
                Float mmScale = getMMScale();
                int width = (int) (data.width * mmScale);
                width = Math.max((int) (mmScale * 2), width);

                rotatePoints[0] = lp.leftMargin;
                rotatePoints[1] = lp.topMargin;
                rotatePoints[2] = lp.leftMargin;
                rotatePoints[3] = lp.topMargin + cacheHeight;
                rotatePoints[4] = lp.leftMargin + width;
                rotatePoints[5] = lp.topMargin;
                rotatePoints[6] = lp.leftMargin + width;
                rotatePoints[7] = lp.topMargin + cacheHeight;
                rotateMatrix.reset();
                rotateMatrix.postRotate(data.rotateDegree, lp.leftMargin, lp.topMargin + cacheHeight / 2f);
                rotateMatrix.mapPoints(rotatePoints);

                // Keeps the rotation pivot at the left end, mid-height, matching onMeasure.
                setPivotX(0);
                setPivotY(cacheHeight / 2f);

                // Start position is recomputed from the margins so the model matches where the
                // view sits.
                data.startX = (lp.leftMargin - rect.left) / mmScale;
                data.startY = (lp.topMargin - rect.top) / mmScale;

                // Publishes the new state under the step id, defaulting the operation to
                // OP_PROPERTY when none was given.
                if (time != -1L) {
                    LinkedStepOperator.StepNormalEvent bean = new LinkedStepOperator.StepNormalEvent();
                    bean.time = time;
                    bean.operation = operation == null ? "OP_PROPERTY" : operation;
                    bean.current = data.deepCopy();
                    RxBusHelper.get().post(bean);
                }

                setLayoutParams(lp);
            }
        };
        updateLayoutBlock.time = produce;
        updateLayoutBlock.operation = operation;

        return updateLayoutBlock;
    }

    @Override
    public void alignCenterHorizontal(long produce, LinkedStepOperator operator) {
        // Does nothing for a locked line, missing bounds or a parent without a paper size.
        ArtDefault.Obj data = getArtData();
        if (data == null) return;
        if (data.isLocked) return;

        Rect rect = getArtDragBounds();
        if (rect == null) return;
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        if (artWindowView.getPaperSize() == null) return;
        float mmScale = getMMScale();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        ArtDefault.Obj oldData = data.deepCopy();
        //自适应父布局的center，只需要处理父布局（选中框）Width 的一半
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            // Shift binds looser than minus, so half of the free width is added: left 20, width
            // 400, measured 240 gives 100.
            lp.leftMargin = rect.left + (rect.width() - getMeasuredWidth() >> 1);
            setLayoutParams(lp);

            data.startX = (lp.leftMargin - rect.left) / mmScale;
        } else {
            //以选中框水平的中点为起点，计算旋转后的水平跨度
            int startX = rect.left + (rect.width() >> 1);//中点位置
            int startY = lp.topMargin;
            int measureHeight = calcHeight();

            rotatePoints[0] = startX;
            rotatePoints[1] = startY;
            rotatePoints[2] = startX;
            rotatePoints[3] = startY + measureHeight;
            rotatePoints[4] = startX + getMeasuredWidth();
            rotatePoints[5] = startY;
            rotatePoints[6] = startX + getMeasuredWidth();
            rotatePoints[7] = startY + measureHeight;
            rotateMatrix.reset();
            rotateMatrix.postRotate(data.rotateDegree, startX, startY + calcHeight() / 2f);
            rotateMatrix.mapPoints(rotatePoints);

            float minX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float maxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float minY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float maxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float width = Math.abs(maxX - minX) / 2f;

            // At 90 or 270 the span is the thickness: 4 px gives half 2, so left = mid − 2 − 2.
            // Between 90 and 270 the line points left from its start, so the start goes right of
            // the midpoint: at 180 with width 240 it is mid + 120, covering mid − 120 to mid +
            // 120.
            if (data.rotateDegree == 90 || data.rotateDegree == 270) {
                lp.leftMargin = (int) (startX - width - calcHeight() / 2f);
            } else if (data.rotateDegree > 90 && data.rotateDegree < 270) {
                lp.leftMargin = startX + (int) width;
            } else if (data.rotateDegree < 90 && data.rotateDegree > 0 || data.rotateDegree > 270 && data.rotateDegree < 360) {
                lp.leftMargin = startX - (int) width;
            }

            data.startX = (lp.leftMargin - rect.left) / mmScale;
            data.startY = (lp.topMargin - rect.top) / mmScale;
            setLayoutParams(lp);
        }

        // Without an operator the move is applied but no undo step is recorded.
        if (operator == null) return;
        long stamp = operator.recordStep("OP_TRANSLATE", 2);
        operator.putStepData(stamp, oldData);
        operator.putStepData(stamp, data.deepCopy());
    }


    @Override
    public void alignCenterVertical(long produce, LinkedStepOperator operator) {
        ArtDefault.Obj data = getArtData();
        if (data == null) return;
        if (data.isLocked) return;

        Rect rect = getArtDragBounds();
        if (rect == null) return;
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        if (artWindowView.getPaperSize() == null) return;
        float mmScale = getMMScale();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        ArtDefault.Obj oldData = data.deepCopy();
        //自适应父布局的center，只需要处理父布局（选中框）Height 的一半
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            // A line thicker than the bounds is pinned to their top instead of centred.
            if (calcHeight() > rect.height()) {
                lp.topMargin = rect.top;
            } else {
                // Same precedence as the horizontal case: height 300 and thickness 4 give top +
                // 148.
                lp.topMargin = rect.top + (rect.height() - calcHeight() >> 1);
            }
            setLayoutParams(lp);

            data.startY = (lp.topMargin - rect.top) / mmScale;
        } else {
            //以选中框垂直的中点为起点，计算旋转后的垂直跨度
            int startY = rect.top + (rect.height() >> 1);//中点位置

            int leftMargin = lp.leftMargin;
            int measureHeight = calcHeight();
            rotatePoints[0] = leftMargin;
            rotatePoints[1] = startY;
            rotatePoints[2] = leftMargin;
            rotatePoints[3] = startY + measureHeight;
            rotatePoints[4] = leftMargin + getMeasuredWidth();
            rotatePoints[5] = startY;
            rotatePoints[6] = leftMargin + getMeasuredWidth();
            rotatePoints[7] = startY + measureHeight;
            rotateMatrix.reset();
            rotateMatrix.postRotate(data.rotateDegree, leftMargin, startY + measureHeight / 2f);
            rotateMatrix.mapPoints(rotatePoints);

            float minX = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float maxX = Math.max(Math.max(Math.max(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
            float minY = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float maxY = Math.max(Math.max(Math.max(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
            float height = Math.abs(maxY - minY) / 2f;

            // Rotations from 0 to 180 exclusive point downward from the start, so the start goes
            // half the span above the midpoint (90° with width 240 gives mid − 120); other angles
            // point upward, so it goes below.
            if (data.rotateDegree > 0 && data.rotateDegree < 180) {
                lp.topMargin = startY - (int) height;
            } else {
                lp.topMargin = startY + (int) height;
            }
            data.startX = (lp.leftMargin - rect.left) / mmScale;
            data.startY = (lp.topMargin - rect.top) / mmScale;
            setLayoutParams(lp);
        }

        if (operator == null) return;
        long stamp = operator.recordStep("OP_TRANSLATE", 2);
        operator.putStepData(stamp, oldData);
        operator.putStepData(stamp, data.deepCopy());
    }

    @Override
    public void clickEvent(View v) {

    }

    @Override
    public void doubleClickEvent(View v) {

    }

    @Override
    public void longClickEvent(View v) {

    }

    @Override
    public void relativeCenterHorizontal(long produce, Rect artDragBounds, LinkedStepOperator operator) {

    }

    @Override
    public void relativeCenterVertical(long produce, Rect artDragBounds, LinkedStepOperator operator) {

    }

    /**
     * Bus event carrying a snapshot of the line, published during a bottom-right handle drag
     * before the width changes.
     */
    public static class LineOperaEvent {
        public ArtLine data;

        public LineOperaEvent(ArtLine data) {
            this.data = data;
        }
    }
}
