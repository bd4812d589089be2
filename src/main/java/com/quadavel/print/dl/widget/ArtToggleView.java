/*
 * Draws an on/off switch: a filled rounded track coloured by status and a white ball with a faint
 * outline centred at touchingX. touchingStatus is the status being drawn or moved toward, and
 * idleStatus is the settled status that isToggleStatusOpen and the listener see. A tap flips the
 * status and animates the ball over 300 ms, while setToggleStatus moves it at once. Either way,
 * the settled status is re-derived from where the ball stops, and the listener is called later
 * through post(). Whenever no animation is running, onLayout snaps the ball to the end that
 * matches touchingStatus.
 */
package com.quadavel.print.dl.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.IntDef;

import com.quadavel.print.dl.R;
import com.quadavel.universal.util.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 宽高不固定，由父View指定
 */
public class ArtToggleView extends View {

    @IntDef({STATUS_OPEN, STATUS_CLOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {

    }

    public static final int STATUS_OPEN = 0x01, STATUS_CLOSE = 0x02;
    private int bgOpenColor, bgCloseColor, touchBallColor;
    private int touchingStatus, originStatus;
    private Paint paint;

    private float touchDownX, touchDownY;
    private float touchingX; //触摸时，小球相较于 初始化时的坐标偏移会少一个radius(半径)
    private float innerPaddingPercent = 0.2f; //小球半径相较于 高
    private ValueAnimator ballAnimator;

    /**
     * When true, the next setToggleStatus moves the ball without calling the listener; it is reset
     * only when an animated change finishes.
     */
    private boolean isOnlySetStatus = false;
    /**
     * Settled status, changed only when touchUpBallAnim settles, so setToggleStatusNotListener
     * alone leaves it as it was.
     */
    private int idleStatus;

    public ArtToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ArtToggleView(Context context) {
        this(context, null);
    }

    public ArtToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArtToggleView);
        // Reads the status attribute as the starting status, closed by default.
        touchingStatus = typedArray.getInteger(R.styleable.ArtToggleView_status, STATUS_CLOSE);
        idleStatus = touchingStatus;
        bgOpenColor = 0xfffd593f;
        bgCloseColor = 0xffe4e4e4;
        touchBallColor = 0xffffffff;
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Ball centres sit half the inner height in from each end; e.g. height 40, width 100 and
        // no padding put closed at x=20 and open at x=80.
        float radius = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) * 1.0f / 2;
        //如果正在执行动画的话，这里就不需要再去捕获新的坐标x了
        if (ballAnimator == null || !ballAnimator.isRunning()) {
            if (touchingStatus == STATUS_OPEN) {
                touchingX = getMeasuredWidth() - getPaddingRight() - radius;
            } else if (touchingStatus == STATUS_CLOSE) {
                touchingX = getPaddingLeft() + radius;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops frame updates, so the final-frame block in touchUpBallAnim never runs
        // and no status change or callback follows for this animation.
        if (ballAnimator != null && ballAnimator.isRunning()) {
            ballAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制外层圆弧
        switch (touchingStatus) {
            case STATUS_OPEN:
                paint.setColor(bgOpenColor);
                break;

            case STATUS_CLOSE:
                paint.setColor(bgCloseColor);
                break;
        }
        // Style is reset to FILL on every draw because the outline step at the end of the previous
        // draw left the shared paint in STROKE mode.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(getPaddingLeft(), getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom(),
                (getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) >> 1,
                (getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) >> 1, paint);

        //绘制内部小球，并绘制一层阴影
        paint.setColor(touchBallColor);
        L.d("touchingX = " + touchingX);
        // Ball radius is 80% of half the inner height, never below 20%; e.g. inner height 40 gives
        // r = 16, leaving a 4 px gap inside the track.
        float r = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop())
                * Math.max((1 - innerPaddingPercent), 0.2f) / 2;
        canvas.drawCircle(touchingX, getMeasuredHeight() >> 1, r, paint);
        // Redraws the same circle as an outline, at least 6 px wide, in an almost transparent
        // black to soften the ball's edge.
        paint.setStrokeWidth(Math.max(6f, 0.1f * r));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x05000000);
        canvas.drawCircle(touchingX, getMeasuredHeight() >> 1, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                originStatus = touchingStatus;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Taps that end while the ball is still moving are ignored.
                if (ballAnimator != null && ballAnimator.isRunning()) {
                    break;
                }
                // When originStatus equals touchingStatus, OPEN becomes CLOSE and CLOSE becomes
                // OPEN. If code changed the status during the gesture, neither branch matches and
                // the ball simply animates to the current status.
                if (originStatus != STATUS_CLOSE && touchingStatus == STATUS_OPEN) {
                    touchingStatus = STATUS_CLOSE;
                } else if (originStatus != STATUS_OPEN && touchingStatus == STATUS_CLOSE) {
                    touchingStatus = STATUS_OPEN;
                }
                touchUpBallAnim(touchingX, true, true);
                break;
        }

