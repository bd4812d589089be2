/*
 * Shows one ArtImage element on an editing canvas and turns gestures and toolbar actions into
 * changes of that element's data. The element's position and size live in `data` in millimetres
 * (startX/startY, width/height); getMMScale converts them to pixels for the FrameLayout margins
 * and sizes, and applyData, onTouchEvent and updateLayoutEvent convert between the two. onMeasure
 * sizes an inner ImageView to the picture's aspect ratio, onLayout centres it, and onDraw renders
 * picture-type images through a dithering step on a background thread. Each property edit
 * deep-copies the old data into a LinkedStepOperator step and then posts updateLayoutEvent. That
 * runnable re-derives startX/startY from the margins, clears cached ratio and size, rebuilds the
 * colour filter, and posts the new data under the same step time.
 */
package com.quadavel.print.dl.article.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 图片控件
 * */
public class ArtImageView extends ArtBaseView<ArtImage> {

    /**
     * Reused for bounds-only decoding in onMeasure and setImageSource; each use sets
     * inJustDecodeBounds back to false afterwards.
     */
    BitmapFactory.Options measureOption;
    /**
     * Child that shows the image; init, onChangeColorFlag and setupColorMatrix set its colour
     * filter, and onDraw sets its processed bitmap.
     */
    private ImageView cloudImage;
    /**
     * Placeholder label; it is added after the image, so it draws on top of it and is hidden once
     * an icon loads or picture processing starts.
     */
    private TextView hintText;
    /**
     * colorMatrix holds the red-flag matrix; the other five are reset to identity by
     * checkSafeMatrix and combined into imgMatrix by setupColorMatrix.
     */
    private ColorMatrix colorMatrix, imgMatrix, contrastMatrix, saturMatrix, brightMatrix, shakeMatrix;
    private ColorMatrixColorFilter imgMatrixFilter;

    /**
     * operDragingCache is a deep copy of data taken on ACTION_DOWN; on release it is compared with
     * data to decide whether to post a translate or proxy step event.
     */
    private ArtImage data, operDragingCache;

    /**
     * View size at the last picture-processing pass in onDraw; setting both to 0 forces the next
     * draw to process the picture again.
     */
    private float oldHeight, oldWidth;
    /**
     * File for data.bitmapLocalPath; a null path is replaced by an empty path so isFile() reports
     * false instead of failing.
     */
    private File tempFile;
    /**
     * In ColorMatrix's row-major 4x5 layout, this sets red output to the constant offset 255 and
     * green and blue to 0, and passes alpha through, so every pixel draws as solid red with its
     * own alpha.
     */
    private final float[] redSrc = {
            0f, 0f, 0f, 0f, 255,
            0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 1f
    };

