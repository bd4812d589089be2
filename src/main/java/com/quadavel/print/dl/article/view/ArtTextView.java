/*
 * Shows one text element of a label editor from an ArtText model, and edits that model through
 * touches and property setters. getTextInner builds the string from the model type: typed text, a
 * counter, a spreadsheet cell, or a date and time. beforeRequestLayout styles a child TextView.
 * onMeasure then sizes the view by alignStyle and artStyle, either by measuring the child, by
 * spacing characters by hand, or by drawing a cached arc bitmap. Setters that record undo steps
 * copy the model, record the step with a LinkedStepOperator, and post the shared updateLayoutEvent
 * runnable, which re-measures the view and writes its position back in model units.
 */
package com.quadavel.print.dl.article.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.bugly.crashreport.CrashReport;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtArcModel;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.exception.UncatchUploadException;
import com.quadavel.print.dl.util.ExcludeInnerLineSpaceSpan;
import com.quadavel.universal.R;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bound ArtText is the single source of state. Pixel sizes are derived from it through
 * getMMScale and getPaperScale, and onMeasure, drags and updateLayoutEvent write widths, heights
 * and positions back into it as pixels divided by getMMScale.
 */
public class ArtTextView extends ArtBaseView<ArtText> {

    /**
     * The arc bitmap is cached together with the text it was drawn from. onMeasure redraws it only
     * when the text changes or the bitmap is null, so every setter that changes font, size, style
     * or arc shape sets cacheArcBitmap to null to force a redraw.
     */
    String cacheArcStr;
    Bitmap cacheArcBitmap ;
    /**
     * These hold the content width and height from the last onMeasure, before the minimum width is
     * applied. updateLayoutEvent, onOperation and setArcPercent read them as the current unrotated
     * box size.
     */
    protected int cacheMeasuredWidth, cacheMeasuredHeight;

    /**
     * longClickEvent sets this to 1 so that the next ACTION_UP or ACTION_CANCEL skips tap
     * detection. That UP clears it again, and ACTION_DOWN resets it to 0 unless the touch is taken
     * as the second tap of a double tap.
     */
    int ignoreTouchUpFlag = 0;
    /**
     * The three click runnables are kept as fields so that removeCallbacks can cancel the exact
     * instances that were posted. This lets a second tap cancel the pending single click, and lets
     * a movement cancel the pending long press.
     */
    Runnable singleClickBlock = () -> clickEvent(ArtTextView.this);
    Runnable doubleClickBlock = () -> doubleClickEvent(ArtTextView.this);
    Runnable longClickBlock = () -> longClickEvent(ArtTextView.this);
    /**
     * Created on the first call to updateLayoutEvent and reused afterwards. Each call overwrites
     * its time and operation, so a copy already posted but not yet run reports the latest values.
     */
    ArtStampBlock updateLayoutBlock = null;
    /**
     * This stays null only when the constructor receives null. init is then skipped, and
     * onMeasure, onLayout and onDraw check for null before using it.
     */
    private ArtText data;

    /**
     * With a null model the paints, caches and child view are not created here. onAttachedToWindow
     * still calls init later.
     */
    public ArtTextView(Context context, ArtText data) {
        super(context);
        if (data != null) {
            this.data = data;
            init(context);
        }
    }

    /**
     * A single static SimpleDateFormat is shared by every instance and by the static getTextInner.
     * Each date or time branch calls applyPattern just before it formats, so no pattern carries
     * over from one call to the next.
     */
    static SimpleDateFormat formatter;
    /**
     * Builds the paints, caches and child TextView. Size-dependent setup runs only once
     * isCustomInitial is true. Pixel sizes come from points and millimetres converted by
     * TypedValue and scaled by the base-class factors. For example, 12 pt at an xdpi of 320 is 12
     * × 320 / 72 ≈ 53.3 px before scaling.
     */
    @Override
    protected void init(Context context) {

        if (formatter == null)
            formatter = new SimpleDateFormat();

        // fitXYCache holds per-character pixel widths for alignStyle 4. onMeasure fills it, and
        // onDraw reads it to place each character.
        fitXYCache = new ArrayList<>();
        promptRect = new RectF();
        artArcRect = new RectF();
        mPromptTextPaint = new TextPaint();
        mPromptTextPaint.setColor(Color.WHITE);
        mPromptTextPaint.setTextSize(DensityUtil.sp2px(context, 11));
        mPromptTextPaint.setTextAlign(Paint.Align.LEFT);
        mPromptBgPaint = new Paint();
        mPromptBgPaint.setStyle(Paint.Style.FILL);
        mPromptBgPaint.setColor(ContextCompat.getColor(context, R.color.orange_f5_p70));

        // ssb is one builder reused by setTextNormalInner. It is cleared of text and spans on
        // every rebuild so that old spans never leak into new text.
        ssb = new SpannableStringBuilder();
        textPaint = new TextPaint();
        textWidthTester = new BoringLayout.Metrics();
        // init runs again on every attach: the caption of the attach before is taken out first.
        removeView(multiLineText);
        multiLineText = new TextView(context);
        multiLineText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Until isCustomInitial is true, init stops after creating a fresh, detached
        // multiLineText. The font setup, the addView and the first beforeRequestLayout all wait
        // for onAttachedToWindow to set the flag and call init again.
        if (!isCustomInitial)   return;

        Float mmScale = getMMScale();
        Float paperSizeScale = getPaperScale();
        // The point size is scaled by mmScale, and the line spacing is read as millimetres and
        // scaled by paperSizeScale. beforeRequestLayout recomputes both with its own scaling and
        // overrides the values set here.
        float originFontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * mmScale;
        float rectLineSpacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, data.lineSpacing, context.getResources().getDisplayMetrics())* paperSizeScale;

        // The test !(tempTextSizePx > 0) is also true for NaN. A preview keeps a stored positive
        // value, and every other case stores the point size divided back by paperSizeScale.
        if (!data.isPreview || !(data.tempTextSizePx > 0 ))//模板预览界面，保留文本的屏幕px大小
            data.tempTextSizePx = originFontSizePx / paperSizeScale;

