/*
 * Design canvas that scrolls over a paper view, holds element views inserted before a marker
 * child, and keeps a single or multiple selection in weak references. Selection arrives through an
 * event bus subscribed on attach. Touches are first tested in onInterceptTouchEvent against the
 * selected element's rotated handle rectangles, then either passed to that element's onOperation
 * or used to pan the window and pick the tapped element. Millimetre data becomes pixels through
 * getMMScale, the paper scale times pixels per millimetre, and adding, zooming, aligning and
 * snapshotting all use it. Snapshots clear the selection, reset zoom and save the paper area as a
 * PNG.
 */
package com.quadavel.print.dl.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

// 画图窗口(显示标尺与设计好的图元)。
public class ArtWindowView extends FrameLayout {


    //region ------------------------------------------公共属性

    private float view1MM; // 一毫米对应view中的多少dot(像素)
    /**
     * Zoom factor applied on top of the layout ratio in getPaperScale. A value of 1 means default
     * scale, and createSnapShot forces it back to 1 before it renders the paper.
     */
    private float windowMultiplier = 1f; //画布放大缩小的倍率值
    /**
     * Reused by getPaperSize, so repeated calls return the same Rect instance and each call
     * overwrites its fields.
     */
    private Rect paperRect; // 仅用于获取存储Paper的位置和尺寸

    /**
     * Found by id in onFinishInflate. Its laid-out left and top are the origin that element
     * startX/startY are measured from, and its layout size gives the drag bounds.
     */
    private ArtPaperView paper;
    /**
     * The add overloads here insert element views at the marker's index, so the marker and any
     * children after it stay above every element. The tap hit test in onTouchEvent scans only the
     * children between the paper and the marker.
     */
    private Space marker;
    /**
     * Initial scroll position set in init. The update runnable places the paper relative to it,
     * and setupPaperOriginLocation and setupPaperClipLocation scroll back to it.
     */
    private int windowOffsetX, windowOffsetY; // 窗口偏移X,Y的距离
    /**
     * Raw screen coordinates of the previous event. MOVE pans by the difference, and UP compares
     * them with downX/downY to tell a tap from a drag.
     */
    private float lastX;
    private float lastY;
    private float downX, downY;
    /**
     * Filled from the rotated line-body corners in this order: left-top, right-top, left-bottom,
     * right-bottom of the unrotated body.
     */
    private PointF[] lineHelpPoints; //四个点辅助判断是否命中线条
    /**
     * Upper scroll limits, set to twice the screen width and height. Panning clamps the scroll to
     * the range 0..max on each axis.
     */
    private int windowMaxX, windowMaxY;
    private Paint letterPaint; // 标尺用画笔
    private Paint linePaint; //标尺用画笔
    private int lineColor;
    private int letterColor;
    private View multiSlidingBorder;
    private Rect multiSlidingRect;

    //endregion

    public ArtWindowView(Context context) {
        this(context, null);
    }

