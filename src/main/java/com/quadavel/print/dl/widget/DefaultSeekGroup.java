/*
 * Lays out a minus button, a seek bar taking the remaining width and a plus button in one row, and
 * paints the current value as text over the seek thumb in the foreground. The range comes from XML
 * attributes, or from setParam after it validates its arguments; setParam also installs the seek
 * listener. Dragging clamps progress into [minValue, maxValue] and reports when the drag stops,
 * while the buttons step by one and report at once. During a drag the label comes from
 * onProgressDraw; otherwise it is the progress plus drawOffset, or a one-shot default string.
 */
package com.quadavel.print.dl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.util.SeekBarChangeIMPL;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;

/**
 * 三大件
 */
public class DefaultSeekGroup extends LinearLayout {

    Integer minValue = 1;
    Integer maxValue = 100;
    Integer defaultValue = 50;

    Integer currentValue = defaultValue;
    /**
     * Added only to the drawn number, never to the seek progress or to reported values.
     */
    int drawOffset = 0;
    /**
     * True from the first user-driven progress change until the drag stops; while true the label
     * text comes from onProgressDraw.
     */
    boolean isTouchingSeek;

    int itemWidth;
    int layoutMargin;

    View reduce; //减号
    View plus; //加号
    AppCompatSeekBar seek;
    Paint textPaint;

    public DefaultSeekGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DefaultSeekGroup(Context context) {
        this(context, null);
    }