        // The span gets the font size in pixels here. setTextNormalInner later resets its height
        // from the child's actual text size before attaching it to the text.
        lineSpaceSpan = new ExcludeInnerLineSpaceSpan((int) originFontSizePx);
        textPaint.setTextSize(originFontSizePx);
        // A stroke width of 1 dp is used by the underline and strike lines in onDraw. drawArcDown
        // and drawArcUp also read it as bitmap padding through getStrokeWidth.
        textPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));

        setupMultiLineStyle(data.fontStyle, originFontSizePx, rectLineSpacingPx);
        // Index 0 makes the caption the first child, so FrameLayout draws it before any other
        // child.
        addView(multiLineText, 0);
        // This must come after multiLineText, lineSpaceSpan and textPaint are set up above,
        // because beforeRequestLayout writes into all three.
        beforeRequestLayout();

    }

    @Override
    protected void onAttachedToWindow() {
        // init runs again on every attach. It rebuilds the paints and views and puts a new
        // multiLineText in place of the old one.
        super.onAttachedToWindow();
        isCustomInitial = true;
        init(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending click runnables so that none of them fires after the view has left
        // its window.
        super.onDetachedFromWindow();
        removeCallbacks(singleClickBlock);
        removeCallbacks(longClickBlock);
        removeCallbacks(doubleClickBlock);
    }

    /**
     * Applies the size, line spacing, typeface, decorations and colours to the child TextView. The
     * font file is looked up by name for the current user, falls back to the "AppFont" file, and
     * then to the system typeface. A file typeface gets bold and italic faked through the paint's
     * fake-bold flag and a −0.3 skew. The system fallback uses Typeface.defaultFromStyle, and the
     * fake flags are cleared so the style is not applied twice.
     */
    private void setupMultiLineStyle(int fontStyle, float originalTextSize, float rectLineSpaceSize) {

        // With font padding included, the layout height that onMeasure reads from getLayout() also
        // contains the font's extra top and bottom space.
        multiLineText.setIncludeFontPadding(true);//FIXME 强制为true
        // The first argument is added in pixels between lines. A multiplier of 1 leaves the font's
        // own line height unchanged.
        multiLineText.setLineSpacing(rectLineSpaceSize, 1f);
        multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        if (originalTextSize < 0)
            L.d( "setupMultiLineStyle = " + originalTextSize);

        // Maps the style bits to a Typeface style. For example, fontStyle 0x0C (bits 4 and 8)
        // gives BOLD_ITALIC, 0x08 gives ITALIC and 0x05 gives BOLD. The underline, strike-through
        // and inverse bits do not affect this value.
        int style = 0;

        // 4:粗体 8:斜体 1:下划线 2:删除线 0x10:反色
        if ((fontStyle & 4) != 0) {
            if ((fontStyle & 8) != 0)
                style = Typeface.BOLD_ITALIC;
            else
                style = Typeface.BOLD;
        } else if ((fontStyle & 8) != 0)
            style = Typeface.ITALIC;


        TextPaint tp = multiLineText.getPaint();
        // Underline and strike-through go onto the child's own paint, so the TextView draws them
        // for every line.
        tp.setUnderlineText((fontStyle & 1) != 0);
        tp.setStrikeThruText((fontStyle & 2)!= 0);
        // An empty fontTypeface goes straight to "AppFont". A named font whose file is missing or
        // is not a regular file also falls back to "AppFont".
        File fontFile;
        if (TextUtils.isEmpty(this.data.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),this.data.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()){
                fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
            }
        }

        // The system style typeface is used when even the fallback file is missing. In that case
        // the skew and fake bold are reset, because defaultFromStyle already carries the style.
        if (!fontFile.exists() || !fontFile.isFile()) {
            tp.setFakeBoldText(false);
            tp.setTextSkewX(0f);
            multiLineText.setTypeface(Typeface.defaultFromStyle(style));

        } else {
            tp.setFakeBoldText((fontStyle & 4) != 0);
            tp.setTextSkewX((fontStyle & 8) != 0 ? -0.3f : 0);

            try {
                multiLineText.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                // A font file that exists but cannot be loaded is reported as a caught crash,
                // logged, and replaced by the same system-style fallback as a missing file.
                CrashReport.postCatchedException(new UncatchUploadException("ArtTextView::setupMultiLineStyle:file" + "--path:" + fontFile.getAbsolutePath()));
                L.wtf(e);
                tp.setFakeBoldText(false);
                tp.setTextSkewX(0f);
                multiLineText.setTypeface(Typeface.defaultFromStyle(style));
            }
        }

        // The inverse bit (0x10) gives white text on a red or black fill in the child. Otherwise
        // the text is red or black on a transparent fill. Red applies only when colorFlag equals
        // ArtConst.COLOR_FLAG_RED.
        if ((fontStyle & 0x10) != 0) {
            multiLineText.setTextColor(Color.WHITE);
            multiLineText.setBackgroundColor(this.data.colorFlag == ArtConst.COLOR_FLAG_RED ? ArtConst.COLOR_RED : Color.BLACK);
        } else {
            multiLineText.setTextColor(this.data.colorFlag == ArtConst.COLOR_FLAG_RED ? ArtConst.COLOR_RED : Color.BLACK);
            multiLineText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Mirrors setupMultiLineStyle for textPaint, which onDraw uses to draw alignStyle 4 text. Here
     * the inverse background is set on this view rather than on the child.
     */
    private void setupCustomTextStyle(int fontStyle, float textSize) {

        // Letter spacing is reset to 0 so that the per-character widths measured in onMeasure
        // match the glyphs that onDraw draws one at a time.
        textPaint.setLetterSpacing(0);
        textPaint.setTextSize(textSize);
        L.d("setupCustomTextStyle = " + textSize);

        int style = 0;

        if ((fontStyle & 4) != 0) {
            if ((fontStyle & 8) != 0)
                style = Typeface.BOLD_ITALIC;
            else
                style = Typeface.BOLD;
        } else if ((fontStyle & 8) != 0)
            style = Typeface.ITALIC;

        File fontFile;
        if (TextUtils.isEmpty(data.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),data.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()){
                fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
            }
        }

        if (!fontFile.exists() || !fontFile.isFile()) {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0f);
            textPaint.setTypeface(Typeface.defaultFromStyle(style));
        } else {
            textPaint.setFakeBoldText((fontStyle & 4) != 0);
            textPaint.setTextSkewX((fontStyle & 8) != 0 ? -0.3f : 0);
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                CrashReport.postCatchedException(new UncatchUploadException("ArtTextView::setupCustomTextStyle:file" + "--path:" + fontFile.getAbsolutePath()));
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0f);
                textPaint.setTypeface(Typeface.defaultFromStyle(style));
            }
        }

        // Inverse colours go on the whole view, because alignStyle 4 draws straight onto this
        // view's canvas and the child stays hidden.
        if ((fontStyle & 0x10) != 0) {
            textPaint.setColor(Color.WHITE);
            setBackgroundColor(data.colorFlag == ArtConst.COLOR_FLAG_RED ? ArtConst.COLOR_RED : Color.BLACK);
        } else {
            textPaint.setColor(data.colorFlag == ArtConst.COLOR_FLAG_RED ? ArtConst.COLOR_RED : Color.BLACK);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Normalises alignStyle, recomputes the pixel sizes and pushes the current text and style into
     * the child. Setters and updateLayoutEvent call it before requesting layout so that onMeasure
     * measures current text. onMeasure repeats both alignStyle rules, so they still hold when the
     * model changes without this call.
     */
    @Override
    public void beforeRequestLayout() {

        // Model type 4 (date and time) is always drawn in the per-character alignStyle 4 mode. The
        // newline check below can still turn that into left alignment.
        if (data.type == 4)
            data.alignStyle = 4;

        // Modes 4 and 5 handle a single line only. Text containing a line break therefore falls
        // back to left alignment (1), which wraps in the child TextView.
        String text = getTextInner(data, getContext());
        if (text.contains("\n") && (data.alignStyle == 5 || data.alignStyle == 4))
            data.alignStyle = 1;//含有\n的，转换成左对齐

        Float mmScale = getMMScale();
        Float paperSizeScale = getPaperScale();
        // In this method the point size is scaled by paperSizeScale, and lineSpacing is multiplied
        // by mmScale as plain model units. These replace the values that init set.
        float originFontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * paperSizeScale;
        float rectLineSpacingPx = data.lineSpacing * mmScale;

        if (!data.isPreview || !(data.tempTextSizePx > 0))//模板预览界面，保留文本的屏幕px大小
            data.tempTextSizePx = originFontSizePx / paperSizeScale;

        // alignStyle 4 has no case here, so the child keeps its previous text and style. onMeasure
        // hides the child in that mode and draws the characters itself.
        switch (data.alignStyle) {
            case 1:
            case 2:
            case 3:

                if (data.alignStyle == 1)
                    multiLineText.setGravity(Gravity.START);
                else if (data.alignStyle == 3)
                    multiLineText.setGravity(Gravity.END);
                else
                    multiLineText.setGravity(Gravity.CENTER_HORIZONTAL);


                // TextView letter spacing is measured in ems, so the pixel spacing is divided by
                // the font size. For example, 2 units × mmScale 5 = 10 px on a 40 px font gives
                // 0.25 em. Zero or negative spacing is sent as 0.
                float letterSpacing = data.letterSpacing * mmScale;
                multiLineText.setLetterSpacing((letterSpacing <= 0) ? 0 : letterSpacing / originFontSizePx);

                multiLineText.setTextScaleX(1.0f);
                multiLineText.setSingleLine(false);
                // Outside preview the child is never narrower than ArtConst.operationRect.
                // onMeasure applies the same floor to the view's width.
                if (!data.isPreview)
                    multiLineText.setMinWidth(ArtConst.operationRect.width());
                // The cast truncates the pixel size, so 26.7 px becomes 26 px on the child.
                setupMultiLineStyle(data.fontStyle, (int) originFontSizePx, rectLineSpacingPx);
                // filterSame is false, so the spannable is always rebuilt, even when the text is
                // unchanged.
                setTextNormalInner(text, false);
                break;
            // Mode 5 is one line, left-aligned and centred vertically, with no letter spacing. The
            // scale set to 1 here is replaced by fitAutoScaleX inside setTextNormalInner.
            case 5:

                multiLineText.setTextScaleX(1.0f);
                multiLineText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                multiLineText.setLetterSpacing(0);
                if (!data.isPreview)
                    multiLineText.setMinWidth(ArtConst.operationRect.width());
                setupMultiLineStyle(data.fontStyle, (int) originFontSizePx, rectLineSpacingPx);
                setTextNormalInner(text, false);
                break;

        }
    }


    /**
     * Computes the content size for the current artStyle and alignStyle, then writes width and
     * height back into the model in units of pixels divided by getMMScale. It caches the pixel
     * size and the incoming specs, and finally passes specs built from that size to FrameLayout.
     * Branches that know the final height switch heightMode to EXACTLY.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With no model, the view takes the operationRect size and keeps the parent's measure
        // modes.
        if (data == null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            super.onMeasure(MeasureSpec.makeMeasureSpec(ArtConst.operationRect.width(), widthMode),
                    MeasureSpec.makeMeasureSpec(ArtConst.operationRect.height(), heightMode));
            return;
        }

        Float paperSizeScale = getPaperScale();
        float originFontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * paperSizeScale;

        if (!data.isPreview || !(data.tempTextSizePx > 0 ))//模板预览界面，保留文本的屏幕px大小
            data.tempTextSizePx = originFontSizePx / paperSizeScale;

        int width = 0;
        int height = 0;

        // If a date element drifts to another alignStyle, it is forced back to 4 and an
        // "OP_REFRESH" step event is posted. The event has time −1 and arg1 1.
        if (data.type == 4 && data.alignStyle != 4) {
            data.alignStyle = 4;
            LinkedStepOperator.StepNormalEvent event = new LinkedStepOperator.StepNormalEvent();
            event.operation = "OP_REFRESH";
            event.arg1 = 1;
            event.time = -1;
            RxBusHelper.get().post(event);
        }

        // Repeats the line-break rule from beforeRequestLayout, because the model may have changed
        // since that call.
        String text = getTextInner(data, getContext());
        if (text.contains("\n") && (data.alignStyle == 5 || data.alignStyle == 4))
            data.alignStyle = 1;//含有\n的，转换成左对齐

        // Rotation is applied from the model on every measure. The pivots set below are then used
        // for that rotation.
        if (getRotation() != data.rotateDegree)
            setRotation(data.rotateDegree);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (data.artStyle) {
            case 0:
                switch (data.alignStyle) {
                    case 1:
                    case 2:
                    case 3: {
                        // Wrapping width is the model width in pixels, raised to operationRect's
                        // width outside preview. For example, a width of 40 × mmScale 5 = 200 px
                        // stays 200 px when operationRect is 150 px wide.
                        float rectWidth = data.width * getMMScale();
                        setBackgroundColor(Color.TRANSPARENT);
                        int widthSize = (int) Math.max(rectWidth , (data.isPreview) ? 0 : ArtConst.operationRect.width());
                        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                        // The child is measured at an exact width with no height limit, so it
                        // wraps to that width. The view then takes its size from the child's
                        // layout.
                        multiLineText.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
                        width = multiLineText.getLayout().getWidth();
                        height  = multiLineText.getLayout().getHeight();
                        multiLineText.setVisibility(VISIBLE);
                        setPivotX(width>>1);
                        setPivotY(height>>1);
                        break;
                    }
                    // In mode 4 the child is hidden and onDraw places each character with
                    // textPaint. The text is spread across the larger of its natural width and the
                    // model width.
                    case 4:{
                        multiLineText.setSingleLine(false);
                        multiLineText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        multiLineText.setVisibility(GONE);
                        setupCustomTextStyle(data.fontStyle, originFontSizePx);
                        // BoringLayout.isBoring returns null for text that cannot be laid out as
                        // one simple line. In that case the switch ends with width and height
                        // still 0.
                        textWidthTester = BoringLayout.isBoring(text,textPaint);
                        if (textWidthTester == null)   break;

                        // The natural text width is compared with the model width in pixels, and
                        // the larger one becomes the box width.
                        width = (int) textPaint.measureText(text);
                        width = Math.max(width , (int) (data.width * getMMScale()));
                        // The cache is cleared first, so the block below always rebuilds it for
                        // the current text and paint.
                        fitXYCache.clear();
                        if (fitXYCache.isEmpty()) {
                            tempFitXYItemSpace = 0;
                            int totalTextWidth = 0;
                            BoringLayout.Metrics metrics;
                            for (int i = 0; i < text.length(); ) {
                                int i1 = i + 1;
                                String substring = text.substring(i, i1);
                                metrics = BoringLayout.isBoring(substring, textPaint);
                                fitXYCache.add(metrics.width);
                                totalTextWidth += metrics.width;
                                i = i1;
                            }
                            // Leftover width is spread evenly over the gaps with integer division.
                            // For example, "ABC" with widths 10, 12 and 10 (total 32) in an 80 px
                            // box gives (80 − 32) / 2 = 24 px per gap, and onDraw places the
                            // characters at x = 0, 34 and 70. A single character gets no gap.
                            if (text.length() <= 1){
                                tempFitXYItemSpace = 0;
                            }else {
                                tempFitXYItemSpace = ( width - totalTextWidth) / Math.max(1, text.length() - 1);
                            }
                        }

                        // ascent is negative, so this is the full line height. For example, ascent
                        // −30 and descent 8 give 38 px.
                        height = textWidthTester.descent - textWidthTester.ascent;
                        setPivotX(width >> 1);
                        setPivotY(height >> 1);
                        heightMode = MeasureSpec.EXACTLY;//标记宽高已计算完毕,等待OnLayout真正的布局
                        break;
                    }
                    // Mode 5 measures the child without a width limit, so lines never wrap by
                    // width. Its height is limited to the parent's size.
                    case 5: {
                        setBackgroundColor(Color.TRANSPARENT);
                        multiLineText.setVisibility(VISIBLE);
                        int widthSize1 = MeasureSpec.getSize(widthMeasureSpec);
                        int heightSize1 = MeasureSpec.getSize(heightMeasureSpec);
                        // The view width is the width of the first line. Because line breaks
                        // already switch to mode 1, mode 5 text normally has exactly one line.
                        multiLineText.measure(MeasureSpec.makeMeasureSpec(widthSize1, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize1, MeasureSpec.AT_MOST));
                        //首行的宽度
                        width = (int) multiLineText.getLayout().getLineWidth(0);
                        height = multiLineText.getLayout().getHeight();//获取所有行的高
                        // When the full layout is taller than the height the child was allowed,
                        // the child is measured again at the layout's exact height so that every
                        // line fits.
                        if (height > multiLineText.getMeasuredHeight()) {
                            int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(multiLineText.getLayout().getHeight(), MeasureSpec.EXACTLY);
                            multiLineText.measure(MeasureSpec.makeMeasureSpec(widthSize1, MeasureSpec.UNSPECIFIED), heightMeasureSpec1);
                        }
                        setPivotX(width >> 1);
                        setPivotY(height >> 1);
                        heightMode = MeasureSpec.EXACTLY;
                        break;
                    }
                }
                break;
            // Arc style hides the child and draws a cached bitmap in onDraw. The view size is the
            // bitmap size.
            case 2:{
                multiLineText.setVisibility(GONE);
                setBackgroundColor(Color.TRANSPARENT);
                text = getTextInner(data, getContext());
                // Empty text returns early with the operationRect size. The model's width and
                // height are not updated on this path.
                if (TextUtils.isEmpty(text)) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(ArtConst.operationRect.width(), MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(ArtConst.operationRect.height(), MeasureSpec.getMode(heightMeasureSpec)));
                    return;
                }

                //缓存
                if (!text.equals(cacheArcStr) || cacheArcBitmap == null) {
                    textPaint.setLetterSpacing(0);
                    textPaint.setTextSize(originFontSizePx);
                    if (data.arcPercent < 0) {
                        cacheArcStr = text;
                        cacheArcBitmap = drawArcUp(text, Math.abs(data.arcPercent) , null);
                    } else {
                        cacheArcStr = text;
                        cacheArcBitmap = drawArcDown(text, data.arcPercent , null);
                    }

                    // The pivot is the top centre. updateLayoutEvent uses the same top-centre
                    // pivot (y offset 0 when artStyle is 2) when it computes rotated corners.
                    setPivotX(cacheArcBitmap.getWidth() / 2.0f);
                    setPivotY(0);
                }

                width = cacheArcBitmap.getWidth();
                height = cacheArcBitmap.getHeight();
                heightMode = MeasureSpec.EXACTLY;
            }
            break;
            default:
                break;
        }

        int minWidth = ArtConst.operationRect.width();

        // For type 3, text equal to the art_input_hint string also counts as empty, and the child
        // is hidden so that only the placeholder shows.
        if (data.type == 1) {
            text = getTextInner(data, getContext());
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("　", "")))
                minWidth = DensityUtil.dp2px(getContext(),120);//显示 空白
        } else if (data.type == 3) {
            text = getTextInner(data, getContext());
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("　", ""))
                    || getResources().getString(com.quadavel.print.dl.R.string.art_input_hint).equals(text)) {
                multiLineText.setVisibility(GONE);
                minWidth = DensityUtil.dp2px(getContext(),120);//显示 空白
            }
        }

        // Only the measured view gets the minimum width. The model keeps the content width, so 80
        // px of content in a 150 px minimum makes a 150 px view while data.width stays 80 /
        // mmScale.
        int measuredHeightSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);
        int measuredWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, !data.isPreview ? minWidth : 0), widthMode);

        // These writes keep the model's size in step with what is drawn. updateLayoutEvent and
        // applyData rebuild pixel sizes from them.
        data.height = height / getMMScale();
        data.width = width / getMMScale();

        cacheMeasuredWidth = width;
        cacheMeasuredHeight = height;

        // The incoming specs are kept so that onOperation can call onMeasure directly during a
        // handle drag and refresh cacheMeasuredWidth and cacheMeasuredHeight.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(measuredWidthSpec, measuredHeightSpec);
    }
    /**
     * These are the last measure specs passed into onMeasure, stored for onOperation.
     */
    public int heightMeasureSpec, widthMeasureSpec;

    /**
     * Lays out only the child caption, at its measured size from the top-left corner. Calls with
     * changed false are ignored.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed)   return;
        if (data == null)   return;
        if (multiLineText.getVisibility() == VISIBLE) {
            multiLineText.layout(0, 0, multiLineText.getMeasuredWidth(), multiLineText.getMeasuredHeight());
        }
    }

    ScaleXSpan autoWrapSpan;
    ExcludeInnerLineSpaceSpan lineSpaceSpan;
    /**
     * One builder is reused across rebuilds. setTextNormalInner fills it with the optional header
     * plus the text before handing it to the child.
     */
    SpannableStringBuilder ssb;

    @Override
    public ArtDefault.Obj getArtData() {
        return data;
    }

    /**
     * Draws on top of the child one of three things. The first is a placeholder for empty text of
     * type 1 or 3 outside preview. The second is the per-character text for alignStyle 4, and the
     * third is the cached arc bitmap for artStyle 2. Other modes are drawn by the child TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)   return;

        int ascent = 0,descent = 0,outLineHeight = 0;
        // The metrics come from the last mode-4 measure. Before any mode-4 measure, init's empty
        // Metrics gives zeros.
        if (textWidthTester != null) {
            ascent = textWidthTester.ascent;
            descent = textWidthTester.descent;
            outLineHeight = textWidthTester.bottom - textWidthTester.top;
        }

        // The placeholder is a rounded pill 24 dp high, 15 dp in from each side and centred
        // vertically, with the hint text centred inside it.
        if ((data.type == 1 || data.type == 3) && !data.isPreview) {
            String text = getTextInner(data, getContext());
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("　", ""))) {
                int promptPadding = DensityUtil.dp2px(getContext(), 15);
                promptRect.left = promptPadding;
                // Adding or subtracting 24 dp and then halving centres the pill. For example, a
                // 100 px view with a 24 px pill gives a top of 38 and a bottom of 62.
                promptRect.top = (getMeasuredHeight() - DensityUtil.dp2px(getContext(), 24)) >> 1;
                promptRect.right = getMeasuredWidth() - promptPadding;
                promptRect.bottom = (getMeasuredHeight() + DensityUtil.dp2px(getContext(), 24)) >> 1;
                canvas.drawRoundRect(promptRect, DensityUtil.dp2px(getContext(), 15), DensityUtil.dp2px(getContext(), 15), mPromptBgPaint);
                // Inside this block the text is already empty or only U+3000 spaces, so the
                // art_empty string replaces the first choice.
                String hintTips = getContext().getString(com.quadavel.print.dl.R.string.art_not_support_hint);
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("　", "")) || getResources().getString(com.quadavel.print.dl.R.string.art_input_hint).equals(text))
                    hintTips = getContext().getString(com.quadavel.print.dl.R.string.art_empty);
                float textWidth = mPromptTextPaint.measureText(hintTips);
                Paint.FontMetrics fontMetrics = mPromptTextPaint.getFontMetrics();
                // Subtracting half of (bottom + top) from the font metrics centres the glyph box
                // on the pill. For example, centre 50 with top −12 and bottom 3 gives a baseline
                // of 54.5.
                float y = (promptRect.top + promptRect.bottom) / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
                float x = ((getMeasuredWidth() - textWidth) / 2);
                // A hint wider than the padded space starts at the 15 dp padding instead of being
                // centred.
                if (getMeasuredWidth() - DensityUtil.dp2px(getContext(), 15) * 2 - textWidth < 0)
                    x = promptPadding;
                canvas.drawText(hintTips, x, y, mPromptTextPaint);

                // A view outside ArtWindowView counts as selected. Otherwise the parent is asked
                // in its current mode, either multi-select or single-select.
                boolean isSelected = !(getParent() instanceof ArtWindowView);
                if (!isSelected) {
                    ArtWindowView parent = (ArtWindowView) getParent();
                    isSelected = parent.isMultiSelectMode() ? parent.containsMutilSelected(this) : parent.containsSingleSelected(this);
                }
                // Unselected empty elements get a dashed orange border. The paint's colour is put
                // back afterwards, but the dash effect stays set on borderPaint.
                if (!isSelected) {
                    int oldColor = borderPaint.getColor();
                    borderPaint.setPathEffect(mPathEffect);
                    borderPaint.setColor(getResources().getColor(R.color.orange_f5_p70, null));
                    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                    borderPaint.setColor(oldColor);
                }
                return;
            }
        }

        // Places each character at its cached width plus the shared gap. The baseline sits at
        // height − descent − margin. For example, a 50 px view with a 40 px outline gives a margin
        // of 5, and with descent 8 the baseline is 37.
        if (data.alignStyle == 4 && fitXYCache.size() > 0) {
            // The header prefix is drawn here but was not measured in onMeasure. The index below
            // is clamped so that extra characters reuse the last cached width.
            String text = data.isShowTableHeader && !TextUtils.isEmpty(data.promptName) ? data.promptName + ":" + getTextInner(data, getContext()) : getTextInner(data, getContext());
            int margin = 0;
            if (getHeight() > outLineHeight)
                margin = (getHeight() - outLineHeight) >> 1;
            int startX = 0;
            for (int i = 0; i < text.length(); i++) {
                String substring = text.substring(i, i + 1);
                Integer width = fitXYCache.get(Math.min(i, fitXYCache.size() - 1));
                canvas.drawText(substring, startX, getHeight() - descent - margin, textPaint);
                startX = startX + width + tempFitXYItemSpace;
            }

            // The strike line runs through the middle of the view and the underline 3 px above its
            // bottom, both drawn with textPaint at its 1 dp stroke.
            if ((data.fontStyle & 2) != 0) {
                //删除线
                canvas.drawLine(3, (getMeasuredHeight() - 3) >> 1, getMeasuredWidth() - 3, (getMeasuredHeight() - 3) >> 1, textPaint);
            }
            if ((data.fontStyle & 1) != 0) {
                //下划线
                canvas.drawLine(3, getMeasuredHeight() - 3, getMeasuredWidth() - 3, getMeasuredHeight() - 3, textPaint);
            }

        } else if (data.artStyle == 2 && cacheArcBitmap != null) {
            // The arc bitmap is stretched to the view's measured box, which onMeasure set to the
            // bitmap's own size.
            artArcRect.left = 0f;
            artArcRect.top = 0f;
            artArcRect.right = getMeasuredWidth();
            artArcRect.bottom = getMeasuredHeight();
            canvas.drawBitmap(cacheArcBitmap, null, artArcRect, textPaint);
        }

    }

    /**
     * Lets the single-selected sibling keep touches that land on it. A touch inside that sibling's
     * hit rectangle, converted to parent coordinates by adding this view's left and top, is
     * declined here. Outside an ArtWindowView the view takes no touches at all.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!(getParent() instanceof ArtWindowView))    return false;
        ArtWindowView artWindowView = (ArtWindowView) getParent();
        // In multi-select mode, with nothing single-selected, or when this view is the selected
        // one, events go through the normal dispatch.
        if (artWindowView.isMultiSelectMode() || artWindowView.getSingleSelectedView() == null || equals(artWindowView.getSingleSelectedView()))
            return super.dispatchTouchEvent(ev);
        Rect hitRect = new Rect();
        artWindowView.getSingleSelectedView().getHitRect(hitRect);
        if (hitRect.contains((int) ev.getX() + getLeft(), (int) ev.getY() + getTop())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * operDragingCache is the model as it was at ACTION_DOWN. ACTION_UP compares it with the
     * current model to decide whether to post an "OP_TRANSLATE" undo event.
     */
    private ArtText operDragingCache;
    /**
     * The shared extra gap in pixels between characters in alignStyle 4. onMeasure computes it and
     * onDraw adds it after each character.
     */
    int tempFitXYItemSpace = 0;
    ArrayList<Integer> fitXYCache;
    private RectF artArcRect;
    /**
     * Handles taps and drags on the element itself. Tap timing is kept in the model's
     * touch1stStamp and touch2ndStamp. A single click is posted late so that a second tap can
     * cancel it. A long press sets a flag that makes the next UP skip tap handling. The method
     * always returns true, so the gesture stays with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A locked element only asks to be selected on ACTION_DOWN, and then swallows the event.
        if (data.isLocked) { // 锁定时只处理选中
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isInArtWindowSelected()){
                    RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
                }
            }
            return true;//屏蔽其他所有输入事件
        }

        //下面是正常处理流程
        ViewConfiguration config = ViewConfiguration.get(getContext());
        // touchSlop decides when a drag counts as a move. longPress and doubleTap are the system
        // timeouts used to classify taps.
        int touchSlop = config.getScaledTouchSlop();
        int longPress = ViewConfiguration.getLongPressTimeout();
        int doubleTap = ViewConfiguration.getDoubleTapTimeout();

        // The switch uses getAction without masking, so pointer events for extra fingers fall
        // through with no action.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                if (!isTouchable)   return true;

                // Raw screen coordinates are used, so moving the view during the drag does not
                // shift the reference point.
                data.touchDownX = (int) event.getRawX();
                data.touchDownY = (int) event.getRawY();
                data.lastX = (int) event.getRawX();
                data.lastY = (int) event.getRawY();

                // Example with a doubleTap timeout of 300 ms: a DOWN at t=1000 falls into case 3
                // (touch1stStamp = 1000), and its UP at 1080 posts the single click. A DOWN at
                // 1150 is within 300 ms of the first, so case 2 cancels that click and sets
                // touch2ndStamp = 1150. A third DOWN within 300 ms of 1150 falls into case 1 and
                // starts a new single tap.
                long currentTimeStamp = System.currentTimeMillis();
                //Case1: 上一次双击的时候,定下了时间戳
                if (currentTimeStamp - data.touch2ndStamp < doubleTap) {
                    //这次被当作 单击
                    data.touch1stStamp = currentTimeStamp;
                    ignoreTouchUpFlag = 0;
                    //Case2:快速两次单击,需要忽略点击之后的事件
                } else if (currentTimeStamp - data.touch1stStamp < doubleTap) {
                    //再次确认是否是双击,去除上次的  click事件
                    removeCallbacks(singleClickBlock);
                    data.touch2ndStamp = currentTimeStamp;
                } else {//Case3: 正常单击
                    data.touch1stStamp = currentTimeStamp;
                    ignoreTouchUpFlag = 0;
                }
                // When the view is not yet selected and not in multi-select mode, a selection
                // request is posted and the snapshot's tempTouchChainFlag is set to hashCode. On
                // UP, the click event is posted only when that flag is still −1, so the tap that
                // selects a view does not also count as its click.
                operDragingCache = data.deepCopy();
                if (!isInArtWindowMultiSelectMode() && !isInArtWindowSelected()) {
                    RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
                    operDragingCache.tempTouchChainFlag = hashCode();
                }

                // The long press waits at least 800 ms, even when the system timeout is shorter.
                postDelayed(longClickBlock, Math.max(longPress, 800));
                postInvalidate();
                break;
            }

            // Each MOVE shifts the margins by the raw delta since the last event, clamped at 0.
            // startX and startY are recomputed from targetX and targetY before the clamp, relative
            // to the drag bounds, in pixels divided by mmScale.
            case MotionEvent.ACTION_MOVE:
                if (isDraggable && isTouchable) {

                    FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) getLayoutParams();//当前的位置信息
                    final float dX = event.getRawX() - data.lastX;
                    final float dY = event.getRawY() - data.lastY;
                    final int targetX = (int) (currentParams.leftMargin + dX);
                    final int targetY = (int) (currentParams.topMargin + dY);
                    renderDragDottedLine(this);
                    renderRuler(event);

                    // A null drag bounds leaves the layout as it is. lastX and lastY are still
                    // updated below.
                    Rect bounds = getArtDragBounds();
                    if (bounds != null) {
                        float mScale = getMMScale();
                        currentParams.leftMargin = Math.max(0, targetX);
                        currentParams.topMargin = Math.max(0, targetY);
                        setLayoutParams(currentParams);

                        data.startX = (targetX - bounds.left) / mScale;
                        data.startY = (targetY - bounds.top) / mScale;
                    }

                    data.lastX = (int) event.getRawX();
                    data.lastY = (int) event.getRawY();

                    int xMoveLen = Math.abs(data.touchDownX - data.lastX);
                    int yMoveLen = Math.abs(data.touchDownY - data.lastY);

                    // Moving beyond the touch slop from the down point cancels the pending long
                    // press.
                    if (xMoveLen > touchSlop || yMoveLen> touchSlop)
                        removeCallbacks(longClickBlock);
                }
                break;
            //响应的范围在 ACTION_UP
            case MotionEvent.ACTION_CANCEL:
            // CANCEL is handled like UP. The ruler and dotted guide lines are cleared even when
            // the UP is ignored after a long press.
            case MotionEvent.ACTION_UP: {

                if (!isTouchable)   return true;

                renderDragDottedLine(null);
                renderRuler(null);

                if (ignoreTouchUpFlag != 0) {
                    ignoreTouchUpFlag = 0;//清除 长按的忽略信号
                    break;
                }
                long currentTimeStamp = System.currentTimeMillis();
                boolean isMoved = false, isDoubleTap = false, isSingleTap = false;

                // A movement beyond the slop classifies the gesture as a drag. That check runs
                // before the double and single tap checks.
                int xMoveLen = Math.abs(data.touchDownX - data.lastX);
                int yMoveLen = Math.abs(data.touchDownY - data.lastY);
                //是否被移动
                isMoved = (xMoveLen > touchSlop || yMoveLen> touchSlop);
                // A position change of more than 0.1 model units posts an "OP_TRANSLATE" event
                // carrying copies of the model before and after.
                if (Math.abs(operDragingCache.startX - data.startX) > 0.1f || Math.abs(operDragingCache.startY - data.startY) > 0.1f){
                    LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                    normalEvent.operation = "OP_TRANSLATE";
                    normalEvent.old = operDragingCache.deepCopy();
                    normalEvent.current = data.deepCopy();
                    RxBusHelper.get().post(normalEvent);
                }
                //已记录的时间戳,根据时间判断是否是双击
                if (data.touch2ndStamp > data.touch1stStamp) {
                    //Case2: 快速连续点击,且满足双击情况
                    if (currentTimeStamp - data.touch2ndStamp < longPress) {
                        removeCallbacks(longClickBlock);
                        isDoubleTap = true;
                    }
                } else if (data.touch1stStamp > data.touch2ndStamp) {
                    if (currentTimeStamp - data.touch1stStamp < longPress) {
                        isSingleTap = true;
                    }
                }

                // When several conditions hold, movement wins over a double tap, and a double tap
                // wins over a single tap. A tap counts only when its UP comes within the
                // long-press timeout after the matching DOWN.
                if (isMoved) {
                    removeCallbacks(longClickBlock);
                } else if (isDoubleTap) {
                    removeCallbacks(longClickBlock);
                    post(doubleClickBlock);
                } else if (isSingleTap) {
                    // The click event with the tap point in parent coordinates is posted only when
                    // the view was already selected at DOWN (the snapshot flag is −1).
                    if (operDragingCache!=null && operDragingCache.tempTouchChainFlag == -1)
                        RxBusHelper.get().post(new ArtSelectEvent(hashCode(), true, (int) event.getX() + getLeft(), (int) event.getY() + getTop()));//触发点击事件

                    //此处延迟
                    removeCallbacks(longClickBlock);
                    // The single click is delayed by at most 200 ms, so a quick second DOWN can
                    // remove it in case 2 of ACTION_DOWN.
                    postDelayed(singleClickBlock, Math.min(doubleTap, 200));
                }

            }
        }
        return true;
    }

    /**
     * Replaces the typed text without recording an undo step, then rebuilds the child and requests
     * layout. A null text leaves the model as it is but still rebuilds.
     */
    public void changePromptValue(String text) {
        if(text!=null&&!text.equals(data.textBox.get(1))){
            data.textBox.set(1,text);
        }
        beforeRequestLayout();
        requestLayout();
    }

    /**
     * Returns the shared runnable, first setting its step time and operation. When it runs, it
     * measures the view for the current alignStyle, refreshes the cached size through onMeasure,
     * and stores the position in model units. It then calls beforeRequestLayout and
     * setLayoutParams, and posts a step event unless the time is −1.
     */
    public Runnable updateLayoutEvent(long stepTime, String stepOperation){

        if (updateLayoutBlock == null) {
            updateLayoutBlock = new ArtStampBlock() {
                @Override
                public void run() {

                    // The pixel size is rebuilt from the model, so the model must already hold the
                    // new width and height. Modes 1 to 3 use only the width and let the height
                    // grow.
                    float mmScale = getMMScale();
                    int width = (int) (data.width * mmScale);
                    int height = (int) (data.height * mmScale);

                    // An alignStyle outside 1 to 5 skips this measure. The cached sizes then stay
                    // those of the last layout pass.
                    switch (data.alignStyle) {
                        case 1:
                        case 2:
                        case 3:
                            measure(MeasureSpec.makeMeasureSpec((int) Math.max(data.width * mmScale , data.isPreview ? 0 : ArtConst.operationRect.width()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
                            break;
                        case 5:
                            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                            break;
                        case 4:
                            measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
                            break;
                    }

                    // The cast assumes the view sits in a FrameLayout-style parent whose params
                    // are FrameLayout.LayoutParams.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    Rect bounds = getArtDragBounds();

                    if (bounds != null) {

                        rotatePoints[0] = layoutParams.leftMargin;//左上
                        rotatePoints[1] = layoutParams.topMargin;
                        rotatePoints[2] = layoutParams.leftMargin;//左下
                        rotatePoints[3] = layoutParams.topMargin + cacheMeasuredHeight;
                        rotatePoints[4] = layoutParams.leftMargin + cacheMeasuredWidth;//右上
                        rotatePoints[5] = layoutParams.topMargin;
                        rotatePoints[6] = layoutParams.leftMargin + cacheMeasuredWidth;//右下
                        rotatePoints[7] = layoutParams.topMargin + cacheMeasuredHeight;

                        rotateMatrix.reset();
                        rotateMatrix.postRotate(data.rotateDegree, layoutParams.leftMargin + (cacheMeasuredWidth >> 1), layoutParams.topMargin + (data.artStyle == 2 ? 0 : cacheMeasuredHeight >> 1));
                        rotateMatrix.mapPoints(rotatePoints);
                        float leftFromFourPoints = Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
                        float topFromFourPoints = Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

                        // Positions are stored relative to the drag bounds in model units. For
                        // example, a left margin of 260 with bounds.left 60 and mmScale 5 gives
                        // startX 40.
                        data.startX = (layoutParams.leftMargin - bounds.left) / mmScale;
                        data.startY = (layoutParams.topMargin - bounds.top) / mmScale;

                    }
                    beforeRequestLayout();
                    setLayoutParams(layoutParams);

                    // time −1 means the caller records, or has already recorded, its own step, so
                    // no event is posted. A null operation defaults to "OP_PROPERTY".
                    if (time != -1) {
                        LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                        normalEvent.time = time;
                        normalEvent.operation = operation == null ? "OP_PROPERTY" : operation;
                        normalEvent.current = data.deepCopy();
                        RxBusHelper.get().post(normalEvent);
                    }
                }
            };
        }
        updateLayoutBlock.time = stepTime;
        updateLayoutBlock.operation = stepOperation;
        return updateLayoutBlock;
    }

    /**
     * Every recorded setter below follows the same pattern. It copies the model first, applies
     * only a non-null value that differs, records an "OP_PROPERTY" step, stores the copy under
     * that step's time as the undo state, and posts updateLayoutEvent with that time.
     */
    public void setStepPrefix(String stepPrefix, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (stepPrefix != null && !stepPrefix.equals(data.stepPrefix)) {
            data.stepPrefix = stepPrefix;
            notify = true;
        }

        if (notify) {
            // The 2 passed to recordStep is the same in every setter in this class.
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }

    }

    /**
     * The same as setStepPrefix, but for the text appended after the counter value.
     */
    public void setStepSuffix(String stepSuffix, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (stepSuffix != null && !stepSuffix.equals(data.stepSuffix)) {
            data.stepSuffix = stepSuffix;
            notify = true;
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * The offset must be between 1 and 999. Values outside that range or equal to the current one
     * record nothing.
     */
    public void setStepOffset(int stepOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (stepOffset >= 1 && stepOffset <= 999) {
            if (stepOffset != data.stepOffset) {
                data.stepOffset = stepOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }

    }

    /**
     * Each part is checked on its own: seconds and minutes ±59, hours ±23, days ±99999, months
     * ±9999, years ±999. Valid parts apply, invalid ones are skipped, and one step covers them
     * all. For example, second 75 with minute 10 changes only the minute.
     */
    public void setDateOffset(ArtConst.DateOffset dateOffset, LinkedStepOperator stepOperator) {

        if (dateOffset == null)
            return;

        ArtText prev = data.deepCopy();
        boolean notify = false;

        if (dateOffset.second >= -59 && dateOffset.second <= 59) {
            if (dateOffset.second != data.timeSecondOffset) {
                data.timeSecondOffset = dateOffset.second;
                notify = true;
            }
        }

        if (dateOffset.minute >= -59 && dateOffset.minute <= 59) {
            if (dateOffset.minute != data.timeMinutesOffset) {
                data.timeMinutesOffset = dateOffset.minute;
                notify = true;
            }
        }

        if (dateOffset.hour >= -23 && dateOffset.hour <= 23) {
            if (dateOffset.hour != data.timeHourOffset) {
                data.timeHourOffset = dateOffset.hour;
                notify = true;
            }
        }


        if (dateOffset.day >= -99999 && dateOffset.day <= 99999) {
            if (dateOffset.day != data.dateDayOffset) {
                data.dateDayOffset = dateOffset.day;
                notify = true;
            }
        }

        if (dateOffset.month >= -9999 && dateOffset.month <= 9999) {
            if (dateOffset.month != data.dateMonthOffset) {
                data.dateMonthOffset = dateOffset.month;
                notify = true;
            }
        }


        if (dateOffset.year >= -999 && dateOffset.year <= 999) {
            if (dateOffset.year != data.dateYearOffset) {
                data.dateYearOffset = dateOffset.year;
                notify = true;
            }
        }



        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Sets only the seconds part, range ±59, with the same single-step recording as setDateOffset.
     */
    public void setDateSecondOffset(int dateSecondOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateSecondOffset >= -59 && dateSecondOffset <= 59) {
            if (dateSecondOffset != data.timeSecondOffset) {
                data.timeSecondOffset = dateSecondOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Sets only the minutes part, range ±59.
     */
    public void setDateMinuteOffset(int dateMinuteOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateMinuteOffset >= -59 && dateMinuteOffset <= 59) {
            if (dateMinuteOffset != data.timeMinutesOffset) {
                data.timeMinutesOffset = dateMinuteOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Sets only the hours part, range ±23.
     */
    public void setDateHourOffset(int dateHourOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateHourOffset >= -23 && dateHourOffset <= 23) {
            if (dateHourOffset != data.timeHourOffset) {
                data.timeHourOffset = dateHourOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Sets only the day part, range ±99999. getTextInner applies it as 24-hour steps.
     */
    public void setDateDayOffset(int dateDayOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateDayOffset >= -99999 && dateDayOffset <= 99999) {
            if (dateDayOffset != data.dateDayOffset) {
                data.dateDayOffset = dateDayOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Sets only the month part, range ±9999.
     */
    public void setDateMonthOffset(int dateMonthOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateMonthOffset >= -9999 && dateMonthOffset <= 9999) {
            if (dateMonthOffset != data.dateMonthOffset) {
                data.dateMonthOffset = dateMonthOffset;
                notify = true;
            }
        }


        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }


    /**
     * Sets only the year part, range ±999.
     */
    public void setDateYearOffset(int dateYearOffset, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (dateYearOffset >= -999 && dateYearOffset <= 999) {
            if (dateYearOffset != data.dateYearOffset) {
                data.dateYearOffset = dateYearOffset;
                notify = true;
            }
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }


    /**
     * Only typed-text (type 1) and counter (type 2) elements accept new text. Counter text becomes
     * the new counter base. Other types ignore the call.
     */
    public void setArtText(String newText, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (data.type == 1) {
            if (newText != null && !newText.equals(data.textBox.get(1))) {
                data.textBox.set(1, newText);
                notify = true;
            }
        } else if (data.type == 2) {
            if (newText != null && !newText.equals(data.stepValue)) {
                data.stepValue = newText;
                notify = true;
            }
        }

        if (notify) {
            // The arc cache is dropped so that an arc-style element is redrawn with the new text.
            cacheArcBitmap = null;
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * There is no range check here. getTextInner treats an index of 0 or less, or at or past the
     * format list's length, through its own branches.
     */
    public void setDateFormatIndex(int index, LinkedStepOperator stepOperator) {


        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (index != prev.dateFormatIndex) {
            data.dateFormatIndex = index;
            notify = true;
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * The same as setDateFormatIndex, but for the time format list.
     */
    public void setTimeFormatIndex(int index, LinkedStepOperator stepOperator) {


        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (index != prev.timeFormatIndex) {
            data.timeFormatIndex = index;
            notify = true;
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Toggles whether a spreadsheet element shows its formatted column name before the value.
     */
    public void setExcelShowTableHeader(boolean isShowTableHeader, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (isShowTableHeader != prev.excelShowTableHeader) {
            data.excelShowTableHeader = isShowTableHeader;
            notify = true;
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }


    }


    /**
     * Moves the counter on to a page and makes that the new page 1. stepValue becomes the value
     * computed for that page, and stepPage resets to 1. For example, "A005" with stepRepeat 1 and
     * stepOffset 1 at page 3 becomes "A007". No undo step is recorded.
     */
    public void setStepPageChangeText(int page, ExcelUtil excel) {
        if (!data.isPreview && data.isLocked) return;
        // Pages below 1 are raised to 1 for the counter. The spreadsheet fetch below still uses
        // the raw page.
        data.stepPage = Math.max(1, page);
        if (excel != null)
            data.excelCacheValue = excel.fetchData(page, data.excelColumnIndex);
        // getStepTextInner is used instead of getTextInner so that the prefix and suffix are not
        // baked into stepValue.
        String text = getStepTextInner(data, getContext());
        data.stepValue = text;
        data.stepPage = 1;
        beforeRequestLayout();
        requestLayout();
    }


    /**
     * Fills the shared builder with the optional "promptName:" header and the text, attaches the
     * line-spacing span for modes other than 4, and hands the result to the child. With filterSame
     * true, text equal to the current computed text is skipped.
     */
    private void setTextNormalInner(String text, boolean filterSame) {
        if (filterSame && text != null && text.equals(getTextInner(data, getContext())))//文本相同，不需要更新
            return;
        if (text != null) {
            ssb.clear();
            ssb.clearSpans();
            // The header is added only when isShowTableHeader is set and promptName is not empty.
            if (data.isShowTableHeader && !TextUtils.isEmpty(data.promptName)) {
                ssb.append(data.promptName);
                ssb.append(":");
                ssb.append(text);
            } else {
                ssb.append(text);
            }

            // Mode 4 leaves the child unset, because onDraw draws those characters itself.
            if (data.alignStyle == 4) {
                //不做处理，onDraw中绘制
            } else if (data.alignStyle == 5) {

                // fitAutoScaleX is applied clamped to the range 0.3 to 5.0. A stored 7 draws at 5,
                // while the model keeps 7 until onOperation clamps it.
                if (multiLineText.getTextScaleX() != data.fitAutoScaleX) {
                    multiLineText.setTextScaleX(Math.min(Math.max(data.fitAutoScaleX, 0.3f), 5.0f));
                }

                // The span's height follows the child's current pixel size, which
                // setupMultiLineStyle has just set.
                lineSpaceSpan.setHeight((int) multiLineText.getTextSize());
                ssb.setSpan(lineSpaceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                multiLineText.setText(ssb);

            } else {
                multiLineText.setTextScaleX(1.0f);

                lineSpaceSpan.setHeight((int) multiLineText.getTextSize());
                ssb.setSpan(lineSpaceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                multiLineText.setText(ssb);
            }
        } else {
            // Null text clears a typed-text element's stored input and empties the child.
            if (data.type == 1) {
                data.textBox.set(1, "");
            }
            multiLineText.setText("");
        }
    }

    /**
     * A column change resets the row to 1 and stores the caller's already fetched value, so the
     * view does not read the spreadsheet itself. Choosing the same column index does nothing.
     */
    public void setExcelColumnIndex(String columnName, int columnIndex, String fetchData, LinkedStepOperator stepOperator) {

        ArtText prev = data.deepCopy();
        boolean notify = false;
        if (columnIndex != prev.excelColumnIndex) {
            data.excelRowIndex = 1; //默认都从第一条开始读取
            data.excelColumnName = columnName;
            data.excelColumnIndex = columnIndex;
            data.excelCacheValue = fetchData;
            notify = true;
        }

        if (notify) {
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }


    /**
     * Builds the display string from the model. Type 1 is typed text, type 2 a counter for the
     * current page, type 3 a spreadsheet value and type 4 a date or time. Empty results and
     * unknown types give the art_input_hint2 string. For type 4 it also writes dateStamp and
     * timeStamp back into the model.
     */
    public static String getTextInner(ArtText data, Context context) {

        // textBox index 1 holds the typed text, so the list must have at least two entries.
        if (data.type == 1) {
            String textInputText = data.textBox.get(1);
            return TextUtils.isEmpty(textInputText) ? context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2) : textInputText;
        } else if (data.type == 2) {
            String stepValue = data.stepValue;
            // Radix 16 treats the whole value as one hex number. Any other radix counts with the
            // last decimal integer found in the text.
            if (data.radix == 16) {

                if (!TextUtils.isEmpty(stepValue)) {
                    // The pattern is anchored at both ends, so it matches only when the whole
                    // value is hex digits. numberStr is then the full value, and otherwise it
                    // stays null.
                    Pattern compile = Pattern.compile("^[A-Fa-f0-9]+$");
                    Matcher matcher = compile.matcher(stepValue);
                    String numberStr = null;

                    while (matcher.find())
                        numberStr = matcher.group();
                    long numberLong, numberLongValue;
                    try {
                        // Long.parseLong throws on a null numberStr (not all hex) or on more than
                        // 16 hex digits. Either case returns the fixed "00000000" without prefix
                        // or suffix.
                        numberLongValue = Long.parseLong(numberStr, 16);
                    } catch (Exception e) {
                        L.wtf(e);
                        return "00000000";
                    }
                    numberLong = numberLongValue;
                    // After a successful parse numberStr is non-null and all hex, so this branch
                    // always runs. The branches below add the prefix and suffix around the stepped
                    // number.
                    if (!TextUtils.isEmpty(numberStr) && numberStr.matches("^[A-Fa-f0-9]+$")) {
                        if (numberLong != Long.MIN_VALUE) {
                            long numberLength = numberStr.length();
                            boolean wasNegative = numberLong < 0;

                            // circleCount counts how many full stepRepeat blocks end before this
                            // page, which is ceil(page / repeat) − 1. For example, page 5 with
                            // repeat 2 gives 5 → 3 → 1, so circleCount = 2.
                            int pageCount = data.stepPage;
                            long circleCount = 0;
                            int remainingPages = pageCount;
                            while ((remainingPages -= data.stepRepeat) > 0)
                                circleCount++;


                            // stepVarType 0 counts up and 1 counts down by |stepOffset| per block.
                            // Any other value leaves the number unchanged.
                            if (data.stepVarType == 0) {
                                numberLong += Math.abs(data.stepOffset) * circleCount;
                            } else if (data.stepVarType == 1) {
                                numberLong += -Math.abs(data.stepOffset) * circleCount;
                            }

                            boolean isNegative = numberLong < 0;
                            // Results are clamped at -999999. isNegative is taken before the clamp,
                            // so the sign decision uses the real result.
                            numberLong = numberLong < -999999L ? -999999L : numberLong;
                            if (isNegative) { // 允许负数,因为下一页是由计算得出来的
                                long absSourceNum = Math.abs(numberLong);
                                // Negative results show a minus sign before the zero-padded
                                // magnitude. For example, "0A" counting down by 16 for one block
                                // gives 10 − 16 = −6, shown as "-06". The original digit count
                                // sets the padding.
                                String finalNumber = "-" + String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "x", absSourceNum);
                                // The stepped number replaces the last occurrence of the original
                                // digits. For hex this is the whole value, so the left and right
                                // pieces are empty.
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                                // The prefix and suffix wrap the replaced value, and a null prefix
                                // or suffix counts as empty.
                                stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                            } else {
                                // %x produces lowercase digits and pads only up to the original
                                // width, never cutting a longer result. For example, "0FF" plus 2
                                // gives "101", and "0A" plus 1 gives "0b".
                                String finalNumber = String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "x", numberLong);
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                                stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                            }
                        } else {
                            stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                        }

                    } else {
                        stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                }

            } else {

                if (!TextUtils.isEmpty(stepValue)) {
                    // Each match replaces the previous one, so numberStr ends as the last signed
                    // integer in the text. For example, "NO.12-7" ends with "-7".
                    Pattern compile = Pattern.compile("([+-]?\\d+)");
                    Matcher matcher = compile.matcher(stepValue);
                    String numberStr = null;
                    while (matcher.find())
                        numberStr = matcher.group();
                    long numberLong;

                    // A null numberStr or digits beyond the range of long make the parse fail.
                    // Long.MIN_VALUE then marks the text as having no usable number, so it is only
                    // wrapped in the prefix and suffix.
                    try {
                        numberLong = Long.valueOf(numberStr);
                    } catch (Exception e) {
                        L.wtf(e);
                        numberLong = Long.MIN_VALUE;
                    }

                    // Stepping applies only when ArtConst.isStepFloatNumber accepts the matched
                    // number.
                    if (!TextUtils.isEmpty(numberStr) && ArtConst.isStepFloatNumber(numberStr)) {
                        if (numberLong != Long.MIN_VALUE) {
                            long numberLength = numberStr.length();
                            // A leading minus counts in numberStr's length, so the padding width
                            // drops by one for negative input. For example, "-05" pads to 2
                            // digits.
                            boolean wasNegative = numberLong < 0;

                            int pageCount = data.stepPage;
                            long circleCount = 0;
                            int remainingPages = pageCount;
                            while ((remainingPages -= data.stepRepeat) > 0)
                                circleCount++;

                            if (data.stepVarType == 0) {
                                numberLong += Math.abs(data.stepOffset) * circleCount;
                            } else if (data.stepVarType == 1) {
                                numberLong += -Math.abs(data.stepOffset) * circleCount;
                            }

                            boolean isNegative = numberLong < 0;
                            // isNegative is read before this clamp, so a result below −999999
                            // still takes the negative branch and shows "-999999".
                            numberLong = numberLong < -999999L ? -999999L : numberLong;

                            if (isNegative) { // 允许负数,因为下一页是由计算得出来的
                                long absSourceNum = Math.abs(numberLong);
                                String finalNumber;
                                // Example: "NO.0002" counting down by 1 at page 4 with repeat 1
                                // gives 2 − 3 = −1, which becomes "-0001", so the text reads
                                // "NO.-0001" before the prefix and suffix are added.
                                finalNumber = "-" + String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "d", absSourceNum);

                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                                stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                            } else {
                                String finalNumber;
                                finalNumber = String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "d", numberLong);

                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                                stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                            }
                        } else {
                            stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                        }

                    } else {
                        stepValue = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, stepValue, data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                }
            }
            // For either radix, an empty result with no prefix and no suffix shows the input hint.
            // Otherwise only the prefix and suffix are shown.
            if (TextUtils.isEmpty(stepValue)) {
                // hasPrefix and hasSuffix are true when the prefix or suffix is empty. When both
                // are empty the hint is shown; otherwise only the non-empty parts are joined.
                boolean hasPrefix = TextUtils.isEmpty(data.stepPrefix);
                boolean hasSuffix = TextUtils.isEmpty(data.stepSuffix);
                if (hasPrefix && hasSuffix) {
                    stepValue = context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
                } else {
                    stepValue = String.format("%s%s%s", hasPrefix ? "" : data.stepPrefix, "", hasSuffix ? "" : data.stepSuffix);
                }
            }

            return stepValue;

        } else if (data.type == 3) {

            // Spreadsheet text is the formatted column name, if shown, followed by the cached cell
            // value. A header with no value shows the header alone.
            String headerName = null;
            String inputHintText;

            if (data.excelShowTableHeader) {
                headerName = ArtConst.formatExcelColumnName(data.excelColumnName);
            }
            if (TextUtils.isEmpty(headerName)) {
                inputHintText = data.excelCacheValue;
            } else {
                inputHintText = headerName + (!TextUtils.isEmpty(data.excelCacheValue) ? data.excelCacheValue : "");
            }

            return TextUtils.isEmpty(inputHintText) ? context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2) : inputHintText;
        } else if (data.type == 4) {
            // Each branch sets the shared formatter's pattern right before formatting. An invalid
            // pattern makes applyPattern throw IllegalArgumentException, which is caught below and
            // turned into an empty string.
            try {

                // With both custom patterns on, the text is the custom date and the custom time
                // joined by one space, each with its own offsets applied.
                if (data.showCustomDate && data.showCustomTime) {
                    //更新所有将要打印的文本
                    formatter.applyPattern(data.customDate);
                    Calendar calendar = Calendar.getInstance();
                    // With timeEnum 0 and a stored non-zero stamp, the stored instant is reused,
                    // which freezes the printed time at its first value. Any other timeEnum takes
                    // the current time on every call, and the stamp is written back either way.
                    data.dateStamp = (data.timeEnum == 0 && data.dateStamp != 0) ? data.dateStamp : calendar.getTimeInMillis();

                    calendar.setTimeInMillis(data.dateStamp);
                    calendar.add(Calendar.YEAR, data.dateYearOffset);
                    calendar.add(Calendar.MONTH, data.dateMonthOffset);
                    // The day offset is added as 24-hour steps through Calendar.HOUR, so an offset
                    // of 2 adds 48 hours. Year and month are added first, and a month step clamps
                    // the day of month before the hours are added.
                    calendar.add(Calendar.HOUR, data.dateDayOffset * 24);

                    String text = formatter.format(calendar.getTimeInMillis());

                    // The time part starts again from its own stamp with the hour, minute and
                    // second offsets. The date offsets do not touch it.
                    formatter.applyPattern(data.customTime);
                    calendar = Calendar.getInstance();
                    data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                    calendar.setTimeInMillis(data.timeStamp);
                    calendar.add(Calendar.HOUR, data.timeHourOffset);
                    calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                    calendar.add(Calendar.SECOND, data.timeSecondOffset);
                    text += " " + formatter.format(calendar.getTimeInMillis());
                    return text;
                }

                // A custom date with no custom time appends a time from timeFormatList only when
                // timeFormatIndex is positive and inside the list.
                if (data.showCustomDate) {

                    //更新所有将要打印的文本
                    formatter.applyPattern(data.customDate);
                    Calendar calendar = Calendar.getInstance();
                    data.dateStamp = (data.timeEnum == 0 && data.dateStamp != 0) ? data.dateStamp : calendar.getTimeInMillis();

                    calendar.setTimeInMillis(data.dateStamp);
                    calendar.add(Calendar.YEAR, data.dateYearOffset);
                    calendar.add(Calendar.MONTH, data.dateMonthOffset);
                    calendar.add(Calendar.HOUR, data.dateDayOffset * 24);

                    String text = formatter.format(calendar.getTimeInMillis());
                    int timeFormatIndex = data.timeFormatIndex;

                    // An index of 0 or less means no time, so only the date is returned.
                    if (timeFormatIndex <= 0)
                        return text;

                    // An index at or past the list's length leaves this branch without returning
                    // and ends at the art_input_hint2 return after the try block.
                    if (timeFormatIndex < ArtConst.timeFormatList.length) {
                        formatter.applyPattern(ArtConst.timeFormatList[timeFormatIndex]);
                        calendar = Calendar.getInstance();
                        data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.timeStamp);
                        calendar.add(Calendar.HOUR, data.timeHourOffset);
                        calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                        calendar.add(Calendar.SECOND, data.timeSecondOffset);
                        text += " " + formatter.format(calendar.getTimeInMillis());
                        return text;
                    }
                } else if (data.showCustomTime) {

                    //更新所有将要打印的文本
                    formatter.applyPattern(data.customTime);
                    // A custom time with no custom date puts a listed date before the time when
                    // dateFormatIndex is positive and inside the list. An index past the list
                    // returns the art_input_hint2 string.
                    Calendar calendar = Calendar.getInstance();
                    data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                    calendar.setTimeInMillis(data.timeStamp);
                    calendar.add(Calendar.HOUR, data.timeHourOffset);
                    calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                    calendar.add(Calendar.SECOND, data.timeSecondOffset);

                    String text = formatter.format(calendar.getTimeInMillis());
                    // An index of 0 or less gives the time alone.
                    int dateFormatIndex = data.dateFormatIndex;

                    if (dateFormatIndex <= 0)
                        return text;

                    if (dateFormatIndex < ArtConst.dateFormatList.length) {
                        boolean dateMode2 = false, dateMode3 = false;
                        // The last two list positions select Chinese forms built from
                        // ArtConst.convertCNYear and convertCNMonthOrDay. The last gives year,
                        // month and day; the one before it gives year and month. For example, with
                        // 6 entries index 5 gives the full form and index 4 the year-month form.
                        // Both reset the index to 0, so pattern 0 is loaded but used only for the
                        // plain form.
                        if (dateFormatIndex == ArtConst.dateFormatList.length - 1) {
                            dateMode2 = true;
                            dateFormatIndex = 0;
                        } else if (dateFormatIndex == ArtConst.dateFormatList.length - 2) {
                            dateMode3 = true;
                            dateFormatIndex = 0;
                        }

                        String dateFormatStr = ArtConst.dateFormatList[dateFormatIndex];
                        formatter.applyPattern(dateFormatStr);
                        calendar = Calendar.getInstance();
                        data.dateStamp = (data.timeEnum == 0 && data.dateStamp != 0) ? data.dateStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.dateStamp);
                        calendar.add(Calendar.YEAR, data.dateYearOffset);
                        calendar.add(Calendar.MONTH, data.dateMonthOffset);
                        calendar.add(Calendar.HOUR, data.dateDayOffset * 24);

                        // The Chinese forms read the calendar fields directly after the offsets,
                        // and the 年, 月 and 日 characters are inserted by String.format.
                        if (dateMode2) {//x年x月x日 模式
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            text = String.format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month), ArtConst.convertCNMonthOrDay(day)) + " " + text;
                        } else if (dateMode3) {//x年x月 模式
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            text = String.format("%s年%s月", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month)) + " " + text;
                        } else {
                            text = formatter.format(calendar.getTimeInMillis()) + " " + text;
                        }
                        return text;
                    }

                } else {

                    //无自定义格式
                    int dateFormatIndex = data.dateFormatIndex;
                    // With no custom patterns both indexes come from the lists, and 0 or less
                    // means that part is hidden.
                    int timeFormatIndex = data.timeFormatIndex;

                    Calendar calendar;
                    // Both parts hidden gives an empty string, which the caller shows as nothing.
                    if (dateFormatIndex <= 0 && timeFormatIndex <= 0) {//不显示任何时间
                        return "";
                    } else if (dateFormatIndex > 0 && dateFormatIndex < ArtConst.dateFormatList.length) {
                        boolean dateMode2 = false, dateMode3 = false;

                        // The two Chinese date forms return on their own, with no time part even
                        // when a time index is set.
                        if (dateFormatIndex == ArtConst.dateFormatList.length - 1) {
                            dateMode2 = true;
                            dateFormatIndex = 0;
                        } else if (dateFormatIndex == ArtConst.dateFormatList.length - 2) {
                            dateMode3 = true;
                            dateFormatIndex = 0;
                        }

                        String dateFormatStr = ArtConst.dateFormatList[dateFormatIndex];
                        formatter.applyPattern(dateFormatStr);
                        calendar = Calendar.getInstance();
                        data.dateStamp = (data.timeEnum == 0 && data.dateStamp != 0) ? data.dateStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.dateStamp);
                        calendar.add(Calendar.YEAR, data.dateYearOffset);
                        calendar.add(Calendar.MONTH, data.dateMonthOffset);
                        calendar.add(Calendar.HOUR, data.dateDayOffset * 24);
                        if (dateMode2) {//x年x月x日 模式
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            return String.format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month), ArtConst.convertCNMonthOrDay(day));
                        } else if (dateMode3) {//x年x月 模式
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            return String.format("%s年%s月", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month));
                        }
                        // The plain date is formatted before the formatter is switched to the time
                        // pattern.
                        String dateText = formatter.format(calendar.getTimeInMillis());

                        // An invalid or hidden time index leaves timeStr empty, so the result
                        // keeps a trailing space after the date.
                        String timeStr = "";
                        if (timeFormatIndex > 0 && timeFormatIndex < ArtConst.timeFormatList.length) {
                            formatter.applyPattern(ArtConst.timeFormatList[timeFormatIndex]);
                            calendar = Calendar.getInstance();
                            data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                            calendar.setTimeInMillis(data.timeStamp);
                            calendar.add(Calendar.HOUR, data.timeHourOffset);
                            calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                            calendar.add(Calendar.SECOND, data.timeSecondOffset);
                            timeStr = formatter.format(calendar.getTimeInMillis());
                        }
                        // This branch always returns the date first, then one space, then the
                        // time.
                        return dateText + " " + timeStr;
                    } else if (dateFormatIndex <= 0 && timeFormatIndex < ArtConst.timeFormatList.length) {
                        // Reached only when the date is hidden and the time index is positive and
                        // inside the list, because both hidden already returned above.
                        String dateFormatStr = ArtConst.timeFormatList[timeFormatIndex];
                        formatter.applyPattern(dateFormatStr);
                        calendar = Calendar.getInstance();
                        data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.timeStamp);
                        calendar.add(Calendar.HOUR, data.timeHourOffset);
                        calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                        calendar.add(Calendar.SECOND, data.timeSecondOffset);
                        String timeText = formatter.format(calendar.getTimeInMillis());
                        return timeText;
                    } else {

                        //更新所有将要打印的文本
                        String dateFormatStr = ArtConst.dateFormatList[0];
                        // The fallback uses entry 0 of both lists. It is reached when
                        // dateFormatIndex is at or past the date list's length, or when the date
                        // is hidden and the time index is past the time list's length.
                        formatter.applyPattern(dateFormatStr);
                        calendar = Calendar.getInstance();
                        data.dateStamp = (data.timeEnum == 0 && data.dateStamp != 0) ? data.dateStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.dateStamp);
                        calendar.add(Calendar.YEAR, data.dateYearOffset);
                        calendar.add(Calendar.MONTH, data.dateMonthOffset);
                        calendar.add(Calendar.HOUR, data.dateDayOffset * 24);

                        String text = formatter.format(calendar.getTimeInMillis());

                        formatter.applyPattern(ArtConst.timeFormatList[0]);
                        calendar = Calendar.getInstance();
                        data.timeStamp = (data.timeEnum == 0 && data.timeStamp != 0) ? data.timeStamp : calendar.getTimeInMillis();

                        calendar.setTimeInMillis(data.timeStamp);
                        calendar.add(Calendar.HOUR, data.timeHourOffset);
                        calendar.add(Calendar.MINUTE, data.timeMinutesOffset);
                        calendar.add(Calendar.SECOND, data.timeSecondOffset);
                        text += " " + formatter.format(calendar.getTimeInMillis());

                        return text;
                    }

                }
            } catch (IllegalArgumentException e) {
                return "";
            }


        }
        return context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
    }

    /**
     * Computes the counter value for data.stepPage the same way as getTextInner, but without the
     * prefix and suffix, because the caller stores the result back as stepValue. Non-counter types
     * get the art_input_hint2 string.
     */
    public static String getStepTextInner(ArtText data, Context context) {

        if (data.type == 2) {

            String stepValue = data.stepValue;
            if (data.radix == 16) {

                // For radix 16 an empty stepValue is returned as it is, unlike the decimal branch,
                // which replaces it with the hint.
                if (!TextUtils.isEmpty(stepValue)) {
                    Pattern compile = Pattern.compile("^[A-Fa-f0-9]+$");
                    Matcher matcher = compile.matcher(stepValue);
                    String numberStr = null;

                    while (matcher.find())
                        numberStr = matcher.group();
                    long numberLong, numberLongValue;
                    try {
                        numberLongValue = Long.parseLong(numberStr, 16);
                    } catch (Exception e) {
                        L.wtf(e);
                        // The value is kept as it is: the caller stores the result as stepValue.
                        return stepValue;
                    }
                    // A hex value that is not all digits never reaches here, because the failed
                    // parse above has already returned it unchanged.
                    numberLong = numberLongValue;
                    if (!TextUtils.isEmpty(numberStr) && numberStr.matches("^[A-Fa-f0-9]+$")) {
                        if (numberLong != Long.MIN_VALUE) {
                            long numberLength = numberStr.length();
                            boolean wasNegative = numberLong < 0;

                            int pageCount = data.stepPage;
                            long circleCount = 0;
                            int remainingPages = pageCount;
                            while ((remainingPages -= data.stepRepeat) > 0)
                                circleCount++;


                            if (data.stepVarType == 0) {
                                numberLong += Math.abs(data.stepOffset) * circleCount;
                            } else if (data.stepVarType == 1) {
                                numberLong += -Math.abs(data.stepOffset) * circleCount;
                            }

                            // The clamp at −999999 and the page-block count work as in
                            // getTextInner. For example, page 3 with repeat 1 steps twice.
                            boolean isNegative = numberLong < 0;
                            numberLong = numberLong < -999999L ? -999999L : numberLong;
                            long absSourceNum = Math.abs(numberLong);
                            // The negative form is built up front. The non-negative branch below
                            // overwrites it with the plain padded number.
                            String finalNumber = "-" + String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "x", absSourceNum);
                            if (isNegative) { // 允许负数,因为下一页是由计算得出来的
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                            } else {
                                // Lowercase hex padded to the original width. For example, "00ff"
                                // plus 2 becomes "0101".
                                finalNumber = String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "x", numberLong);
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                            }
                        }
                    }

                    // An empty result after replacement falls back to the hint text.
                    if (TextUtils.isEmpty(stepValue)) {
                        stepValue = context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
                    }
                }

            } else {


                // Text with no usable integer, or with one rejected by ArtConst.isStepFloatNumber,
                // is returned unchanged.
                if (!TextUtils.isEmpty(stepValue)) {
                    Pattern compile = Pattern.compile("([+-]?\\d+)");
                    Matcher matcher = compile.matcher(stepValue);
                    String numberStr = null;

                    while (matcher.find())
                        numberStr = matcher.group();
                    long numberLong;

                    try {
                        numberLong = Long.valueOf(numberStr);
                    } catch (Exception e) {
                        L.wtf(e);
                        numberLong = Long.MIN_VALUE;
                    }

                    // Long.MIN_VALUE from a failed parse skips stepping below, so the text keeps
                    // its original digits.
                    if (!TextUtils.isEmpty(numberStr) && ArtConst.isStepFloatNumber(numberStr)) {
                        if (numberLong != Long.MIN_VALUE) {
                            long numberLength = numberStr.length();
                            boolean wasNegative = numberLong < 0;

                            int pageCount = data.stepPage;
                            long circleCount = 0;
                            int remainingPages = pageCount;
                            while ((remainingPages -= data.stepRepeat) > 0)
                                circleCount++;

                            if (data.stepVarType == 0) {
                                numberLong += Math.abs(data.stepOffset) * circleCount;
                            } else if (data.stepVarType == 1) {
                                numberLong += -Math.abs(data.stepOffset) * circleCount;
                            }

                            boolean isNegative = numberLong < 0;
                            numberLong = numberLong < -999999L ? -999999L : numberLong;

                            String finalNumber;
                            long absSourceNum = Math.abs(numberLong);
                            finalNumber = "-" + String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "d", absSourceNum);

                            if (isNegative) { // 允许负数,因为下一页是由计算得出来的
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                            } else {
                                finalNumber = String.format("%0" + (wasNegative ? numberLength - 1 : numberLength) + "d", numberLong);
                                stepValue = stepValue.substring(0, stepValue.lastIndexOf(numberStr)) + finalNumber + stepValue.substring(stepValue.lastIndexOf(numberStr) + numberStr.length());
                            }
                        }

                    }
                }

                // An empty or null decimal value becomes the hint, so the stored stepValue is
                // never left empty on this path.
                if (TextUtils.isEmpty(stepValue)) {
                    stepValue = context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
                }

            }

            return stepValue;
        }
        // Only counters have a step text, so any other type gets the hint string.
        return context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
    }



    /**
     * multiLineText is the child TextView that draws modes 1, 2, 3 and 5. init replaces it on
     * every attach.
     */
    TextView multiLineText;

    /**
     * textPaint is shared by onDraw for mode 4 and by both arc drawers. Each user sets the
     * typeface, colour and size it needs before drawing.
     */
    TextPaint textPaint;
    DynamicLayout textDrawer;
    /**
     * The single-line metrics from the last mode-4 measure. onDraw takes its ascent, descent and
     * outline height from here.
     */
    BoringLayout.Metrics textWidthTester;


    /**
     * The prompt fields draw the placeholder pill and its text for empty elements.
     */
    private RectF promptRect;
    private TextPaint mPromptTextPaint;//画字体的画笔
    private Paint mPromptBgPaint;//画背景的画笔


    @Override
    public void clickEvent(View view) {
        if (data.isLocked) {
            return;
        }

    }

    /**
     * The listener runs from doubleClickBlock, which onTouchEvent posts after it detects a double
     * tap.
     */
    public void setDoubleClickListener(OnClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    OnClickListener doubleClickListener = null;

    /**
     * Passes the view to the listener, if one is set, and does nothing otherwise.
     */
    @Override
    public void doubleClickEvent(View view) {
        if (doubleClickListener != null)
            doubleClickListener.onClick(view);
    }

    /**
     * Runs after the long-press delay from ACTION_DOWN unless movement or an UP has cancelled it
     * first.
     */
    @Override
    public void longClickEvent(View view) {
        //长按后忽略本次抬起
        ignoreTouchUpFlag = 1;
    }

    /**
     * Handles drags on the element's control handles. DOWN records the start state, MOVE turns
     * each raw delta into moveX and moveY, and UP or CANCEL decides whether the finger moved. Each
     * handle then edits the model according to the rotation (0, 90, 180 or 270 degrees). It always
     * returns false.
     */
    @Override
    public boolean onOperation(int operMode, MotionEvent event) {

        ViewConfiguration config = ViewConfiguration.get(getContext());
        int touchSlop = config.getScaledTouchSlop();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        boolean isTouchMoved = false;
        int moveX = 0, moveY = 0;


        // Without drag bounds nothing is recorded and the event is ignored.
        Rect bounds = getArtDragBounds();
        if (bounds == null) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            data.touchDownX = (int) event.getRawX();
            data.touchDownY = (int) event.getRawY();
            data.lastX = (int) event.getRawX();
            data.lastY = (int) event.getRawY();

            operDragingCache = data.deepCopy();
            // The anchor uses this view's measured height, which includes the minimum-width
            // handling, while the fixed box below uses the cached content size.
            data.tempAnchorX = params.leftMargin + cacheMeasuredWidth;
            data.tempAnchorY = params.topMargin + getMeasuredHeight();

            // These fields hold the box turned 90 degrees about its centre. For example, margins
            // (100, 50) with a 200×40 box give centre (200, 70) and a fixed box with left 180, top
            // −30, right 220 and bottom 170. The 90 and 270 degree handles keep one corner of it
            // fixed.
            data.cacheFixedLeft = ((params.leftMargin + params.leftMargin + cacheMeasuredWidth) >> 1) - (cacheMeasuredHeight >> 1);
            data.cacheFixedTop = ((params.topMargin + params.topMargin + cacheMeasuredHeight) >> 1) - (cacheMeasuredWidth >> 1);

            data.cacheFixedRight = ((params.leftMargin + params.leftMargin + cacheMeasuredWidth) >> 1) + (cacheMeasuredHeight >> 1);
            data.cacheFixedBottom = ((params.topMargin + params.topMargin + cacheMeasuredHeight) >> 1) + (cacheMeasuredWidth >> 1);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // lastX and lastY advance on every MOVE, so moveX and moveY are the change since the
            // previous event and the edits below build up step by step.
            moveX = (int) (event.getRawX() - data.lastX);
            moveY = (int) (event.getRawY() - data.lastY);
            data.lastX = (int) event.getRawX();
            data.lastY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Movement is measured from the DOWN point to the last MOVE position and compared with
            // the touch slop.
            int touchMoveX = Math.abs(data.touchDownX - data.lastX);
            int touchMoveY = Math.abs(data.touchDownY - data.lastY);
            //是否被移动
            isTouchMoved = (touchMoveX > touchSlop || touchMoveY > touchSlop);
        }

        // The lock and drag checks come after the touch state is recorded, so positions stay
        // tracked even while editing is blocked.
        if (data.isLocked)
            return false;

        if (!isDraggable || !isTouchable)
            return false;

        switch (operMode) {
            // Tapping the top-left handle without moving posts an "OP_DELETE" event carrying a
            // copy of the model. A CANCEL never deletes.
            case ArtConst.OP_FLAG_LEFT_TOP: {

                // The handle acts on the UP of a tap that stayed within the touch slop.
                if (!isTouchMoved && event.getAction() == MotionEvent.ACTION_UP) {
                    L.d("左上 , ev action =" + event.getAction());
                    //删除本元素
                    LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                    normalEvent.operation = "OP_DELETE";
                    normalEvent.old = data.deepCopy();
                    RxBusHelper.get().post(normalEvent);
                }
            }
            break;
            case ArtConst.OP_FLAG_LEFT_BOTTOM: {

                if (!isTouchMoved) {
                    L.d("左下 , ev action =" + event.getAction());
                }
            }
            break;
            case ArtConst.OP_FLAG_RIGHT_TOP: {

                if (!isTouchMoved) {
                    L.d("右上 , ev action =" + event.getAction());
                }
            }
            break;
            // The bottom-right handle stretches the width of modes 1 to 4, or the horizontal text
            // scale of mode 5. The drag direction that means wider depends on the rotation.
            case ArtConst.OP_FLAG_RIGHT_BOTTOM: {//拉伸宽度 或 横向缩放

                // DOWN only records state; changes start with the first MOVE.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    break;

                float mmScale = getMMScale();
                // Unrotated: the scale follows the ratio of the new width to the old. For example,
                // a scale of 1.0 with a 200 px box and moveX 20 becomes 1.1, clamped to 0.3 to
                // 5.0. Other modes store (width + moveX) / mmScale as the model width.
                if (data.rotateDegree == 0 || data.rotateDegree == 360) {

                    // On release, mode 5 posts an "OP_PROPERTY" event with the DOWN snapshot as
                    // the old state. Every mode posts a relayout with time −1, so the runnable
                    // records no step of its own.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (data.alignStyle == 5) {
                            LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                            normalEvent.time = -1;
                            normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                            normalEvent.old = operDragingCache.deepCopy();
                            normalEvent.current = data.deepCopy();
                            RxBusHelper.get().post(normalEvent);
                        }
                        post(updateLayoutEvent(-1, null));
                    }

                    // cacheMeasuredWidth is refreshed by each relayout, so each MOVE scales
                    // relative to the latest size.
                    if (data.alignStyle == 5) {
                        int width = cacheMeasuredWidth;
                        data.fitAutoScaleX = Math.min(Math.max(data.fitAutoScaleX * ((moveX + width)/1.0f/width),0.3f),5.0f);
                    } else {
                        data.width = (cacheMeasuredWidth + moveX) / mmScale;
                    }
                    // The child is restyled right away. The size and position update waits for the
                    // posted runnable.
                    beforeRequestLayout();
                    post(updateLayoutEvent(-1, null));

                } else if (data.rotateDegree == 90) {

                    // At 90 degrees the fixed box's right and top edges stay put, and a vertical
                    // drag (moveY) changes the width.
                    Rect fixedCenter=new Rect();
                    fixedCenter.right = data.cacheFixedRight;
                    fixedCenter.top = data.cacheFixedTop;

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        if (data.alignStyle == 5) {
                            LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                            normalEvent.time = -1;
                            normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                            normalEvent.old = operDragingCache.deepCopy();
                            normalEvent.current = data.deepCopy();
                            RxBusHelper.get().post(normalEvent);
                        }
                        post(updateLayoutEvent(-1, null));
                    }

                    if (data.alignStyle == 5) {
                        int width = cacheMeasuredWidth;
                        data.fitAutoScaleX = Math.min(Math.max(data.fitAutoScaleX * ((moveY + width)/1.0f/width),0.3f),5.0f);
                        multiLineText.getPaint().setTextScaleX(data.fitAutoScaleX);
                        // getDesiredWidth gives the unrotated one-line width at the new scale,
                        // which becomes the rotated box's vertical extent.
                        int textHeight = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());
                        fixedCenter.left = fixedCenter.right - cacheMeasuredHeight;
                        fixedCenter.bottom = fixedCenter.top + textHeight;
                        // The base-class rotatePoint gets the box centre and its left-bottom
                        // corner with 90 degrees, and the point it returns becomes the new
                        // top-left margin.
                        Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                        params.leftMargin = rotatePoint.x;
                        params.topMargin = rotatePoint.y;
                        beforeRequestLayout();
                        setLayoutParams(params);
                        data.startX = (params.leftMargin - bounds.left) / mmScale;
                        data.startY = (params.topMargin - bounds.top) / mmScale;
                    } else {
                        // Modes 1 to 4 change the model width and then re-measure. The width is
                        // never allowed below the operationRect width, or, in mode 4, below the
                        // text's natural width.
                        int width = cacheMeasuredWidth;
                        int newWidth = width + moveY;
                        float lastWidth = (width + moveY) / mmScale;

                        int minWidth = ArtConst.operationRect.width();
                        if (data.alignStyle == 4) {
                            String text = getTextInner(data, getContext());
                            minWidth = (int) Math.max(minWidth, multiLineText.getPaint().measureText(text));
                        }
                        if (newWidth > minWidth) {
                            data.width = lastWidth;
                            // Calling onMeasure with the stored specs refreshes cacheMeasuredWidth
                            // and cacheMeasuredHeight before the fixed box is rebuilt from them.
                            onMeasure(widthMeasureSpec,heightMeasureSpec);
                            fixedCenter.left = fixedCenter.right - cacheMeasuredHeight;
                            fixedCenter.bottom = fixedCenter.top + cacheMeasuredWidth;
                            Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                            params.leftMargin = rotatePoint.x;
                            params.topMargin = rotatePoint.y;
                            beforeRequestLayout();
                            setLayoutParams(params);
                        }
                    }

                } else if (data.rotateDegree == 180) {

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        if (data.alignStyle == 5) {
                            LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                            normalEvent.time = -1;
                            normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                            normalEvent.old = operDragingCache.deepCopy();
                            normalEvent.current = data.deepCopy();
                            RxBusHelper.get().post(normalEvent);
                        }
                        post(updateLayoutEvent(-1, null));
                    }

                    // At 180 degrees a drag to the left (negative moveX) widens the box. The left
                    // margin moves by the width change so that the far edge stays put. The new
                    // scale is kept only when the text stays wider than operationRect.
                    if (data.alignStyle == 5) {
                        int width = cacheMeasuredWidth;
                        float scaleX = Math.min(Math.max(data.fitAutoScaleX * ((-moveX + width)/1.0f/width),0.3f),5.0f);
                        multiLineText.getPaint().setTextScaleX(scaleX);
                        int areaWidth = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());//字体框宽
                        if (areaWidth > ArtConst.operationRect.width()) {
                            data.fitAutoScaleX = scaleX;
                            params.leftMargin += width - areaWidth;
                            beforeRequestLayout();
                            setLayoutParams(params);
                            data.startX = (params.leftMargin - bounds.left) / mmScale;
                            data.startY = (params.topMargin - bounds.top) / mmScale;
                        }
                    } else {
                        // For modes 1 to 4 the margin follows moveX, and the top margin shifts by
                        // the change in height so that the visually upper edge stays put.
                        int width = cacheMeasuredWidth;
                        int height = cacheMeasuredHeight;
                        int newWidth = width + -moveX;
                        float lastWidth = newWidth / mmScale;
                        int minWidth = ArtConst.operationRect.width();
                        if (data.alignStyle == 4) {
                            String text = getTextInner(data, getContext());
                            minWidth = (int) Math.max(minWidth, multiLineText.getPaint().measureText(text));
                        }
                        if (newWidth > minWidth) {
                            data.width = lastWidth;
                            onMeasure(widthMeasureSpec,heightMeasureSpec);
                            params.leftMargin = params.leftMargin + moveX;
                            params.topMargin = params.topMargin - (cacheMeasuredHeight - height);
                            beforeRequestLayout();
                            setLayoutParams(params);
                        }
                    }

                } else if (data.rotateDegree == 270) {

                    // At 270 degrees the fixed box's left and bottom edges stay put, and an upward
                    // drag (negative moveY) widens the box.
                    Rect fixedCenter=new Rect();
                    fixedCenter.left = data.cacheFixedLeft;
                    fixedCenter.bottom = data.cacheFixedBottom;

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        if (data.alignStyle == 5) {
                            LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                            normalEvent.time = -1;
                            normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                            normalEvent.old = operDragingCache.deepCopy();
                            normalEvent.current = data.deepCopy();
                            RxBusHelper.get().post(normalEvent);
                        }
                        post(updateLayoutEvent(-1, null));
                    }

                    // The same as at 90 degrees, mirrored: the new text width extends the box
                    // upward from its fixed bottom.
                    if (data.alignStyle == 5) {
                        int width = cacheMeasuredWidth;
                        data.fitAutoScaleX = Math.min(Math.max(data.fitAutoScaleX * ((-moveY + width)/1.0f/width),0.3f),5.0f);
                        multiLineText.getPaint().setTextScaleX(data.fitAutoScaleX);
                        int textHeight = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());
                        fixedCenter.right = fixedCenter.left + cacheMeasuredHeight;
                        fixedCenter.top = fixedCenter.bottom - textHeight;
                        Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                        params.leftMargin = rotatePoint.x;
                        params.topMargin = rotatePoint.y;
                        beforeRequestLayout();
                        setLayoutParams(params);
                        data.startX = (params.leftMargin - bounds.left) / mmScale;
                        data.startY = (params.topMargin - bounds.top) / mmScale;
                    } else {
                        int newWidth = cacheMeasuredWidth + -moveY;
                        float lastWidth = newWidth / mmScale;

                        // At this rotation the minimum width is the operationRect height, or in
                        // mode 4 at least the text's natural width.
                        int minWidth = ArtConst.operationRect.height();
                        if (data.alignStyle == 4) {
                            String text = getTextInner(data, getContext());
                            minWidth = (int) Math.max(minWidth, multiLineText.getPaint().measureText(text));
                        }
                        if (newWidth > minWidth) {
                            data.width = lastWidth;
                            onMeasure(widthMeasureSpec,heightMeasureSpec);
                            fixedCenter.right = fixedCenter.left + cacheMeasuredHeight;
                            fixedCenter.top = fixedCenter.bottom - newWidth;
                            Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                            params.leftMargin = rotatePoint.x;
                            params.topMargin = rotatePoint.y;
                            beforeRequestLayout();
                            setLayoutParams(params);
                        }
                    }
                }
            }
            break;
            // Handle code 15 only logs taps. Its number is used as is, with no ArtConst name.
            case 15: {

                if (!isTouchMoved) {
                    L.d("不能识别 , ev action =" + event.getAction());
                }
            }
            break;
            // The top-centre handle has no action.
            case ArtConst.OP_FLAG_CENTER_TOP:
                break;
            // The bottom-centre handle changes the font size in points, clamped to 3 to 100, in
            // proportion to the drag. For example, 12 pt with a 200 px box and moveY 50 becomes 12
            // × 250 / 200 = 15 pt.
            case ArtConst.OP_FLAG_CENTER_BOTTOM: {//调整字号

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    break;

                float mmScale = getMMScale();
                // When rotated, only mode 5 resizes. The drag axis follows the rotation: −moveX at
                // 90, −moveY at 180 and moveX at 270 degrees.
                if (data.rotateDegree != 0 && data.rotateDegree != 360) {
                    if (data.rotateDegree == 90) {

                        Rect fixedCenter=new Rect();
                        fixedCenter.right = data.cacheFixedRight;
                        fixedCenter.top = data.cacheFixedTop;

                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            if (data.alignStyle == 5) {
                                LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                                normalEvent.time = -1;
                                normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                                normalEvent.old = operDragingCache.deepCopy();
                                normalEvent.current = data.deepCopy();
                                RxBusHelper.get().post(normalEvent);
                            }
                            post(updateLayoutEvent(-1, null));
                        }

                        // Re-measuring after the size change refreshes the cached height used for
                        // the fixed box. The width comes from getDesiredWidth, read before the
                        // re-measure.
                        if (data.alignStyle == 5) {
                            int width = cacheMeasuredWidth;
                            data.textSize = Math.min(Math.max(data.textSize * ((-moveX + width)/1.0f/width), 3.0f), 100.0f);
                            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * getPaperScale();
                            multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                            int textHeight = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());
                            onMeasure(widthMeasureSpec, heightMeasureSpec);
                            fixedCenter.left = fixedCenter.right - cacheMeasuredHeight;
                            fixedCenter.bottom = fixedCenter.top + textHeight;
                            Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                            params.leftMargin = rotatePoint.x;
                            params.topMargin = rotatePoint.y;
                            beforeRequestLayout();
                            setLayoutParams(params);
                            data.startX = (params.leftMargin - bounds.left) / mmScale;
                            data.startY = (params.topMargin - bounds.top) / mmScale;
                        }
                    } else if (data.rotateDegree == 180) {

                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            if (data.alignStyle == 5) {
                                LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                                normalEvent.time = -1;
                                normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                                normalEvent.old = operDragingCache.deepCopy();
                                normalEvent.current = data.deepCopy();
                                RxBusHelper.get().post(normalEvent);
                            }
                            post(updateLayoutEvent(-1, null));
                        }

                        if (data.alignStyle == 5) {
                            int width = cacheMeasuredWidth;
                            data.textSize = Math.min(Math.max(data.textSize * ((-moveY + width)/1.0f/width), 3.0f), 100.0f);
                            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * getPaperScale();
                            multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                            int areaWidth = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());//字体框宽
                            // At 180 degrees the new size is kept on screen only when the text
                            // stays wider than operationRect. The model's textSize changes either
                            // way.
                            if (areaWidth > ArtConst.operationRect.width()) {
                                params.leftMargin += width - areaWidth;
                                beforeRequestLayout();
                                setLayoutParams(params);
                                data.startX = (params.leftMargin - bounds.left) / mmScale;
                                data.startY = (params.topMargin - bounds.top) / mmScale;
                            }
                        }
                    } else if (data.rotateDegree == 270) {

                        Rect fixedCenter=new Rect();
                        fixedCenter.left = data.cacheFixedLeft;
                        fixedCenter.bottom = data.cacheFixedBottom;

                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            if (data.alignStyle == 5) {
                                LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                                normalEvent.time = -1;
                                normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                                normalEvent.old = operDragingCache.deepCopy();
                                normalEvent.current = data.deepCopy();
                                RxBusHelper.get().post(normalEvent);
                            }
                            post(updateLayoutEvent(-1, null));
                        }

                        if (data.alignStyle == 5) {
                            int width = cacheMeasuredWidth;
                            data.textSize = Math.min(Math.max(data.textSize * ((moveX + width)/1.0f/width), 3.0f), 100.0f);
                            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * getPaperScale();
                            multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                            int textHeight = (int) Layout.getDesiredWidth(multiLineText.getText(), multiLineText.getPaint());
                            onMeasure(widthMeasureSpec, heightMeasureSpec);
                            fixedCenter.right = fixedCenter.left + cacheMeasuredHeight;
                            fixedCenter.top = fixedCenter.bottom - textHeight;
                            Point rotatePoint = rotatePoint(fixedCenter.centerX(), fixedCenter.centerY(), fixedCenter.left, fixedCenter.bottom, 90);
                            params.leftMargin = rotatePoint.x;
                            params.topMargin = rotatePoint.y;
                            beforeRequestLayout();
                            setLayoutParams(params);
                            data.startX = (params.leftMargin - bounds.left) / mmScale;
                            data.startY = (params.topMargin - bounds.top) / mmScale;
                        }
                    }
                    // This break keeps the rotated cases from reaching the unrotated code below.
                    break;
                }

                // Unrotated: release posts an "OP_PROPERTY" event for mode 5 and a relayout for
                // every mode. Only mode 5 changes the size here.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    if (data.alignStyle == 5) {
                        LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
                        normalEvent.time = -1;
                        normalEvent.operation = "OP_PROPERTY";//定义相关属性发生了变化
                        normalEvent.old = operDragingCache.deepCopy();
                        normalEvent.current = data.deepCopy();
                        RxBusHelper.get().post(normalEvent);
                    }
                    post(updateLayoutEvent(-1, null));
                }

                // The font size in pixels is points converted by TypedValue and scaled by
                // getPaperScale, as in beforeRequestLayout.
                if (data.alignStyle == 5) {
                    int width = cacheMeasuredWidth;
                    data.textSize = Math.min(Math.max(data.textSize * ((moveY + width)/1.0f/width), 3.0f), 100.0f);
                    float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources().getDisplayMetrics()) * getPaperScale();
                    multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                }
                // The restyle and relayout run on every MOVE, even for modes whose size did not
                // change.
                beforeRequestLayout();
                post(updateLayoutEvent(-1, null));
            }
            break;
            default:
                L.d("忽略 , ev action =" + event.getAction());
                break;
        }
        return false;
    }

    /**
     * Switches between red and black and rebuilds at once, without recording an undo step.
     */
    @Override
    public void onChangeColorFlag(int colorFlag) {
        data.colorFlag = colorFlag;
        beforeRequestLayout();
        requestLayout();
    }

    /**
     * An empty name, a missing model or the same typeface does nothing. A new typeface drops the
     * arc cache and records one step.
     */
    public void setFontTypeface(String typefaceName, Integer resourceId, boolean isVIP, LinkedStepOperator stepOperator) {

        if (TextUtils.isEmpty(typefaceName) || data == null || typefaceName.equals(data.fontTypeface)) return;

        ArtText prev = data.deepCopy();

        data.fontTypeface = typefaceName;
        // isVIP is only ever ORed to true here, so it stays set once any premium font has been
        // chosen. A non-premium choice, or a null resourceId, resets resourceId to 0.
        if (resourceId != null && isVIP) {
            data.isVIP |= isVIP;
            data.resourceId = resourceId;
        } else {
            data.resourceId = 0;
        }

        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));

    }

    /**
     * Each style toggle returns early when the bit already matches. Otherwise it clears the bit
     * with a mask that also drops any bits above 0xFF, then adds it back if needed. For example,
     * 0x15 with the underline turned off becomes 0x14.
     */
    public void setFontUnderLine(boolean useUnderline, LinkedStepOperator stepOperator) {

        boolean isUnderline = (data.fontStyle & 1) != 0;
        if (useUnderline == isUnderline) return;

        ArtText prev = data.deepCopy();

        // 0xfe clears bit 1 (underline). The following += acts as a bitwise OR, because the bit is
        // now zero.
        data.fontStyle &= 0xfe;
        if (useUnderline) {
            data.fontStyle += 1;
        }
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Strike-through uses bit 2, cleared by mask 0xfd.
     */
    public void setFontDeleteLine(boolean useDeleteLine, LinkedStepOperator stepOperator) {

        boolean isDeleteLine = (data.fontStyle & 2) != 0;
        if (useDeleteLine == isDeleteLine) return;

        ArtText prev = data.deepCopy();

        data.fontStyle &= 0xfd;
        if (useDeleteLine) {
            data.fontStyle += 2;
        }
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Bold uses bit 4, cleared by mask 0xfb. The font setup turns it into fake bold or a bold
     * system typeface.
     */
    public void setFontBold(boolean useBoldFont, LinkedStepOperator stepOperator) {


        boolean isBold = (data.fontStyle & 4) != 0;
        if (useBoldFont == isBold) return;

        ArtText prev = data.deepCopy();

        data.fontStyle &= 0xfb;
        if (useBoldFont) {
            data.fontStyle += 4;
        }
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Italic uses bit 8, cleared by mask 0xf7, and is drawn as a −0.3 skew or an italic system
     * typeface.
     */
    public void setFontItalic(boolean useItalic, LinkedStepOperator stepOperator) {

        boolean isItalic = (data.fontStyle & 8) != 0;
        if (useItalic == isItalic) return;

        ArtText prev = data.deepCopy();

        data.fontStyle &= 0xf7;
        if (useItalic) {
            data.fontStyle += 8;
        }

        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));

    }

    /**
     * Inverse uses bit 0x10, cleared by mask 0xef, and swaps the text and background colours.
     */
    public void setFontInvert(boolean useInvert, LinkedStepOperator stepOperator) {
        boolean isInvert = (data.fontStyle & 0x10) != 0;
        if (useInvert == isInvert) return;

        ArtText prev = data.deepCopy();

        data.fontStyle &= 0xef;
        if (useInvert) {
            data.fontStyle += 16;
        }

        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));


    }

    /**
     * Stores the point size with no range check, unlike zoomIn, zoomOut and the handle drag, which
     * keep it between 3 and 100.
     */
    public void setFontSizePT(float size, LinkedStepOperator stepOperator) {

        if (data.textSize == size) return;

        ArtText prev = data.deepCopy();

        data.textSize = size;
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Model letter spacing turns into ems in beforeRequestLayout. It applies only to modes 1 to 3.
     */
    public void setLetterSpacing(float letterSpacing, LinkedStepOperator stepOperator) {
        if (data.letterSpacing == letterSpacing) return;

        ArtText prev = data.deepCopy();

        data.letterSpacing = letterSpacing;

        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Line spacing applies to the child TextView through setupMultiLineStyle.
     */
    public void setLineSpacing(float lineSpacing, LinkedStepOperator stepOperator) {

        if (lineSpacing == data.lineSpacing) return;

        ArtText prev = data.deepCopy();

        data.lineSpacing = lineSpacing;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Returns −1 when the view has no model.
     */
    public int getStepPage() {
        return data == null ? -1 : data.stepPage;
    }

    /**
     * Shows another page without recording a step. Unlike setStepPageChangeText, the page is kept,
     * and getTextInner steps from the original stepValue.
     */
    public void setStepPage(int stepPage, ExcelUtil excel) {

        if (!data.isPreview && data.isLocked) return;

        data.stepPage = Math.max(1, stepPage);
        // The spreadsheet row uses the raw page, while stepPage above was raised to at least 1.
        if (excel != null)
            data.excelCacheValue = excel.fetchData(stepPage, data.excelColumnIndex);
        beforeRequestLayout();
        requestLayout();
    }

    /**
     * Changing the element type carries the value across when possible: counter text becomes typed
     * text, and typed text or a spreadsheet value becomes the counter's start. The step and its
     * event use "OP_BUSINESS_TYPE" instead of "OP_PROPERTY".
     */
    public void setBusinessType(int businessType, LinkedStepOperator stepOperator) {

        if (data.type == businessType) return;
        ArtText prev = data.deepCopy();

        int oldType = data.type;
        data.type = businessType;

        // Switching to types 3 or 4 keeps the stored values as they are. The new type's own fields
        // decide the text.
        if (businessType == 1) {
            //序列号转文本,保留原来的值
            if (oldType == 2 && !TextUtils.isEmpty(data.stepValue)) {
                data.textBox.set(1, data.stepValue);
            }
        } else if (businessType == 2) {
            if (oldType == 1 && !TextUtils.isEmpty(data.textBox.get(1))) {
                data.stepValue = data.textBox.get(1);
            } else if (oldType == 3 && !TextUtils.isEmpty(data.excelCacheValue)) {
                data.stepValue = data.excelCacheValue;
            }
        }

        // The operation is passed on to updateLayoutEvent, so the event it posts carries the same
        // name.
        long time = stepOperator.recordStep("OP_BUSINESS_TYPE", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, "OP_BUSINESS_TYPE"));
    }

    /**
     * Changes the arc's bend while keeping its anchor point still. Only arc-style elements accept
     * it, and an equal value is ignored.
     */
    public void setArcPercent(float percent, LinkedStepOperator stepOperator) {
        if (data.artStyle != 2 || percent == data.arcPercent) return;
        ArtText prev = data.deepCopy();

        float oldPercent = data.arcPercent;
        // A percent of 0 or less counts as an upward arc, and only when comparing old and new
        // shapes here. Drawing treats 0 as downward.
        boolean isTopArc = oldPercent <= 0;

        // The percent is rounded half up to three decimals, so 0.12345 becomes 0.123. This keeps
        // the stored value and the redraw comparison on the same rounded figure.
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        data.arcPercent = Float.parseFloat(decimalFormat.format(percent));
        cacheArcBitmap = null;
        String text = getTextInner(data, getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // The anchor is the top centre of the current view in pixels, the same point used as the
        // rotation pivot for arcs.
        int anchorX = layoutParams.leftMargin + (cacheMeasuredWidth >> 1);
        int anchorY = layoutParams.topMargin;

        //未弯曲时的尺寸
        int[] tempSize = new int[2];
        // These calls pass an out array, so the drawers only compute sizes. tempSize is the
        // straight (percent 0) size drawn in the old direction, and finalSize is the size of the
        // new arc.
        if (oldPercent < 0) {
            cacheArcStr = text;
            drawArcUp(text, 0.0f, tempSize);
        } else {
            cacheArcStr = text;
            drawArcDown(text, 0.0f, tempSize);
        }

        // cacheArcStr is set, but cacheArcBitmap stays null, so the next onMeasure still draws the
        // real bitmap.
        int[] finalSize = new int[2];
        if (data.arcPercent < 0) {
            cacheArcStr = text;
            drawArcUp(text, Math.abs(data.arcPercent), finalSize);
        } else {
            cacheArcStr = text;
            drawArcDown(text, data.arcPercent, finalSize);
        }

        // Unrotated, the horizontal centre stays on the anchor. The top margin moves when the
        // shape changes between upward and downward, so that the chord side stays in place.
        if (data.rotateDegree == 0) {
            layoutParams.leftMargin = anchorX - (finalSize[0]>>1);
            if (data.arcPercent== 0 && isTopArc){
                layoutParams.topMargin = anchorY + cacheMeasuredHeight -finalSize[1];
            } else if (data.arcPercent < 0) {
                if (isTopArc){
                    layoutParams.topMargin = anchorY + cacheMeasuredHeight -finalSize[1];
                }else{
                    layoutParams.topMargin = anchorY-finalSize[1] +tempSize[1];
                }
            } else if (data.arcPercent > 0 && isTopArc) {
                layoutParams.topMargin = anchorY + cacheMeasuredHeight -tempSize[1];
            }
        } else if (data.rotateDegree == 90) {

            // At 90 and 270 degrees the height change shows up horizontally, so the left margin
            // absorbs it instead of the top margin.
            int newLeftMargin = anchorX - (finalSize[0]>>1);
            // −0 compares equal to 0 for floats, so this is a single zero test.
            if (data.arcPercent == 0 || data.arcPercent == -0)
                layoutParams.leftMargin = isTopArc ? newLeftMargin - cacheMeasuredHeight+finalSize[1] : newLeftMargin;
            else if (data.arcPercent < 0) {
                if (isTopArc)
                    layoutParams.leftMargin = newLeftMargin-cacheMeasuredHeight+finalSize[1];
                else
                    layoutParams.leftMargin = newLeftMargin+finalSize[1]-tempSize[1];
            } else if (data.arcPercent > 0){
                if (isTopArc)
                    layoutParams.leftMargin = newLeftMargin-cacheMeasuredHeight+tempSize[1];
                else
                    layoutParams.leftMargin = newLeftMargin;
            }


        } else if (data.rotateDegree == 180) {
            layoutParams.leftMargin = anchorX - (finalSize[0]>>1);
            if (data.arcPercent== 0 && isTopArc){
                layoutParams.topMargin = anchorY-cacheMeasuredHeight+tempSize[1];
            } else if (data.arcPercent < 0) {
                if (isTopArc){
                    layoutParams.topMargin = anchorY-cacheMeasuredHeight+finalSize[1];
                }else{
                    layoutParams.topMargin = anchorY + finalSize[1] - tempSize[1];
                }
            } else if (data.arcPercent > 0 && isTopArc) {
                layoutParams.topMargin = anchorY -cacheMeasuredHeight+tempSize[1];
            }

        } else if (data.rotateDegree == 270) {
            int newLeftMargin = anchorX-(finalSize[0]>>1);
            if (data.arcPercent == 0 || data.arcPercent == -0)
                layoutParams.leftMargin = isTopArc ? newLeftMargin+cacheMeasuredHeight-finalSize[1] : newLeftMargin;
            else if (data.arcPercent < 0){
                if (isTopArc)
                    layoutParams.leftMargin = newLeftMargin+cacheMeasuredHeight-finalSize[1];
                else
                    layoutParams.leftMargin = newLeftMargin-finalSize[1]+tempSize[1];
            } else if (data.arcPercent > 0){
                if (isTopArc)
                    layoutParams.leftMargin = newLeftMargin+cacheMeasuredHeight-tempSize[1];
                else
                    layoutParams.leftMargin = newLeftMargin;
            }

        }
        setLayoutParams(layoutParams);


        // The arc anchor is stored in model units. X is the bitmap's horizontal centre, and Y is
        // its top for downward arcs or its bottom for upward arcs.
        data.arcAnchorX = (layoutParams.leftMargin + (finalSize[0] >> 1)) / getMMScale();
        // A zero percent counts as downward here, so its anchor is the top edge.
        data.arcAnchorY = (data.arcPercent >= 0 ? layoutParams.topMargin : layoutParams.topMargin + finalSize[1]) / getMMScale();

        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * 向下弯曲的弧形文字
     *
     * @param outSize 不为 null 时只计算尺寸写入其中,不生成图片
     */
    private Bitmap drawArcDown(String text, float percent, int[] outSize) {
        // Draws text along an arc bending downward. percent runs from 0 (straight) to 1
        // (tightest). When outSize is given, only the bitmap size is written there. Empty text
        // returns null either way.
        if (TextUtils.isEmpty(text)) return null;

        // The style mapping and font fallback match setupCustomTextStyle, because the bitmap is
        // drawn with textPaint rather than the child.
        int style = 0;
        if ((data.fontStyle & 4) != 0) {
            if ((data.fontStyle & 8) != 0)
                style = Typeface.BOLD_ITALIC;
            else
                style = Typeface.BOLD;
        } else if ((data.fontStyle & 8) != 0)
            style = Typeface.ITALIC;

        File fontFile;
        if (TextUtils.isEmpty(data.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),data.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()){
                fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
            }
        }

        // textPaint keeps this typeface after drawing. Mode 4 sets its own again through
        // setupCustomTextStyle before using the paint.
        if (fontFile.exists() && fontFile.isFile()) {
            textPaint.setFakeBoldText((data.fontStyle & 4) != 0);
            textPaint.setTextSkewX((data.fontStyle & 8) != 0 ? -0.3f : 0);
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0f);
                textPaint.setTypeface(Typeface.defaultFromStyle(style));
            }
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0f);
            textPaint.setTypeface(Typeface.defaultFromStyle(style));
        }

        int bgColor;
        // Inverse gives white or red text on a black bitmap. Otherwise the text is black or red on
        // a transparent bitmap.
        if ((data.fontStyle & 0x10) != 0) {
            textPaint.setColor(data.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.WHITE : Color.RED);
            bgColor = Color.BLACK;
        } else {
            textPaint.setColor(data.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.BLACK : Color.RED);
            bgColor = Color.TRANSPARENT;
        }

        // The 1 dp stroke from init pads the bitmap and the radius.
        int strokeWidth = (int) textPaint.getStrokeWidth();
        int length = text.length();
        int[] charWidths = new int[length];
        float[] charPercents = new float[length];
        int totalWidth = 0;
        int maxWidth = 0;
        // Widths are doubled so that halving gives exact character midpoints, and the draw calls
        // below use width >> 2 to centre each glyph.
        for (int i = 0; i < length; i++) {
            charWidths[i] = (int) textPaint.measureText(String.valueOf(text.charAt(i)));
            maxWidth = Math.max(maxWidth, charWidths[i]);
            charWidths[i] <<= 1;
            totalWidth += charWidths[i];
        }
        //每个字中心点在整段文字中的比例
        int offset = charWidths[0] >> 1;
        // Each charPercent is a character's centre as a fraction of the whole text. For example,
        // widths 10, 20 and 10 (doubled to 20, 40 and 20, total 80) give centres at 10, 40 and 70,
        // so the fractions are 0.125, 0.5 and 0.875.
        float total = totalWidth;
        charPercents[0] = offset / 1.0f / total;
        for (int i = 1; i < length; i++) {
            offset = offset + (charWidths[i - 1] >> 1) + (charWidths[i] >> 1);
            charPercents[i] = offset / 1.0f / total;
        }

        // textHeight is rounded from descent − ascent and textWidth from the full measured text.
        // minRadius is half the width divided by π.
        float fontHeight = textPaint.descent() - textPaint.ascent();
        int textWidth = (int) (textPaint.measureText(text) + 0.5f);
        int textHeight = (int) (fontHeight + 0.5f);
        int halfWidth = textWidth >> 1;
        int minRadius = (int) (halfWidth / Math.PI);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Up to percent 0.5 only the depth grows (depthPercent reaches 1 at 0.5). Beyond 0.5 the
        // chord narrows (spanPercent falls to 0 at 1). Both are rounded to two decimals.
        float spanPercent = Float.parseFloat(decimalFormat.format(1.0f - Math.max(0.0f, percent - 0.5f) * 2.0f));
        float depthPercent = Float.parseFloat(decimalFormat.format(Math.min(0.5f, percent) * 2.0f));
        float halfWidthF = halfWidth;
        // Example: a 300 px text has half width 150 and minRadius 47. At percent 0 the chord half
        // is 96 + 54 = 150, and the text lies straight. At 0.25 it is 96 + 27 = 123 with depth 47.
        // At 0.75 it is 48 with depth 94.
        int chordHalf = (int) (0.64f * halfWidthF * spanPercent + halfWidthF * 0.36f * (1.0f - depthPercent));
        int diameter = minRadius << 1;

        // The arc's top point sits at the text-height line, and the chord ends lie lower by the
        // depth, so the circle's centre is below the text.
        Point topPoint = new Point(halfWidth, textHeight);
        int chordY = textHeight + (int) (diameter * depthPercent);
        Point leftPoint = new Point(topPoint.x - chordHalf, chordY);
        Point rightPoint = new Point(topPoint.x + chordHalf, leftPoint.y);
        // calculateRadius finds the radius through the three points. A NaN result with distinct
        // ends is treated as collinear.
        double radius = calculateRadius(leftPoint, topPoint, rightPoint);

        // Collinear points give straight text of the measured size, with each character placed at
        // its fraction along the chord.
        if (!leftPoint.equals(rightPoint) && Double.isNaN(radius)) {
            //三点共线,按直线绘制
            if (outSize == null) {
                Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColor);
                for (int i = 0; i < length; i++) {
                    canvas.drawText("" + text.charAt(i), leftPoint.x + (rightPoint.x - leftPoint.x) * charPercents[i] - (charWidths[i] >> 2),
                            textHeight - textPaint.descent(), textPaint);
                }
                return bitmap;
            }
            outSize[0] = textWidth;
            outSize[1] = textHeight;
        } else {
            // The radius is never below minRadius, and a NaN radius from matching endpoints also
            // uses minRadius.
            int arcRadius = (int) Math.max(Double.isNaN(radius) ? 0.0 : radius, minRadius);
            ArtArcModel model = new ArtArcModel(new Point(halfWidth, textHeight + arcRadius), arcRadius, leftPoint, rightPoint);

            // atan2 with screen coordinates (y pointing down) gives angles measured clockwise from
            // the +x axis. Negative results are moved into 0 to 2π.
            double leftRadian = Math.atan2(model.splitPointLeft.y - model.circle.y, model.splitPointLeft.x - model.circle.x);
            if (leftRadian < 0.0) {
                leftRadian += Math.PI * 2;
            }
            model.splitRadainLeft = leftRadian;
            double leftDegrees = Math.toDegrees(leftRadian);

            double rightRadian = Math.atan2(model.splitPointRight.y - model.circle.y, model.splitPointRight.x - model.circle.x);
            if (rightRadian < 0.0) {
                rightRadian += Math.PI * 2;
            }
            model.splitRadainRight = rightRadian;
            double rightDegrees = Math.toDegrees(rightRadian);

            // rotateDelta is the sweep from the left end to the right end through the top of the
            // circle. arcLength is that sweep in radians times the radius.
            model.rotateDelta = leftDegrees > 180.0 ? rightDegrees - leftDegrees : 360.0 - (leftDegrees - rightDegrees);
            model.arcLength = model.radius * Math.toRadians(Math.abs(model.rotateDelta));

            // bounds starts as a vertical segment from the text line down to the centre, then
            // grows to take in the arc's end points and each character's inner edge.
            Rect bounds = new Rect();
            bounds.set(model.circle.x, textHeight, model.circle.x, model.circle.y);

            Point point = rotatePoint(model.circle.x, model.circle.y, strokeWidth + model.circle.x + arcRadius, model.circle.y, leftDegrees);
            Point innerStart = new Point(point.x, point.y);
            point = rotatePoint(model.circle.x, model.circle.y, strokeWidth + model.circle.x + arcRadius + textHeight, model.circle.y, leftDegrees);
            Point outerStart = new Point(point.x, point.y);
            double deltaDegrees = rightDegrees - leftDegrees;
            point = rotatePoint(model.circle.x, model.circle.y, innerStart.x, innerStart.y, deltaDegrees);
            Point innerEnd = new Point(point.x, point.y);
            point = rotatePoint(model.circle.x, model.circle.y, outerStart.x, outerStart.y, deltaDegrees);
            Point outerEnd = new Point(point.x, point.y);

            bounds.left = Math.min(bounds.left, outerStart.x);
            bounds.left = Math.min(bounds.left, outerEnd.x);
            bounds.right = Math.max(bounds.right, outerStart.x);
            bounds.right = Math.max(bounds.right, outerEnd.x);
            bounds.bottom = Math.max(bounds.bottom, innerStart.y);
            bounds.bottom = Math.max(bounds.bottom, outerStart.y);
            bounds.bottom = Math.max(bounds.bottom, innerEnd.y);
            bounds.bottom = Math.max(bounds.bottom, outerEnd.y);

            // Each character's angle advances from the left end in proportion to its centre
            // fraction of the arc length. Its position is the left chord point turned by that
            // angle about the centre.
            for (int i = 0; i < length; i++) {
                ArtArcModel.ArcItem item = new ArtArcModel.ArcItem();
                item.deg = (float) Math.toDegrees(model.splitRadainLeft + model.arcLength * charPercents[i] / model.radius);
                Point itemPoint = rotatePoint(model.circle.x, model.circle.y, model.splitPointLeft.x, model.splitPointLeft.y, item.deg - leftDegrees);
                item.x = itemPoint.x;
                item.y = itemPoint.y;
                item.item = String.valueOf(text.charAt(i));
                model.drawItems.add(item);
                Point edge = rotatePoint(model.circle.x, model.circle.y, innerStart.x, innerStart.y, item.deg - leftDegrees);
                bounds.left = Math.min(bounds.left, edge.x);
                bounds.top = Math.min(bounds.top, edge.y);
                bounds.right = Math.max(bounds.right, edge.x);
                bounds.bottom = Math.max(bounds.bottom, edge.y);
            }

            // A small arc (radius up to the diameter) sizes the bitmap from the full circle plus
            // twice the text height. A larger one uses the bounds or the diameter plus the text
            // height.
            boolean isSmallArc = arcRadius <= diameter;
            // The out-array path computes the same sizes without drawing. For the height, the
            // bitmap adds one stroke width where outSize adds two.
            if (outSize == null) {
                Bitmap bitmap = Bitmap.createBitmap(
                        (isSmallArc ? (arcRadius << 1) + (textHeight << 1) : Math.max(diameter + textHeight, bounds.width())) + strokeWidth,
                        (isSmallArc ? bounds.height() + textHeight + strokeWidth : chordY + strokeWidth) + strokeWidth,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColor);
                // The shift centres the circle's centre horizontally in the bitmap.
                canvas.translate(-(model.circle.x - (bitmap.getWidth() >> 1)), 0.0f);
                for (int i = 0; i < model.drawItems.size(); i++) {
                    ArtArcModel.ArcItem item = model.drawItems.get(i);
                    canvas.save();
                    // Turning by the angle plus 90 degrees lays each glyph's baseline along the
                    // tangent, so the text reads along the curve.
                    canvas.rotate(item.deg + 90.0f, item.x, item.y);
                    canvas.drawText(item.item, item.x - (charWidths[i] >> 2), item.y - textPaint.descent(), textPaint);
                    canvas.restore();
                }
                // The underline follows the circle at the arc radius. The strike line follows a
                // circle half a text height further out, over the same sweep.
                if ((data.fontStyle & 1) != 0) {
                    //下划线
                    textPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawArc(model.circle.x - arcRadius, model.circle.y - arcRadius, model.circle.x + arcRadius,
                            model.circle.y + arcRadius, (float) leftDegrees, (float) model.rotateDelta, false, textPaint);
                    textPaint.setStyle(Paint.Style.FILL);
                }
                if ((data.fontStyle & 2) != 0) {
                    //删除线
                    textPaint.setStyle(Paint.Style.STROKE);
                    int halfHeight = textHeight / 2;
                    canvas.drawArc(model.circle.x - arcRadius - halfHeight, model.circle.y - arcRadius - halfHeight, model.circle.x + arcRadius + halfHeight,
                            model.circle.y + arcRadius + halfHeight, (float) leftDegrees, (float) model.rotateDelta, false, textPaint);
                    textPaint.setStyle(Paint.Style.FILL);
                }
                return bitmap;
            }
            outSize[0] = (isSmallArc ? (arcRadius << 1) + (textHeight << 1) : Math.max(diameter + textHeight, bounds.width())) + strokeWidth;
            outSize[1] = (isSmallArc ? bounds.height() + textHeight + strokeWidth : chordY + strokeWidth) + strokeWidth * 2;
        }
        return null;
    }

    /**
     * 向上弯曲的弧形文字
     *
     * @param outSize 不为 null 时只计算尺寸写入其中,不生成图片
     */
    private Bitmap drawArcUp(String text, float percent, int[] outSize) {
        // The mirror of drawArcDown for text bending upward. The circle's centre sits above the
        // text, and characters sweep in the opposite angular direction. The same outSize rule
        // applies: size only when the array is given.
        if (TextUtils.isEmpty(text)) return null;

        int style = 0;
        if ((data.fontStyle & 4) != 0) {
            if ((data.fontStyle & 8) != 0)
                style = Typeface.BOLD_ITALIC;
            else
                style = Typeface.BOLD;
        } else if ((data.fontStyle & 8) != 0)
            style = Typeface.ITALIC;

        File fontFile;
        if (TextUtils.isEmpty(data.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),data.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()){
                fontFile = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(),"AppFont");
            }
        }

        if (fontFile.exists() && fontFile.isFile()) {
            textPaint.setFakeBoldText((data.fontStyle & 4) != 0);
            textPaint.setTextSkewX((data.fontStyle & 8) != 0 ? -0.3f : 0);
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0f);
                textPaint.setTypeface(Typeface.defaultFromStyle(style));
            }
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0f);
            textPaint.setTypeface(Typeface.defaultFromStyle(style));
        }

        int bgColor;
        if ((data.fontStyle & 0x10) != 0) {
            textPaint.setColor(data.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.WHITE : Color.RED);
            bgColor = Color.BLACK;
        } else {
            textPaint.setColor(data.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.BLACK : Color.RED);
            bgColor = Color.TRANSPARENT;
        }

        // Character widths and centre fractions are computed exactly as in drawArcDown.
        int length = text.length();
        int[] charWidths = new int[length];
        float[] charPercents = new float[length];
        int totalWidth = 0;
        int maxWidth = 0;
        for (int i = 0; i < length; i++) {
            charWidths[i] = (int) textPaint.measureText(String.valueOf(text.charAt(i)));
            maxWidth = Math.max(maxWidth, charWidths[i]);
            charWidths[i] <<= 1;
            totalWidth += charWidths[i];
        }
        //每个字中心点在整段文字中的比例
        int offset = charWidths[0] >> 1;
        float total = totalWidth;
        charPercents[0] = offset / 1.0f / total;
        for (int i = 1; i < length; i++) {
            offset = offset + (charWidths[i - 1] >> 1) + (charWidths[i] >> 1);
            charPercents[i] = offset / 1.0f / total;
        }

        float fontHeight = textPaint.descent() - textPaint.ascent();
        int textWidth = (int) (textPaint.measureText(text) + 0.5f);
        int halfWidth = textWidth >> 1;
        int textHeight = (int) (fontHeight + 0.5f);
        int minRadius = (int) (halfWidth / Math.PI);
        int strokeWidth = (int) textPaint.getStrokeWidth();

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        float spanPercent = Float.parseFloat(decimalFormat.format(1.0f - Math.max(0.0f, percent - 0.5f) * 2.0f));
        float depthPercent = Float.parseFloat(decimalFormat.format(Math.min(0.5f, percent) * 2.0f));
        float halfWidthF = halfWidth;
        // The chord width and depth follow the same percent split as the downward arc.
        int chordHalf = (int) (0.64f * halfWidthF * spanPercent + halfWidthF * 0.36f * (1.0f - depthPercent));
        int diameter = minRadius << 1;
        int depth = (int) (diameter * depthPercent);
        // The chord ends lie above the bottom point by the depth, so chordY can be negative. The
        // canvas is shifted down by the depth when drawing.
        int chordY = strokeWidth - depth;

        // The bottom point sits at the stroke width, so the arc's lowest point is at its padding
        // line.
        Point bottomPoint = new Point(halfWidth, chordY + depth);
        Point leftPoint = new Point(halfWidth - chordHalf, chordY);
        Point rightPoint = new Point(chordHalf + halfWidth, leftPoint.y);
        double radius = calculateRadius(leftPoint, bottomPoint, rightPoint);

        if (!leftPoint.equals(rightPoint) && Double.isNaN(radius)) {
            //三点共线,按直线绘制
            if (outSize == null) {
                Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColor);
                for (int i = 0; i < length; i++) {
                    canvas.drawText("" + text.charAt(i), leftPoint.x + (rightPoint.x - leftPoint.x) * charPercents[i] - (charWidths[i] >> 2),
                            chordY - textPaint.descent() + textHeight, textPaint);
                }
                return bitmap;
            }
            outSize[0] = textWidth;
            outSize[1] = textHeight;
        } else {
            int arcRadius = (int) Math.max(Double.isNaN(radius) ? 0.0 : radius, minRadius);
            // The circle's centre is one radius above the bottom point.
            ArtArcModel model = new ArtArcModel(new Point(halfWidth, bottomPoint.y - arcRadius), arcRadius, leftPoint, rightPoint);

            double leftRadian = Math.atan2(model.splitPointLeft.y - model.circle.y, model.splitPointLeft.x - model.circle.x);
            if (leftRadian < 0.0) {
                leftRadian += Math.PI * 2;
            }
            model.splitRadainLeft = leftRadian;
            double leftDegrees = Math.toDegrees(leftRadian);

            double rightRadian = Math.atan2(model.splitPointRight.y - model.circle.y, model.splitPointRight.x - model.circle.x);
            if (rightRadian < 0.0) {
                rightRadian += Math.PI * 2;
            }
            model.splitRadainRight = rightRadian;
            double rightDegrees = Math.toDegrees(rightRadian);

            // The sweep runs from the left end back across the bottom of the circle, so character
            // angles decrease from the left end.
            model.rotateDelta = leftDegrees > 180.0 ? 360.0 - (rightDegrees - leftDegrees) : leftDegrees - rightDegrees;
            model.arcLength = model.radius * Math.toRadians(Math.abs(model.rotateDelta));

            Rect bounds = new Rect();
            bounds.set(model.circle.x, model.circle.y, model.circle.x, model.circle.y);

            Point point = rotatePoint(model.circle.x, model.circle.y, strokeWidth + model.circle.x + arcRadius, model.circle.y, leftDegrees);
            Point innerStart = new Point(point.x, point.y);
            point = rotatePoint(model.circle.x, model.circle.y, strokeWidth + model.circle.x + arcRadius + textHeight, model.circle.y, leftDegrees);
            Point outerStart = new Point(point.x, point.y);
            double deltaDegrees = rightDegrees - leftDegrees;
            point = rotatePoint(model.circle.x, model.circle.y, innerStart.x, innerStart.y, deltaDegrees);
            Point innerEnd = new Point(point.x, point.y);
            point = rotatePoint(model.circle.x, model.circle.y, outerStart.x, outerStart.y, deltaDegrees);
            Point outerEnd = new Point(point.x, point.y);

            bounds.left = Math.min(bounds.left, innerStart.x);
            bounds.left = Math.min(bounds.left, outerStart.x);
            bounds.top = Math.min(bounds.top, innerStart.y);
            bounds.top = Math.min(bounds.top, outerStart.y);
            bounds.top = Math.min(bounds.top, innerEnd.y);
            bounds.top = Math.min(bounds.top, outerEnd.y);
            bounds.right = Math.max(bounds.right, innerEnd.x);
            bounds.right = Math.max(bounds.right, outerEnd.x);

            for (int i = 0; i < length; i++) {
                ArtArcModel.ArcItem item = new ArtArcModel.ArcItem();
                // Subtracting the arc fraction moves each character counter-clockwise on screen,
                // from left to right along the lower side of the circle.
                item.deg = (float) Math.toDegrees(model.splitRadainLeft - model.arcLength * charPercents[i] / model.radius);
                Point itemPoint = rotatePoint(model.circle.x, model.circle.y, model.splitPointLeft.x, model.splitPointLeft.y, item.deg - leftDegrees);
                item.x = itemPoint.x;
                item.y = itemPoint.y;
                item.item = String.valueOf(text.charAt(i));
                model.drawItems.add(item);
                Point edge = rotatePoint(model.circle.x, model.circle.y, innerStart.x, innerStart.y, item.deg - leftDegrees);
                bounds.left = Math.min(bounds.left, edge.x);
                bounds.top = Math.min(bounds.top, edge.y);
                bounds.right = Math.max(bounds.right, edge.x);
                bounds.bottom = Math.max(bounds.bottom, edge.y);
            }

            // Sizing follows drawArcDown, except that the height adds the depth and text height
            // for large arcs, and both paths add two stroke widths.
            boolean isSmallArc = arcRadius <= diameter;
            if (outSize == null) {
                Bitmap bitmap = Bitmap.createBitmap(
                        (isSmallArc ? (arcRadius << 1) + (textHeight << 1) : Math.max(diameter + textHeight, bounds.width())) + strokeWidth,
                        (isSmallArc ? bounds.height() + textHeight + strokeWidth : strokeWidth + (depth + textHeight)) + strokeWidth * 2,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColor);
                // The vertical shift moves the topmost bounds to the top of a small-arc bitmap, or
                // shifts by the depth for large arcs.
                canvas.translate(-(model.circle.x - (bitmap.getWidth() >> 1)),
                        isSmallArc ? (float) (depth - (bounds.top + depth)) : depth);
                for (int i = 0; i < model.drawItems.size(); i++) {
                    ArtArcModel.ArcItem item = model.drawItems.get(i);
                    canvas.save();
                    // Turning by the angle minus 90 degrees keeps glyphs upright along the lower
                    // curve.
                    canvas.rotate(item.deg - 90.0f, item.x, item.y);
                    // Text is drawn a text height below its point on the circle, so the glyphs
                    // hang outside the arc.
                    canvas.drawText(item.item, item.x - (charWidths[i] >> 2), item.y + textHeight - textPaint.descent(), textPaint);
                    canvas.restore();
                }
                // Both decorations sweep back by rotateDelta from the left angle. The underline
                // sits a full text height outside the radius, and the strike line half a text
                // height outside.
                if ((data.fontStyle & 1) != 0) {
                    //下划线
                    textPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawArc(model.circle.x - arcRadius - textHeight, model.circle.y - arcRadius - textHeight, model.circle.x + arcRadius + textHeight,
                            model.circle.y + arcRadius + textHeight, (float) leftDegrees, -(float) model.rotateDelta, false, textPaint);
                    textPaint.setStyle(Paint.Style.FILL);
                }
                if ((data.fontStyle & 2) != 0) {
                    //删除线
                    textPaint.setStyle(Paint.Style.STROKE);
                    int halfHeight = textHeight / 2;
                    canvas.drawArc(model.circle.x - arcRadius - halfHeight, model.circle.y - arcRadius - halfHeight, model.circle.x + arcRadius + halfHeight,
                            model.circle.y + arcRadius + halfHeight, (float) leftDegrees, -(float) model.rotateDelta, false, textPaint);
                    textPaint.setStyle(Paint.Style.FILL);
                }
                return bitmap;
            }
            outSize[0] = (isSmallArc ? (arcRadius << 1) + (textHeight << 1) : Math.max(diameter + textHeight, bounds.width())) + strokeWidth;
            outSize[1] = (isSmallArc ? bounds.height() + textHeight + strokeWidth : strokeWidth + (depth + textHeight)) + strokeWidth * 2;
        }
        return null;
    }

    /**
     * Accepts only styles 1 to 5 that differ from the current one. Any style other than 5 resets
     * the fit scale to 1, and the anchor is centred horizontally for arcs or fully centred
     * otherwise.
     */
    public void setAlignStyle(int alignStyle, LinkedStepOperator stepOperator) {
        if (data.alignStyle == alignStyle) return;
        // The range check is needed because beforeRequestLayout and onMeasure only handle values 1
        // to 5.
        if (alignStyle < 1 || alignStyle > 5) return;

        ArtText prev = data.deepCopy();

        data.alignStyle = alignStyle;
        // Dropping out of mode 5 discards its horizontal scale, so returning to mode 5 later
        // starts unscaled.
        if (data.alignStyle != 5)
            data.fitAutoScaleX = 1;
        // The anchor depends on artStyle, not on the align style being set.
        data.anchor = data.artStyle == 2 ? ArtConst.ANCHOR_CENTER_H : ArtConst.ANCHOR_CENTER;
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Accepts art styles 0 to 2 only. Every change also switches alignment to 5 and resets the
     * anchor and the arc cache.
     */
    public void setArtStyle(int artStyle, LinkedStepOperator stepOperator) {
        if (data.artStyle == artStyle) return;
        if (artStyle < 0 || artStyle > 2) return;

        ArtText prev = data.deepCopy();

        data.artStyle = artStyle;
        // Mode 5 is forced, so arc and plain styles both start as a single fitted line.
        data.alignStyle = 5;
        data.anchor = data.artStyle == 2 ? ArtConst.ANCHOR_CENTER_H : ArtConst.ANCHOR_CENTER;
        cacheArcBitmap = null;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Only 0 (count up) and 1 (count down) are accepted, matching the two branches in
     * getTextInner.
     */
    public void setStepVarType(int stepVarType, LinkedStepOperator stepOperator) {

        if (data.stepVarType == stepVarType) return;
        if (stepVarType == 0 || stepVarType == 1) {
            ArtText prev = data.deepCopy();
            data.stepVarType = stepVarType;
            long time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * This setter and the four after it record a step even when the value does not change.
     */
    public void setTimeSystem(int timeEnum, LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.timeEnum = timeEnum;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    public void showCustomDate(boolean showDate, LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.showCustomDate = showDate;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    public void showCustomTime(boolean showTime, LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.showCustomTime = showTime;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    public void setCustomDate(String customDate, LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.customDate = customDate;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    public void setCustomTime(String customTime, LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.customTime = customTime;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Sets the flag only. No step is recorded and no relayout is requested.
     */
    public void setSerialMemory(boolean isMemory, LinkedStepOperator stepOperator) {
        data.memory = isMemory;
    }


    /**
     * Each call turns the element 90 degrees clockwise and records one step. The time argument is
     * replaced by the newly recorded step's time.
     */
    @Override
    public void onRotateAction(long time, LinkedStepOperator stepOperator) {

        if (data.isLocked) return;

        ArtText prev = data.deepCopy();


        // A turn that reaches a multiple of 360 wraps to 0, so the stored rotation stays within 0,
        // 90, 180 and 270.
        int degreeResult = data.rotateDegree + 90;
        //防止出现 360,需要变为 0
        if (degreeResult % 360 == 0)
            degreeResult -= 360;
        data.rotateDegree = degreeResult;
        time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }


    /**
     * A positive time stores the model under the caller's step, for an undo entry the caller
     * records. Otherwise an "OP_DELETE" event with a copy of the model is posted for the listener
     * to handle.
     */
    @Override
    public void onDeleteAction(long time, LinkedStepOperator stepOperator) {

        if (time > 0) {//用户指定的
            stepOperator.putStepData(time, data.deepCopy());
        } else {
            LinkedStepOperator.StepNormalEvent normalEvent = new LinkedStepOperator.StepNormalEvent();
            normalEvent.operation = "OP_DELETE";
            normalEvent.old = data.deepCopy();
            RxBusHelper.get().post(normalEvent);
        }
    }

    /**
     * Returns a deep copy, so later edits to the copy do not reach this view's model.
     */
    @Override
    public ArtText onCopyAction() {
        //返回复制的对象
        return data.deepCopy();
    }

    /**
     * Decreases the size by one point unless it is already at or below 3 pt. With time −1 it
     * records its own step; with another time it joins the caller's step without storing a
     * snapshot.
     */
    @Override
    public void zoomIn(long time, LinkedStepOperator stepOperator) {
        if (data.textSize <= 3.0f)     return;
        ArtText prev = data.deepCopy();
        data.textSize -= 1;
        cacheArcBitmap = null;
        // Only the recording path stores the previous model for undo.
        if (time == -1) {
            time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            post(updateLayoutEvent(time, null));
            return;
        }
        post(updateLayoutEvent(time, null));
    }


    /**
     * Increases the size by one point unless it is already at or above 100 pt, with the same step
     * rules as zoomIn.
     */
    @Override
    public void zoomOut(long time, LinkedStepOperator stepOperator) {
        if (data.textSize >= 100.0f)     return;
        ArtText prev = data.deepCopy();
        data.textSize += 1;
        cacheArcBitmap = null;
        if (time == -1) {
            time = stepOperator.recordStep("OP_PROPERTY", 2);
            stepOperator.putStepData(time, prev);
            // The child is restyled at once, before the relayout runs.
            beforeRequestLayout();
            post(updateLayoutEvent(time, null));
            return;
        }
        beforeRequestLayout();
        post(updateLayoutEvent(time, null));
    }

    /**
     * Both centring methods only check the lock. Their bodies make no change to position.
     */
    @Override
    public void relativeCenterHorizontal(long time, Rect referView, LinkedStepOperator stepOperator) {
        if (data.isLocked)  return;
    }

    @Override
    public void relativeCenterVertical(long time, Rect referView, LinkedStepOperator stepOperator) {
        if (data.isLocked)  return;
    }

    /**
     * Toggles the lock and records it as an "OP_PROPERTY" step, so undo restores the previous lock
     * state.
     */
    @Override
    public void onLockAction(LinkedStepOperator stepOperator) {
        ArtText prev = data.deepCopy();
        data.isLocked = !data.isLocked;
        long time = stepOperator.recordStep("OP_PROPERTY", 2);
        stepOperator.putStepData(time, prev);
        post(updateLayoutEvent(time, null));
    }


    /**
     * Replaces the model with the given one. It needs drag bounds and a non-null model. Unchanged
     * position and size only restyle; otherwise the margins and layout size are rebuilt from the
     * model in pixels.
     */
    @Override
    public void applyData(ArtText data) {
        Rect bounds = getArtDragBounds();
        if (data == null || bounds == null) return;

        // Exact float equality decides the path, so any change in start or size takes the
        // repositioning branch.
        if (this.data.startX == data.startX && this.data.startY == data.startY
                && this.data.width == data.width && this.data.height == data.height) {//只修改属性的情况
            this.data = data;
            cacheArcBitmap = null;
            beforeRequestLayout();
            requestLayout();
            return;
        }
        // Margins are bounds plus model position times mmScale. For example, startX 40 with
        // mmScale 5 and bounds.left 60 gives a left margin of 260.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        this.data = data;
        layoutParams.leftMargin = (int) (bounds.left + this.data.startX * getMMScale());
        layoutParams.topMargin = (int) (bounds.top + this.data.startY * getMMScale());
        layoutParams.width = (int) (this.data.width * getMMScale());
        layoutParams.height = (int) (this.data.height * getMMScale());
        cacheArcBitmap = null;
        beforeRequestLayout();
        setLayoutParams(layoutParams);
    }
}