        // When false, ACTION_DOWN is not consumed, so no ACTION_UP arrives for that gesture and
        // touch cannot flip the status.
        return isTouchable;
    }

    private boolean isTouchable = true;

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    public void onlySetStatus(boolean onlySetStatus) {
        isOnlySetStatus = onlySetStatus;
    }

    public void setToggleStatus(boolean isOpen) {
        // Moves the ball straight to its end with no animation; the listener is called unless
        // onlySetStatus(true) was set.
        touchingStatus = isOpen ? STATUS_OPEN : STATUS_CLOSE;
        touchUpBallAnim(touchingX, false, !isOnlySetStatus);
    }

    public void setToggleStatusNotListener(boolean isOpen) {
        // Changes only what the next draw and layout use: the ball is not moved, no redraw is
        // requested, idleStatus is kept and no listener runs.
        touchingStatus = isOpen ? STATUS_OPEN : STATUS_CLOSE;
    }

    public boolean isToggleStatusOpen() {
        return idleStatus == STATUS_OPEN;
    }

    private void touchUpBallAnim(float startX, boolean needAnim, boolean isChangeStatus) {
        if (ballAnimator != null && ballAnimator.isRunning()) {
            ballAnimator.cancel();
        }
        float targetX = -1;
        float radius = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) * 1.0f / 2;
        if (touchingStatus == STATUS_OPEN) {
            targetX = getMeasuredWidth() - getPaddingRight() - radius;
        } else if (touchingStatus == STATUS_CLOSE) {
            targetX = getPaddingLeft() + radius;
        }

        if (!needAnim) {
            touchingX = targetX;
            postInvalidate();
            // Before the first measure the target x has no meaning, so the requested status is
            // kept and onLayout places the ball later.
            if (getMeasuredWidth() > 0) {
                // Status is re-derived from the ball position against half the inner width; e.g.
                // width 100 with no padding: open x 80 > 50 gives OPEN, and x 20 gives CLOSE.
                touchingStatus = touchingX > ((getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) >> 1)
                        ? STATUS_OPEN : STATUS_CLOSE;
                idleStatus = touchingStatus;
            } else {
                idleStatus = touchingStatus;
            }

            if (listener != null && isChangeStatus) {
                // Runs after this call returns; the listener is read again because it may have
                // been cleared before the message runs.
                post(() -> {
                    if (listener != null) {
                        listener.onToggleChanged(idleStatus == STATUS_OPEN);
                    }
                });
            }
            return;
        }

        ballAnimator = ValueAnimator.ofFloat(startX, targetX);
        ballAnimator.setDuration(needAnim ? 300 : 0);
        ballAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ballAnimator.addUpdateListener(animation -> {
            float percent = animation.getAnimatedFraction();
            touchingX = (float) animation.getAnimatedValue();
            postInvalidate();

            // Only the last frame (fraction 1) settles the status, updates idleStatus, clears the
            // onlySetStatus flag and may notify.
            if (percent >= 1.0f) {
                touchingStatus = touchingX > ((getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) >> 1)
                        ? STATUS_OPEN : STATUS_CLOSE;
                idleStatus = touchingStatus;
                isOnlySetStatus = false;

                if (listener != null && isChangeStatus) {
                    post(() -> {
                        if (listener != null) {
                            listener.onToggleChanged(idleStatus == STATUS_OPEN);
                        }
                    });
                }
            }
        });
        ballAnimator.start();
    }

    OnToggleChangedListener listener;

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public interface OnToggleChangedListener {
        /**
         * 按钮确定状态后的回调
         *
         * @param isOpen 是否是开启状态
         */
        void onToggleChanged(boolean isOpen);
    }
}