    public DefaultSeekGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context, AttributeSet attrs) {
        DensityUtil.dp2px(context, 16);
        int buttonSize = DensityUtil.dp2px(context, 30);
        setMinimumWidth(buttonSize * 3);
        setGravity(Gravity.CENTER_VERTICAL);

        // Each attribute reads as 0 when absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DefaultSeekGroup);
        minValue = array.getInt(R.styleable.DefaultSeekGroup_minValue, 0);
        maxValue = array.getInt(R.styleable.DefaultSeekGroup_maxValue, 0);
        defaultValue = array.getInt(R.styleable.DefaultSeekGroup_defaultValue, 0);
        currentValue = array.getInt(R.styleable.DefaultSeekGroup_currentValue, 0);

        array.recycle();

        layoutMargin = DensityUtil.dp2px(getContext(), 29.5f);
        reduce = new View(context);
        reduce.setId(R.id.iv_reduce);
        reduce.setScaleX(0.7f);
        reduce.setScaleY(0.7f);
        reduce.setBackgroundResource(R.drawable.sel_normal_subtract);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        reduce.setOnClickListener(this::onViewClick);
        addView(reduce, params);

        seek = new AppCompatSeekBar(context);
        seek.setThumb(ContextCompat.getDrawable(context, R.drawable.bg_seek_ball));
        seek.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_seek_line));
        params = new LinearLayout.LayoutParams(0, buttonSize, 1);
        addView(seek, params);
        // Only the maximum is set on the seek bar and its lower bound is left untouched, so
        // minValue is enforced by the clamp in the listener.
        seek.setMax(maxValue);
        seekListener = new SeekBarChangeIMPL() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    isTouchingSeek = true;
                }

                // Clamps into range; e.g. with min 10, a drag to 3 gives 10 and pushes the seek
                // bar back to 10, which calls this again with fromUser false.
                currentValue = Math.min(Math.max(minValue, progress), maxValue);
                if (fromUser && currentValue != progress) {
                    seekBar.setProgress(currentValue);
                }

                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchingSeek = false;
                if (listener != null) {
                    listener.onProgressChanged(seekBar.getProgress());
                }
            }
        };

        plus = new View(context);
        plus.setId(R.id.iv_plus);
        plus.setScaleX(0.7f);
        plus.setScaleY(0.7f);
        plus.setBackgroundResource(R.drawable.sel_normal_plus);
        params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        plus.setOnClickListener(this::onViewClick);
        addView(plus, params);

        textPaint = new TextPaint();
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(DensityUtil.sp2px(context, 13));
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemWidth = (int) textPaint.measureText("A");

        // A non-null foreground makes the layout go through its full draw, so onDrawForeground
        // runs even though a LinearLayout draws nothing itself by default.
        setForeground(new ColorDrawable(0x00000000));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (seekListenerSet) {
            seek.setOnSeekBarChangeListener(seekListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching removes the listener; attaching again restores it once setParam has set it.
        seek.setOnSeekBarChangeListener(null);
    }

    String defaultString;

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);

        //画每个seek下面的数字
        int thumbWidth = seek.getThumb().getIntrinsicWidth();
        seek.getThumb().getIntrinsicHeight();
        // Pixels per value unit across the seek bar's inner width, e.g. (300 - 16 - 16) / 100 =
        // 2.68.
        float step = (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 1f / maxValue;
        String label = getProgressValue(seek.getProgress());
        // Cleared right after getProgressValue has read it, so a string from setDefaultString
        // shows for one draw only.
        defaultString = null;
        // Label x is layoutMargin plus half the thumb width, plus a quarter of the width of "A",
        // plus the progress offset; e.g. margin 59, thumb 40, "A" 8 px and progress 50 at 2.68 px
        // give 59 + 20 + 2 + 135 = 216.
        int x = layoutMargin + (thumbWidth / 2 + itemWidth / 4) + (int) (seek.getProgress() * step + 1f);
        int y = getHeight() / 2 + (int) (textPaint.getTextSize() / 2 - 5);
        L.d("seek.progress = " + seek.getProgress() + ", w = " + thumbWidth + ",min = " + seek.getMin());
        canvas.drawText(label, x, y, textPaint);
    }

    private void onViewClick(View v) {
        int step = v.getId() == R.id.iv_plus ? 1 : -1;
        // Steps by one and clamps; e.g. plus at 100 with max 100 stays 100 and disables the plus
        // button.
        currentValue = Math.max(Math.min(currentValue + step, maxValue), minValue);

        reduce.setEnabled(currentValue > minValue);
        plus.setEnabled(currentValue < maxValue);
        // If the seek listener is installed, this also runs its clamp and redraw; the group's
        // listener is then told the new value at once.
        seek.setProgress(currentValue);

        //点击加减按钮后通知监听者
        if (listener != null) {
            listener.onProgressChanged(seek.getProgress());
        }
    }

    SeekBar.OnSeekBarChangeListener seekListener;
    private boolean seekListenerSet;

    /**
     * Called from onDrawForeground, so every draw also syncs currentValue and the button enabled
     * states to the seek bar, including changes made through setProgress.
     */
    public String getProgressValue(int progress) {
        currentValue = progress;
        reduce.setEnabled(progress > minValue);
        plus.setEnabled(progress < maxValue);

        if (isTouchingSeek && listener != null) {
            return listener.onProgressDraw(progress);
        }

        // An empty or null default string falls back to the number; e.g. progress 7 with
        // drawOffset 1 draws "8".
        return TextUtils.isEmpty(defaultString) ? (progress + drawOffset) + "" : defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }

    public void setDrawOffset(int drawOffset) {
        this.drawOffset = drawOffset;
    }

    public void setParam(int minValue, int maxValue, int defaultValue, int currentValue) {
        // Any invalid argument rejects the whole call, leaving the range, the seek bar and the
        // listener unchanged.
        if (minValue > maxValue) {
            return;
        }

        if (defaultValue < minValue
                || defaultValue > maxValue
                || currentValue < minValue
                || currentValue > maxValue) {
            return;
        }

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;

        seek.setMax(this.maxValue);
        this.currentValue = Math.min(Math.max(this.minValue, this.currentValue), this.maxValue);
        seek.setProgress(this.currentValue);
        if (isAttachedToWindow()) {
            invalidate();
        }
        seek.requestLayout();
        // Drags clamp and report only once this listener is installed; before the first setParam
        // the seek bar has no listener.
        seek.setOnSeekBarChangeListener(seekListener);
        seekListenerSet = true;
    }

    public void setProgress(int progress) {
        if (minValue == null || maxValue == null) {
            return;
        }

        // Out-of-range values are ignored; currentValue is updated by the seek listener and on the
        // next draw, not here.
        if (progress < minValue || progress > maxValue) {
            return;
        }

        seek.setProgress(progress);

        if (isAttachedToWindow()) {
            invalidate();
        }
    }

    ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public interface ProgressListener {
        /**
         * 仅限于拖动SeekBar的时候，不包括加减按钮
         */
        String onProgressDraw(int progress);

        /**
         * 数值发生改变后的监听，支持加减按钮和拖动SeekBar
         */
        String onProgressChanged(int progress);
    }
}