    /**
     * Children are built only when dataObj is given; onAttachedToWindow runs init again, which
     * rebuilds them from scratch.
     */
    public ArtImageView(Context context, ArtImage dataObj) {
        super(context);
        if (dataObj != null) {
            data = dataObj;
            init(context);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 保证在内部初始化的
        isCustomInitial = true;
        // init starts with removeAllViews, so running it again on every attach replaces the
        // children instead of adding duplicates.
        init(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending click runnables are dropped so none of them fires after the view leaves the
        // window.
        removeCallbacks(longClickBlock);
        removeCallbacks(singleClickBlock);
        removeCallbacks(doubleClickBlock);
    }

    @Override
    protected void init(Context context) {

        // Clearing first keeps exactly one image child and one hint child, however many times init
        // runs.
        removeAllViews();

        cloudImage = new ImageView(context);
        // FIT_XY stretches the drawable to the child's bounds; the aspect ratio is kept by
        // onMeasure, which sizes the child itself.
        cloudImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(cloudImage);

        hintText = new TextView(context);
        hintText.setTextSize(12f);
        hintText.setTextColor(Color.WHITE);
        hintText.setBackgroundResource(R.drawable.bg_rounded_dp12_orange_fd);
        hintText.setText(getResources().getString(R.string.art_not_resource));
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(16, 0, 16, 0);
        hintText.setMinWidth(280);
        hintText.setMaxLines(1);
        // The hint has a fixed height of 72 px and a wrapped width; onMeasure measures it at
        // exactly 72 px high and at most the view's width.
        addView(hintText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 72));

        setBackgroundColor(Color.TRANSPARENT);

        measureOption = new BitmapFactory.Options();

        oldHeight = oldWidth = 0;
        // Only icon-type images load here. Picture-type images are loaded and dithered in onDraw,
        // and a missing file clears the image and asks the loader for resource 0.
        tempFile = new File(data.bitmapLocalPath == null ? "" : data.bitmapLocalPath);
        if (tempFile.isFile()) {
            if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                hintText.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadUrl(context, data.bitmapLocalPath, cloudImage);
            }
        } else {
            cloudImage.setImageResource(0);
            ImageLoader.getInstance().loadResource(context, 0, null, 0, cloudImage);
        }

        // Reused across init calls; reset() returns it to identity before the red matrix may be
        // set.
        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        } else {
            colorMatrix.reset();
        }
        // The red flag tints only icons. A picture with the red flag keeps whatever filter it
        // already has, and any other flag clears the filter.
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED) {
            if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                colorMatrix.set(redSrc);
                imgMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
                cloudImage.setColorFilter(imgMatrixFilter);
            }
        } else {
            cloudImage.setColorFilter(null);
        }

        if (isCustomInitial) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode, heightMode;
        int widthSize, heightSize;
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Non-preview elements grow to at least the operation rect, or four times it (<<2) when
        // there is no cloud URL and no local path. For example, a 30x30 rect gives a minimum of
        // 120x120 for an empty placeholder.
        if (data != null && !data.isPreview) {
            if (TextUtils.isEmpty(data.bitmapCloudUrl) && TextUtils.isEmpty(data.bitmapLocalPath)) {
                heightSize = Math.max(heightSize, ArtConst.operationRect.height() << 2);
                widthSize = Math.max(widthSize, ArtConst.operationRect.width() << 2);
            } else {
                heightSize = Math.max(heightSize, ArtConst.operationRect.height());
                widthSize = Math.max(widthSize, ArtConst.operationRect.width());
            }
        }

        if (data != null && !data.isPreview) {
            // The hint is measured only for non-preview elements; onLayout lays it out under the
            // same condition.
            hintText.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(hintText.getLayoutParams().height, MeasureSpec.EXACTLY)
            );
        }

        // 根据原始的宽高比 拉伸图片满格
        float mmScale = getMMScale();

        int MAX_WIDTH, MAX_HEIGHT;
        // With no local path, the size comes from data's millimetre size times mmScale, floored at
        // four times the operation rect. It is passed with the parent's original modes to
        // super.onMeasure, so the enlarged sizes computed above are not used on this path.
        if (data == null || null == data.bitmapLocalPath) {
            cloudImage.setImageResource(0);
            MAX_WIDTH = (int) (data.width * mmScale);
            MAX_HEIGHT = (int) (data.height * mmScale);
            MAX_WIDTH = Math.max(MAX_WIDTH, ArtConst.operationRect.width() << 2);
            MAX_HEIGHT = Math.max(MAX_HEIGHT, ArtConst.operationRect.height() << 2);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(MAX_WIDTH, widthMode),
                    MeasureSpec.makeMeasureSpec(MAX_HEIGHT, heightMode)
            );
            return;
        }

        // A path that does not point to an existing file is sized the same way as having no path
        // at all.
        if (!tempFile.exists() || !tempFile.isFile()) {
            cloudImage.setImageResource(0);
            MAX_WIDTH = (int) (data.width * mmScale);
            MAX_HEIGHT = (int) (data.height * mmScale);
            MAX_WIDTH = Math.max(MAX_WIDTH, ArtConst.operationRect.width() << 2);
            MAX_HEIGHT = Math.max(MAX_HEIGHT, ArtConst.operationRect.height() << 2);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(MAX_WIDTH, widthMode),
                    MeasureSpec.makeMeasureSpec(MAX_HEIGHT, heightMode)
            );
            return;
        }

        // Rotation is copied from the model on each measure, so a change to rotateDegree reaches
        // the view on the next layout pass.
        if (getRotation() != data.rotateDegree) {
            setRotation(data.rotateDegree);
        }

        // A ratio of 0 or less means unknown. Only the file header is read (no pixel decode); for
        // example, an 800x600 file gives 1.333. updateLayoutEvent and release zero the ratio so it
        // is read again.
        if (data.ratio <= 0) {
            measureOption.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data.bitmapLocalPath, measureOption);
            measureOption.inJustDecodeBounds = false;

            data.ratio = 1f * measureOption.outWidth / measureOption.outHeight;
        }

        // In fit mode the image fills the whole box, and data.width/height are rewritten from the
        // measured pixels, so measuring can change the model.
        if (data.isFitXY) {
            cloudImage.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            );

            data.height = heightSize / mmScale;
            data.width = widthSize / mmScale;

            setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            );

            return;
        } else {
            // In non-fit mode the colour filter is rebuilt from identity on every measure pass.
            checkSafeMatrix();
            setupColorMatrix();
        }

        int imageRealWidth = 0, imageRealHeight = 0;
        // Aspect ratio of the element's box. The branches below compare it with the picture's
        // ratio, and when either value is NaN no branch matches, leaving the image measured as 0
        // by 0.
        float customLayoutRatio = 1f * widthSize / heightSize;

        // 条件需要完善 , 包括边界值 等于1的判断暂不完善

        // 分两个大的范围 竖图 (pic ratio < 1) 横图(pic ratio > 1)
        if (data.ratio < 1 && customLayoutRatio < 1) {
            // Each branch finds the largest size with the picture's ratio that fits inside the
            // box: it fills one side first and switches to the other side if that overflows. For
            // example, a 300x400 box with ratio 0.5 gives height 600 > 400, so the result is
            // 200x400.
            imageRealHeight = (int) (widthSize / data.ratio);
            if (imageRealHeight <= heightSize) {
                imageRealWidth = widthSize;
            } else {
                imageRealHeight = heightSize;
                imageRealWidth = (int) (heightSize * data.ratio);
            }
        } else if (data.ratio < 1 && customLayoutRatio > 1) {
            // A portrait picture in a landscape box starts from full height. For example, a
            // 400x300 box with ratio 0.5 gives width 150 ≤ 400, so the result is 150x300.
            imageRealWidth = (int) (heightSize * data.ratio);
            if (imageRealWidth <= widthSize) {
                imageRealHeight = heightSize;
            } else {
                imageRealWidth = widthSize;
                imageRealHeight = (int) (widthSize / data.ratio);
            }
        } else if (data.ratio < 1 && customLayoutRatio == 1) {
            // A square box is handled like the landscape case: full height first, then full width
            // if that is too wide.
            imageRealWidth = (int) (heightSize * data.ratio);
            if (imageRealWidth <= widthSize) {
                imageRealHeight = heightSize;
            } else {
                imageRealWidth = widthSize;
                imageRealHeight = (int) (widthSize / data.ratio);
            }
        } else if (data.ratio > 1 && customLayoutRatio > 1) {
            // For example, a landscape picture with ratio 2 in a 400x300 box gives width 600 >
            // 400, so it falls back to 400x200.
            imageRealWidth = (int) (heightSize * data.ratio);
            if (imageRealWidth <= widthSize) {
                imageRealHeight = heightSize;
            } else {
                imageRealWidth = widthSize;
                imageRealHeight = (int) (widthSize / data.ratio);
            }
        } else if (data.ratio > 1 && customLayoutRatio < 1) {
            // A landscape picture in a portrait box starts from full width. For example, ratio 2
            // in a 300x400 box gives height 150, so the result is 300x150.
            imageRealHeight = (int) (widthSize / data.ratio);
            if (imageRealHeight <= heightSize) {
                imageRealWidth = widthSize;
            } else {
                imageRealHeight = heightSize;
                imageRealWidth = (int) (heightSize * data.ratio);
            }
        } else if (data.ratio > 1 && customLayoutRatio == 1) {
            imageRealHeight = (int) (widthSize / data.ratio);
            if (imageRealHeight <= heightSize) {
                imageRealWidth = widthSize;
            } else {
                imageRealHeight = heightSize;
                imageRealWidth = (int) (heightSize * data.ratio);
            }
        } else if (data.ratio == 1 && customLayoutRatio > 1) {
            // A square picture takes the shorter side of the box as its side; in a square box it
            // fills the box.
            imageRealWidth = heightSize;
            imageRealHeight = heightSize;
        } else if (data.ratio == 1 && customLayoutRatio < 1) {
            imageRealWidth = widthSize;
            imageRealHeight = widthSize;
        } else if (data.ratio == 1 && customLayoutRatio == 1) {
            imageRealWidth = widthSize;
            imageRealHeight = heightSize;
        }

        // The image is measured at exactly the fitted size; onLayout centres it, leaving empty
        // bands on the longer axis.
        cloudImage.measure(
                MeasureSpec.makeMeasureSpec(imageRealWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageRealHeight, MeasureSpec.EXACTLY)
        );

        // The model's size is rewritten in millimetres from the box size, not from the fitted
        // image size.
        data.height = heightSize / mmScale;
        data.width = widthSize / mmScale;
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // 默认显示文字提示
        int realWidth, realHeight;
        realWidth = right - left;
        realHeight = bottom - top;

        // Subtraction binds tighter than the shift, so this is (realWidth - hintWidth) / 2 rounded
        // down. For example, 300 - 200 gives a left edge of 50.
        left = realWidth - hintText.getMeasuredWidth() >> 1;
        top = realHeight - hintText.getMeasuredHeight() >> 1;

        if (data != null && !data.isPreview) {
            hintText.layout(left, top, left + hintText.getMeasuredWidth(), top + hintText.getMeasuredHeight());
        }

        // When the ratio is unknown or fit mode is on, the image is placed at the origin; in fit
        // mode it was measured at the full box size.
        if (data == null || data.ratio <= 0 || data.isFitXY) {
            cloudImage.layout(0, 0, cloudImage.getMeasuredWidth(), cloudImage.getMeasuredHeight());
            return;
        }

        // Otherwise the image is centred with the same halving shift as the hint.
        left = realWidth - cloudImage.getMeasuredWidth() >> 1;
        top = realHeight - cloudImage.getMeasuredHeight() >> 1;

        cloudImage.layout(left, top, left + cloudImage.getMeasuredWidth(), top + cloudImage.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Picture processing runs only when the view's size has changed since the last pass.
        // applyData, updateLayoutEvent and release zero the cached size to force another run.
        if (getWidth() == oldWidth && getHeight() == oldHeight) {
            return;
        }

        oldWidth = getWidth();
        oldHeight = getHeight();

        // Rebuilt on each pass because applyData or setImageSource may have replaced the path.
        tempFile = new File(data.bitmapLocalPath == null ? "" : data.bitmapLocalPath);
        if (!tempFile.isFile()) {
            return;
        }

        // Only picture-type images go through this load-and-dither path; icons are loaded directly
        // in init, applyData and setImageSource.
        if (data.type == ArtConst.TYPE_IMAGE_PICTURE) {
            hintText.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().loadBitmap(getContext(), data.bitmapLocalPath, bitmap -> {

                // The work is registered in a BaseActivity's disposable container, so a context of
                // any other type skips processing.
                if (!BaseActivity.class.isAssignableFrom(getContext().getClass())) {
                    return;
                }

                ((BaseActivity) getContext()).getDisposable().add(Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {

                    // Offscreen target at the image child's current size, in RGB_565 (no alpha). A
                    // zero size makes createBitmap throw, and Observable.create routes that
                    // exception to the L.wtf error handler.
                    Bitmap converBmp = Bitmap.createBitmap(cloudImage.getWidth(), cloudImage.getHeight(), Bitmap.Config.RGB_565);

                    Canvas canvas1 = new Canvas(converBmp);
                    // In non-fit mode the source is drawn into the rect returned by
                    // ArtDefault.calcImageRect; in fit mode it is stretched over the whole target.
                    if (!data.isFitXY) {
                        canvas1.drawBitmap(bitmap, null, ArtDefault.calcImageRect(bitmap, converBmp.getWidth(), converBmp.getHeight()), null);
                    } else {
                        canvas1.drawBitmap(bitmap, null, new Rect(0, 0, converBmp.getWidth(), converBmp.getHeight()), null);
                    }

                    // With the value clamped to 0..200 by setDitherValue, only 0 takes the
                    // createBinaryLGBitmap path. Other values map to (v - 100) / 100; for example,
                    // 150 gives 0.5 and 200 gives 1.0.
                    if (data != null && data.ditherValue < 1) {
                        emitter.onNext(ArtDefault.createBinaryLGBitmap(converBmp));
                    } else {
                        float applyDitherValue = data == null ? 0 : 1f * (data.ditherValue - 100) / 100;
                        emitter.onNext(ArtDefault.createDitherALGBitmap(converBmp, applyDitherValue));
                    }

                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bmp -> cloudImage.setImageBitmap(bmp),

                                throwable -> L.wtf(throwable)));
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Outside an ArtWindowView the view refuses all touches, so they pass to other views.
        if (!(getParent() instanceof ArtWindowView)) {
            return false;
        }

        ArtWindowView parentLayout = (ArtWindowView) getParent();
        // Touches pass through normally in multi-select mode, when nothing is single-selected, or
        // when this view is the selected one.
        if (isInArtWindowMultiSelectMode() || null == parentLayout.getSingleSelectedView() || equals(parentLayout.getSingleSelectedView())) {
            return super.dispatchTouchEvent(ev);
        }

        // getHitRect gives the selected view's bounds in parent coordinates. Adding getLeft/getTop
        // brings the touch into the same space, so this view refuses a touch that lands on the
        // selected view.
        Rect selectedRect = new Rect();
        parentLayout.getSingleSelectedView().getHitRect(selectedRect);

        if (!selectedRect.contains((int) ev.getX() + getLeft(), (int) ev.getY() + getTop())) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A locked element only posts a selection on ACTION_DOWN when it is not already selected,
        // and it consumes every event without dragging or tapping.
        if (data.isLocked) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN && !isInArtWindowSelected()) {
                RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
            }

            return true;
        }

        int touchSlop, longPressTimeout, doubleTapTimeout, doubleTap, singleTap;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        // The tap flags are local and set only during ACTION_UP handling.
        doubleTap = singleTap = 0;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (!isTouchable) {
                    return true;
                }

                // Raw screen coordinates are used because the view moves under the finger while
                // dragging, which would shift its local coordinates.
                data.touchDownX = (int) ev.getRawX();
                data.touchDownY = (int) ev.getRawY();
                data.lastX = (int) ev.getRawX();
                data.lastY = (int) ev.getRawY();
                // 更新时间戳
                long curTime = System.currentTimeMillis();
                // Tap sequence rules, with a doubleTapTimeout of 300 ms for example. A down 200 ms
                // after a first tap at 0 is a second tap: it cancels the pending single click and
                // sets touch2ndStamp = 200. A down at 400 is within 300 ms of the second tap, so
                // it starts a new sequence instead of making a triple tap.
                if ((curTime - data.touch2ndStamp) < doubleTapTimeout) {

                    data.touch1stStamp = curTime;
                    ignoreTouchUpFlag = 0;

                } else if ((curTime - data.touch1stStamp) < doubleTapTimeout) {
                    removeCallbacks(singleClickBlock);
                    data.touch2ndStamp = curTime;
                } else {

                    data.touch1stStamp = curTime;
                    ignoreTouchUpFlag = 0;
                }

                // Snapshot taken before the drag. tempTouchChainFlag is set to this view's hash
                // code when this press posted the selection; on release, a tap posts the
                // positioned selection only if the flag equals -1.
                operDragingCache = data.deepCopy();
                if (!isInArtWindowMultiSelectMode() && !isInArtWindowSelected()) {
                    RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
                    operDragingCache.tempTouchChainFlag = hashCode();
                }
                // Long press fires after the system timeout or 800 ms, whichever is longer, unless
                // movement or release cancels it.
                postDelayed(longClickBlock, Math.max(longPressTimeout, 800));
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                if (isDraggable && isTouchable) {

                    FrameLayout.LayoutParams layoutParams;
                    layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

                    // Raw movement since the previous event is added to the margins, so the view
                    // follows the finger in parent pixels.
                    float tempDx = ev.getRawX() - data.lastX;
                    float tempDy = ev.getRawY() - data.lastY;
                    int targetLeft, targetTop;
                    targetLeft = (int) (layoutParams.leftMargin + tempDx);
                    targetTop = (int) (layoutParams.topMargin + tempDy);

                    // 参考线
                    super.renderDragDottedLine(this);
                    super.renderRuler(ev);

                    // Margins change only when the drag bounds are known. startX/startY are stored
                    // in mm relative to the bounds' origin; for example, targetLeft 140,
                    // bounds.left 20 and mmScale 8 give 15 mm.
                    Rect dragBounds = getArtDragBounds();
                    if (dragBounds != null) {

                        float mmScale = getMMScale();
                        layoutParams.leftMargin = targetLeft;
                        layoutParams.topMargin = targetTop;
                        setLayoutParams(layoutParams);
                        data.startX = (targetLeft - dragBounds.left) / mmScale;
                        data.startY = (targetTop - dragBounds.top) / mmScale;
                    }

                    // The last position updates even without bounds, so the next delta does not
                    // include skipped movement.
                    data.lastX = (int) ev.getRawX();
                    data.lastY = (int) ev.getRawY();

                    // Moving beyond the touch slop from the down point cancels the pending long
                    // press.
                    int moveX = Math.abs(data.touchDownX - data.lastX);
                    int moveY = Math.abs(data.touchDownY - data.lastY);
                    if (moveX > touchSlop || moveY > touchSlop) {
                        removeCallbacks(longClickBlock);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (!isTouchable) {
                    return true;
                }

                // Passing null clears the guide lines and ruler drawn during the drag.
                super.renderDragDottedLine(null);
                super.renderRuler(null);

                // A non-zero ignoreTouchUpFlag skips translate and tap handling for one release;
                // ACTION_DOWN resets it to 0 when it starts a new sequence.
                if (ignoreTouchUpFlag != 0) {
                    ignoreTouchUpFlag = 0;
                } else {
                    long tempTouchTimestamp = System.currentTimeMillis();

                    int moveX = Math.abs(data.touchDownX - data.lastX);
                    int moveY = Math.abs(data.touchDownY - data.lastY);

                    // A position change of more than 0.1 mm posts an OP_TRANSLATE step event with
                    // before and after copies.
                    if (Math.abs(operDragingCache.startX - data.startX) > 0.1f || Math.abs(operDragingCache.startY - data.startY) > 0.1f) {

                        LinkedStepOperator.StepNormalEvent dragableEvent = new LinkedStepOperator.StepNormalEvent();
                        dragableEvent.operation = "OP_TRANSLATE";
                        dragableEvent.old = operDragingCache.deepCopy();
                        dragableEvent.current = data.deepCopy();

                        RxBusHelper.get().post(dragableEvent);
                    }

                    boolean isMoved = moveX > touchSlop || moveY > touchSlop;

                    // The latest down decides the gesture. A second tap released within
                    // longPressTimeout is a double tap; a first tap released within it is a single
                    // tap. For example, with a 500 ms timeout, a first tap at 0 released at 120 is
                    // a single tap.
                    if (data.touch2ndStamp > data.touch1stStamp) {
                        if ((tempTouchTimestamp - data.touch2ndStamp) < longPressTimeout) {
                            removeCallbacks(longClickBlock);
                            doubleTap = 1;
                        }
                    } else if (data.touch1stStamp > data.touch2ndStamp) {
                        if ((tempTouchTimestamp - data.touch1stStamp) < longPressTimeout) {
                            singleTap = 1;
                        }
                    }

                    // Priority is movement, then double tap, then single tap; movement cancels the
                    // long press and produces no click.
                    if (isMoved) {
                        removeCallbacks(longClickBlock);
                    } else if (doubleTap != 0) {
                        // 双击
                        removeCallbacks(longClickBlock);
                        // The double-click runnable runs on the next message loop turn.
                        post(doubleClickBlock);
                    } else if (singleTap != 0) {

                        // The selection event carries the touch point in parent coordinates,
                        // adding the view's left and top to the local event position.
                        if (operDragingCache != null && operDragingCache.tempTouchChainFlag == -1) {
                            RxBusHelper.get().post(new ArtSelectEvent(hashCode(), true, (int) ev.getX() + getLeft(), (int) ev.getY() + getTop()));
                        }

                        // 单击事件 + 延时间需注意
                        removeCallbacks(longClickBlock);
                        // The single click waits for doubleTapTimeout or 200 ms, whichever is
                        // shorter, so a quick second down can cancel it with removeCallbacks. A
                        // 300 ms timeout gives 200 ms.
                        postDelayed(singleClickBlock, Math.min(doubleTapTimeout, 200));
                    }
                }

                break;
        }

        // Every path through this method consumes the event.
        return true;
    }

    /**
     * 缩小
     */
    @Override
    public void zoomIn(long time, LinkedStepOperator mLinkedStepOperator) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        float mmScale = getMMScale();

        // One millimetre in pixels, negated and truncated; for example, an mmScale of 7.5 gives
        // -7.
        int dragX = (int) (-1f * mmScale);

        // Old state kept for the undo step recorded at the end.
        ArtImage oldData = data.deepCopy();

        // At 0 or 360 degrees both sides shrink by the same number of pixels, floored at the
        // operation rect. Already at the minimum, the method returns without recording a step.
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            if (layoutParams.width == ArtConst.operationRect.width() && layoutParams.height == ArtConst.operationRect.height()) {
                return;
            }

            layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
            layoutParams.height = Math.max(layoutParams.height + dragX, ArtConst.operationRect.height());
            setLayoutParams(layoutParams);
            data.width = layoutParams.width / mmScale;
            data.height = layoutParams.height / mmScale;
            post(updateLayoutEvent(-1L, null));
        } else if (data.rotateDegree == 90) {

            if (layoutParams.width == ArtConst.operationRect.width()) {
                return;
            }

            // At 90 degrees only the width changes, and the left margin and startX move by half
            // the change the opposite way. Integer halving of -7 gives -3, so leftMargin grows by
            // 3 px.
            layoutParams.leftMargin -= (dragX / 2);
            layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
            data.width = layoutParams.width / mmScale;
            data.startX -= (dragX / 2f / mmScale);
            setLayoutParams(layoutParams);
        } else if (data.rotateDegree == 180) {

            if (layoutParams.width == ArtConst.operationRect.width()) {
                return;
            }

            // At 180 degrees a drag of less than 2 px (for example mmScale 1.5, dragX -1) halves
            // to 0 and leaves the size unchanged.
            int halfDrag = Math.abs(dragX) / 2;
            if (halfDrag != 0) {
                layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
                data.width = layoutParams.width / mmScale;
                setLayoutParams(layoutParams);
            }
        } else if (data.rotateDegree == 270) {

            if (layoutParams.width == ArtConst.operationRect.width()) {
                return;
            }

            // At 270 degrees the width changes by half the drag and startX moves by half the drag
            // in millimetres.
            layoutParams.width = Math.max(layoutParams.width + (dragX / 2), ArtConst.operationRect.width());
            data.width = layoutParams.width / mmScale;
            data.startX += (dragX / 2f / mmScale);
            setLayoutParams(layoutParams);
        }

        // A time of -1 records a new property step with the old copy. Any other value reuses the
        // caller's step time without storing old data here.
        if (time == -1) {
            time = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
            mLinkedStepOperator.putStepData(time, oldData);
            post(updateLayoutEvent(time, null));
        } else {
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * 放大
     */
    @Override
    public void zoomOut(long time, LinkedStepOperator mStepOperator) {
        float mmScale = getMMScale();
        // One millimetre in pixels, truncated. Growth is not capped, and the floors below never
        // apply to an increasing size.
        int dragX = (int) (1 * mmScale);
        FrameLayout.LayoutParams layoutParams;

        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        ArtImage oldData = data.deepCopy();

        if (data.rotateDegree == 0 || data.rotateDegree == 360) {

            layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
            layoutParams.height = Math.max(layoutParams.height + dragX, ArtConst.operationRect.height());
            setLayoutParams(layoutParams);
            data.width = layoutParams.width / mmScale;
            data.height = layoutParams.height / mmScale;
            post(updateLayoutEvent(-1L, null));
        } else if (data.rotateDegree == 90) {

            // At 90 degrees the width grows while the left margin and startX shift back by half
            // the growth.
            layoutParams.leftMargin -= (dragX / 2);
            layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
            data.width = layoutParams.width / mmScale;
            data.startX -= (dragX / 2f / mmScale);
            setLayoutParams(layoutParams);
        } else if (data.rotateDegree == 180) {

            int halfDrag = Math.abs(dragX) / 2;
            if (halfDrag != 0) {
                layoutParams.width = Math.max(layoutParams.width + dragX, ArtConst.operationRect.width());
                data.width = layoutParams.width / mmScale;
                setLayoutParams(layoutParams);
            }
        } else if (data.rotateDegree == 270) {

            layoutParams.width = Math.max(layoutParams.width + (dragX / 2), ArtConst.operationRect.width());
            data.width = layoutParams.width / mmScale;
            data.startX += (dragX / 2f / mmScale);
            setLayoutParams(layoutParams);
        }

        // As in zoomIn, -1 records a new step and any other time is passed through to the update
        // event.
        if (time == -1) {
            time = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(time, oldData);
            post(updateLayoutEvent(time, null));
        } else {
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * 相对画面水平居中
     */
    @Override
    public void relativeCenterHorizontal(long time, Rect bound, LinkedStepOperator mStepOperator) {
        if (isInArtWindowMultiSelectMode()) {

        }
    }

    /**
     * 相对画面垂直居中
     */
    @Override
    public void relativeCenterVertical(long time, Rect bound, LinkedStepOperator mStepOperator) {
        if (isInArtWindowMultiSelectMode()) {

        }
    }

    /**
     * 删除按钮
     */
    @Override
    public void onDeleteAction(long stepId, LinkedStepOperator mLinkedStepOperator) {

        // A positive stepId adds this element's current copy to an existing step. Otherwise an
        // OP_DELETE event is posted with the copy as its old state.
        if (stepId > 0) {
            mLinkedStepOperator.putStepData(stepId, data.deepCopy());
        } else {
            LinkedStepOperator.StepNormalEvent mDeleteEvent = new LinkedStepOperator.StepNormalEvent();
            mDeleteEvent.operation = "OP_DELETE";
            mDeleteEvent.old = data.deepCopy();
            RxBusHelper.get().post(mDeleteEvent);
        }
    }

    @Override
    public void onLockAction(LinkedStepOperator stepOperator) {

        // Toggles the lock and records the pre-toggle copy as a property step.
        boolean wasLocked = data.isLocked;

        ArtImage oldData = data.deepCopy();

        data.isLocked = !wasLocked;

        long stepId = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    @Override
    public void onRotateAction(long time, LinkedStepOperator stepOperator) {
        ArtImage oldData = data.deepCopy();

        // Rotation steps by 90 and wraps a multiple of 360 to 0. For example, 270 becomes 360 and
        // then 0; 0 becomes 90.
        int degree = data.rotateDegree + 90;
        if (degree % 360 == 0) {
            degree -= 360;
        }

        data.rotateDegree = degree;
        long stepId = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    @Override
    public ArtImage onCopyAction() {
        // Returns a deep copy, so the caller's changes leave this element's data untouched.
        return data.deepCopy();
    }

    /**
     * 变更颜色标记
     */
    @Override
    public void onChangeColorFlag(int flag) {
        // Relies on init having created colorMatrix. The red flag tints icons at once and only
        // stores the flag for pictures; any other flag clears the filter and relayouts, and
        // onMeasure's non-fit path then rebuilds the filter.
        data.colorFlag = flag;
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED) {

            if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                colorMatrix.set(redSrc);
                imgMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
                cloudImage.setColorFilter(imgMatrixFilter);
            }
        } else {
            cloudImage.setColorFilter(null);
            requestLayout();
        }
    }

    @Override
    public boolean onOperation(int mode, MotionEvent ev) {

        int tempDx, tempDy, touchSlop;
        boolean tempIgnoreTouch;
        tempDx = tempDy = 0;
        tempIgnoreTouch = false;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // Touch bookkeeping runs before the lock check, so a locked element still tracks the down,
        // move and up positions.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            data.touchDownX = (int) ev.getRawX();
            data.touchDownY = (int) ev.getRawY();
            data.lastX = (int) ev.getRawX();
            data.lastY = (int) ev.getRawY();

            // 记录锚点
            data.cacheFixedLeft = ((layoutParams.leftMargin + layoutParams.leftMargin + getMeasuredWidth()) >> 1) - (getMeasuredHeight() >> 1);
            // These four cached values form a box with the view's centre but with width and height
            // swapped, the footprint of a quarter-turned view. For example, margins (100, 50) and
            // size 200x80 give centre (200, 90) and the box 160, -10, 240, 190.
            data.cacheFixedTop = ((layoutParams.topMargin + layoutParams.topMargin + getMeasuredHeight()) >> 1) - (getMeasuredWidth() >> 1);
            data.cacheFixedRight = ((layoutParams.leftMargin + layoutParams.leftMargin + getMeasuredWidth()) >> 1) + (getMeasuredHeight() >> 1);
            data.cacheFixedBottom = ((layoutParams.topMargin + layoutParams.topMargin + getMeasuredHeight()) >> 1) + (getMeasuredWidth() >> 1);

            // Old state for the OP_PROXY event posted on release.
            operDragingCache = data.deepCopy();

            // 记录锚点
            data.tempAnchorX = layoutParams.leftMargin + getMeasuredWidth();
            // Bottom-right corner of the unrotated view in parent pixels at the moment of the
            // down.
            data.tempAnchorY = layoutParams.topMargin + getMeasuredHeight();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            // Per-event deltas in raw pixels, truncated; they stay 0 for events other than move.
            tempDx = (int) (ev.getRawX() - data.lastX);
            tempDy = (int) (ev.getRawY() - data.lastY);

            data.lastX = (int) ev.getRawX();
            data.lastY = (int) ev.getRawY();
        } else if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            // A release after movement beyond the slop counts as a drag, not a tap on a handle.
            int moveX = Math.abs(data.touchDownX - data.lastX);
            int moveY = Math.abs(data.touchDownY - data.lastY);
            if (moveX > touchSlop || moveY > touchSlop) {
                tempIgnoreTouch = true;
            }
        }

        if (data.isLocked) {
            return false;
        }

        if (isDraggable && isTouchable) {

            switch (mode) {
                // A tap on the top-left handle posts an OP_DELETE event on ACTION_UP only; CANCEL
                // does not delete.
                case ArtConst.OP_FLAG_LEFT_TOP:
                    if (!tempIgnoreTouch && ev.getAction() == MotionEvent.ACTION_UP) {
                        L.d("左上 , ev action =" + ev.getAction());
                        LinkedStepOperator.StepNormalEvent mDeleteEvent = new LinkedStepOperator.StepNormalEvent();
                        mDeleteEvent.operation = "OP_DELETE";
                        mDeleteEvent.old = data.deepCopy();
                        RxBusHelper.get().post(mDeleteEvent);
                    }
                    break;
                case ArtConst.OP_FLAG_LEFT_BOTTOM:
                    if (!tempIgnoreTouch) {
                        L.d("左下 , ev action =" + ev.getAction());
                    }
                    break;
                case ArtConst.OP_FLAG_RIGHT_TOP:
                    if (!tempIgnoreTouch) {
                        L.d("右上 , ev action =" + ev.getAction());
                    }
                    break;
                case ArtConst.OP_FLAG_RIGHT_BOTTOM:

                    // The down event only records state above; resizing starts with the first
                    // move.
                    if (ev.getAction() != MotionEvent.ACTION_DOWN) {

                        float mmScale = getMMScale();
                        int rectWidth, rectHeight;
                        // Without any image source the minimum size is four times the operation
                        // rect, matching onMeasure.
                        boolean hasImageSrc = !TextUtils.isEmpty(data.bitmapCloudUrl) || !TextUtils.isEmpty(data.bitmapLocalPath);
                        boolean reset = false;

                        // Model size converted with getPaperScale through dataMMToPx, while
                        // results are stored back with getMMScale.
                        rectWidth = dataMMToPx(data.width);
                        rectHeight = dataMMToPx(data.height);

                        // Unrotated: the finger deltas add directly to width and height, each
                        // floored, and the update event re-derives the model position.
                        if (data.rotateDegree == 0 || data.rotateDegree == 360) {

                            // 默认图大小
                            if (!hasImageSrc) {

                                // 防止没有图的情况下将画面改变到很小
                                layoutParams.width = Math.max(layoutParams.width + tempDx, ArtConst.operationRect.width() << 2);
                                layoutParams.height = Math.max(layoutParams.height + tempDy, ArtConst.operationRect.height() << 2);
                            } else {
                                layoutParams.width = Math.max(layoutParams.width + tempDx, ArtConst.operationRect.width());
                                layoutParams.height = Math.max(layoutParams.height + tempDy, ArtConst.operationRect.height());
                            }

                            setLayoutParams(layoutParams);
                            data.width = layoutParams.width / mmScale;
                            data.height = layoutParams.height / mmScale;
                            post(updateLayoutEvent(-1L, null));
                        } else if (data.rotateDegree == 90) {

                            // 长 旋转90后，调整宽度
                            rectHeight += -tempDx;
                            // At 90 degrees the view's height lies along screen x in reverse and
                            // its width along screen y. Dragging right shrinks the height and
                            // dragging down grows the width, and each side changes only while
                            // above its minimum.
                            if (rectHeight > (!hasImageSrc ? ArtConst.operationRect.height() << 2 : ArtConst.operationRect.height())) {
                                layoutParams.height = rectHeight;
                                data.height = rectHeight / mmScale;
                            }

                            // 宽
                            rectWidth += tempDy;
                            if (rectWidth > (!hasImageSrc ? ArtConst.operationRect.width() << 2 : ArtConst.operationRect.width())) {
                                layoutParams.width = rectWidth;
                                data.width = rectWidth / mmScale;
                            }

                            // 拉伸过程只调整位置，抬起时再刷新
                            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                // The release only queues the update event, which applies the
                                // margins and re-derives startX/startY.
                                post(updateLayoutEvent(-1L, null));
                            } else {

                                // 重新计算锚点 -- 右下角锚点 (需要旋转正确后的 宽和高)
                                Rect rect = new Rect();
                                // While moving, the footprint's top-right corner (cached on down)
                                // stays fixed. A box with the rotated size is built from it, its
                                // bottom-left corner is passed to rotatePoint at 90 degrees about
                                // its centre, and the returned point becomes the margins.
                                rect.right = data.cacheFixedRight;
                                rect.top = data.cacheFixedTop;
                                int rotateTempWidth = dataMMToPx(data.width);
                                int rotateTempHeight = dataMMToPx(data.height);

                                boolean fitW = rotateTempWidth > (hasImageSrc ? ArtConst.operationRect.width() : ArtConst.operationRect.width() << 2);
                                boolean fitH = rotateTempHeight > (hasImageSrc ? ArtConst.operationRect.height() : ArtConst.operationRect.height() << 2);
                                if (fitW || fitH) {
                                    reset = true;

                                    rect.left = rect.right - dataMMToPx(data.height);
                                    rect.bottom = rect.top + dataMMToPx(data.width);
                                    Point currentPoint = rotatePoint(rect.centerX(), rect.centerY(), rect.left, rect.bottom, 90.0);

                                    layoutParams.leftMargin = currentPoint.x;
                                    layoutParams.topMargin = currentPoint.y;

                                    // rect.height() equals data.width in pixels, so the unrotated
                                    // width matches the model.
                                    layoutParams.width = rect.height();
                                }
                            }

                            // Edits to layoutParams are pushed only here during a move; on release
                            // the update event's setLayoutParams applies them.
                            if (reset) {
                                setLayoutParams(layoutParams);
                            }

                        } else if (data.rotateDegree == 180) {

                            // At 180 degrees both axes are reversed: dragging right or down
                            // shrinks the box. While moving, the margins follow the finger so the
                            // opposite corner stays in place on screen.
                            boolean changed = false;
                            int minWidth = ArtConst.operationRect.width();
                            minWidth = hasImageSrc ? minWidth : (minWidth << 2);

                            int minHeight = ArtConst.operationRect.height();
                            minHeight = hasImageSrc ? minHeight : (minHeight << 2);

                            rectWidth = rectWidth + (-tempDx);
                            if (rectWidth > minWidth) {
                                layoutParams.width = rectWidth;
                                data.width = rectWidth / mmScale;
                            }

                            rectHeight = rectHeight + (-tempDy);
                            if (rectHeight > minHeight) {
                                layoutParams.height = rectHeight;
                                data.height = rectHeight / mmScale;
                            }

                            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {

                                post(updateLayoutEvent(-1L, null));

                            } else {

                                if (rectWidth > minWidth) {
                                    changed = true;
                                    layoutParams.leftMargin += tempDx;
                                }

                                if (rectHeight > minHeight) {
                                    changed = true;
                                    layoutParams.height = rectHeight;
                                    layoutParams.topMargin += tempDy;
                                }
                            }

                            if (changed) {
                                setLayoutParams(layoutParams);
                            }

                        } else if (data.rotateDegree == 270) {

                            // At 270 degrees screen x grows the height and screen y shrinks the
                            // width, the mirror of the 90-degree case.
                            boolean changed = false;

                            int minWidth = ArtConst.operationRect.width();
                            minWidth = hasImageSrc ? minWidth : (minWidth << 2);

                            int minHeight = ArtConst.operationRect.height();
                            minHeight = hasImageSrc ? minHeight : (minHeight << 2);

                            // 长旋转270后，调整宽度
                            rectHeight += tempDx;
                            if (rectHeight > minHeight) {
                                layoutParams.height = rectHeight;
                                data.height = rectHeight / mmScale;
                            }

                            // 宽
                            rectWidth += -tempDy;
                            if (rectWidth > minWidth) {
                                layoutParams.width = rectWidth;
                                data.width = rectWidth / mmScale;
                            }

                            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                post(updateLayoutEvent(-1L, null));
                            } else {

                                // Sizes are re-read from the model so the anchor maths uses the
                                // values just stored.
                                rectWidth = dataMMToPx(data.width);
                                rectHeight = dataMMToPx(data.height);

                                if (rectWidth > minWidth || rectHeight > minHeight) {
                                    changed = true;

                                    // 更新为左下角锚点
                                    Rect rect = new Rect();
                                    // The footprint's bottom-left corner (cached on down) stays
                                    // fixed. rotatePoint maps the box's top-left corner at 90
                                    // degrees about its centre, and subtracting rectWidth gives
                                    // the left margin.
                                    rect.left = data.cacheFixedLeft;
                                    rect.bottom = data.cacheFixedBottom;

                                    rect.top = rect.bottom - rectWidth;
                                    rect.right = rect.left + rectHeight;

                                    Point currentPoint = rotatePoint(rect.centerX(), rect.centerY(), rect.left, rect.top, 90.0);

                                    layoutParams.leftMargin = currentPoint.x - rectWidth;
                                    layoutParams.topMargin = currentPoint.y;
                                }
                            }

                            if (changed) {
                                setLayoutParams(layoutParams);
                            }
                        }

                        // Every release, rotated or not, posts an OP_PROXY event with the pre-drag
                        // snapshot and the current copy, after the branches above have queued
                        // their update.
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {

                            LinkedStepOperator.StepNormalEvent event = new LinkedStepOperator.StepNormalEvent();
                            event.time = -1L;
                            event.operation = "OP_PROXY";
                            event.old = operDragingCache.deepCopy();
                            event.current = data.deepCopy();
                            RxBusHelper.get().post(event);
                        }
                    }

                    break;

                // Mode 15 only logs.
                case 15:
                    if (!tempIgnoreTouch) {
                        L.d("不能识别 , ev action =" + ev.getAction());
                    }
                    break;
                default:
                    L.d("忽略 , ev action =" + ev.getAction());
            }
        }

        // Always returns false; this method does not report whether it consumed the event.
        return false;
    }

    @Override
    public void applyData(ArtImage object) {

        // Does nothing without an object or while the drag bounds are unknown.
        Rect dragBounds = getArtDragBounds();
        if (object == null || dragBounds == null) {
            return;
        }

        // 如果是整体拖动导致的data更新一些数据可以不作刷新--提高速度
        if (data.startX == object.startX && data.startY == object.startY
                && data.width == object.width && data.height == object.height) {

            // Exact float equality on position and size selects the fast path, which swaps the
            // data and refreshes content without touching layout params. data now refers to the
            // caller's object itself.
            this.data = object;
            tempFile = new File(data.bitmapLocalPath == null ? "" : data.bitmapLocalPath);

            if (tempFile.isFile()) {

                if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                    hintText.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().loadUrl(getContext(), data.bitmapLocalPath, cloudImage);
                } else {
                    // For pictures, zeroing the cached size makes the next onDraw reprocess the
                    // image.
                    oldHeight = oldWidth = 0;
                }
            } else {
                cloudImage.setImageResource(0);
            }

            // Filter rebuilt from identity, then remeasured so the new ratio and fit mode take
            // effect.
            checkSafeMatrix();
            setupColorMatrix();
            requestLayout();
            return;
        }

        // Full path: the geometry changed, so the margins and size are rebuilt from the new model.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        this.data = object;
        tempFile = new File(data.bitmapLocalPath == null ? "" : data.bitmapLocalPath);

        if (tempFile.isFile()) {

            if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                hintText.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadUrl(getContext(), data.bitmapLocalPath, cloudImage);
            } else {
                oldHeight = oldWidth = 0;
            }
        } else {
            cloudImage.setImageResource(0);
        }

        float mmScale = getMMScale();

        // Inverse of the drag conversion in onTouchEvent: for example, bounds.left 20, startX 15
        // and mmScale 8 give a leftMargin of 140 (truncated).
        layoutParams.leftMargin = (int) (dragBounds.left + (data.startX * mmScale));
        layoutParams.topMargin = (int) (dragBounds.top + (data.startY * mmScale));

        layoutParams.width = (int) (data.width * mmScale);
        layoutParams.height = (int) (data.height * mmScale);
        setLayoutParams(layoutParams);
    }

    @Override
    public ArtDefault.Obj getArtData() {
        // Returns the live data object, not a copy.
        return data;
    }

    public void setColorMode(int colorMode, LinkedStepOperator mLinkedStepOperator) {
        // An unchanged mode records no step. setupColorMatrix reads the mode: 0 is no filter, 1 is
        // greyscale with shake scaling, 2 is brightness, contrast and saturation.
        if (data.colorMode == colorMode) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        data.colorMode = colorMode;

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setShakeValue(int shake, LinkedStepOperator mLinkedStepOperator) {
        if (data.shakeValue == shake) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        // Clamped to 5..255; used only by colour mode 1.
        data.shakeValue = Math.min(255, Math.max(5, shake));

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setBrightValue(int bright, LinkedStepOperator mLinkedStepOperator) {
        if (data.brightValue == bright) {
            return;
        }
        ArtImage oldData = data.deepCopy();
        // Clamped to -100..100; setupColorMatrix maps it to a channel scale between 0 and 2.
        data.brightValue = Math.min(100, Math.max(-100, bright));

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setContrastValue(int contrast, LinkedStepOperator mLinkedStepOperator) {
        if (data.contrastValue == contrast) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        // Clamped to 0..100; 50 maps to an unchanged contrast scale of 1.
        data.contrastValue = Math.min(100, Math.max(0, contrast));

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setSaturValue(int satur, LinkedStepOperator mLinkedStepOperator) {
        if (data.saturValue == satur) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        // Clamped to 0..100; 50 maps to unchanged saturation.
        data.saturValue = Math.min(100, Math.max(0, satur));

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setDitherValue(int dither, LinkedStepOperator mLinkedStepOperator) {
        if (data.ditherValue == dither) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        // Clamped to 0..200. applyData(data) passes the same object, so it takes the fast path,
        // which zeros the cached size so onDraw dithers again.
        data.ditherValue = Math.max(0, Math.min(200, dither));

        long stepId = mLinkedStepOperator.recordStep("OP_PROPERTY", 2);
        mLinkedStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
        // 抖动
        applyData(data);
    }

    public void setFit(boolean isFit, LinkedStepOperator mStepOperator) {
        if (isFit == data.isFitXY) {
            return;
        }
        ArtImage oldData = data.deepCopy();

        // Switches between the stretched and aspect-kept layouts in onMeasure, onLayout and
        // onDraw.
        data.isFitXY = isFit;

        long stepId = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    public void setImageSource(String cloudUrl, String localPath, int type, int resourceId, boolean isVip, LinkedStepOperator mStepOperator) {

        // With both sources empty nothing changes; otherwise the cloud URL is stored even when no
        // undo step follows.
        if (TextUtils.isEmpty(cloudUrl) && TextUtils.isEmpty(localPath)) {
            return;
        }

        // cloudUrl 默认赋新值
        data.bitmapCloudUrl = cloudUrl;

        // localpath 为空或没变化时 跳过更新
        if (localPath == null || localPath.equals(data.bitmapLocalPath)) {
            // A null or unchanged local path keeps the current image and records no step.
            return;
        }

        ArtImage oldData = data.deepCopy();

        // localPath有更新表示要重置图片属性
        data.type = type;
        data.bitmapLocalPath = localPath;
        // The VIP flag and resource id are updated only for icons; a non-VIP icon has its
        // resourceId set to 0.
        if (data.type == ArtConst.TYPE_IMAGE_ICON) {
            data.isVIP = isVip;
            if (data.isVIP) {
                data.resourceId = resourceId;
            } else {
                data.resourceId = 0;
            }
        }

        tempFile = new File(data.bitmapLocalPath == null ? "" : data.bitmapLocalPath);

        // Only an existing, non-empty file has its header read for the ratio. For example, 600x900
        // gives 0.667.
        if (tempFile.exists() && tempFile.isFile() && tempFile.length() > 0) {

            measureOption.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data.bitmapLocalPath, measureOption);
            measureOption.inJustDecodeBounds = false;

            // 原始比例
            data.ratio = measureOption.outWidth / 1f / measureOption.outHeight;

            // Icons load at once; pictures wait for onDraw after the update event resets the
            // cached size.
            if (data.type == ArtConst.TYPE_IMAGE_ICON) {
                // 加载图片
                hintText.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadUrl(App.getInstance(), tempFile.getAbsolutePath(), cloudImage);
            }

        } else {
            // A missing or empty file asks the loader for a null URL, which replaces the previous
            // image.
            ImageLoader.getInstance().loadUrl(getContext(), null, 0, cloudImage);
        }

        long stepId = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stepId, oldData);
        post(updateLayoutEvent(stepId, null));
    }

    /**
     * Each matrix is created once and otherwise reset to identity. setupColorMatrix postConcats
     * into imgMatrix, so calling this first stops effects from stacking across passes.
     */
    private void checkSafeMatrix() {
        if (imgMatrix == null) {
            imgMatrix = new ColorMatrix();
        } else {
            imgMatrix.reset();
        }

        if (shakeMatrix == null) {
            shakeMatrix = new ColorMatrix();
        } else {
            shakeMatrix.reset();
        }

        if (brightMatrix == null) {
            brightMatrix = new ColorMatrix();
        } else {
            brightMatrix.reset();
        }

        if (contrastMatrix == null) {
            contrastMatrix = new ColorMatrix();
        } else {
            contrastMatrix.reset();
        }

        if (saturMatrix == null) {
            saturMatrix = new ColorMatrix();
        } else {
            saturMatrix.reset();
        }
    }

    private void setupColorMatrix() {

        // A red-flagged icon takes the red matrix, which overrides any colour mode.
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED && data.type == ArtConst.TYPE_IMAGE_ICON) {

            hintText.setVisibility(View.INVISIBLE);

            colorMatrix.set(redSrc);
            imgMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            cloudImage.setColorFilter(imgMatrixFilter);
            return;
        }

        // Modes other than 0, 1 and 2 leave the current filter in place.
        if (data.colorMode == 0) {
            cloudImage.setColorFilter(null);
        } else if (data.colorMode == 1) {

            imgMatrix.setSaturation(0); // 去色
            // Greyscale first, then all channels scale by 2 - 2*shake/255. For example, shake 255
            // gives 0 (black), 128 gives about 1.0, and 5 gives about 1.96.
            float applyShake = 1f * data.shakeValue / 255 * 2;
            applyShake = 2.0f - applyShake;
            shakeMatrix.setScale(applyShake, applyShake, applyShake, 1);
            imgMatrix.postConcat(shakeMatrix);

            imgMatrixFilter = new ColorMatrixColorFilter(imgMatrix);
            cloudImage.setColorFilter(imgMatrixFilter);

        } else if (data.colorMode == 2) {

            // 亮度 -100 ~ 100
            float applyBright = 1;
            // Brightness scales the channels by 1 + b/100: 50 gives 1.5, -100 gives 0, and 0 keeps
            // 1.
            if (data.brightValue > 0) {
                applyBright = 1 + (1f * Math.abs(data.brightValue) / 100);
            } else if (data.brightValue < 0) {
                applyBright = 1 - (1f * Math.abs(data.brightValue) / 100);
            }

            brightMatrix.setScale(applyBright, applyBright, applyBright, 1);

            // 对比度 0 - 100
            float applyContrast = 1f * data.contrastValue / 100 * 2;
            // Contrast scales each channel by 2*c/100 with no offset, so 50 leaves colours
            // unchanged and 0 gives black.
            float[] contrastCache = {
                    applyContrast, 0, 0, 0, 0,
                    0, applyContrast, 0, 0, 0,
                    0, 0, applyContrast, 0, 0,
                    0, 0, 0, 1, 0
            };
            contrastMatrix.set(contrastCache);

            // 饱和度 0 ~ 100
            float applySatura = 1f * data.saturValue / 100 * 2;
            // Saturation is 2*s/100: 50 keeps the colours, 0 is greyscale and 100 doubles the
            // saturation.
            saturMatrix.setSaturation(applySatura);

            // postConcat applies each argument after the current matrix, so brightness, then
            // contrast, then saturation act on the pixels in that order.
            imgMatrix.postConcat(brightMatrix);
            imgMatrix.postConcat(contrastMatrix);
            imgMatrix.postConcat(saturMatrix);

            imgMatrixFilter = new ColorMatrixColorFilter(imgMatrix);
            cloudImage.setColorFilter(imgMatrixFilter);
        }
    }

    public ImageView getCloudImageView() {
        // Exposes the inner image child, the same view whose filter and bitmap this class sets.
        return cloudImage;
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

    private int dataMMToPx(float v) {
        // Millimetres to pixels with the paper scale, truncated toward zero.
        return (int) (v * getPaperScale());
    }

    /**
     * Tested and reset on release in onTouchEvent; ACTION_DOWN also clears it when it starts a new
     * tap sequence.
     */
    int ignoreTouchUpFlag = 0;
    /**
     * Held in fields so removeCallbacks can cancel the same instances that were posted.
     */
    Runnable singleClickBlock = () -> clickEvent(ArtImageView.this);
    Runnable doubleClickBlock = () -> doubleClickEvent(ArtImageView.this);
    Runnable longClickBlock = () -> longClickEvent(ArtImageView.this);
    /**
     * Created on the first updateLayoutEvent call and reused after that.
     */
    ArtStampBlock updateLayoutBlock = null;

    public void release() {
        // Clearing the ratio and cached size makes the next measure re-read the file header and
        // the next draw reprocess the picture.
        data.ratio = 0;
        oldHeight = oldWidth = 0;
    }

    public Runnable updateLayoutEvent(long stampTime, String customOperation) {

        // One shared runnable. Each call overwrites its time and operation, so every queued post
        // of it runs with the values of the latest call.
        if (null == updateLayoutBlock) {

            updateLayoutBlock = new ArtStampBlock() {
                @Override
                public void run() {

                    // 检查位置是否发生变化
                    Rect rect;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

                    rect = getArtDragBounds();
                    if (null != rect) {

                        // The box's four corners in parent pixels, mapped through its rotation
                        // about the centre.
                        rotatePoints[0] = layoutParams.leftMargin;
                        rotatePoints[1] = layoutParams.topMargin;

                        rotatePoints[2] = layoutParams.leftMargin;
                        rotatePoints[3] = layoutParams.topMargin + getMeasuredHeight();

                        rotatePoints[4] = layoutParams.leftMargin + getMeasuredWidth();
                        rotatePoints[5] = layoutParams.topMargin;

                        rotatePoints[6] = layoutParams.leftMargin + getMeasuredWidth();
                        rotatePoints[7] = layoutParams.topMargin + getMeasuredHeight();

                        rotateMatrix.reset();
                        rotateMatrix.postRotate(data.rotateDegree, layoutParams.leftMargin + (getMeasuredWidth() / 2), layoutParams.topMargin + (getMeasuredHeight() / 2));
                        rotateMatrix.mapPoints(rotatePoints);

                        Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
                        Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

                        float mmScale = getMMScale();

                        // The model position is re-derived from the margins, keeping startX/startY
                        // consistent after zoom and resize changes.
                        data.startX = (layoutParams.leftMargin - rect.left) / mmScale;
                        data.startY = (layoutParams.topMargin - rect.top) / mmScale;

                        setLayoutParams(layoutParams);
                    }

                    // Forces a fresh ratio read, picture reprocessing and filter rebuild on the
                    // next layout and draw.
                    data.ratio = 0;
                    oldHeight = oldWidth = 0;
                    checkSafeMatrix();
                    setupColorMatrix();

                    requestLayout();
                    // A time of -1 posts no step event. Otherwise the current copy is posted under
                    // the step time, paired with the old copy stored by putStepData, with
                    // OP_PROPERTY when no operation was given.
                    if (time != -1L) {
                        LinkedStepOperator.StepNormalEvent event = new LinkedStepOperator.StepNormalEvent();
                        event.time = time;
                        event.operation = operation == null ? "OP_PROPERTY" : operation;
                        event.current = data.deepCopy();
                        RxBusHelper.get().post(event);
                    }
                }
            };
        }

        // Fields are set on every call, after the first-time creation.
        updateLayoutBlock.time = stampTime;
        updateLayoutBlock.operation = customOperation;
        return updateLayoutBlock;
    }
}
