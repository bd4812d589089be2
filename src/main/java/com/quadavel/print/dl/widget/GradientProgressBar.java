/*
 * Draws a horizontal progress bar: a flat-coloured rounded track, a gradient fill up to the
 * current progress, and a gradient circle showing the progress number in white. Progress runs from
 * 0 to maxProgress, which is fixed at 100. Every touch event sets the progress from the touch x
 * and redraws, but the listener hears only the value at ACTION_UP or ACTION_CANCEL. setProgress
 * changes the value without notifying.
 */
package com.quadavel.print.dl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadavel.universal.util.L;

public class GradientProgressBar extends View {
    // 颜色渐变值
    private static int GRADIENT_START_COLOR = 0xFFFF9273;
    private static int GRADIENT_END_COLOR = 0xFFFD593F;
    private static int TRACK_COLOR = 0xFFF1F1F3;

    private int maxProgress;
    private int currentProgress;

    private float buttonRadius;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint buttonPaint;
    private Shader buttonGradient; // 渐变的 Shader
    private Paint textPaint;
    private RectF progressRect; // 进度条的范围

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxProgress = 100;
        currentProgress = 0;
        buttonRadius = 32f;
        progressRect = new RectF();
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(GRADIENT_END_COLOR);
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setAntiAlias(true);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonGradient = new LinearGradient(0, 0, buttonRadius, 0, GRADIENT_START_COLOR, GRADIENT_END_COLOR, Shader.TileMode.CLAMP);
        buttonPaint.setShader(buttonGradient);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算进度条的范围
        progressRect.set(10, getHeight() / 2f - 10, w - buttonRadius, getHeight() / 2f + 10);
        // 创建横向背景的渐变 Shader
        LinearGradient backgroundGradient = new LinearGradient(0, 0, w, 0,
                new int[]{TRACK_COLOR, TRACK_COLOR}, null, Shader.TileMode.CLAMP);
        // Both gradient stops are TRACK_COLOR, so the track is one flat colour.
        backgroundPaint.setShader(backgroundGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        canvas.drawRoundRect(progressRect, 60, 60, backgroundPaint);

        // 计算进度条上坐标x的位置
        float progressWidth = (progressRect.width() * ((float) currentProgress / (float) maxProgress));

        // 绘制进度条
        RectF progressBarRect = new RectF(progressRect.left, progressRect.top,
                progressRect.left + progressWidth, progressRect.bottom);
        // 设置渐变效果
        LinearGradient gradient = new LinearGradient(progressBarRect.left, 0, progressBarRect.right,
                0, new int[]{GRADIENT_START_COLOR, GRADIENT_END_COLOR}, null, Shader.TileMode.CLAMP);
        // Rebuilt on every draw between the fill's own edges, so the fill always runs from the
        // start colour to the end colour; e.g. width 358 at progress 50 fills 179 px.
        progressPaint.setShader(gradient);
        canvas.drawRoundRect(progressBarRect, 60, 60, progressPaint);

        // 绘制滑动按钮
        float buttonX = progressRect.left + progressWidth - buttonRadius + 54;
        L.d(" === " , "" + buttonX);
        L.d(" === " , "" + progressRect.left);
        L.d(" === " , "" + progressWidth);
        L.d(" === " , "" + buttonRadius);
        float buttonY = progressRect.centerY();
        // With the +54 above, the button slides one radius less than the fill; e.g. left 10 and
        // width 358: progress 0 gives x 32 (left edge at 0), progress 50 gives 211 - 16 = 195, and
        // progress 100 gives 358.
        buttonX -= buttonRadius * ((float) currentProgress / (float) maxProgress);

        LinearGradient buttonGradient = new LinearGradient(0, 0, buttonRadius, 0,
                new int[]{GRADIENT_START_COLOR, GRADIENT_END_COLOR}, null, Shader.TileMode.CLAMP);
        // This shader spans x 0 to buttonRadius in view coordinates, not around the button, so
        // with CLAMP a button centred further right is filled with the end colour.
        buttonPaint.setShader(buttonGradient);

        canvas.drawCircle(buttonX, buttonY - 0, buttonRadius, buttonPaint);

        // 绘制进度文字
        String progressText = String.valueOf(currentProgress);
        // Baseline that centres the text height on buttonY; e.g. ascent -28 and descent 7 put it
        // 10.5 px below the centre.
        float textY = buttonY + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        canvas.drawText(progressText, buttonX, textY, textPaint);
    }

    /**
     * Both setters store the value without range checks and without calling the listener.
     */
    public void setProgressInner(int progress) {
        currentProgress = progress;
        invalidate();
    }

    public void setProgress(int progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 根据触摸位置计算出当前进度
        int progress = (int) ((event.getX() - progressRect.left) / progressRect.width() * maxProgress);
        // Touch x maps linearly onto the track; e.g. x 189 with left 10 and width 358 gives 50.
        // Points outside the track clamp to 0 or 100.
        progress = progress < 0 ? 0 : progress;
        progress = progress > 100 ? 100 : progress;

        setProgressInner(progress);

        // Every event, down and move included, has already moved the bar; only the end of the
        // gesture is reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onProgressChanged(getCurrentProgress());
                }
                break;
        }
        // Always consuming the event keeps the whole gesture coming to this view.
        return true;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }
}