    public ArtWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each shorter constructor chains into this one, so init runs once per instance whichever
     * constructor inflation uses.
     */
    public ArtWindowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // init must run before onFinishInflate, because that method passes windowOffsetX/Y and
        // windowMaxX/Y, which init computes, to the dotted-line view.
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With child clipping off, elements can draw their selection frames and handles beyond
        // their own bounds.
        setClipChildren(false);
        paper = findViewById(R.id.art_paper);
        paper.setShapeStyle(0);
        marker = findViewById(R.id.art_marker);
        multiSlidingBorder = findViewById(R.id.art_multi_border_frame);
        dragDottedLineView = findViewById(R.id.art_drag_dotted_line);
        // The offsets and limits passed here were already set by init.
        dragDottedLineView.setWindowOffset(windowOffsetX, windowOffsetY, windowMaxX, windowMaxY);
    }

    private void init(Context context, AttributeSet attrs) {
        multiSelected = new ArrayList<>();
        multiLocked = new ArrayList<>();
        multiTouchRect = new Rect();
        multiSlidingRect = new Rect();
        multiDragCache = new HashMap<>();
        singleDragDottedBounds = new float[8];
        singleRotatedMatrix = new Matrix();
        // 48 floats hold up to 6 regions of 4 vertices with x and y each. The six-handle text
        // layout fills all of them; the four-corner and line layouts use the first 32 and 24.
        singleOperPoints = new float[4 * 12];
        lineHelpPoints = new PointF[4];
        lineHelpPoints[0] = new PointF();
        lineHelpPoints[1] = new PointF();
        lineHelpPoints[2] = new PointF();
        lineHelpPoints[3] = new PointF();
        dottedLinePoints = new Point[4];
        dottedLinePoints[0] = new Point();
        dottedLinePoints[1] = new Point();
        dottedLinePoints[2] = new Point();
        dottedLinePoints[3] = new Point();
        dottedViewDataList = new ArrayList<>(4);

        linePaint = new Paint();
        lineColor = ContextCompat.getColor(App.getInstance(), com.quadavel.universal.R.color.gray_97);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(DensityUtil.dp2px(App.getInstance(), 1f));
        letterPaint = new Paint();
        letterColor = ContextCompat.getColor(App.getInstance(), com.quadavel.universal.R.color.gray_97);
        letterPaint.setColor(letterColor);
        letterPaint.setTextSize(DensityUtil.dp2px(App.getInstance(), 8));

        // 一个mm对应的像素
        view1MM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, getResources().getDisplayMetrics());

        // The handle square is 30dp and shared through ArtConst.operationRect. It is created only
        // when that static is still null, so later instances reuse the size from the first one.
        int operationRectSize = DensityUtil.dp2px(App.getInstance(), 30f);
        if (ArtConst.operationRect == null) {
            ArtConst.operationRect = new Rect(0, 0, operationRectSize, operationRectSize);
        }

        // init window initial location and drag range
        windowMaxX = DensityUtil.getScreenWidth(App.getInstance()) << 1;
        windowMaxY = DensityUtil.getScreenHeight(App.getInstance()) << 1;
        // For a 1080×2340 px screen the limits become 2160×4680 and the initial scroll (1080,
        // 1170). The offsets are assigned inside the same statements, so scroll and stored offsets
        // start out equal.
        setScrollX(windowOffsetX = DensityUtil.getScreenWidth(App.getInstance()));
        setScrollY(windowOffsetY = (DensityUtil.getScreenHeight(App.getInstance()) >> 1));
        setForeground(new ColorDrawable(0x00000000));
    }

    /**
     * Created in onAttachedToWindow and disposed in onDetachedFromWindow.
     */
    private Disposable selectEvent;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 接收图元选中的事件总线
        selectEvent = RxBusHelper.get().toObservable(ArtSelectEvent.class)
                .subscribe(artSelectEvent -> {
                    // A hash of zero or less means clear. It drops the single selection and
                    // empties the multi list, and it returns without calling the listener.
                    if (artSelectEvent.selectedViewHash <= 0) {
                        setSingleSelected(null);
                        multiSelected.clear();
                        return;
                    }
                    // The selection state is captured before the event is applied.
                    // prevSingleSelect decides below whether a repeated tap cycles through stacked
                    // elements.
                    ArtBaseView<? extends ArtDefault.Obj> singleSelectedView = getSingleSelectedView();
                    boolean prevSingleSelect = singleSelectedView != null;
                    ArrayList<Integer> multiSelectHashCodeList = new ArrayList<>();
                    boolean multiSelectMode = isMultiSelectMode();
                    if (multiSelectMode) {
                        // In multi mode, a hash that is already in the list toggles that element
                        // off and stops. Otherwise each live entry's reference hash is added to
                        // multiSelectHashCodeList for the add check further down.
                        for (WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item : multiSelected) {
                            if (item == null || item.get() == null) {
                                continue;
                            }
                            if (item.get().hashCode() == artSelectEvent.selectedViewHash) {
                                if (!multiSelected.isEmpty()) {
                                    // The return right after this removal means the for-each
                                    // iterator is never advanced over the changed list.
                                    multiSelected.remove(item);
                                }
                                item.get().postInvalidate();
                                return;
                            }
                            multiSelectHashCodeList.add(item.hashCode());
                        }
                        // The union rectangle is recomputed before the listener runs, so the
                        // listener sees the bounds of the current list.
                        calcMultiSelectRect();
                        if (selectedChangedBlock != null) {
                            selectedChangedBlock.onSelectItemChanged(multiSelectMode, null);
                        }
                    }
                    // 再次点击已选中的图元时, 依次选中其下方与点击位置重叠的图元
                    if (!multiSelectMode && prevSingleSelect
                            && artSelectEvent.selectedViewHash == getSingleSelectedView().hashCode()) {
                        // A repeated tap on the current single selection either clears it (scene
                        // 2) or, for a single click, moves the selection to the next element below
                        // that also covers the tap point.
                        ArtBaseView<? extends ArtDefault.Obj> singleSelectedSnap = getSingleSelectedView();
                        Rect tempHitRect = new Rect();
                        if (scene == 2) {
                            clearFramesFocus();
                        } else {
                            if (artSelectEvent.isSingleClick) {
                                ArtBaseView<? extends ArtDefault.Obj> tempSeparateSingleSelectSnap = null;
                                ArtBaseView<? extends ArtDefault.Obj> firstHitSnap = null;
                                int selectedIndex = 0;
                                // Children are scanned from the top down. firstHitSnap keeps the
                                // topmost element under the tap and selectedIndex keeps the
                                // selected element's index. The first hit found below the selected
                                // element wins: with hits at indexes 5, 3 and 1 and the selection
                                // at 3, index 1 is chosen.
                                for (int childIndex = getChildCount() - 1; childIndex > -1; childIndex--) {
                                    View item = getChildAt(childIndex);
                                    if (!(item instanceof ArtBaseView)) {
                                        continue;
                                    }
                                    // In scene 3 only text, barcode and QR-code views take part in
                                    // the cycling.
                                    if (scene == 3 && !((item instanceof ArtTextView) || (item instanceof ArtBarCodeView) || (item instanceof ArtQrCodeView))) {
                                        continue;
                                    }
                                    tempHitRect.setEmpty();
                                    item.getHitRect(tempHitRect);
                                    if (firstHitSnap == null
                                            && tempHitRect.contains(artSelectEvent.targetX, artSelectEvent.targetY)) {
                                        firstHitSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
                                    }
                                    if (item.equals(singleSelectedSnap)) {
                                        selectedIndex = childIndex;
                                    }
                                    // 位于当前选中图元之下并且命中点击位置
                                    if (childIndex < selectedIndex
                                            && tempHitRect.contains(artSelectEvent.targetX, artSelectEvent.targetY)) {
                                        tempSeparateSingleSelectSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
                                        break;
                                    }
                                }
                                // 已到最底层时, 重新从最上层的命中图元开始
                                if (tempSeparateSingleSelectSnap == null) {
                                    // With hits at 5, 3 and 1 and the selection already at 1, no
                                    // lower hit exists, so the topmost hit, 5, is selected again.
                                    tempSeparateSingleSelectSnap = firstHitSnap;
                                }
                                if (tempSeparateSingleSelectSnap != null) {
                                    setSingleSelected(tempSeparateSingleSelectSnap);
                                    L.d("选中图元:" + tempSeparateSingleSelectSnap.getClass().getSimpleName() + ",singleItem:" + String.valueOf(singleSelected.get()));
                                    tempSeparateSingleSelectSnap.postInvalidate();
                                    if (selectedChangedBlock != null) {
                                        selectedChangedBlock.onSelectItemChanged(multiSelectMode, tempSeparateSingleSelectSnap);
                                    }
                                }
                            }
                            // The old selection is redrawn even when the tap was not a single
                            // click, so its frame always reflects the current state.
                            singleSelectedSnap.postInvalidate();
                        }
                        return;
                    }
                    // Any other event selects the child whose hash matches. In multi mode a child
                    // not yet listed is appended and the union is recomputed; every other case
                    // makes it the single selection and redraws both the old and new views.
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View item = getChildAt(i);
                        if (!(item instanceof ArtBaseView)) {
                            continue;
                        }
                        ArtBaseView<? extends ArtDefault.Obj> itemSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
                        if (item.hashCode() == artSelectEvent.selectedViewHash) {
                            ArtBaseView<? extends ArtDefault.Obj> prevSelectedSnap = null;
                            if (!multiSelectMode) {
                                // The previous view is captured only in single mode, because only
                                // that path needs to redraw it.
                                prevSelectedSnap = getSingleSelectedView() != null ? singleSelected.get() : null;
                            }
                            if (multiSelectMode && !multiSelectHashCodeList.contains(item.hashCode())) {
                                multiSelected.add(new WeakReference<>(itemSnap));
                                itemSnap.postInvalidate();
                                calcMultiSelectRect();
                            } else {
                                setSingleSelected(itemSnap);
                                item.postInvalidate();
                                if (prevSelectedSnap != null) {
                                    prevSelectedSnap.postInvalidate();
                                }
                            }
                            if (selectedChangedBlock != null) {
                                selectedChangedBlock.onSelectItemChanged(multiSelectMode, itemSnap);
                            }
                            // Only the first matching child is handled. A hash that matches no
                            // child changes nothing.
                            return;
                        }
                    }
                }, e -> {
                    // Subscriber errors are only logged.
                    L.wtf(e);
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The subscription's lambda refers to this view, so disposing it on detach releases the
        // view from the bus. A later attach subscribes again.
        if (selectEvent != null && !selectEvent.isDisposed()) {
            selectEvent.dispose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure posts the cached paper-update runnable, which runs after layout, when
        // getWidth used by getPaperScale is set. That runnable changes the paper only when its
        // size differs, so the layout pass it triggers does not repeat endlessly.
        post(createUpdatePaperBlock());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // In preview-clip mode the canvas is clipped to the paper rectangle: window offset plus
        // ruler padding, sized like the paper view.
        if (previewRenderClip) {
            int offsetX = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
            int offsetY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
            canvas.clipRect(windowOffsetX + offsetX, windowOffsetY + offsetY,
                    windowOffsetX + offsetX + paper.getWidth(),
                    windowOffsetY + offsetY + paper.getHeight());
        }
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float designWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, designWidthMM, dm);
        float designHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, designHeightMM, dm);
        // A zero design width or height in millimetres gives zero pixels, and then no ruler is
        // drawn.
        if (designWidth == 0f || designHeight == 0f) {
            return;
        }
        float paperMmScale = getPaperScale();

        // 拖动时绘制标尺
        if (!previewRenderClip && drawRulerFlag != 0 && touchDownFlag == MotionEvent.ACTION_MOVE) {
            // Rulers show only outside preview clip, with drawRulerFlag set and the last recorded
            // action MOVE. The horizontal ruler sits one text height below the current scroll top,
            // so it follows vertical panning, and it starts at the paper's left edge.
            int rulerSize = DensityUtil.dp2px(getContext(), 16);
            float letterMarginTop = letterPaint.getTextSize() / 3f;
            float baseTop = getScrollY() + letterPaint.getTextSize();
            drawHorizontalRuler2(canvas, paperMmScale, paper.getLeft(), letterMarginTop, baseTop, baseTop,
                    baseTop + rulerSize);
            // windowTop is derived from windowOffsetY and the horizontal scroll. It is used as the
            // bottom of the vertical ruler's ticks, with their top rulerSize above it and the
            // labels a further letterMarginTop above that.
            float windowTop = windowOffsetY + (windowOffsetY - getScrollX());
            drawVerticalRuler2(canvas, paperMmScale, windowOffsetX, letterMarginTop,
                    windowTop - rulerSize - letterMarginTop, windowTop - rulerSize, windowTop);
        }
    }

    // 仅供参考
    private void drawHorizontalRuler(Canvas canvas, float paperMmScale, int windowLeft, float letterMarginTop,
                                     float letterBaseTop, float lineTop, float lineBottom) {
        int offsetX = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        canvas.drawLine(windowOffsetX + offsetX, lineTop,
                windowOffsetX + offsetX + (view1MM * paperMmScale) * designWidthMM, lineTop, linePaint);
        // One tick per millimetre from 0 to the design width, spaced view1MM × paperMmScale px
        // apart. The ends and multiples of 10 take 0.65 of the ruler height, multiples of 5 take
        // 0.5, and the rest take 0.25.
        for (int i = 0; i < designWidthMM + 1; i++) {
            float lastX = windowLeft + ((view1MM * paperMmScale) * i);
            if (i == 0) {
                canvas.drawLine(lastX, lineTop, lastX, lineTop + (lineBottom - lineTop) * 0.65f, linePaint);
            } else if (i == designWidthMM) {
                canvas.drawLine(lastX, lineTop, lastX, lineTop + (lineBottom - lineTop) * 0.65f, linePaint);
            } else if (i % 10 == 0) {
                canvas.drawLine(lastX, lineTop, lastX, lineTop + (lineBottom - lineTop) * 0.65f, linePaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(lastX, lineTop, lastX, lineTop + (lineBottom - lineTop) * 0.5f, linePaint);
            } else {
                canvas.drawLine(lastX, lineTop, lastX, lineTop + (lineBottom - lineTop) * 0.25f, linePaint);
            }
        }
    }

    // 仅供参考
    private void drawVerticalRuler(Canvas canvas, float paperMmScale, int windowLeft, float letterMarginTop,
                                   float letterBaseTop, float lineTop, float lineBottom) {
        canvas.drawLine(windowLeft, paper.getTop(), windowLeft, paper.getBottom(), linePaint);
        // Ticks run down from the paper's top edge and extend rightwards from windowLeft, with the
        // same length ratios as the horizontal version.
        for (int i = 0; i < designHeightMM + 1; i++) {
            float lastY = paper.getTop() + ((view1MM * paperMmScale) * i);
            if (i == 0) {
                canvas.drawLine(windowLeft, lastY, windowLeft + (lineBottom - lineTop) * 0.65f, lastY, linePaint);
            } else if (i == designHeightMM) {
                canvas.drawLine(windowLeft, lastY, windowLeft + (lineBottom - lineTop) * 0.65f, lastY, linePaint);
            } else if (i % 10 == 0) {
                canvas.drawLine(windowLeft, lastY, windowLeft + (lineBottom - lineTop) * 0.65f, lastY, linePaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(windowLeft, lastY, windowLeft + (lineBottom - lineTop) * 0.5f, lastY, linePaint);
            } else {
                canvas.drawLine(windowLeft, lastY, windowLeft + (lineBottom - lineTop) * 0.25f, lastY, linePaint);
            }
        }
    }

    private void drawHorizontalRuler2(Canvas canvas, float paperMmScale, int windowLeft,
                                      float letterMarginTop, float letterBaseTop, float lineTop, float lineBottom) {
        // Labels go at 0, at the last millimetre and at every multiple of 10, and their ticks
        // start letterMarginTop below the label line. Multiples of 5 get a full tick and other
        // millimetres a half tick anchored at the bottom. With view1MM 10 px and scale 1.5, tick
        // 20 lands 300 px right of windowLeft.
        for (int i = 0; i < designWidthMM + 1; i++) {
            float lastX = windowLeft + ((view1MM * paperMmScale) * i);
            String text = i + "";
            if (i == 0) {
                // The 0 label is drawn from the tick rightwards, while the other labels are
                // centred on their ticks.
                canvas.drawText(text, lastX, lineTop, letterPaint);
                canvas.drawLine(lastX, lineTop + letterMarginTop, lastX, lineBottom, linePaint);
            } else if (i == designWidthMM) {
                // The last label is centred on its tick and moved right by half the line stroke
                // width.
                canvas.drawText(text, lastX - letterPaint.measureText(text) / 2 + linePaint.getStrokeWidth() / 2, letterBaseTop, letterPaint);
                canvas.drawLine(lastX, lineTop + letterMarginTop, lastX, lineBottom, linePaint);
            } else if (i % 10 == 0) {
                canvas.drawText(text, lastX - letterPaint.measureText(text) / 2, letterBaseTop, letterPaint);
                canvas.drawLine(lastX, lineTop + letterMarginTop, lastX, lineBottom, linePaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(lastX, lineTop, lastX, lineBottom, linePaint);
            } else {
                canvas.drawLine(lastX, lineTop + (lineBottom - lineTop) * 0.5f, lastX, lineBottom, linePaint);
            }
        }
    }

    private void drawVerticalRuler2(Canvas canvas, float paperMmScale, int windowLeft,
                                    float letterMarginTop, float letterBaseTop, float lineTop, float lineBottom) {
        // The ruler is drawn along x and the canvas is rotated 90° about (windowOffsetX,
        // windowOffsetY + 72), turning the ticks vertical. save/restore keeps the rotation from
        // affecting later drawing on this canvas.
        canvas.save();
        canvas.rotate(90, windowOffsetX, windowOffsetY + 72);
        for (int i = 0; i < designHeightMM + 1; i++) {
            float lastY = windowLeft + ((view1MM * paperMmScale) * i);
            String text = i + "";
            float letterOffsetX = letterPaint.measureText(text) / 2;
            if (i == 0) {
                canvas.drawText(text, lastY, letterBaseTop, letterPaint);
                canvas.drawLine(lastY, lineTop, lastY, lineBottom, linePaint);
            } else if (i == designHeightMM) {
                canvas.drawText(text, lastY - letterOffsetX, letterBaseTop, letterPaint);
                canvas.drawLine(lastY, lineTop, lastY, lineBottom, linePaint);
            } else if (i % 10 == 0) {
                canvas.drawText(text, lastY - letterOffsetX, letterBaseTop, letterPaint);
                canvas.drawLine(lastY, lineTop, lastY, lineBottom, linePaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(lastY, lineTop, lastY, lineBottom, linePaint);
            } else {
                // Minor ticks run from the bottom edge to the midpoint, the same half length as on
                // the horizontal ruler.
                canvas.drawLine(lastY, lineBottom, lastY, lineTop + (lineBottom - lineTop) * 0.5f, linePaint);
            }
        }
        canvas.restore();
    }

    //region ------------------------------------------触摸拦截与事件
    private HashMap<Integer, ArtDefault.Obj> multiDragCache;

    private float multiDownX, multiDownY;

    /**
     * Set by the intercept helpers on ACTION_DOWN. While it is not NONE, onTouchEvent passes every
     * event to the selected element and resets the flag on UP or CANCEL.
     */
    private int singleItemOperFlag = ArtConst.OP_FLAG_NONE; //操作标记，注意与touchDownFlag不是同一种事情

    /**
     * Reset on each multi-mode DOWN and set to translate when the press lands in a selected
     * element's region. Its final value decides what onInterceptTouchEvent returns.
     */
    private int multiItemOperFlag = ArtConst.OP_FLAG_NONE;

    /**
     * Non-zero enables the drag rulers in onDrawForeground. It starts enabled.
     */
    private int drawRulerFlag = 0x01;

    /**
     * Last touch action recorded while a single element is selected or reported through
     * renderRuler. Only ACTION_MOVE shows the rulers, and CANCEL is written back on UP, on removal
     * and when the selection is cleared.
     */
    private int touchDownFlag = MotionEvent.ACTION_CANCEL;

    /**
     * Position in multiSelected of the region hit by the last multi-mode DOWN. It keeps its old
     * value when nothing is hit.
     */
    private int multiDownContainerIndex = -1; //手指按下情况下, 记录命中在矩形中的索引

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi mode with a non-empty selection intercepts the DOWN only when it lands inside a
        // selected element's multi-select region. Entries are checked in list order, so the first
        // match wins.
        if (isMultiSelectMode()
                && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !multiSelected.isEmpty()) {
            multiItemOperFlag = ArtConst.OP_FLAG_NONE;
            for (int i = 0; i < multiSelected.size(); i++) {
                WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item = multiSelected.get(i);
                if (item == null
                        || item.get() == null) {
                    continue;
                }
                Region multiRegion = item.get().getMultipleSelectRegion();
                if (multiRegion != null
                        && multiRegion.contains((int) ev.getX(), (int) ev.getY())) {
                    multiDownContainerIndex = i;
                    // 命中已选中的图元, 拦截事件
                    multiItemOperFlag = ArtConst.OP_FLAG_MULTI_TRANSLATE;
                    break;
                }
            }
            return multiItemOperFlag != ArtConst.OP_FLAG_NONE;
        } else {
            // 单击情况下, 如果选中了图元, 优先拦截属于单个图元的操作
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    && !isMultiSelectMode()
                    && getSingleSelectedView() != null) {
                // Centre-anchored elements use the corner-handle test, and text views use the
                // variant with extra top-centre and bottom-centre handles. Either result is
                // returned directly, so for these anchors a miss never reaches the two-pointer
                // check below.
                ArtBaseView<? extends ArtDefault.Obj> selectedObj = singleSelected.get();
                ArtDefault.Obj data = selectedObj.getArtData();
                if (data != null) {
                    if (data.anchor == ArtConst.ANCHOR_CENTER || data.anchor == ArtConst.ANCHOR_CENTER_H) {
                        // 处理文本图元的操作打断
                        if (selectedObj instanceof ArtTextView) {
                            return interceptSingleItemTextOperation(ev, selectedObj, data);
                        }
                        return interceptSingleItemOperation(ev, selectedObj, data);
                    } else if (data.anchor == ArtConst.ANCHOR_LINE) {
                        // 线条的旋转基准点在左端中心
                        if (interceptSingleItemLineOperation(ev, selectedObj, data)) {
                            return true;
                        }
                    }
                }
            }
        }
        // The remaining events that carry exactly two pointers are intercepted; any other count
        // goes to FrameLayout's default.
        if (ev.getPointerCount() != 2) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * The alignment methods also use this array as scratch space. Its contents are meaningful only
     * right after a mapPoints call.
     */
    private float[] singleDragDottedBounds; //4个顶点的坐标(array.size=8)
    /**
     * The inflate helpers fill it in unrotated coordinates and singleRotatedMatrix then maps it in
     * place, so each test must refill it before mapping.
     */
    private float[] singleOperPoints; //各操作区域的顶点坐标(最多6个区域, 每个区域4个顶点)

    /**
     * Union of the region bounds of unlocked selected elements, rebuilt by calcMultiSelectRect.
     */
    private Rect multiTouchRect; //已选择的矩形范围(相对于this的坐标)

    /**
     * 处理按下事件后, 顶点的记录与命中点的判断
     *
     * @param ev          OnTouchEvent事件
     * @param selectedObj 当前已选中的视图
     * @param data        视图的数据对象
     * @return 是否有命中某个命中矩形
     */
    private boolean interceptSingleItemTextOperation(MotionEvent ev, ArtBaseView<? extends ArtDefault.Obj> selectedObj, ArtDefault.Obj data) {
        // The selection rectangle is the element's margin box grown by half a handle on every
        // side, so each handle is centred on a corner. A 200×80 element at margins (100, 50) with
        // 30 px handles gives (85, 35)–(315, 145).
        Rect selectedRect = new Rect();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedObj.getLayoutParams();
        selectedRect.left = layoutParams.leftMargin - (ArtConst.operationRect.width() / 2);
        selectedRect.top = layoutParams.topMargin - (ArtConst.operationRect.height() / 2);
        selectedRect.right = layoutParams.leftMargin + selectedObj.getMeasuredWidth() + ArtConst.operationRect.width() / 2;
        selectedRect.bottom = layoutParams.topMargin + selectedObj.getMeasuredHeight() + ArtConst.operationRect.height() / 2;
        int opWidthHalf = ArtConst.operationRect.width() >> 1;

        float xInView;
        float yInView;

        // Adding the scroll turns view coordinates into content coordinates, the same space as the
        // layout margins.
        xInView = ev.getX() + getScrollX();
        yInView = ev.getY() + getScrollY();

        // Unrotated elements are first tested against axis-aligned handle squares, in the order
        // LT, LB, CT, CB, RT, RB. Locked data and handles whose static icon is null never match,
        // and a miss returns false at once.
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            // 使用非旋转矩阵的坐标系
            if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                    && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                    && !data.isLocked && ArtBaseView.opLT != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
            } else if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                    && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                    && !data.isLocked && ArtBaseView.opLB != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_LEFT_BOTTOM;
            } else if (xInView > selectedRect.centerX() - opWidthHalf && xInView < selectedRect.centerX() + opWidthHalf
                    && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                    && !data.isLocked && ArtBaseView.opCT != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_CENTER_TOP;
            } else if (xInView > selectedRect.centerX() - opWidthHalf && xInView < selectedRect.centerX() + opWidthHalf
                    && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                    && !data.isLocked && ArtBaseView.opCB != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_CENTER_BOTTOM;
            } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                    && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                    && !data.isLocked && ArtBaseView.opRT != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_TOP;
            } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                    && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                    && !data.isLocked && ArtBaseView.opRB != null) {
                // Clearing the flag as well as returning false keeps onTouchEvent from passing
                // later events to the element.
                if (data instanceof ArtText) {
                    // 弧形文本时候不进行拦截
                    if (((ArtText) data).artStyle == 2) {
                        singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                        return false;
                    }
                }
                singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
            } else {
                singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                return false;
            }
        }

        // 使用旋转角度计算出旋转矩阵的触摸选框
        inflateOperation6Corner(selectedRect);

        // The pivot is the element's centre, or its top-centre for ANCHOR_CENTER_H: (200, 90) or
        // (200, 50) for the 200×80 element at (100, 50). An unrotated hit also reaches this code,
        // and since a 0° rotation leaves the points unchanged, the same handle is found again.
        float px = layoutParams.leftMargin;
        float py = layoutParams.topMargin;
        singleRotatedMatrix.reset();
        singleRotatedMatrix.postRotate(data.rotateDegree, px + (selectedObj.getMeasuredWidth() / 2f),
                py + (data.anchor == ArtConst.ANCHOR_CENTER_H ? 0 : (selectedObj.getMeasuredHeight() / 2f)));
        singleRotatedMatrix.mapPoints(singleOperPoints);
        // Each handle is tested against the axis-aligned box around its four rotated corners. At
        // 45° a 30 px handle's box is about 42.4 px wide, larger than the drawn square.
        float leftTopMinX = Math.min(Math.min(Math.min(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
        float leftTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
        float leftTopMinY = Math.min(Math.min(Math.min(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);
        float leftTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);

        float leftBottomMinX = Math.min(Math.min(Math.min(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
        float leftBottomMaxX = Math.max(Math.max(Math.max(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
        float leftBottomMinY = Math.min(Math.min(Math.min(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);
        float leftBottomMaxY = Math.max(Math.max(Math.max(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);

        float rightTopMinX = Math.min(Math.min(Math.min(singleOperPoints[16], singleOperPoints[18]), singleOperPoints[20]), singleOperPoints[22]);
        float rightTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[16], singleOperPoints[18]), singleOperPoints[20]), singleOperPoints[22]);
        float rightTopMinY = Math.min(Math.min(Math.min(singleOperPoints[17], singleOperPoints[19]), singleOperPoints[21]), singleOperPoints[23]);
        float rightTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[17], singleOperPoints[19]), singleOperPoints[21]), singleOperPoints[23]);

        float rightBottomMinX = Math.min(Math.min(Math.min(singleOperPoints[24], singleOperPoints[26]), singleOperPoints[28]), singleOperPoints[30]);
        float rightBottomMaxX = Math.max(Math.max(Math.max(singleOperPoints[24], singleOperPoints[26]), singleOperPoints[28]), singleOperPoints[30]);
        float rightBottomMinY = Math.min(Math.min(Math.min(singleOperPoints[25], singleOperPoints[27]), singleOperPoints[29]), singleOperPoints[31]);
        float rightBottomMaxY = Math.max(Math.max(Math.max(singleOperPoints[25], singleOperPoints[27]), singleOperPoints[29]), singleOperPoints[31]);

        // 上中与下中
        float centerTopMinX = Math.min(Math.min(Math.min(singleOperPoints[32], singleOperPoints[34]), singleOperPoints[36]), singleOperPoints[38]);
        float centerTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[32], singleOperPoints[34]), singleOperPoints[36]), singleOperPoints[38]);
        float centerTopMinY = Math.min(Math.min(Math.min(singleOperPoints[33], singleOperPoints[35]), singleOperPoints[37]), singleOperPoints[39]);
        float centerTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[33], singleOperPoints[35]), singleOperPoints[37]), singleOperPoints[39]);

        float centerBottomMinX = Math.min(Math.min(Math.min(singleOperPoints[40], singleOperPoints[42]), singleOperPoints[44]), singleOperPoints[46]);
        float centerBottomMaxX = Math.max(Math.max(Math.max(singleOperPoints[40], singleOperPoints[42]), singleOperPoints[44]), singleOperPoints[46]);
        float centerBottomMinY = Math.min(Math.min(Math.min(singleOperPoints[41], singleOperPoints[43]), singleOperPoints[45]), singleOperPoints[47]);
        float centerBottomMaxY = Math.max(Math.max(Math.max(singleOperPoints[41], singleOperPoints[43]), singleOperPoints[45]), singleOperPoints[47]);

        // The order is LT, LB, CT, CB, RT, RB. LT returns here and the others reach the final
        // return true, except arc text on RB.
        if (xInView > leftTopMinX && xInView < leftTopMaxX
                && yInView > leftTopMinY && yInView < leftTopMaxY
                && !data.isLocked && ArtBaseView.opLT != null) {
            L.d("--左上角--");
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
            return true;
        } else if (xInView > leftBottomMinX && xInView < leftBottomMaxX
                && yInView > leftBottomMinY && yInView < leftBottomMaxY
                && !data.isLocked && ArtBaseView.opLB != null) {
            L.d("--左下角--");
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_BOTTOM;
        } else if (xInView > centerTopMinX && xInView < centerTopMaxX
                && yInView > centerTopMinY && yInView < centerTopMaxY
                && !data.isLocked && ArtBaseView.opCT != null) {
            L.d("--中上角--");
            singleItemOperFlag = ArtConst.OP_FLAG_CENTER_TOP;
        } else if (xInView > centerBottomMinX && xInView < centerBottomMaxX
                && yInView > centerBottomMinY && yInView < centerBottomMaxY
                && !data.isLocked && ArtBaseView.opCB != null) {
            L.d("--中下角--");
            singleItemOperFlag = ArtConst.OP_FLAG_CENTER_BOTTOM;
        } else if (xInView > rightTopMinX && xInView < rightTopMaxX
                && yInView > rightTopMinY && yInView < rightTopMaxY
                && !data.isLocked && ArtBaseView.opRT != null) {
            L.d("--右上角--");
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_TOP;
        } else if (xInView > rightBottomMinX && xInView < rightBottomMaxX
                && yInView > rightBottomMinY && yInView < rightBottomMaxY
                && !data.isLocked && ArtBaseView.opRB != null) {
            L.d("--右下角--");
            if (data instanceof ArtText) {
                // 弧形文本时候不进行拦截
                if (((ArtText) data).artStyle == 2) {
                    singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                    return false;
                }
            }
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same test as the text variant but with only the four corner handles. It builds the padded
     * rectangle, checks squares directly when the element is unrotated, then rotates the four
     * handle quads about the element's pivot and tests against their bounding boxes.
     */
    private boolean interceptSingleItemOperation(MotionEvent ev, ArtBaseView<? extends ArtDefault.Obj> selectedObj, ArtDefault.Obj data) {
        Rect selectedRect = new Rect();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedObj.getLayoutParams();
        selectedRect.left = layoutParams.leftMargin - (ArtConst.operationRect.width() / 2);
        selectedRect.top = layoutParams.topMargin - (ArtConst.operationRect.height() / 2);
        selectedRect.right = layoutParams.leftMargin + selectedObj.getMeasuredWidth() + ArtConst.operationRect.width() / 2;
        selectedRect.bottom = layoutParams.topMargin + selectedObj.getMeasuredHeight() + ArtConst.operationRect.height() / 2;

        float xInView, yInView;
        xInView = ev.getX() + getScrollX();
        yInView = ev.getY() + getScrollY();

        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            // 使用非旋转矩阵的坐标系
            if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                    && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                    && !data.isLocked && ArtBaseView.opLT != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
            } else if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                    && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                    && !data.isLocked && ArtBaseView.opLB != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_LEFT_BOTTOM;
            } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                    && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                    && !data.isLocked && ArtBaseView.opRT != null) {
                singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_TOP;
            } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                    && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                    && !data.isLocked && ArtBaseView.opRB != null) {
                if (data instanceof ArtText) {
                    // 弧形文本时候不进行拦截
                    if (((ArtText) data).artStyle == 2) {
                        singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                        return false;
                    }
                }
                singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
            } else {
                singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                return false;
            }
        }

        // 使用旋转角度计算出旋转矩阵的触摸选框
        inflateOperation4Corner(selectedRect);

        float px = layoutParams.leftMargin;
        float py = layoutParams.topMargin;
        singleRotatedMatrix.reset();
        // The pivot is the same as in the text variant.
        singleRotatedMatrix.postRotate(data.rotateDegree, px + (selectedObj.getMeasuredWidth() / 2f),
                py + (data.anchor == ArtConst.ANCHOR_CENTER_H ? 0 : (selectedObj.getMeasuredHeight() / 2f)));
        singleRotatedMatrix.mapPoints(singleOperPoints);
        float leftTopMinX = Math.min(Math.min(Math.min(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
        float leftTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
        float leftTopMinY = Math.min(Math.min(Math.min(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);
        float leftTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);

        float leftBottomMinX = Math.min(Math.min(Math.min(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
        float leftBottomMaxX = Math.max(Math.max(Math.max(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
        float leftBottomMinY = Math.min(Math.min(Math.min(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);
        float leftBottomMaxY = Math.max(Math.max(Math.max(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);

        float rightTopMinX = Math.min(Math.min(Math.min(singleOperPoints[16], singleOperPoints[18]), singleOperPoints[20]), singleOperPoints[22]);
        float rightTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[16], singleOperPoints[18]), singleOperPoints[20]), singleOperPoints[22]);
        float rightTopMinY = Math.min(Math.min(Math.min(singleOperPoints[17], singleOperPoints[19]), singleOperPoints[21]), singleOperPoints[23]);
        float rightTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[17], singleOperPoints[19]), singleOperPoints[21]), singleOperPoints[23]);

        float rightBottomMinX = Math.min(Math.min(Math.min(singleOperPoints[24], singleOperPoints[26]), singleOperPoints[28]), singleOperPoints[30]);
        float rightBottomMaxX = Math.max(Math.max(Math.max(singleOperPoints[24], singleOperPoints[26]), singleOperPoints[28]), singleOperPoints[30]);
        float rightBottomMinY = Math.min(Math.min(Math.min(singleOperPoints[25], singleOperPoints[27]), singleOperPoints[29]), singleOperPoints[31]);
        float rightBottomMaxY = Math.max(Math.max(Math.max(singleOperPoints[25], singleOperPoints[27]), singleOperPoints[29]), singleOperPoints[31]);

        // The order is LT, LB, RT, RB, and only locked data or a null handle icon can skip a
        // region.
        if (xInView > leftTopMinX && xInView < leftTopMaxX
                && yInView > leftTopMinY && yInView < leftTopMaxY
                && !data.isLocked && ArtBaseView.opLT != null) {
            L.d("--左上角--");
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
            return true;
        } else if (xInView > leftBottomMinX && xInView < leftBottomMaxX
                && yInView > leftBottomMinY && yInView < leftBottomMaxY
                && !data.isLocked && ArtBaseView.opLB != null) {
            L.d("--左下角--");
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_BOTTOM;
        } else if (xInView > rightTopMinX && xInView < rightTopMaxX
                && yInView > rightTopMinY && yInView < rightTopMaxY
                && !data.isLocked && ArtBaseView.opRT != null) {
            L.d("--右上角--");
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_TOP;
        } else if (xInView > rightBottomMinX && xInView < rightBottomMaxX
                && yInView > rightBottomMinY && yInView < rightBottomMaxY
                && !data.isLocked && ArtBaseView.opRB != null) {
            L.d("--右下角--");
            if (data instanceof ArtText) {
                // 弧形文本时候不进行拦截
                if (((ArtText) data).artStyle == 2) {
                    singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                    return false;
                }
            }
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Hit test for line elements, whose rotation pivot is the vertical centre of the left end. It
     * distinguishes the two end handles from the line body.
     */
    private boolean interceptSingleItemLineOperation(MotionEvent ev, ArtBaseView<? extends ArtDefault.Obj> selectedObj, ArtDefault.Obj data) {
        float xInView;
        float yInView;

        Rect selectedRect = new Rect();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedObj.getLayoutParams();
        selectedRect.left = layoutParams.leftMargin - (ArtConst.operationRect.width() / 2);
        // The handle band is always one handle tall and centred on the line's middle. A 4 px line
        // at top margin 100 with 30 px handles gives the band 87..117, and a 40 px line gives
        // 105..135.
        if (ArtConst.operationRect.height() >= selectedObj.getMeasuredHeight()) {
            selectedRect.top = layoutParams.topMargin - (ArtConst.operationRect.height() - selectedObj.getMeasuredHeight()) / 2;
        } else {
            selectedRect.top = layoutParams.topMargin + (selectedObj.getMeasuredHeight() - ArtConst.operationRect.height()) / 2;
        }
        selectedRect.right = layoutParams.leftMargin + selectedObj.getMeasuredWidth() + ArtConst.operationRect.width() / 2;
        if (ArtConst.operationRect.height() >= selectedObj.getMeasuredHeight()) {
            selectedRect.bottom = layoutParams.topMargin + (ArtConst.operationRect.height() - selectedObj.getMeasuredHeight()) / 2 + selectedObj.getMeasuredHeight();
        } else {
            selectedRect.bottom = layoutParams.topMargin + (selectedObj.getMeasuredHeight() - ArtConst.operationRect.height()) / 2 + ArtConst.operationRect.height();
        }
        // The body runs from half a handle in from the left end, and it is as tall as the taller
        // of the line and the handle band, so thin lines stay easy to touch.
        RectF lineRect = new RectF();
        lineRect.left = layoutParams.leftMargin + ArtConst.operationRect.width() / 2f;
        if (ArtConst.operationRect.height() >= selectedObj.getMeasuredHeight()) {
            lineRect.top = layoutParams.topMargin - ((ArtConst.operationRect.height() - selectedObj.getMeasuredHeight()) / 2f);
        } else {
            lineRect.top = (float) layoutParams.topMargin;
        }
        lineRect.right = layoutParams.leftMargin + selectedObj.getMeasuredWidth() - ArtConst.operationRect.width() / 2f;
        if (ArtConst.operationRect.height() >= selectedObj.getMeasuredHeight()) {
            lineRect.bottom = layoutParams.topMargin + (ArtConst.operationRect.height() - selectedObj.getMeasuredHeight()) / 2f + selectedObj.getMeasuredHeight();
        } else {
            lineRect.bottom = (float) (layoutParams.topMargin + selectedObj.getMeasuredHeight());
        }

        // 填充两端操作区域与线条本身的顶点
        inflateLineOperationRect(selectedRect, lineRect);

        xInView = ev.getX() + getScrollX();
        yInView = ev.getY() + getScrollY();

        // For rotated lines the right handle is tested first, then the left handle, then the body
        // quad through ArtDefault.pointInRect, which lets the press hit a slanted body exactly.
        // Each hit returns true.
        if (data.rotateDegree != 0 && data.rotateDegree != 360) {
            // 线条绕左端中心旋转
            float px = layoutParams.leftMargin;
            float py = layoutParams.topMargin;
            singleRotatedMatrix.reset();
            // The pivot is the left end at mid-height, (leftMargin, topMargin + height / 2).
            singleRotatedMatrix.postRotate(data.rotateDegree, px, py + selectedObj.getMeasuredHeight() / 2f);
            singleRotatedMatrix.mapPoints(singleOperPoints);
            float leftTopMinX = Math.min(Math.min(Math.min(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
            float leftTopMaxX = Math.max(Math.max(Math.max(singleOperPoints[0], singleOperPoints[2]), singleOperPoints[4]), singleOperPoints[6]);
            float leftTopMinY = Math.min(Math.min(Math.min(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);
            float leftTopMaxY = Math.max(Math.max(Math.max(singleOperPoints[1], singleOperPoints[3]), singleOperPoints[5]), singleOperPoints[7]);

            float rightMinX = Math.min(Math.min(Math.min(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
            float rightMaxX = Math.max(Math.max(Math.max(singleOperPoints[8], singleOperPoints[10]), singleOperPoints[12]), singleOperPoints[14]);
            float rightMinY = Math.min(Math.min(Math.min(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);
            float rightMaxY = Math.max(Math.max(Math.max(singleOperPoints[9], singleOperPoints[11]), singleOperPoints[13]), singleOperPoints[15]);

            lineHelpPoints[0].x = singleOperPoints[16];
            lineHelpPoints[0].y = singleOperPoints[17];
            lineHelpPoints[1].x = singleOperPoints[20];
            lineHelpPoints[1].y = singleOperPoints[21];
            lineHelpPoints[2].x = singleOperPoints[18];
            lineHelpPoints[2].y = singleOperPoints[19];
            lineHelpPoints[3].x = singleOperPoints[22];
            lineHelpPoints[3].y = singleOperPoints[23];
            // The body test uses the rotated quad itself rather than its bounding box.
            boolean pointInLine = ArtDefault.pointInRect(xInView, yInView, lineHelpPoints);
            L.d("x:" + xInView + ",y:" + yInView + ",RBminX:" + rightMinX + ",RBmaxX:" + rightMaxX + ",RBminY:" + rightMinY + ",RBmaxY:" + rightMaxY);
            // Which end handle counts depends on the static icon: the right end needs opRB and the
            // left end opLT.
            if (xInView > rightMinX && xInView < rightMaxX
                    && yInView > rightMinY && yInView < rightMaxY
                    && !data.isLocked && ArtBaseView.opRB != null) {
                L.d("--右下角--");
                singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
                return true;
            }
            if (xInView > leftTopMinX && xInView < leftTopMaxX
                    && yInView > leftTopMinY && yInView < leftTopMaxY
                    && !data.isLocked && ArtBaseView.opLT != null) {
                L.d("--左上角--");
                singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
                return true;
            }
            if (pointInLine && !data.isLocked) {
                // 命中线条本身
                singleItemOperFlag = ArtConst.OP_FLAG_LINE_TOUCH;
                return true;
            }
        } else if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                && !data.isLocked && ArtBaseView.opLT != null) {
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_TOP;
        } else if (xInView > selectedRect.left && xInView < selectedRect.left + ArtConst.operationRect.width()
                && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                && !data.isLocked && ArtBaseView.opLB != null) {
            singleItemOperFlag = ArtConst.OP_FLAG_LEFT_BOTTOM;
        } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                && yInView > selectedRect.top && yInView < selectedRect.top + ArtConst.operationRect.height()
                && !data.isLocked && ArtBaseView.opRT != null) {
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_TOP;
        } else if (xInView > selectedRect.right - ArtConst.operationRect.width() && xInView < selectedRect.right
                && yInView > selectedRect.bottom - ArtConst.operationRect.height() && yInView < selectedRect.bottom
                && !data.isLocked && ArtBaseView.opRB != null) {
            singleItemOperFlag = ArtConst.OP_FLAG_RIGHT_BOTTOM;
        } else {
            // Outside all handles, the press counts as touching the line only strictly between the
            // two handle squares and inside the band, and only for unlocked data.
            if (!(xInView > selectedRect.left + ArtConst.operationRect.width())
                    || !(xInView < selectedRect.right - ArtConst.operationRect.width())
                    || !(yInView > selectedRect.top) || !(yInView < selectedRect.bottom)
                    || data.isLocked) {
                singleItemOperFlag = ArtConst.OP_FLAG_NONE;
                return false;
            }
            // 命中线条本身
            singleItemOperFlag = ArtConst.OP_FLAG_LINE_TOUCH;
        }
        return false;
    }

    /**
     * Shared by hit tests, dotted guides and alignment, and reset or set before each use.
     */
    private Matrix singleRotatedMatrix;
    protected float[] rotatePoints = new float[8];
    protected Matrix rotateMatrix = new Matrix();

    // 根据矩形坐标填充四个角操作区域的顶点坐标
    private void inflateOperation4Corner(Rect opRect) {
        //左上角
        singleOperPoints[0] = opRect.left;
        // Each quad is stored as top-left, bottom-left, top-right, bottom-right. The hit tests
        // read only the minimum and maximum of each quad, so the order inside a quad does not
        // change the result.
        singleOperPoints[1] = opRect.top;
        singleOperPoints[2] = (int) singleOperPoints[0];
        singleOperPoints[3] = (int) (opRect.top + ArtConst.operationRect.height());
        singleOperPoints[4] = (int) (opRect.left + ArtConst.operationRect.width());
        singleOperPoints[5] = (int) singleOperPoints[1];
        singleOperPoints[6] = (int) singleOperPoints[4];
        singleOperPoints[7] = (int) singleOperPoints[3];
        //左下角
        singleOperPoints[8] = opRect.left;
        // The left-bottom quad spans bottom − handle height to bottom and reuses the left-top
        // quad's right x.
        singleOperPoints[9] = opRect.bottom - ArtConst.operationRect.height();
        singleOperPoints[10] = opRect.left;
        singleOperPoints[11] = opRect.bottom;
        singleOperPoints[12] = singleOperPoints[4];
        singleOperPoints[13] = singleOperPoints[9];
        singleOperPoints[14] = singleOperPoints[12];
        singleOperPoints[15] = opRect.bottom;
        // 右上角
        singleOperPoints[16] = opRect.right - ArtConst.operationRect.width();
        // The right quads begin one handle width in from opRect.right.
        singleOperPoints[17] = opRect.top;
        singleOperPoints[18] = singleOperPoints[16];
        singleOperPoints[19] = singleOperPoints[3];
        singleOperPoints[20] = opRect.right;
        singleOperPoints[21] = opRect.top;
        singleOperPoints[22] = opRect.right;
        singleOperPoints[23] = singleOperPoints[19];
        // 右下角
        singleOperPoints[24] = singleOperPoints[16];
        singleOperPoints[25] = singleOperPoints[9];
        singleOperPoints[26] = singleOperPoints[24];
        singleOperPoints[27] = opRect.bottom;
        singleOperPoints[28] = opRect.right;
        singleOperPoints[29] = singleOperPoints[25];
        singleOperPoints[30] = opRect.right;
        singleOperPoints[31] = opRect.bottom;
    }

    // 根据矩形坐标填充四个角与上中、下中操作区域的顶点坐标
    private void inflateOperation6Corner(Rect opRect) {
        //左上角
        singleOperPoints[0] = opRect.left;
        singleOperPoints[1] = opRect.top;
        singleOperPoints[2] = (int) singleOperPoints[0];
        singleOperPoints[3] = (int) (opRect.top + ArtConst.operationRect.height());
        singleOperPoints[4] = (int) (opRect.left + ArtConst.operationRect.width());
        singleOperPoints[5] = (int) singleOperPoints[1];
        singleOperPoints[6] = (int) singleOperPoints[4];
        singleOperPoints[7] = (int) singleOperPoints[3];
        //左下角
        singleOperPoints[8] = opRect.left;
        singleOperPoints[9] = opRect.bottom - ArtConst.operationRect.height();
        singleOperPoints[10] = opRect.left;
        singleOperPoints[11] = opRect.bottom;
        singleOperPoints[12] = singleOperPoints[4];
        singleOperPoints[13] = singleOperPoints[9];
        singleOperPoints[14] = singleOperPoints[12];
        singleOperPoints[15] = opRect.bottom;
        // 右上角
        singleOperPoints[16] = opRect.right - ArtConst.operationRect.width();
        singleOperPoints[17] = opRect.top;
        singleOperPoints[18] = singleOperPoints[16];
        singleOperPoints[19] = singleOperPoints[3];
        singleOperPoints[20] = opRect.right;
        singleOperPoints[21] = opRect.top;
        singleOperPoints[22] = opRect.right;
        singleOperPoints[23] = singleOperPoints[19];
        // 右下角
        singleOperPoints[24] = singleOperPoints[16];
        singleOperPoints[25] = singleOperPoints[9];
        singleOperPoints[26] = singleOperPoints[24];
        singleOperPoints[27] = opRect.bottom;
        singleOperPoints[28] = opRect.right;
        singleOperPoints[29] = singleOperPoints[25];
        singleOperPoints[30] = opRect.right;
        singleOperPoints[31] = opRect.bottom;
        // 上中角
        singleOperPoints[32] = opRect.centerX() - (ArtConst.operationRect.width() >> 1);
        // The centre handles span centerX ± half a handle. For the rectangle (85, 35)–(315, 145)
        // with 30 px handles, the top-centre quad covers x 185..215 and y 35..65.
        singleOperPoints[33] = opRect.top;
        singleOperPoints[34] = singleOperPoints[32];
        singleOperPoints[35] = singleOperPoints[3];
        singleOperPoints[36] = opRect.centerX() + (ArtConst.operationRect.width() >> 1);
        singleOperPoints[37] = opRect.top;
        singleOperPoints[38] = singleOperPoints[36];
        singleOperPoints[39] = singleOperPoints[3];
        // 下中角
        singleOperPoints[40] = opRect.centerX() - (ArtConst.operationRect.width() >> 1);
        singleOperPoints[41] = singleOperPoints[9];
        singleOperPoints[42] = singleOperPoints[40];
        singleOperPoints[43] = opRect.bottom;
        singleOperPoints[44] = opRect.centerX() + (ArtConst.operationRect.width() >> 1);
        singleOperPoints[45] = singleOperPoints[9];
        singleOperPoints[46] = singleOperPoints[44];
        singleOperPoints[47] = opRect.bottom;
    }

    /**
     * Lays out three quads for the line test: the left handle in slots 0–7, the right handle in
     * 8–15 and the line body in 16–23.
     */
    private void inflateLineOperationRect(Rect opRect, RectF lineRect) {
        // 左端操作区域
        singleOperPoints[0] = opRect.left;
        singleOperPoints[1] = opRect.top;
        singleOperPoints[2] = (int) singleOperPoints[0];
        singleOperPoints[3] = (int) (opRect.top + ArtConst.operationRect.height());
        singleOperPoints[4] = (int) (opRect.left + ArtConst.operationRect.width());
        singleOperPoints[5] = (int) singleOperPoints[1];
        singleOperPoints[6] = (int) singleOperPoints[4];
        singleOperPoints[7] = (int) singleOperPoints[3];
        // 右端操作区域
        singleOperPoints[8] = opRect.right - ArtConst.operationRect.width();
        singleOperPoints[9] = opRect.top;
        singleOperPoints[10] = singleOperPoints[8];
        singleOperPoints[11] = singleOperPoints[3];
        singleOperPoints[12] = opRect.right;
        singleOperPoints[13] = opRect.top;
        singleOperPoints[14] = opRect.right;
        singleOperPoints[15] = singleOperPoints[11];
        // 线条本身
        singleOperPoints[16] = lineRect.left;
        // The body quad's left edge and top and bottom come from lineRect, while its right edge is
        // opRect.right, and its right-top corner uses opRect.top.
        singleOperPoints[17] = lineRect.top;
        singleOperPoints[18] = singleOperPoints[16];
        singleOperPoints[19] = lineRect.bottom;
        singleOperPoints[20] = opRect.right;
        singleOperPoints[21] = opRect.top;
        singleOperPoints[22] = opRect.right;
        singleOperPoints[23] = singleOperPoints[19];
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getActionIndex() != 0) {
            // 只取第一个点的触摸事件
            return true;
        }

        if (ev == null) {
            clearFramesFocus();
            return true;
        }

        // 将操作交给已选中的图元处理
        if (!isMultiSelectMode()
                && singleItemOperFlag != ArtConst.OP_FLAG_NONE) {
            // The element receives the raw event with the handle flag chosen at DOWN. If the
            // selected view has been collected in between, the event is still consumed.
            if (getSingleSelectedView() != null) {
                singleSelected.get().onOperation(singleItemOperFlag, ev);
            }
            // 抬起或取消时结束操作
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                singleItemOperFlag = ArtConst.OP_FLAG_NONE;
            }
            return true;
        }

        L.d(getClass().getSimpleName() + "---------onTouchEvent()");

        // touchDownFlag follows the actions only while a single element is selected, and that is
        // what shows the rulers during a drag.
        if (getSingleSelectedView() != null) {
            touchDownFlag = ev.getAction();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The raw screen position at DOWN is kept for both the pan delta and the tap check
                // on UP.
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                downX = lastX;
                downY = lastY;
                // 多选模式下按下时清空已选中的图元
                if (isMultiSelectMode()) {
                    if (!multiSelected.isEmpty()) {
                        for (int i = multiSelected.size() - 1; i >= 0; i--) {
                            WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item = multiSelected.remove(i);
                            if (item != null && item.get() != null) {
                                item.get().postInvalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right lowers the scroll so the content follows the finger: scrollX 1080
                // with a 50 px drag gives 1030. The values are clamped to 0..windowMaxX and
                // 0..windowMaxY, and there is no panning in preview-clip or print-preview mode.
                float dx = ev.getRawX() - lastX, dy = ev.getRawY() - lastY;
                int windowX = (int) (getScrollX() - dx);
                int windowY = (int) (getScrollY() - dy);
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                if (!previewRenderClip && !previewPrint) {
                    if (getScrollX() != windowX) {
                        setScrollX(Math.max(0, Math.min(windowX, windowMaxX)));
                    }
                    if (getScrollY() != windowY) {
                        setScrollY(Math.max(0, Math.min(windowY, windowMaxY)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a gesture hides the rulers.
                touchDownFlag = MotionEvent.ACTION_CANCEL;
                // 移动距离未超过触摸阈值时视为点击, 选中点击位置的图元
                int mx = (int) Math.abs(downX - lastX);
                // A gesture is a tap when its movement from DOWN stays within the touch slop on
                // both axes. With a 24 px slop, a 10 px wobble still counts as a tap.
                int my = (int) Math.abs(downY - lastY);
                int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean dispatchSourceTouch = mx > scaledTouchSlop || my > scaledTouchSlop;
                if (!dispatchSourceTouch
                        && !isMultiSelectMode()) {
                    ArtBaseView<? extends ArtDefault.Obj> hitView = null;
                    // Children from the paper's index up to the marker are scanned upward, and the
                    // first whose multi-select region contains the tap wins. That picks the lowest
                    // element under the tap, and repeated taps then cycle through the selection
                    // subscriber.
                    int markerIndex = indexOfChild(marker);
                    for (int i = indexOfChild(paper); i < markerIndex; i++) {
                        View item = getChildAt(i);
                        if (!(item instanceof ArtBaseView)) {
                            continue;
                        }
                        ArtBaseView<? extends ArtDefault.Obj> itemSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
                        Region region = itemSnap.getMultipleSelectRegion();
                        if (itemSnap.getArtData() == null || region == null
                                || !region.contains((int) ev.getX(), (int) ev.getY())) {
                            continue;
                        }
                        hitView = itemSnap;
                        break;
                    }
                    // A tap on empty space clears the single selection. A hit is published on the
                    // bus, so the selection goes through the same subscriber as taps on elements.
                    if (hitView == null) {
                        clearFramesFocus();
                    } else {
                        RxBusHelper.get().post(new ArtSelectEvent(hitView.hashCode()));
                    }
                }
                // Redraws without the rulers now that touchDownFlag is CANCEL.
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Adds an element sized and placed from its data: millimetres times getMMScale, offset by the
     * paper's top-left. startX/startY are then recomputed relative to the drag bounds, which begin
     * at the same corner, so only integer truncation changes them: 10.3 mm at 15.75 px/mm becomes
     * 162 px and then about 10.286 mm.
     */
    public void addView(ArtBaseView child, ArtDefault.Obj data) {
        int markerIndex = indexOfChild(marker);
        int offsetX = paper.getLeft();
        int offsetY = paper.getTop();
        Float mmScale = getMMScale();
        Rect dragBounds = getArtDragBounds();
        int screenWidth = DensityUtil.getScreenWidth(App.getInstance());
        int screenHeight = DensityUtil.getScreenHeight(App.getInstance());

        FrameLayout.LayoutParams layoutParams = null;
        // Without data the view wraps its content and is placed a third of a screen in from the
        // scroll position minus the paper offset, but never above or left of the paper's corner.
        // With scroll 1080, paper left 1100 and a 1080 px screen: 1080 − 1100 + 360 = 340, clamped
        // to 1100.
        if (data == null) {
            layoutParams = new FrameLayout.LayoutParams(-2, -2);
            // 不小于paper的左上角
            int left = getScrollX() - offsetX + (screenWidth / 3);
            left = Math.max(offsetX, left);
            int top = getScrollY() - offsetY + (screenHeight / 3);
            top = Math.max(offsetY, top);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
        } else if (dragBounds != null) {
            // Lines take their height from lineSize and other elements from data.height.
            if (data instanceof ArtLine) {
                int lineSize = (int) (((ArtLine) data).lineSize * mmScale);
                layoutParams = new FrameLayout.LayoutParams((int) (data.width * mmScale), lineSize);
            } else {
                layoutParams = new FrameLayout.LayoutParams((int) (data.width * mmScale), (int) (data.height * mmScale));
            }
            layoutParams.leftMargin = (int) (offsetX + (data.startX * mmScale));
            layoutParams.topMargin = (int) (offsetY + (data.startY * mmScale));
            // 数据对象重新调整为相对于纸张的坐标
            data.startX = (layoutParams.leftMargin - dragBounds.left) / mmScale;
            data.startY = (layoutParams.topMargin - dragBounds.top) / mmScale;
            // Non-preview lines are moved up by half their thickness, so the stored y marks the
            // line's centre. A 7 px line moves up 3 px.
            if (data instanceof ArtLine && !data.isPreview) {
                int lineSize = (int) (((ArtLine) data).lineSize * mmScale);
                layoutParams.topMargin -= lineSize >> 1;
            } else if (data instanceof ArtText) {
                ArtText artText = (ArtText) data;
                if (!data.isPreview) {
                    if (artText.artStyle == 2
                            && artText.arcPercent != 0) {
                        // Arc text with both anchor coordinates set (not −1) is sized by the arc
                        // drawing and centred horizontally on the anchor, with its top at the
                        // anchor's y.
                        if (artText.arcAnchorX != -1f && artText.arcAnchorY != -1f) {
                            int[] arcSize = new int[2];
                            int markX = (int) (artText.arcAnchorX * mmScale);
                            int markY = (int) (artText.arcAnchorY * mmScale);
                            String content = ArtTextView.getTextInner(artText, getContext());
                            // A negative arcPercent draws the arc curving up with its absolute
                            // value, and a positive one draws it curving down. Both fill
                            // arcSize with the width and height to use.
                            if (artText.arcPercent < 0) {
                                ArtDefault.drawArcUp(getContext(), getPaperScale(), child, content, Math.abs(artText.arcPercent), arcSize, artText);
                            } else {
                                ArtDefault.drawArcDown(getContext(), getPaperScale(), child, content, artText.arcPercent, arcSize, artText);
                            }
                            // 使用弧形文本计算出的尺寸
                            layoutParams.width = arcSize[0];
                            layoutParams.height = arcSize[1];
                            layoutParams.leftMargin = dragBounds.left + markX - (arcSize[0] / 2);
                            layoutParams.topMargin = dragBounds.top + markY;
                        }
                    }
                }
            }
        }
        // 统一添加到marker之前
        addView(child, markerIndex, layoutParams);
    }

    /**
     * General add path: views that are not elements are ignored. Elements wrap their content
     * except image views, which take their size from the data; the position comes from the data as
     * in the other overload, or, without data, from the current scroll clamped to at least the
     * paper's corner.
     */
    @Override
    public void addView(View child) {
        int markerIndex = indexOfChild(marker);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        if (!(child instanceof ArtBaseView)) {
            return;
        }
        ArtBaseView<? extends ArtDefault.Obj> dragSubView = (ArtBaseView<? extends ArtDefault.Obj>) child;
        ArtDefault.Obj fromModel = dragSubView.getArtData();
        Rect dragBounds = getArtDragBounds();
        int offsetX = paper.getLeft();
        int offsetY = paper.getTop();

        float mmScale = getMMScale();
        if (fromModel != null && dragBounds != null) {
            layoutParams.leftMargin = (int) (offsetX + (fromModel.startX * mmScale));
            layoutParams.topMargin = (int) (offsetY + (fromModel.startY * mmScale));
            // 数据对象重新调整为相对于纸张的坐标
            fromModel.startX = (layoutParams.leftMargin - dragBounds.left) / mmScale;
            fromModel.startY = (layoutParams.topMargin - dragBounds.top) / mmScale;
            if (child instanceof ArtImageView) {
                layoutParams.width = (int) (fromModel.width * mmScale);
                layoutParams.height = (int) (fromModel.height * mmScale);
            }
        } else {
            // Subtracting and adding offsetX cancel out, so this is the larger of the paper's left
            // and the current scrollX.
            layoutParams.leftMargin = Math.max(offsetX, getScrollX() - offsetX + offsetX);
            layoutParams.topMargin = Math.max(offsetY, getScrollY() - offsetY + offsetY);
        }
        // 统一添加到marker之前
        addView(child, markerIndex, layoutParams);
    }

    /**
     * Every two-argument add goes in at the marker's index, keeping the marker above all elements.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        int markerIndex = indexOfChild(marker);
        super.addView(child, markerIndex, params);
    }

    /**
     * Index-based removal is sent through removeView, so the selection bookkeeping runs for it
     * too.
     */
    @Override
    public void removeViewAt(int index) {
        View child = getChildAt(index);
        removeView(child);
    }

    /**
     * The view is removed from the selection before it leaves the hierarchy. In multi mode it is
     * dropped from the list without a callback; in single mode the reference is cleared and the
     * listener is told with null.
     */
    @Override
    public void removeView(View view) {
        if (isMultiSelectMode()) {
            for (int i = 0, size = multiSelected.size(); i < size; i++) {
                WeakReference<ArtBaseView<? extends ArtDefault.Obj>> viewRef = multiSelected.get(i);
                ArtBaseView<? extends ArtDefault.Obj> item = viewRef.get();
                if (item != null && item.equals(view)) {
                    // Breaking right after the removal keeps the loop's cached size from running
                    // past the shortened list.
                    multiSelected.remove(viewRef);
                    break;
                }
            }
        } else {
            if (singleSelected != null
                    && view.equals(singleSelected.get())) {
                singleSelected = null;
                if (selectedChangedBlock != null) {
                    selectedChangedBlock.onSelectItemChanged(isMultiSelectMode(), null);
                }
            }
        }
        // Removing a view always hides the rulers.
        touchDownFlag = MotionEvent.ACTION_CANCEL;
        super.removeView(view);
    }

    /**
     * 让所有图元在重新布局前更新自身内容
     */
    public void updateRenderArtChild() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);
            if (item instanceof ArtBaseView) {
                ((ArtBaseView<?>) item).beforeRequestLayout();
            }
        }
    }

    public int getArtChildCount() {
        int amount = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);
            if (item instanceof ArtBaseView) {
                amount++;
            }
        }
        return amount;
    }

    /**
     * 删除所有图元视图并清除选中状态
     */
    public void removeAllArtChild() {
        // Iterating from the end means removing a child does not shift the indexes still to be
        // visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);
            if (item instanceof ArtBaseView) {
                removeView(item);
            }
        }
        clearFramesFocus();
    }

    /**
     * The list comes back topmost first, the reverse of child order.
     */
    public ArrayList<ArtBaseView> fetchAllArtChild() {
        ArrayList<ArtBaseView> result = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);
            if (item instanceof ArtBaseView) {
                result.add((ArtBaseView) item);
            }
        }
        return result;
    }

    /**
     * 删除没有数据、createType为1或type为3的图元视图
     */
    public void removeExcelConvertChild() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);
            if (item instanceof ArtBaseView) {
                ArtDefault.Obj data = ((ArtBaseView<?>) item).getArtData();
                if (data == null) {
                    removeView(item);
                } else if (data.createType == 1) {
                    removeView(item);
                } else if (data.type == 3) {
                    removeView(item);
                }
            }
        }
    }

    public boolean containsSingleSelected(ArtBaseView<? extends ArtDefault.Obj> child) {
        ArtBaseView<? extends ArtDefault.Obj> selectedView = getSingleSelectedView();
        // A single reference left over in multi mode never counts.
        if (isMultiSelectMode() || selectedView == null) return false;
        return selectedView.equals(child);
    }

    public boolean containsMutilSelected(ArtBaseView<? extends ArtDefault.Obj> child) {
        if (!isMultiSelectMode()) return false;
        if (CollectionUtil.isNullOrEmpty(multiSelected)) return false;
        for (int i = 0; i < multiSelected.size(); i++) {
            // Cleared references are skipped, so a collected view never matches.
            WeakReference<ArtBaseView<? extends ArtDefault.Obj>> selectedRef = multiSelected.get(i);
            if (selectedRef == null
                    || selectedRef.get() == null) {
                continue;
            }
            ArtBaseView<? extends ArtDefault.Obj> selectedView = selectedRef.get();
            if (selectedView.equals(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the single selection and any pending handle operation and redraws the old view. The
     * listener is told only when something was actually selected.
     */
    public void clearFramesFocus() {
        boolean clearedSingleSelect = false;
        if (getSingleSelectedView() != null) {
            singleSelected.get().postInvalidate();
            clearedSingleSelect = true;
        }
        setSingleSelected(null);
        singleItemOperFlag = ArtConst.OP_FLAG_NONE;

        if (selectedChangedBlock != null
                && clearedSingleSelect) {
            selectedChangedBlock.onSelectItemChanged(isMultiSelectMode(), null);
        }
    }

    /**
     * Builds the union of the multi-select region bounds of live, unlocked elements, skipping
     * empty regions. Bounds (10,10,50,40) and (30,20,90,60) give (10,10,90,60). The shared
     * multiTouchRect is returned, so a caller that keeps it should copy it.
     */
    public Rect calcMultiSelectRect() {
        multiTouchRect.setEmpty();
        if (multiSelected.isEmpty()) {
            return multiTouchRect;
        }
        Rect regionBounds;
        for (int i = 0; i < multiSelected.size(); i++) {
            WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item = multiSelected.get(i);
            if (item == null
                    || item.get() == null
                    || item.get().getArtData() == null
                    || item.get().getArtData().isLocked) {
                continue;
            }
            Region region = item.get().getMultipleSelectRegion();
            if (region.isEmpty()) {
                continue;
            }
            regionBounds = region.getBounds();
            // An empty rectangle means nothing has been added yet, so the first bounds are copied
            // as they are instead of being merged with (0,0,0,0).
            if (multiTouchRect.isEmpty()) {
                multiTouchRect.set(regionBounds);
                continue;
            }
            if (regionBounds.left < multiTouchRect.left) {
                multiTouchRect.left = regionBounds.left;
            }
            if (regionBounds.top < multiTouchRect.top) {
                multiTouchRect.top = regionBounds.top;
            }
            if (regionBounds.right > multiTouchRect.right) {
                multiTouchRect.right = regionBounds.right;
            }
            if (regionBounds.bottom > multiTouchRect.bottom) {
                multiTouchRect.bottom = regionBounds.bottom;
            }
        }
        return multiTouchRect;
    }

    /**
     * Returns a copy of the freshly computed union in multi mode, and null in single mode.
     */
    public Rect getMultiSelectRect() {
        boolean multiSelectMode = isMultiSelectMode();
        if (multiSelectMode) {
            multiTouchRect.setEmpty();
            return new Rect(calcMultiSelectRect());
        }
        return null;
    }

    /**
     * 生成纸张区域的快照, 生成前清除选中状态, 避免选中框被绘制出来
     */
    public void createSnapShot(SnapShotRunnable snapRunnable, long delayMills) {
        // When detached nothing is posted and snapRunnable never runs.
        if (!isAttachedToWindow()) {
            return;
        }
        postInvalidate();
        if (isMultiSelectMode()) {
            clearMultiSelect();
        } else {
            clearFramesFocus();
        }
        // Zoom returns to 1. The runnables posted by setWindowMultiplier and the scroll reset
        // below are queued ahead of the capture action.
        setWindowMultiplier(1f);
        Runnable action = () -> {

            if (!isAttachedToWindow()) {
                return;
            }

            // 需要渲染预览图区域的大小
            Rect dragBounds = getArtDragBounds();
            // The bitmap covers the paper's drag bounds at zoom 1.
            int width = dragBounds.width();
            int height = dragBounds.height();

            // 宽高向上对齐到8的倍数
            int widthRemainder = width % 8;
            // Width and height are rounded up to the next multiple of 8: 301 becomes 304 and 296
            // stays 296. Zero falls back to 8, so a bitmap is always created.
            if (widthRemainder != 0) {
                width = width + 8;
                width = Math.max(0, width - widthRemainder);
            }
            width = Math.max(0, width);
            int heightRemainder = height % 8;
            if (heightRemainder != 0) {
                height = height + 8;
                height = Math.max(0, height - heightRemainder);
            }
            height = Math.max(0, height);
            // 没有元素也必须生成一张位图
            width = width <= 0 ? 8 : width;
            height = height <= 0 ? 8 : height;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFFFFFFFF);

            // 将纸张区域的内容刷入bitmap中
            int offsetX = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
            int offsetY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
            // The canvas is shifted by the window offset plus ruler padding, the same margins the
            // update runnable gives the paper, and the whole view is drawn into it.
            canvas.translate(-(windowOffsetX + offsetX), -(windowOffsetY + offsetY));
            canvas.save();
            draw(canvas);
            canvas.restore();

            float rate = width / 1.0f / height; // 得到比率
            int tempWidth = width;
            int tempHeight = height;
            boolean needScale = false;
            // Outside print preview the size is limited to 600 px, with width checked first.
            // 1200×800 becomes 600×400, and 400×900 becomes 266×600 after truncation.
            if (!previewPrint) {
                // 非打印预览时, 长边限制为600
                if (tempWidth > 600) {
                    needScale = true;
                    width = 600;
                    height = (int) (600 / rate);
                } else if (tempHeight > 600) {
                    needScale = true;
                    width = (int) (600 * rate);
                    height = 600;
                }
            }

            // 生成缩放后的位图
            if (needScale) {
                // The scaled copy is RGB_565 on a white background, stretched to fill the new
                // size.
                Bitmap scaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas scaleCanvas = new Canvas(scaleBitmap);
                scaleCanvas.drawColor(0xFFFFFFFF);
                scaleCanvas.drawBitmap(bitmap, null, new Rect(0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight()), null);
                bitmap = scaleBitmap;
            }

            // The file name is the current time in milliseconds followed by _snap.png, created in
            // the draw directory for the current user id.
            File drawOutputFile = DirectoryManager.getInstance().createDrawFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),
                    System.currentTimeMillis() + "_snap.png");
            DirectoryManager.getInstance().saveBitmapFile(bitmap, 100, drawOutputFile);

            // The path is set before run, and both happen on the UI thread because the action was
            // posted.
            if (snapRunnable != null) {
                snapRunnable.setFilePathThumb(drawOutputFile.getAbsolutePath());
                snapRunnable.run();
            }
            // The scroll goes back to the window offset afterwards. The zoom stays at 1.
            post(this::setupPaperOriginLocation);
        };
        // The scroll is reset before the capture, since this runnable is queued first.
        post(this::setupPaperClipLocation);
        if (delayMills <= 0) {
            post(action);
        } else {
            postDelayed(action, delayMills);
        }
    }

    public float getView1MM() {
        return view1MM;
    }

    public RectF getDesignSize() {
        return new RectF(0, 0, designWidthMM, designHeightMM);
    }

    /**
     * Equal sizes do nothing. Otherwise layout is requested when attached, and onMeasure then
     * posts the paper update that resizes the paper.
     */
    public void setDesignSize(float width, float height) {
        if (width == designWidthMM
                && height == designHeightMM) {
            return;
        }
        designWidthMM = width;
        designHeightMM = height;
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }

    public boolean isPreviewRenderClip() {
        return previewRenderClip;
    }

    public void setPreviewRenderClip(boolean previewRenderClip) {
        // Also turns off panning and the drag rulers.
        this.previewRenderClip = previewRenderClip;
    }

    public boolean isPreviewPrint() {
        return previewPrint;
    }

    public void setPreviewPrint(boolean previewPrint) {
        // Also turns off panning and lets snapshots skip the 600 px limit.
        this.previewPrint = previewPrint;
    }

    public float getWindowMultiplier() {
        return windowMultiplier;
    }

    /**
     * Stores the zoom, posts the paper resize, and then posts a pass that re-places every element
     * from its millimetre data at the new scale.
     */
    public void setWindowMultiplier(float mult) {
        windowMultiplier = mult;
        post(createUpdatePaperBlock());
        // Text, barcode and QR views rebuild their content through beforeRequestLayout, images
        // take their size from the data, and other views keep their size. An element with startX
        // 10 mm at 15.75 px/mm lands 157 px right of the paper's left.
        post(() -> {
            Rect dragBounds = getArtDragBounds();
            Float mmScale = getMMScale();
            for (int i = 0; i < getChildCount(); i++) {
                View item = getChildAt(i);
                if (!(item instanceof ArtBaseView)) {
                    continue;
                }
                ArtBaseView<?> artView = (ArtBaseView<?>) item;
                FrameLayout.LayoutParams layoutParams = (LayoutParams) artView.getLayoutParams();
                ArtDefault.Obj data = artView.getArtData();
                if (data == null) {
                    continue;
                }
                float childX = data.startX * mmScale;
                float childY = data.startY * mmScale;
                layoutParams.leftMargin = dragBounds.left + (int) (childX);
                layoutParams.topMargin = dragBounds.top + (int) (childY);
                if (item instanceof ArtTextView
                        || item instanceof ArtBarCodeView
                        || item instanceof ArtQrCodeView) {
                    artView.beforeRequestLayout();
                } else if (item instanceof ArtImageView) {
                    layoutParams.width = (int) (data.width * mmScale);
                    layoutParams.height = (int) (data.height * mmScale);
                }
                artView.setLayoutParams(layoutParams);
            }
        });
    }

    public void setupPaperOriginLocation() {
        setScrollX(windowOffsetX);
        setScrollY(windowOffsetY);
    }

    /**
     * With the paper's margin at window offset plus padding and the scroll at window offset, the
     * paper appears exactly the ruler padding from this view's top-left corner.
     */
    public void setupPaperClipLocation() {
        int offsetX = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int offsetY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) paper.getLayoutParams();

        setScrollX(windowOffsetX);
        setScrollY(windowOffsetY);
    }

    public boolean isDefaultScale() {
        return windowMultiplier == 1;
    }

    public View getPaperView() {
        return paper;
    }

    /**
     * Zoom times the ratio ArtDefault.calcArtRatio derives from the design width, this view's
     * width and the paper's start and end margins. getWidth is 0 before layout, so this needs a
     * laid-out view.
     */
    public float getPaperScale() {
        LayoutParams layoutParams = (LayoutParams) paper.getLayoutParams();
        float layoutScale = ArtDefault.calcArtRatio(getContext(), designWidthMM, getWidth(), layoutParams.getMarginStart() + layoutParams.getMarginEnd());
        return windowMultiplier * layoutScale;
    }

    /**
     * Pixels per design millimetre, paper scale times view1MM: 1.5 × 10.5 = 15.75 px/mm. When
     * detached it returns 1, so millimetres are then treated as pixels.
     */
    public Float getMMScale() {
        if (!isAttachedToWindow()) {
            return 1f;
        }
        float paperScale = getPaperScale();
        return paperScale * getView1MM();
    }

    /**
     * Lets an element drive the rulers during its own drag: MOVE shows them, and null or any other
     * action hides them.
     */
    public void renderRuler(MotionEvent ev) {
        touchDownFlag = ev == null ? MotionEvent.ACTION_CANCEL : ev.getAction();
        invalidate();
    }

    /**
     * Reused list of four guide points handed to the dotted-line view, cleared and refilled on
     * each render.
     */
    private ArrayList<Point> dottedViewDataList;
    private Point[] dottedLinePoints; //绘制虚线的顶点

    /**
     * Laid out by the update runnable at the window offset with the size of one screen.
     */
    private ArtDottedLineView dragDottedLineView;

    /**
     * 根据选中图元的位置与旋转角度计算辅助虚线的四个顶点
     *
     * @param selectedView 选择的图元
     */
    public void renderRuleDottedLine(ArtBaseView<? extends ArtDefault.Obj> selectedView) {
        if (selectedView == null) {
            dragDottedLineView.setDottedLinePoints(null);
            return;
        }
        ArtDefault.Obj selectedData = selectedView.getArtData();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedView.getLayoutParams();

        if (selectedData == null) {
            dragDottedLineView.setDottedLinePoints(null);
            return;
        }
        // Box elements rotate about the same pivot as in the hit test. inflateDottedRect supplies
        // the corners as top-left, bottom-left, top-right, bottom-right before mapping.
        if (selectedData.anchor == ArtConst.ANCHOR_CENTER || selectedData.anchor == ArtConst.ANCHOR_CENTER_H) {
            singleRotatedMatrix.reset();
            singleRotatedMatrix.postRotate(selectedData.rotateDegree, layoutParams.leftMargin + selectedView.getMeasuredWidth() / 2,
                    layoutParams.topMargin + (selectedData.anchor == ArtConst.ANCHOR_CENTER_H ? 0 : selectedView.getMeasuredHeight() / 2));
            inflateDottedRect(selectedView);
            singleRotatedMatrix.mapPoints(singleDragDottedBounds);
            dottedViewDataList.clear();

            // For right-angle rotations the mapped corners are reordered so the list keeps the
            // screen order top-left, bottom-left, top-right, bottom-right. At 90° the old
            // bottom-left corner ends up top-left, so it comes first.
            if (selectedData.rotateDegree == 0 || selectedData.rotateDegree == 360) {
                dottedLinePoints[0].x = (int) singleDragDottedBounds[0];
                dottedLinePoints[0].y = (int) singleDragDottedBounds[1];
                dottedLinePoints[1].x = (int) singleDragDottedBounds[2];
                dottedLinePoints[1].y = (int) singleDragDottedBounds[3];
                dottedLinePoints[2].x = (int) singleDragDottedBounds[4];
                dottedLinePoints[2].y = (int) singleDragDottedBounds[5];
                dottedLinePoints[3].x = (int) singleDragDottedBounds[6];
                dottedLinePoints[3].y = (int) singleDragDottedBounds[7];
            } else if (selectedData.rotateDegree == 90) {
                dottedLinePoints[0].x = (int) singleDragDottedBounds[2];
                dottedLinePoints[0].y = (int) singleDragDottedBounds[3];
                dottedLinePoints[1].x = (int) singleDragDottedBounds[6];
                dottedLinePoints[1].y = (int) singleDragDottedBounds[7];
                dottedLinePoints[2].x = (int) singleDragDottedBounds[0];
                dottedLinePoints[2].y = (int) singleDragDottedBounds[1];
                dottedLinePoints[3].x = (int) singleDragDottedBounds[4];
                dottedLinePoints[3].y = (int) singleDragDottedBounds[5];
            } else if (selectedData.rotateDegree == 180) {
                dottedLinePoints[0].x = (int) singleDragDottedBounds[6];
                dottedLinePoints[0].y = (int) singleDragDottedBounds[7];
                dottedLinePoints[1].x = (int) singleDragDottedBounds[4];
                dottedLinePoints[1].y = (int) singleDragDottedBounds[5];
                dottedLinePoints[2].x = (int) singleDragDottedBounds[2];
                dottedLinePoints[2].y = (int) singleDragDottedBounds[3];
                dottedLinePoints[3].x = (int) singleDragDottedBounds[0];
                dottedLinePoints[3].y = (int) singleDragDottedBounds[1];
            } else if (selectedData.rotateDegree == 270) {
                dottedLinePoints[0].x = (int) singleDragDottedBounds[4];
                dottedLinePoints[0].y = (int) singleDragDottedBounds[5];
                dottedLinePoints[1].x = (int) singleDragDottedBounds[0];
                dottedLinePoints[1].y = (int) singleDragDottedBounds[1];
                dottedLinePoints[2].x = (int) singleDragDottedBounds[6];
                dottedLinePoints[2].y = (int) singleDragDottedBounds[7];
                dottedLinePoints[3].x = (int) singleDragDottedBounds[2];
                dottedLinePoints[3].y = (int) singleDragDottedBounds[3];
            }

            dottedViewDataList.add(dottedLinePoints[0]);
            dottedViewDataList.add(dottedLinePoints[1]);
            dottedViewDataList.add(dottedLinePoints[2]);
            dottedViewDataList.add(dottedLinePoints[3]);
            dragDottedLineView.setDottedLinePoints(dottedViewDataList);
        } else if (selectedData.anchor == ArtConst.ANCHOR_LINE) {
            singleRotatedMatrix.reset();
            singleRotatedMatrix.postRotate(selectedData.rotateDegree, layoutParams.leftMargin, layoutParams.topMargin + (selectedView.getMeasuredHeight() >> 1));
            inflateDottedRect(selectedView);
            singleRotatedMatrix.mapPoints(singleDragDottedBounds);

            dottedViewDataList.clear();
            // 按x排序后, 较小的两个为左侧顶点, 较大的两个为右侧顶点
            int[] values = new int[]{
                    (int) singleDragDottedBounds[0],
                    (int) singleDragDottedBounds[2],
                    (int) singleDragDottedBounds[4],
                    (int) singleDragDottedBounds[6]
            };
            // After sorting, the two smallest x values mark the left end and the two largest the
            // right end.
            Arrays.sort(values);

            dottedLinePoints[0].x = (int) singleDragDottedBounds[0];
            dottedLinePoints[0].y = (int) singleDragDottedBounds[1];
            dottedLinePoints[1].x = (int) singleDragDottedBounds[2];
            dottedLinePoints[1].y = (int) singleDragDottedBounds[3];
            dottedLinePoints[2].x = (int) singleDragDottedBounds[4];
            dottedLinePoints[2].y = (int) singleDragDottedBounds[5];
            dottedLinePoints[3].x = (int) singleDragDottedBounds[6];
            dottedLinePoints[3].y = (int) singleDragDottedBounds[7];

            // On each side the point with the smaller y becomes the top one. A point whose x
            // matches none of the sorted values is only logged.
            int leftTopValueIdx = -1, leftBottomValueIdx = -1, rightTopValueIdx = -1, rightBottomValueIdx = -1;
            for (int i = 0; i < dottedLinePoints.length; i++) {
                if (dottedLinePoints[i].x == values[0]
                        || dottedLinePoints[i].x == values[1]) {
                    if (leftTopValueIdx == -1) {
                        leftTopValueIdx = i;
                    } else if (dottedLinePoints[i].y < dottedLinePoints[leftTopValueIdx].y) {
                        leftBottomValueIdx = leftTopValueIdx;
                        leftTopValueIdx = i;
                    } else {
                        leftBottomValueIdx = i;
                    }
                } else if (dottedLinePoints[i].x == values[2]
                        || dottedLinePoints[i].x == values[3]) {
                    if (rightTopValueIdx == -1) {
                        rightTopValueIdx = i;
                    } else if (dottedLinePoints[i].y < dottedLinePoints[rightTopValueIdx].y) {
                        rightBottomValueIdx = rightTopValueIdx;
                        rightTopValueIdx = i;
                    } else {
                        rightBottomValueIdx = i;
                    }
                } else {
                    L.d("无法匹配 =" + i + ",value =" + dottedLinePoints[i].x);
                }
            }
            // A side that found no point adds null in its slot.
            dottedViewDataList.add(leftTopValueIdx == -1 ? null : dottedLinePoints[leftTopValueIdx]);
            dottedViewDataList.add(leftBottomValueIdx == -1 ? null : dottedLinePoints[leftBottomValueIdx]);
            dottedViewDataList.add(rightTopValueIdx == -1 ? null : dottedLinePoints[rightTopValueIdx]);
            dottedViewDataList.add(rightBottomValueIdx == -1 ? null : dottedLinePoints[rightBottomValueIdx]);
            dragDottedLineView.setDottedLinePoints(dottedViewDataList);
        }
    }

    private void inflateDottedRect(ArtBaseView<? extends ArtDefault.Obj> selectedView) {
        // Line views use a 1 px strip at mid-height instead of the full view box, so the guides
        // follow the line itself.
        if (selectedView instanceof ArtLineView) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedView.getLayoutParams();
            singleDragDottedBounds[0] = (float) layoutParams.leftMargin;
            singleDragDottedBounds[1] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight() / 2f);
            singleDragDottedBounds[2] = (float) layoutParams.leftMargin;
            singleDragDottedBounds[3] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight() / 2f) + 1f;
            singleDragDottedBounds[4] = (float) (layoutParams.leftMargin + selectedView.getMeasuredWidth());
            singleDragDottedBounds[5] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight() / 2f);
            singleDragDottedBounds[6] = (float) (layoutParams.leftMargin + selectedView.getMeasuredWidth());
            singleDragDottedBounds[7] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight() / 2f) + 1f;
        } else {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) selectedView.getLayoutParams();
            singleDragDottedBounds[0] = (float) layoutParams.leftMargin;
            singleDragDottedBounds[1] = (float) layoutParams.topMargin;
            singleDragDottedBounds[2] = (float) layoutParams.leftMargin;
            singleDragDottedBounds[3] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight());
            singleDragDottedBounds[4] = (float) (layoutParams.leftMargin + selectedView.getMeasuredWidth());
            singleDragDottedBounds[5] = (float) layoutParams.topMargin;
            singleDragDottedBounds[6] = (float) (layoutParams.leftMargin + selectedView.getMeasuredWidth());
            singleDragDottedBounds[7] = (float) layoutParams.topMargin + (selectedView.getMeasuredHeight());
        }
    }

    //endregion

    //region ------------------------------------------排版算法相关参数

    public int getEditMode() {
        return selectMode;
    }

    public boolean isMultiSelectMode() {
        return getEditMode() == 2;
    }

    /**
     * Selecting sets touchDownFlag to DOWN and clearing sets it to CANCEL, so neither leaves the
     * rulers showing. The listener is not called here.
     */
    private void setSingleSelected(ArtBaseView<? extends ArtDefault.Obj> singleItem) {
        if (singleItem == null) {
            singleSelected = null;
            touchDownFlag = MotionEvent.ACTION_CANCEL;
        } else {
            singleSelected = new WeakReference<>(singleItem);
            touchDownFlag = MotionEvent.ACTION_DOWN;
        }
    }

    /**
     * Returns null both when nothing is selected and when the weakly held view has been collected.
     */
    public ArtBaseView<? extends ArtDefault.Obj> getSingleSelectedView() {
        return singleSelected != null
                && singleSelected.get() != null
                ? singleSelected.get() : null;
    }

    /**
     * −1 marks single mode, distinct from an empty multi selection, which gives 0.
     */
    public int getMultiSelectedSize() {
        return isMultiSelectMode() ? multiSelected.size() : -1;
    }

    /**
     * Replaces the multi list with every unlocked element and redraws each one. Recomputing the
     * rectangle and notifying the listener are posted, so they run on a later pass of the message
     * queue.
     */
    public void multiSelectedAll() {
        if (!isMultiSelectMode()) return;
        multiSelected.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (!(item instanceof ArtBaseView)) continue;
            ArtBaseView<? extends ArtDefault.Obj> childSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
            // 锁定的图元不能包含进来
            if (childSnap.getArtData().isLocked) continue;
            multiSelected.add(new WeakReference<>(childSnap));
            childSnap.postInvalidate();
        }
        post(() -> {
            calcMultiSelectRect();
            if (selectedChangedBlock != null) {
                selectedChangedBlock.onSelectItemChanged(isMultiSelectMode(), null);
            }
        });
    }

    public boolean isMultiSelectedAll() {
        int childCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (!(item instanceof ArtBaseView)) continue;
            ++childCount;
        }
        return multiSelected.size() == childCount;
    }

    /**
     * Returns live views only, including locked ones, unlike getMultiSelectListForUnlocked.
     */
    public ArrayList<ArtBaseView<? extends ArtDefault.Obj>> getMultiSelectList() {
        ArrayList<ArtBaseView<? extends ArtDefault.Obj>> result = new ArrayList<>();
        for (WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item : multiSelected) {
            if (item == null
                    || item.get() == null
                    || item.get().getArtData() == null) {
                continue;
            }
            result.add(item.get());
        }
        return result;
    }

    public ArrayList<ArtBaseView<? extends ArtDefault.Obj>> getMultiSelectListForUnlocked() {
        ArrayList<ArtBaseView<? extends ArtDefault.Obj>> result = new ArrayList<>();
        for (WeakReference<ArtBaseView<? extends ArtDefault.Obj>> item : multiSelected) {
            if (item == null || item.get() == null || item.get().getArtData() == null) {
                continue;
            }
            if (item.get().getArtData().isLocked) {
                continue;
            }
            result.add(item.get());
        }
        return result;
    }

    /**
     * Empties both selections and the union rectangle and redraws every element so the frames
     * disappear. It notifies the listener with null even when nothing was selected.
     */
    public void clearMultiSelect() {
        multiTouchRect.setEmpty();
        multiSelected.clear();
        singleSelected = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            if (!(item instanceof ArtBaseView)) {
                continue;
            }
            ArtBaseView<? extends ArtDefault.Obj> itemSnap = (ArtBaseView<? extends ArtDefault.Obj>) item;
            itemSnap.postInvalidate();
        }
        if (selectedChangedBlock != null) {
            selectedChangedBlock.onSelectItemChanged(isMultiSelectMode(), null);
        }
    }

    public void setSelectedChangedListener(onSelectedChangedListener s) {
        selectedChangedBlock = s;
    }

    private Runnable updatePaperBlock;

    /**
     * Creates one runnable on first use and caches it, so every post from onMeasure and
     * setWindowMultiplier queues the same instance.
     */
    private Runnable createUpdatePaperBlock() {
        Runnable updatePaperBlockL = updatePaperBlock;
        if (updatePaperBlockL == null) {
            updatePaperBlockL = () -> {
                int offsetX = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
                int offsetY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
                FrameLayout.LayoutParams layoutParams = (LayoutParams) paper.getLayoutParams();

                // 缩放比率
                float mmScale = getPaperScale();
                // 一毫米在画布上的像素
                float mmScaledDpRatio = view1MM * mmScale;
                // A 40×30 mm design at 15.75 px/mm gives 630×472 px, with the fraction dropped by
                // the int casts below.
                float displayDesignWidth = designWidthMM * mmScaledDpRatio;
                float displayDesignHeight = designHeightMM * mmScaledDpRatio;

                // 纸张尺寸变化时, 重新设置纸张与辅助虚线视图的位置和尺寸
                if ((int) displayDesignWidth != layoutParams.width
                        || (int) displayDesignHeight != layoutParams.height
                ) {
                    // The size check keeps this runnable from re-applying unchanged params. On a
                    // change, the paper goes to the window offset plus ruler padding and the
                    // dotted-line view covers one screen from the window offset.
                    layoutParams.leftMargin = windowOffsetX + offsetX;
                    layoutParams.topMargin = windowOffsetY + offsetY;
                    layoutParams.width = (int) displayDesignWidth;
                    layoutParams.height = (int) displayDesignHeight;
                    paper.setLayoutParams(layoutParams);
                    FrameLayout.LayoutParams dottedLineLayoutParams = (LayoutParams) dragDottedLineView.getLayoutParams();
                    dottedLineLayoutParams.leftMargin = windowOffsetX;
                    dottedLineLayoutParams.topMargin = windowOffsetY;
                    dottedLineLayoutParams.width = DensityUtil.getScreenWidth(App.getInstance());
                    dottedLineLayoutParams.height = DensityUtil.getScreenHeight(App.getInstance());
                    dragDottedLineView.setLayoutParams(dottedLineLayoutParams);
                }
            };
            updatePaperBlock = updatePaperBlockL;
        }
        return updatePaperBlockL;
    }

    /**
     * Combines the layout margins with the laid-out width and height and returns the cached
     * paperRect, so the next call overwrites it. Returns null before inflation.
     */
    public Rect getPaperSize() {
        if (paper == null) {
            return null;
        }
        Rect result = paperRect != null ? paperRect : (paperRect = new Rect());
        LayoutParams layoutParams = (LayoutParams) paper.getLayoutParams();
        result.left = layoutParams.leftMargin;
        result.right = layoutParams.leftMargin + paper.getWidth();
        result.top = layoutParams.topMargin;
        result.bottom = layoutParams.topMargin + paper.getHeight();
        return result;
    }

    /**
     * The paper's laid-out corner plus its requested layout size, so the size is already current
     * before the next layout pass. Element startX/startY are stored relative to this corner.
     */
    public Rect getArtDragBounds() {
        ViewGroup.LayoutParams layoutParams = paper.getLayoutParams();
        return new Rect(paper.getLeft(), paper.getTop(), paper.getLeft() + layoutParams.width, paper.getTop() + layoutParams.height);
    }

    public void plusPaperRotation() {
        paper.plusRotation();
    }

    public void setPaperImage(Object data) {
        paper.setPaperImage(data);
    }

    /**
     * The image is re-applied on the paper's queue after the style change, with the paper's own
     * data passed back in.
     */
    public void setPaperShapeStyle(int shapeStyle) {
        paper.setShapeStyle(shapeStyle);
        paper.post(() -> setPaperImage(paper.getData()));
    }

    /**
     * scene changes how repeated taps on the selected element behave in the selection subscriber.
     */
    public void setScene(int scene) {
        this.scene = scene;
    }

    //endregion

    //region ------------------------------------------属性

    //被选中的图元框
    private WeakReference<ArtBaseView<? extends ArtDefault.Obj>> singleSelected;
    /**
     * Weak references let removed views drop out, so readers skip entries whose referent is null.
     */
    private ArrayList<WeakReference<ArtBaseView<? extends ArtDefault.Obj>>> multiSelected;
    private ArrayList<WeakReference<ArtBaseView<? extends ArtDefault.Obj>>> multiLocked;

    private float multiLastMoveX, multiLastMoveY;

    /**
     * The only listener. It receives null for clears and for several multi-mode changes.
     */
    private onSelectedChangedListener selectedChangedBlock;

    private int selectMode = 1; // 1为单选, 2为多选

    private boolean previewRenderClip = false; //只渲染纸张区域内的内容
    private boolean previewPrint = false; //预览打印视图与图片

    /**
     * Design paper size in millimetres, 40×30 by default. The paper's pixel size is these values
     * times getMMScale.
     */
    private float designWidthMM = 40;
    private float designHeightMM = 30;

    /**
     * Defaults to 1. The values 2 and 3 change repeated-tap behaviour in the selection subscriber.
     */
    private int scene = 1;

    /**
     * Spreads the unlocked selected elements evenly along x. The leftmost and rightmost keep their
     * place and the ones between move so all gaps are equal. Each moved element's data is recorded
     * before and after the move through linkedOperator.
     */
    public void handleMultipleLayoutHorizontalQueue(LinkedStepOperator linkedOperator) {
        if (!isAttachedToWindow()) return;
        // 按图元的左边界从左到右排序
        ArrayList<ArtBaseView<? extends ArtDefault.Obj>> unlockedList = getMultiSelectListForUnlocked();
        // With fewer than three elements there is nothing between the ends to move.
        if (CollectionUtil.getSize(unlockedList) < 3) {
            return;
        }
        int n = unlockedList.size();
        int left = 0;
        int right = n - 1;
        // Bubble sort on the left edge. Each comparison also stores rotateMinX/rotateMaxX on the
        // data, and right shrinks after each pass because the largest value has reached the end.
        for (int i = 0; i < n - 1; i++) {
            for (int j = left; j < right; j++) {
                ArtBaseView<? extends ArtDefault.Obj> preViewData = unlockedList.get(j);
                ArtBaseView<? extends ArtDefault.Obj> nextViewData = unlockedList.get(j + 1);
                int prePixelX, nextPixelX;
                ArtDefault.Obj preArtObjData = preViewData.getArtData();
                FrameLayout.LayoutParams preLayoutParams = (LayoutParams) preViewData.getLayoutParams();
                if (preArtObjData.rotateDegree == 0 || preArtObjData.rotateDegree == 360) {
                    prePixelX = preLayoutParams.leftMargin;
                    preArtObjData.rotateMinX = prePixelX;
                    preArtObjData.rotateMaxX = prePixelX + preViewData.getMeasuredWidth();
                } else {
                    // For a rotated element the edges come from the box around its rotated
                    // corners, pivoted by anchor as in the hit tests. A 100×40 view at 90° about
                    // its centre spans only 40 px in x.
                    singleRotatedMatrix.reset();
                    if (preArtObjData.anchor == ArtConst.ANCHOR_LINE) {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin, preLayoutParams.topMargin + (preViewData.getMeasuredHeight() >> 1));
                    } else if (preArtObjData.anchor == ArtConst.ANCHOR_CENTER_H) {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin + (preViewData.getMeasuredWidth() >> 1), preLayoutParams.topMargin);
                    } else {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin + (preViewData.getMeasuredWidth() >> 1), preLayoutParams.topMargin + (preViewData.getMeasuredHeight() >> 1));
                    }
                    singleDragDottedBounds[0] = (float) preLayoutParams.leftMargin;
                    singleDragDottedBounds[1] = (float) preLayoutParams.topMargin;
                    singleDragDottedBounds[2] = (float) preLayoutParams.leftMargin;
                    singleDragDottedBounds[3] = (float) preLayoutParams.topMargin + (preViewData.getMeasuredHeight());
                    singleDragDottedBounds[4] = (float) (preLayoutParams.leftMargin + preViewData.getMeasuredWidth());
                    singleDragDottedBounds[5] = (float) preLayoutParams.topMargin;
                    singleDragDottedBounds[6] = (float) (preLayoutParams.leftMargin + preViewData.getMeasuredWidth());
                    singleDragDottedBounds[7] = (float) preLayoutParams.topMargin + (preViewData.getMeasuredHeight());
                    singleRotatedMatrix.mapPoints(singleDragDottedBounds);
                    prePixelX = (int) Math.min(Math.min(Math.min(singleDragDottedBounds[0], singleDragDottedBounds[2]), singleDragDottedBounds[4]), singleDragDottedBounds[6]);
                    int preMaxX = (int) Math.max(Math.max(Math.max(singleDragDottedBounds[0], singleDragDottedBounds[2]), singleDragDottedBounds[4]), singleDragDottedBounds[6]);
                    preArtObjData.rotateMinX = prePixelX;
                    preArtObjData.rotateMaxX = preMaxX;
                }
                ArtDefault.Obj nextArtObjData = nextViewData.getArtData();
                FrameLayout.LayoutParams nextLayoutParams = (LayoutParams) nextViewData.getLayoutParams();
                if (nextArtObjData.rotateDegree == 0 || nextArtObjData.rotateDegree == 360) {
                    nextPixelX = nextLayoutParams.leftMargin;
                    nextArtObjData.rotateMinX = nextPixelX;
                    nextArtObjData.rotateMaxX = nextPixelX + nextViewData.getMeasuredWidth();
                } else {
                    singleRotatedMatrix.reset();
                    if (nextArtObjData.anchor == ArtConst.ANCHOR_LINE) {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin, nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight() >> 1));
                    } else if (nextArtObjData.anchor == ArtConst.ANCHOR_CENTER_H) {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin + (nextViewData.getMeasuredWidth() >> 1), nextLayoutParams.topMargin);
                    } else {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin + (nextViewData.getMeasuredWidth() >> 1), nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight() >> 1));
                    }
                    singleDragDottedBounds[0] = (float) nextLayoutParams.leftMargin;
                    singleDragDottedBounds[1] = (float) nextLayoutParams.topMargin;
                    singleDragDottedBounds[2] = (float) nextLayoutParams.leftMargin;
                    singleDragDottedBounds[3] = (float) nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight());
                    singleDragDottedBounds[4] = (float) (nextLayoutParams.leftMargin + nextViewData.getMeasuredWidth());
                    singleDragDottedBounds[5] = (float) nextLayoutParams.topMargin;
                    singleDragDottedBounds[6] = (float) (nextLayoutParams.leftMargin + nextViewData.getMeasuredWidth());
                    singleDragDottedBounds[7] = (float) nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight());
                    singleRotatedMatrix.mapPoints(singleDragDottedBounds);
                    nextPixelX = (int) Math.min(Math.min(Math.min(singleDragDottedBounds[0], singleDragDottedBounds[2]), singleDragDottedBounds[4]), singleDragDottedBounds[6]);
                    int nextMaxX = (int) Math.max(Math.max(Math.max(singleDragDottedBounds[0], singleDragDottedBounds[2]), singleDragDottedBounds[4]), singleDragDottedBounds[6]);
                    nextArtObjData.rotateMinX = nextPixelX;
                    nextArtObjData.rotateMaxX = nextMaxX;
                }
                // 比较左边界
                if (prePixelX > nextPixelX) {
                    unlockedList.set(j, nextViewData);
                    unlockedList.set(j + 1, preViewData);
                }
            }
            right--;
        }
        // 中间图元的宽度总和
        int realSplitWidth = 0;
        // Only the middle elements' widths are summed: the loop starts at 1 and skips the last
        // one.
        for (int i = 1; i < unlockedList.size(); i++) {
            ArtBaseView<? extends ArtDefault.Obj> viewSnapItem = unlockedList.get(i);
            ArtDefault.Obj artObjData = viewSnapItem.getArtData();
            boolean isRotated = artObjData.rotateDegree != 0 && artObjData.rotateDegree != 360;
            int width = isRotated ? artObjData.rotateMaxX - artObjData.rotateMinX : viewSnapItem.getMeasuredWidth();
            if (i != unlockedList.size() - 1) {
                realSplitWidth += width;
            }
        }
        int splitOffset;//平均间隔
        int startX;
        int pixelXs = 0;//上一个中间图元的宽度
        ArtBaseView<? extends ArtDefault.Obj> firstView = unlockedList.get(0);
        ArtBaseView<? extends ArtDefault.Obj> lastView = unlockedList.get(unlockedList.size() - 1);
        ArtDefault.Obj firstViewArtObjData = firstView.getArtData();
        ArtDefault.Obj lastViewArtObjData = lastView.getArtData();
        // Gap = (space from the first element's right edge to the last element's left edge −
        // middle widths) / (count − 1). With the first ending at 100, the last starting at 500 and
        // middles 80 and 120 wide: (400 − 200) / 3 = 66.
        splitOffset = ((lastViewArtObjData.rotateMinX - firstViewArtObjData.rotateMaxX) - realSplitWidth) / (unlockedList.size() - 1 - 1 + 1);
        Rect drawRect = getArtDragBounds();
        Float mmScale = getMMScale();
        startX = firstViewArtObjData.rotateMaxX;
        // The step reserves two entries per middle element, one copy before and one after the
        // move.
        long dragKey = linkedOperator.recordStep("OP_MULTI_LAYOUT_QUEUE_H", (unlockedList.size() - 1 - 1) * 2);
        for (int i = 1; i < unlockedList.size() - 1; i++) {
            // Each middle element starts one gap after the previous element's right edge, and
            // pixelXs carries the previous middle's width. Continuing the example: 166, then 166 +
            // 80 + 66 = 312.
            startX = startX + splitOffset + pixelXs;
            ArtBaseView<? extends ArtDefault.Obj> middleView = unlockedList.get(i);
            pixelXs = middleView.getArtData().rotateMaxX - middleView.getArtData().rotateMinX;
            ArtDefault.Obj middleViewArtObjData = middleView.getArtData();
            // 记录移动前的数据
            linkedOperator.putStepData(dragKey, middleViewArtObjData.deepCopy());
            FrameLayout.LayoutParams paramsChildLeftView = (LayoutParams) middleView.getLayoutParams();
            // An unrotated view moves its margin straight to the target. A rotated one shifts by
            // target − rotateMinX, so its rotated box lands on the target.
            if (middleViewArtObjData.rotateDegree == 0) {
                paramsChildLeftView.leftMargin = startX;
            } else {
                paramsChildLeftView.leftMargin += startX - middleViewArtObjData.rotateMinX;
            }
            // startX is recomputed from the new margin, relative to the drag bounds.
            middleViewArtObjData.startX = (paramsChildLeftView.leftMargin - drawRect.left) / mmScale;
            // 记录移动后的数据
            linkedOperator.putStepData(dragKey, middleViewArtObjData.deepCopy());
            middleView.setLayoutParams(paramsChildLeftView);
        }
        // The union rectangle is recomputed after the new layout params are queued.
        post(this::calcMultiSelectRect);
    }

    /**
     * Same as the horizontal version but along y, using top edges and rotateMinY/rotateMaxY.
     */
    public void handleMultipleLayoutVerticalQueue(LinkedStepOperator linkedOperator) {
        if (!isAttachedToWindow()) return;
        // 按图元的上边界从上到下排序
        ArrayList<ArtBaseView<? extends ArtDefault.Obj>> unlockedList = getMultiSelectListForUnlocked();
        if (CollectionUtil.getSize(unlockedList) < 3) {
            return;
        }
        int n = unlockedList.size();
        int left = 0;
        int right = n - 1;
        // Bubble sort on the top edge, storing each element's vertical extent on its data.
        for (int i = 0; i < n - 1; i++) {
            for (int j = left; j < right; j++) {
                ArtBaseView<? extends ArtDefault.Obj> preViewData = unlockedList.get(j);
                ArtBaseView<? extends ArtDefault.Obj> nextViewData = unlockedList.get(j + 1);
                int prePixelY, nextPixelY;
                ArtDefault.Obj preArtObjData = preViewData.getArtData();
                FrameLayout.LayoutParams preLayoutParams = (LayoutParams) preViewData.getLayoutParams();
                if (preArtObjData.rotateDegree == 0 || preArtObjData.rotateDegree == 360) {
                    prePixelY = preLayoutParams.topMargin;
                    preArtObjData.rotateMinY = prePixelY;
                    preArtObjData.rotateMaxY = prePixelY + preViewData.getMeasuredHeight();
                } else {
                    singleRotatedMatrix.reset();
                    if (preArtObjData.anchor == ArtConst.ANCHOR_LINE) {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin, preLayoutParams.topMargin + (preViewData.getMeasuredHeight() >> 1));
                    } else if (preArtObjData.anchor == ArtConst.ANCHOR_CENTER_H) {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin + (preViewData.getMeasuredWidth() >> 1), preLayoutParams.topMargin);
                    } else {
                        singleRotatedMatrix.setRotate(preArtObjData.rotateDegree, preLayoutParams.leftMargin + (preViewData.getMeasuredWidth() >> 1), preLayoutParams.topMargin + (preViewData.getMeasuredHeight() >> 1));
                    }
                    singleDragDottedBounds[0] = (float) preLayoutParams.leftMargin;
                    singleDragDottedBounds[1] = (float) preLayoutParams.topMargin;
                    singleDragDottedBounds[2] = (float) preLayoutParams.leftMargin;
                    singleDragDottedBounds[3] = (float) preLayoutParams.topMargin + (preViewData.getMeasuredHeight());
                    singleDragDottedBounds[4] = (float) (preLayoutParams.leftMargin + preViewData.getMeasuredWidth());
                    singleDragDottedBounds[5] = (float) preLayoutParams.topMargin;
                    singleDragDottedBounds[6] = (float) (preLayoutParams.leftMargin + preViewData.getMeasuredWidth());
                    singleDragDottedBounds[7] = (float) preLayoutParams.topMargin + (preViewData.getMeasuredHeight());
                    singleRotatedMatrix.mapPoints(singleDragDottedBounds);
                    prePixelY = (int) Math.min(Math.min(Math.min(singleDragDottedBounds[1], singleDragDottedBounds[3]), singleDragDottedBounds[5]), singleDragDottedBounds[7]);
                    int preMaxY = (int) Math.max(Math.max(Math.max(singleDragDottedBounds[1], singleDragDottedBounds[3]), singleDragDottedBounds[5]), singleDragDottedBounds[7]);
                    preArtObjData.rotateMinY = prePixelY;
                    preArtObjData.rotateMaxY = preMaxY;
                }
                ArtDefault.Obj nextArtObjData = nextViewData.getArtData();
                FrameLayout.LayoutParams nextLayoutParams = (LayoutParams) nextViewData.getLayoutParams();
                if (nextArtObjData.rotateDegree == 0 || nextArtObjData.rotateDegree == 360) {
                    nextPixelY = nextLayoutParams.topMargin;
                    nextArtObjData.rotateMinY = nextPixelY;
                    nextArtObjData.rotateMaxY = nextPixelY + nextViewData.getMeasuredHeight();
                } else {
                    singleRotatedMatrix.reset();
                    if (nextArtObjData.anchor == ArtConst.ANCHOR_LINE) {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin, nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight() >> 1));
                    } else if (nextArtObjData.anchor == ArtConst.ANCHOR_CENTER_H) {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin + (nextViewData.getMeasuredWidth() >> 1), nextLayoutParams.topMargin);
                    } else {
                        singleRotatedMatrix.setRotate(nextArtObjData.rotateDegree, nextLayoutParams.leftMargin + (nextViewData.getMeasuredWidth() >> 1), nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight() >> 1));
                    }
                    singleDragDottedBounds[0] = (float) nextLayoutParams.leftMargin;
                    singleDragDottedBounds[1] = (float) nextLayoutParams.topMargin;
                    singleDragDottedBounds[2] = (float) nextLayoutParams.leftMargin;
                    singleDragDottedBounds[3] = (float) nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight());
                    singleDragDottedBounds[4] = (float) (nextLayoutParams.leftMargin + nextViewData.getMeasuredWidth());
                    singleDragDottedBounds[5] = (float) nextLayoutParams.topMargin;
                    singleDragDottedBounds[6] = (float) (nextLayoutParams.leftMargin + nextViewData.getMeasuredWidth());
                    singleDragDottedBounds[7] = (float) nextLayoutParams.topMargin + (nextViewData.getMeasuredHeight());
                    singleRotatedMatrix.mapPoints(singleDragDottedBounds);
                    nextPixelY = (int) Math.min(Math.min(Math.min(singleDragDottedBounds[1], singleDragDottedBounds[3]), singleDragDottedBounds[5]), singleDragDottedBounds[7]);
                    int nextMaxY = (int) Math.max(Math.max(Math.max(singleDragDottedBounds[1], singleDragDottedBounds[3]), singleDragDottedBounds[5]), singleDragDottedBounds[7]);
                    nextArtObjData.rotateMinY = nextPixelY;
                    nextArtObjData.rotateMaxY = nextMaxY;
                }
                // 比较上边界
                if (prePixelY > nextPixelY) {
                    unlockedList.set(j, nextViewData);
                    unlockedList.set(j + 1, preViewData);
                }
            }
            right--;
        }
        // 中间图元的高度总和
        int realSplitHeight = 0;
        for (int i = 1; i < unlockedList.size(); i++) {
            ArtBaseView<? extends ArtDefault.Obj> viewSnapItem = unlockedList.get(i);
            ArtDefault.Obj artObjData = viewSnapItem.getArtData();
            boolean isRotated = artObjData.rotateDegree != 0 && artObjData.rotateDegree != 360;
            int height = isRotated ? artObjData.rotateMaxY - artObjData.rotateMinY : viewSnapItem.getMeasuredHeight();
            if (i != unlockedList.size() - 1) {
                realSplitHeight += height;
            }
        }
        int splitOffset;//平均间隔
        int startY;
        int pixelYs = 0;//上一个中间图元的高度
        ArtBaseView<? extends ArtDefault.Obj> firstView = unlockedList.get(0);
        ArtBaseView<? extends ArtDefault.Obj> lastView = unlockedList.get(unlockedList.size() - 1);
        ArtDefault.Obj firstViewArtObjData = firstView.getArtData();
        ArtDefault.Obj lastViewArtObjData = lastView.getArtData();
        // With the first ending at 50, the last starting at 350 and middles 60 and 90 tall: (300 −
        // 150) / 3 = 50.
        splitOffset = ((lastViewArtObjData.rotateMinY - firstViewArtObjData.rotateMaxY) - realSplitHeight) / (unlockedList.size() - 1 - 1 + 1);
        Rect drawRect = getArtDragBounds();
        Float mmScale = getMMScale();
        startY = firstViewArtObjData.rotateMaxY;
        long dragKey = linkedOperator.recordStep("OP_MULTI_LAYOUT_QUEUE_V", (unlockedList.size() - 1 - 1) * 2);
        for (int i = 1; i < unlockedList.size() - 1; i++) {
            // Each middle element starts one gap below the previous element's bottom edge.
            startY = startY + splitOffset + pixelYs;
            ArtBaseView<? extends ArtDefault.Obj> middleView = unlockedList.get(i);
            pixelYs = middleView.getArtData().rotateMaxY - middleView.getArtData().rotateMinY;
            ArtDefault.Obj middleViewArtObjData = middleView.getArtData();
            // 记录移动前的数据
            linkedOperator.putStepData(dragKey, middleViewArtObjData.deepCopy());
            FrameLayout.LayoutParams paramsChildLeftView = (LayoutParams) middleView.getLayoutParams();
            // An unrotated view moves its top margin to the target, and a rotated one shifts by
            // target − rotateMinY.
            if (middleViewArtObjData.rotateDegree == 0) {
                paramsChildLeftView.topMargin = startY;
            } else {
                paramsChildLeftView.topMargin += startY - middleViewArtObjData.rotateMinY;
            }
            middleViewArtObjData.startY = (paramsChildLeftView.topMargin - drawRect.top) / mmScale;
            // 记录移动后的数据
            linkedOperator.putStepData(dragKey, middleViewArtObjData.deepCopy());
            middleView.setLayoutParams(paramsChildLeftView);
        }
        post(this::calcMultiSelectRect);
    }

    /**
     * Receives the current mode and the newly chosen view, or null when the selection is cleared
     * and for several multi-mode changes.
     */
    public interface onSelectedChangedListener {
        void onSelectItemChanged(boolean isMultipleMode, ArtBaseView<? extends ArtDefault.Obj> selectedView);
    }

    //endregion
}
