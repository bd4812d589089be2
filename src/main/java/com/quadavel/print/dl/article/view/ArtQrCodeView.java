/*
 * Shows one two-dimensional code element of a label canvas as a bitmap, with an optional caption
 * of up to three lines above or below it, and lets the user select, drag, resize, rotate and edit
 * it. getTextInner builds the content from the shared ArtQrCode model according to data.type.
 * createQrBmp encodes that content, and onMeasure, onLayout and onDraw size and place the bitmap
 * and caption from the model's millimetre fields. Each property setter deep-copies the model,
 * records an undo step on the LinkedStepOperator, then posts the shared updateLayoutEvent block,
 * which writes the position back, rebuilds bitmap and caption and relayouts.
 */
package com.quadavel.print.dl.article.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.tencent.bugly.crashreport.CrashReport;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.print.dl.exception.UncatchUploadException;
import com.quadavel.print.dl.util.QRCodeUtil;
import com.quadavel.universal.R;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArtQrCodeView extends ArtBaseView<ArtQrCode> {
    /**
     * One SimpleDateFormat is shared by every instance and by the static getTextInner. Each date
     * branch applies its own pattern right before it formats, so no call depends on a pattern left
     * behind by an earlier one.
     */
    private static SimpleDateFormat formatter;
    /**
     * Pixel size of bitmap plus caption, stored at the end of onMeasure. onLayout reads these
     * values to split the box between code and caption, so they are only meaningful after a
     * measure pass.
     */
    protected int cacheMeasuredWidth;
    protected int cacheMeasuredHeight;
    /**
     * Caption size in pixels from the last measure, after the three-line cut. onLayout uses the
     * width to centre the caption and the height to size the bitmap area.
     */
    protected int cacheTextMeasuredWidth;
    protected int cacheTextMeasuredHeight;
    /**
     * Caption child view. init replaces it with a new TextView on every full initialisation and
     * adds it at index 0, and onLayout positions it by hand.
     */
    TextView multiLineText;
    private final String threePointStr = "..";
    /**
     * Caption line limit. setupMultiLineStyle uses it as maxLines, onMeasure uses it to cut the
     * measured height, and getTextHeight uses it as its line cap.
     */
    private int MaxLine = 3;
    /**
     * Encoded code image, rebuilt by createQrBmp whenever content, format, colour or width may
     * have changed. It is null when encoding failed or no format is set, and onDraw then draws no
     * code.
     */
    private Bitmap qrBmp;
    private Paint bmpPaint;
    private TextPaint mPromptTextPaint;
    private Paint mPromptBgPaint;
    /**
     * Reused by onDraw for the rounded prompt pill, so drawing a prompt allocates no new RectF per
     * frame.
     */
    private RectF promptRect;
    private Rect textRect;
    /**
     * Target area that the bitmap is scaled into. onLayout sets it to the whole view, or to the
     * part of the view not taken by the caption.
     */
    private Rect bmpRect = new Rect();
    /**
     * Set through setDoubleClickListener and called from doubleClickEvent. It is the only click
     * that reaches outside code.
     */
    View.OnClickListener doubleClickListener;
    
    /**
     * Deferred tap actions posted from onTouchEvent. The single-click action waits, so a second
     * press can cancel it. onDetachedFromWindow removes all three, so none of them runs on a
     * detached view.
     */
    Runnable singleClickBlock = () -> clickEvent(ArtQrCodeView.this);
    Runnable doubleClickBlock = () -> doubleClickEvent(ArtQrCodeView.this);
    Runnable longClickBlock = () -> longClickEvent(ArtQrCodeView.this);
    
    /**
     * One ArtStampBlock is reused by updateLayoutEvent. Each call overwrites its time and
     * operation, so when the block is posted twice before it runs, both runs use the values from
     * the later call.
     */
    private ArtStampBlock updateLayoutBlock = null;
    /**
     * Deep copy of the model taken at press time. On release, its startX and startY are compared
     * with the live model to decide whether a move step is published. Its tempTouchChainFlag
     * records whether that press newly selected the view.
     */
    private ArtQrCode operDragingCache;
    private Context mContext;
    /**
     * A nonzero value makes the next ACTION_UP or ACTION_CANCEL return early. ACTION_DOWN resets
     * it to 0.
     */
    private int ignoreTouchUpFlag;
    private int borderWidth = 0;
    /**
     * Model shared with the editor. Measuring, touch handling and the setters all read and write
     * it in place, and applyData swaps in a new instance.
     */
    private ArtQrCode data;
    
    /**
     * A null model skips init entirely. Otherwise init runs here, but it returns after creating
     * paints and the caption view unless isCustomInitial is already set. The rest of the setup
     * then waits for onAttachedToWindow.
     */
    public ArtQrCodeView(Context context, ArtQrCode data) {
        super(context);
        if (data != null) {
            this.data = data;
            init(context);
        }
    }
    
    /**
     * Sets isCustomInitial before calling init, so init gets past its early return: the caption is
     * styled and added, the bitmap encoded and drawing enabled. This runs on every attach, so
     * re-attaching the view rebuilds paints, caption and bitmap.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isCustomInitial = true;
        init(getContext());
    }
    
    /**
     * Removing the pending runnables here stops a delayed single click or long press from firing
     * after the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longClickBlock);
        removeCallbacks(singleClickBlock);
        removeCallbacks(doubleClickBlock);
    }
    
    /**
     * Builds the paints used by onDraw: bmpPaint, the white 11 sp prompt text paint and the orange
     * fill for the prompt pill. The caption size is data.textSize points converted to pixels, then
     * multiplied by getPaperScale. For example, 10 pt on a 160 dpi display is about 22.2 px before
     * the scale.
     */
    @Override
    protected void init(Context context) {
        this.mContext = context;
        // Created lazily the first time any instance initialises, then kept for the whole class.
        if (formatter == null) {
            formatter = new SimpleDateFormat();
        }
        bmpPaint = new Paint();
        bmpPaint.setAntiAlias(false);
        bmpPaint.setDither(true);
        textRect = new Rect();
        promptRect = new RectF();
        mPromptTextPaint = new TextPaint();
        mPromptTextPaint.setColor(Color.WHITE);
        mPromptTextPaint.setTextSize(DensityUtil.sp2px(mContext, 11f));
        mPromptTextPaint.setTextAlign(Paint.Align.LEFT);
        mPromptBgPaint = new Paint();
        mPromptBgPaint.setStyle(Paint.Style.FILL);
        mPromptBgPaint.setColor(ContextCompat.getColor(mContext, R.color.orange_F5));
        // init runs again on every attach: the caption of the attach before is taken out first.
        removeView(multiLineText);
        multiLineText = new TextView(context);
        multiLineText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Without isCustomInitial, init stops here. Styling the caption, adding it and encoding
        // the bitmap all read data, and they run only once the flag is set.
        if (!isCustomInitial) {
            return;
        }
        float fontScaleSize = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources()
                        .getDisplayMetrics()) * getPaperScale();
        setupMultiLineStyle(fontScaleSize);
        addView(multiLineText, 0);
        qrBmp = createQrBmp();
        // A FrameLayout skips onDraw by default, so this is needed for the bitmap and the prompts
        // to be painted at all.
        setWillNotDraw(false);
        // Applies text, alignment, minimum width and visibility to the caption before the first
        // measure.
        beforeRequestLayout();
    }
    
    /**
     * Compares the string with BarcodeFormat enum names, so only exact QR_CODE, DATA_MATRIX or
     * PDF_417 strings match. Any other name, including one-dimensional formats, yields false.
     */
    public static boolean isQrCodeFormat(String formatStr) {
        return formatStr.equals(BarcodeFormat.QR_CODE.toString())
                || formatStr.equals(BarcodeFormat.DATA_MATRIX.toString())
                || formatStr.equals(BarcodeFormat.PDF_417.toString());
    }
    
    /**
     * Applies the fixed caption style (black, unscaled, up to MaxLine lines, size in raw pixels)
     * and picks a font file for the current user. It uses the named font when data.fontTypeface is
     * set and that file exists, otherwise the AppFont file. If neither file exists, the TextView
     * keeps whatever typeface it had.
     */
    private void setupMultiLineStyle(float fontSize) {
        multiLineText.setTextScaleX(1f);
        multiLineText.setIncludeFontPadding(true);
        multiLineText.setMaxLines(MaxLine);
        multiLineText.setSingleLine(false);
        multiLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        multiLineText.setTextColor(Color.BLACK);
        final TextPaint textPaint = multiLineText.getPaint();
        File fontFile = null;
        if (TextUtils.isEmpty(data.fontTypeface)) {
            fontFile = DirectoryManager.getInstance()
                    .createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), "AppFont");
        } else {
            fontFile = DirectoryManager.getInstance()
                    .createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), data.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()) {
                fontFile = DirectoryManager.getInstance()
                        .createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), "AppFont");
            }
        }
        // Typeface.createFromFile throws on a file it cannot load. The failure is reported to
        // Bugly with the path, and the caption falls back to the default normal face with fake
        // bold and skew cleared.
        if (fontFile.exists() && fontFile.isFile()) {
            try {
                multiLineText.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                CrashReport.postCatchedException(new UncatchUploadException("ArtTextView::setupMultiLineStyle:file--path:" + fontFile
                        .getAbsolutePath()));
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0f);
                multiLineText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }
    
    /**
     * Pushes the model's caption settings into the TextView: font size, alignment, minimum width,
     * text and visibility. Most setters call it before posting updateLayoutEvent, and the posted
     * block calls it again, so the caption is current before the next measure.
     */
    @Override
    public void beforeRequestLayout() {
        float fontScaleSize = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PT, data.textSize, getResources()
                        .getDisplayMetrics()) * getPaperScale();
        String txtString = getTextInner(data, getContext());
        // alignStyle 1 aligns to the start of the caption width and 3 to the end. 2, or any other
        // value, centres the text.
        if (data.alignStyle == 1) {
            multiLineText.setGravity(Gravity.START);
        } else if (data.alignStyle == 3) {
            multiLineText.setGravity(Gravity.END);
        } else {
            multiLineText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, data.width, getResources()
                .getDisplayMetrics());
        maxWidth *= getPaperScale();
        // Outside preview, the caption is never narrower than ArtConst.operationRect, even when
        // the code itself is narrower.
        if (!data.isPreview) {
            multiLineText.setMinWidth(ArtConst.operationRect.width());
        }
        // The size is truncated to whole pixels here, unlike init, which passes the fractional
        // value. For example, 22.2 px becomes 22 px.
        setupMultiLineStyle((int) fontScaleSize);
        setTextNormalInner(txtString, false);
        // textPosition 0 and 1 show the caption below or above the code (see onLayout). 2 hides it
        // with GONE, so onMeasure adds no caption height. Any other value leaves the visibility as
        // it was.
        switch (data.textPosition) {
            case 0:
            case 1:
                multiLineText.setVisibility(View.VISIBLE);
                break;
            case 2:
                multiLineText.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * With set true, the call is skipped when str already equals the computed content.
     * beforeRequestLayout passes false, so the text is always reapplied. A null string empties the
     * caption and, for fixed-text elements (type 1), also empties textBox slot 1.
     */
    private void setTextNormalInner(final String str, boolean set) {
        if (set && str != null && str.equals(getTextInner(data, getContext()))) {
            return;
        }
        if (str != null) {
            multiLineText.setText(str);
        } else {
            if (data.type == 1) {
                data.textBox.set(1, "");
            }
            multiLineText.setText("");
        }
    }
    
    /**
     * Rounds up, so a fractional pixel never makes the code smaller. With getMMScale at 7.5 px per
     * mm, 10 mm gives 75 px and 10.1 mm gives 76 px.
     */
    private int dataMMToPx(float len) {
        return (int) Math.ceil(len * getMMScale());
    }
    
    /**
     * Inverse of dataMMToPx, with no rounding. For example, 24 px at 7.5 px per mm is 3.2 mm.
     * onMeasure uses it to store the caption height in the model.
     */
    private float dataPxToMM(float len) {
        return len / getMMScale();
    }
    
    /**
     * Encodes the current content at the model width in pixels. It is red when colorFlag is
     * COLOR_FLAG_RED and black otherwise. It returns null for a missing model or format, or when
     * QRCodeUtil throws, and onDraw then draws no code.
     */
    private Bitmap createQrBmp() {
        if (data == null) {
            return null;
        }
        if (data.getBarCodeFormat() == null) {
            return null;
        }
        try {
            return QRCodeUtil
                    .createQRCode(getTextInner(data, getContext()), dataMMToPx(data.width), data.getBarCodeFormat(), data.colorFlag == ArtConst.COLOR_FLAG_RED ? ArtConst.COLOR_RED : Color.BLACK);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }
    
    /**
     * Measures the caption at the model width, fixes the code size from the model, then reports
     * code height plus visible caption height. It also changes the model in place: non-PDF codes
     * are forced square and at least 5 mm, PDF417 height is recomputed, and textPositionHeight and
     * the rotation are synced. Every layout pass can therefore alter data.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The caption width is the model width in pixels times getPaperScale, forced with EXACTLY.
        // The height is UNSPECIFIED, so the first pass reports the full wrapped height.
        int maxWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, data.width, getResources()
                .getDisplayMetrics()) * getPaperScale());
        int txtScreenWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        multiLineText.measure(txtScreenWidth, maxHeightSpec);
        Layout layout = multiLineText.getLayout();
        final int line = layout.getLineCount();
        // When wrapping gives more than MaxLine lines, the caption is measured again at the height
        // of MaxLine average lines. For example, 4 lines measuring 90 px give (90 + 4) / 4 = 23 px
        // per line and 69 px for three lines.
        if (line > MaxLine) {
            int height = multiLineText.getMeasuredHeight();
            int reCountHeight = (height + line) / line;
            reCountHeight *= MaxLine;
            multiLineText.measure(txtScreenWidth, MeasureSpec.makeMeasureSpec(reCountHeight, MeasureSpec.EXACTLY));
        }
        int h = 0, w = 0;
        //先定大小
        cacheTextMeasuredWidth = multiLineText.getMeasuredWidth();
        cacheTextMeasuredHeight = multiLineText.getMeasuredHeight();
        // PDF417 keeps a fixed aspect ratio. Height is width / 4.19, and width is treated as at
        // least 12.57 mm, which gives a minimum height of 3 mm. For example, a width of 20 mm
        // gives a height of about 4.77 mm.
        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
            float length = data.height;
            data.height = (Math.max(12.57f, data.width) / 4.19f);
            w = dataMMToPx(data.width);
            h = dataMMToPx(data.height);
        } else {
            // Non-PDF codes are made square by shrinking the longer side to the shorter one, then
            // both sides are raised to at least 5 mm. For example, 8 by 12 mm becomes 8 by 8, and
            // 3 by 4 becomes 5 by 5.
            if (data.width > data.height) {
                data.width = data.height;
            } else if (data.width < data.height) {
                data.height = data.width;
            }
            data.width = Math.max(5f, data.width);
            data.height = Math.max(5f, data.height);
            w = dataMMToPx(data.width);
            h = dataMMToPx(data.height);
        }
        // The caption height is added below or above the code and recorded in millimetres, so
        // the stored element height covers the code plus text.
        if (data.textPosition != 2) {
            if (multiLineText.getVisibility() == View.VISIBLE) {
                h += cacheTextMeasuredHeight;
                data.textPositionHeight = dataPxToMM(cacheTextMeasuredHeight);
            }
        }
        //旋转
        if (getRotation() != data.rotateDegree) {
            setRotation(data.rotateDegree);
        }
        // The computed pixel sizes are passed on with the parent's original measure modes, and the
        // same values are cached for onLayout.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec
                .getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec)));
        cacheMeasuredWidth = w;
        cacheMeasuredHeight = h;
    }
    
    /**
     * Splits the measured box between bitmap and caption by hand instead of relying on FrameLayout
     * placement. With no caption model, or an invisible caption, the bitmap fills the whole box.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (data == null) {
            return;
        }
        if (data.textPosition == 2 || multiLineText.getVisibility() != View.VISIBLE) {
            //不设置，直接挤满整个View
            bmpRect.set(0, 0, cacheMeasuredWidth, cacheMeasuredHeight);
            return;
        }
        // Position 0 puts the code on top and the caption in the strip below. Position 1 puts the
        // caption first. The caption is centred by half the width difference: a 200 px box and a
        // 150 px caption give a 25 px gap on each side. A caption wider than the box starts at 0.
        switch (data.textPosition) {
            case 0: {
                bmpRect.set(0, 0, cacheMeasuredWidth, cacheMeasuredHeight - cacheTextMeasuredHeight);
                int gap = 0;
                if (cacheMeasuredWidth >= cacheTextMeasuredWidth) {
                    gap = (cacheMeasuredWidth - cacheTextMeasuredWidth) / 2;
                }
                multiLineText.layout(gap, bmpRect.bottom, cacheTextMeasuredWidth + gap, bottom);
            }
            break;
            case 1: {
                bmpRect.set(0, cacheTextMeasuredHeight, cacheMeasuredWidth, cacheMeasuredHeight);
                int gap = 0;
                if (cacheMeasuredWidth >= cacheTextMeasuredWidth) {
                    gap = (cacheMeasuredWidth - cacheTextMeasuredWidth) / 2;
                }
                multiLineText.layout(gap, 0, cacheTextMeasuredWidth + gap, cacheTextMeasuredHeight);
            }
            break;
        }
    }
    
    /**
     * Draws the encoded bitmap into bmpRect. While editing, it draws a prompt pill instead when
     * there is nothing to encode or the format is not supported. Preview mode draws neither
     * prompt, so that area stays blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final String text = getTextInner(data, getContext());
        //绘制条形码
        if ((TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("　", "")))) {
            if (data.isPreview) {
                return;
            }
            // The pill is 24 dp tall, centred vertically, inset 15 dp from both sides, with 15 dp
            // corner radii. The shift applies after the subtraction: for a 200 px tall view and 48
            // px for 24 dp, the top is 152 >> 1 = 76 and the bottom 248 >> 1 = 124.
            int rectCornerEdge = DensityUtil.dp2px(getContext(), 15);
            promptRect.left = rectCornerEdge;
            promptRect.top = getMeasuredHeight() - DensityUtil.dp2px(getContext(), 24) >> 1;
            promptRect.right = getMeasuredWidth() - rectCornerEdge;
            promptRect.bottom = (getMeasuredHeight() + DensityUtil.dp2px(getContext(), 24) >> 1);
            canvas.drawRoundRect(promptRect, DensityUtil.dp2px(getContext(), 15), DensityUtil
                    .dp2px(getContext(), 15), mPromptBgPaint);
            final String promptHintStr = getResources().getString(com.quadavel.print.dl.R.string.art_not_resource);
            float hintWidth = mPromptTextPaint.measureText(promptHintStr);
            Paint.FontMetrics fontMetrics = mPromptTextPaint.getFontMetrics();
            // The hint is centred horizontally unless it is wider than the space inside the
            // insets, in which case it starts at the left inset. The baseline centres the glyph
            // box: with font metrics top -10 and bottom 3 and a pill centre of 100, y = 100 - (3 -
            // 10) / 2 = 103.5.
            float x = (getMeasuredWidth() - hintWidth) / 2;
            float y = (promptRect.top + promptRect.bottom) / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
            canvas.drawText(promptHintStr, ((getMeasuredWidth() - (rectCornerEdge * 2) - hintWidth) < 0 ? rectCornerEdge : x), y, mPromptTextPaint);
            // When the parent is the editing window, the element counts as selected if it belongs
            // to the selection set of the active mode. Under any other parent it is treated as
            // selected and gets no outline.
            boolean isSelected = true;
            if (getParent() instanceof ArtWindowView) {
                ArtWindowView parent = (ArtWindowView) getParent();
                if (parent.isMultiSelectMode()) {
                    isSelected = parent.containsMutilSelected(this);
                } else {
                    isSelected = parent.containsSingleSelected(this);
                }
            }
            // Unselected empty elements get a dashed orange outline around the whole view. The
            // colour of borderPaint is put back afterwards, so later drawing with it keeps its
            // original colour.
            if (!isSelected) {
                final int color = borderPaint.getColor();
                borderPaint.setPathEffect(mPathEffect);
                borderPaint.setColor(getResources().getColor(R.color.orange_F5, null));
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                borderPaint.setColor(color);
            }
            return;
        }
        
        // A null barcode format shows the same pill with the unsupported-format hint. This is
        // reached only for non-empty content, because the empty check returns first.
        if (data.getBarCodeFormat() == null) {
            if (data.isPreview) {
                return;
            }
            int rectCornerEdge = DensityUtil.dp2px(getContext(), 15);
            promptRect.left = rectCornerEdge;
            promptRect.top = getMeasuredHeight() - DensityUtil.dp2px(getContext(), 24) >> 1;
            promptRect.right = getMeasuredWidth() - rectCornerEdge;
            promptRect.bottom = (getMeasuredHeight() + DensityUtil.dp2px(getContext(), 24) >> 1);
            canvas.drawRoundRect(promptRect, DensityUtil.dp2px(getContext(), 15), DensityUtil
                    .dp2px(getContext(), 15), mPromptBgPaint);
            String promptFormatStr = mContext.getString(com.quadavel.print.dl.R.string.art_not_support_hint);
            float hintWidth = mPromptTextPaint.measureText(promptFormatStr);
            Paint.FontMetrics fontMetrics = mPromptTextPaint.getFontMetrics();
            float x = (getMeasuredWidth() - hintWidth) / 2;
            float y = (promptRect.top + promptRect.bottom) / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
            canvas.drawText(promptFormatStr, ((getMeasuredWidth() - (rectCornerEdge * 2) - hintWidth) < 0 ? rectCornerEdge : x), y, mPromptTextPaint);
            boolean isSelected = true;
            if (getParent() instanceof ArtWindowView) {
                ArtWindowView parent = (ArtWindowView) getParent();
                if (parent.isMultiSelectMode()) {
                    isSelected = parent.containsMutilSelected(this);
                } else {
                    isSelected = parent.containsSingleSelected(this);
                }
            }
            if (!isSelected) {
                final int color = borderPaint.getColor();
                borderPaint.setPathEffect(mPathEffect);
                borderPaint.setColor(getResources().getColor(R.color.orange_F5, null));
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                borderPaint.setColor(color);
            }
            return;
        }
        // Content and format are both set at this point. A failed encoding leaves qrBmp null and
        // nothing is drawn. Otherwise the bitmap is stretched into bmpRect without a paint.
        if (qrBmp == null) {
            return;
        }
        canvas.drawBitmap(qrBmp, null, bmpRect, null);
    }
    
    /**
     * Estimates caption height without measuring the TextView. The line count is the text width
     * divided by the model width in pixels, at least 1 and at most MaxLine, truncated, then
     * multiplied by the rounded-up line height. For example, 250 px of text at 100 px width gives
     * 2.5, hence 2 lines, and 40 px at a 20 px line height. As a side effect, data.width is raised
     * to at least 5 mm.
     */
    private int getTextHeight(final String txt) {
        Paint.FontMetrics metrics = multiLineText.getPaint().getFontMetrics();
        int maxWidth = dataMMToPx(data.width = Math.max(5f, data.width));
        float lineCount = Math.max(1, multiLineText.getPaint().measureText(txt) / maxWidth);
        int lines = (int) Math.min(MaxLine, lineCount);
        return (int) (Math.ceil(metrics.descent - metrics.ascent) * lines);
    }
    
    /**
     * Produces the string that is both encoded and captioned, chosen by data.type: 1 fixed text, 2
     * stepped value for the current page, 3 Excel cell with an optional column header, 4 formatted
     * date and time. Other types, and date cases no branch returns for, yield the fixed
     * placeholder string. The date branches write dateStamp and timeStamp back into the model.
     */
    public static String getTextInner(final ArtQrCode data, Context mContext) {
        if (data.type == 1) {
            String text = data.textBox.get(1);
            // Empty fixed text is replaced by a resource hint, so a type 1 element always has
            // something to encode and never reaches the empty prompt in onDraw.
            if (TextUtils.isEmpty(text)) {
                text = mContext.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint2);
            }
            return text;
        } else if (data.type == 2) {
            String txt = data.stepValue;
            String newTxt = "1235678";
            // Hex stepping. The pattern is anchored, so numStr is either the whole of stepValue or
            // null. A null or a value too large for a long makes parseLong throw, and the
            // placeholder is returned.
            if (data.radix == 16) {
                if (!TextUtils.isEmpty(txt)) {
                    String numStr = null;
                    // The anchored pattern allows no sign, and a 16-digit value above
                    // Long.MAX_VALUE makes parseLong throw. So once parsing succeeds here, num is
                    // never negative and wasNegative stays false.
                    long num = -999999L;
                    Pattern intPat = Pattern.compile("^[A-Fa-f0-9]+$");
                    Matcher matcher = intPat.matcher(txt);
                    while (matcher.find()) {
                        numStr = matcher.group();
                    }
                    try {
                        num = Long.parseLong(numStr, 16);
                    } catch (Exception e) {
                        L.wtf(e);
                        return newTxt;
                    }
                    if (!TextUtils.isEmpty(numStr) && numStr.matches("^[A-Fa-f0-9]+$")) {
                        if (num != Long.MIN_VALUE) {//防止命中黑名单
                            long len = numStr.length();
                            boolean wasNegative = (num < 0);
                            int total = data.stepPage;
                            int start = data.stepRepeat;
                            long offset = 0;
                            // Counts how many whole stepRepeat blocks lie before stepPage. Page 5
                            // with repeat 2 goes 5-2=3, 3-2=1, then -1 stops, so offset is 2.
                            // Pages 1 and 2 give 0, and pages 3 and 4 give 1. Each value therefore
                            // repeats for stepRepeat pages.
                            while ((total -= start) > 0) {
                                offset++;
                            }
                            // stepVarType 0 counts up and 1 counts down by the absolute stepOffset
                            // per block. Any other type leaves the number unchanged. Hex example:
                            // ff with offset 1 and one block gives 256, printed with %02x as 100.
                            // Output digits are always lowercase.
                            if (data.stepVarType == 0) {
                                offset = offset * Math.abs(data.stepOffset);
                                num += offset;
                            } else if (data.stepVarType == 1) {
                                offset = offset * (-Math.abs(data.stepOffset));
                                num += offset;
                            }
                            boolean isMinus = (num < 0);
                            //数据达到黑名单
                            if (num < -999999) {
                                num = -999999;
                            }
                            // A negative result is written as a minus sign and the zero-padded hex
                            // magnitude. For example, 0a stepped down by 11 gives -1, printed as
                            // -01.
                            String toHexNumStr = null;
                            if (isMinus) {
                                long newNum = Math.abs(num);
                                toHexNumStr = "-" + String.format("%0" + (wasNegative ? --len : len) + "x", newNum);
                            } else {
                                toHexNumStr = String
                                        .format("%0" + (wasNegative ? --len : len) + "x", num);
                            }
                            // The number replaces its last occurrence in stepValue, and the result
                            // is wrapped in stepPrefix and stepSuffix, with null ones treated as
                            // empty. In this branch the match is the whole value, so the text
                            // before and after it is empty.
                            final String before = txt
                                    .substring(0, txt.lastIndexOf(numStr));
                            final String last = txt
                                    .substring(txt.lastIndexOf(numStr) + numStr.length(), txt
                                            .length());
                            String newValue = before + toHexNumStr + last;
                            newTxt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, newValue, data.stepSuffix == null ? "" : data.stepSuffix);
                        } else {
                            // When num equals Long.MIN_VALUE, or the match check fails, the raw
                            // value is shown between prefix and suffix without stepping.
                            newTxt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, txt, data.stepSuffix == null ? "" : data.stepSuffix);
                        }
                    } else {
                        newTxt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, txt, data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                    if (TextUtils.isEmpty(newTxt)) {
                        boolean isPrefixEmpty = TextUtils.isEmpty(data.stepPrefix);
                        boolean isSuffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                        if (isPrefixEmpty && isSuffixEmpty) {
                            return newTxt;
                        }
                        newTxt = String
                                .format("%s%s%s", isPrefixEmpty ? "" : data.stepPrefix, newTxt, isSuffixEmpty ? "" : data.stepSuffix);
                    }
                    return newTxt;
                }
            } else {
                if (!TextUtils.isEmpty(txt)) {
                    String numStr = null;
                    long num = -999999L;
                    // Decimal stepping works on the last signed integer anywhere in the text. In
                    // LOT12-0034 the matches are 12 and -0034, so -0034 is stepped: counting up by
                    // 1 gives -33. That is padded to the original digits minus the sign, giving
                    // LOT12-0033.
                    Pattern intPat = Pattern.compile("([+-]?\\d+)");
                    Matcher matcher = intPat.matcher(txt);
                    while (matcher.find()) {
                        numStr = matcher.group();
                    }
                    // A match that does not fit in a long, or no match at all (a null numStr),
                    // leaves num at Long.MIN_VALUE. The checks below then show the text with
                    // prefix and suffix but without stepping.
                    try {
                        num = Long.valueOf(numStr);
                    } catch (Exception e) {
                        L.wtf(e);
                        num = Long.MIN_VALUE;
                    }
                    // The match must also pass ArtConst.isStepFloatNumber before stepping.
                    // Otherwise the else branch shows the text unstepped.
                    if (!TextUtils.isEmpty(numStr) && ArtConst.isStepFloatNumber(numStr)) {
                        if (num != Long.MIN_VALUE) {//防止命中黑名单
                            long len = numStr.length();
                            boolean wasNegative = (num < 0);
                            int total = data.stepPage;
                            int start = data.stepRepeat;
                            long offset = 0;
                            while ((total -= start) > 0) {
                                offset++;
                            }
                            if (data.stepVarType == 0) {
                                offset = offset * Math.abs(data.stepOffset);
                                num += offset;
                            } else if (data.stepVarType == 1) {
                                offset = offset * (-Math.abs(data.stepOffset));
                                num += offset;
                            }
                            boolean isMinus = (num < 0);
                            //数据达到黑名单
                            if (num < -999999) {
                                num = -999999;
                            }
                            // Negative results print the zero-padded magnitude after a minus sign.
                            // The width is the original match length, minus one when the original
                            // carried a minus. For example, 003 counted down by 5 gives -2,
                            // printed -002. A leading plus is lost: +3 with no offset is printed
                            // with %02d as 03.
                            String toNumStr = null;
                            if (isMinus) {
                                long newNum = Math.abs(num);
                                toNumStr = "-" + String.format("%0" + (wasNegative ? --len : len) + "d", newNum);
                            } else {
                                toNumStr = String
                                        .format("%0" + (wasNegative ? --len : len) + "d", num);
                            }
                            final String before = txt
                                    .substring(0, txt.lastIndexOf(numStr));
                            final String last = txt
                                    .substring(txt.lastIndexOf(numStr) + numStr.length(), txt
                                            .length());
                            String newValue = before + toNumStr + last;
                            txt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, newValue, data.stepSuffix == null ? "" : data.stepSuffix);
                        } else {
                            txt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, txt, data.stepSuffix == null ? "" : data.stepSuffix);
                        }
                    } else {
                        //注意不能全部是字母
                        txt = String.format("%s%s%s", data.stepPrefix == null ? "" : data.stepPrefix, txt, data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                }
                // Reached with an empty stepValue. With no prefix and no suffix the placeholder is
                // returned. Otherwise the input hint is shown between them.
                if (TextUtils.isEmpty(txt)) {
                    String hint = mContext.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint);
                    boolean isPrefixEmpty = TextUtils.isEmpty(data.stepPrefix);
                    boolean isSuffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                    if (isPrefixEmpty && isSuffixEmpty) {
                        return newTxt;
                    }
                    return String
                            .format("%s%s%s", isPrefixEmpty ? "" : data.stepPrefix, hint, isSuffixEmpty ? "" : data.stepSuffix);
                }
            }
            return txt;
        } else if (data.type == 3) {
            String columnPrefix = null;
            if (data.excelShowTableHeader) {
                columnPrefix = ArtConst.formatExcelColumnName(data.excelColumnName);
            }
            String cacheStr = TextUtils
                    .isEmpty(columnPrefix) ? data.excelCacheValue : columnPrefix + (TextUtils
                    .isEmpty(data.excelCacheValue) ? "" : data.excelCacheValue);
            return TextUtils.isEmpty(cacheStr) ? "　　　" : cacheStr;
        } else if (data.type == 4) {
            // Each date branch picks a base time: the stored stamp when timeEnum is 0 and a stamp
            // is stored, otherwise now. That choice is written back into the model. Date parts
            // then add years, months and days, the days as multiples of 24 hours. Time parts add
            // hours, minutes and seconds to their own stamp.
            try {
                if (data.showCustomDate && data.showCustomTime) {
                    formatter.applyPattern(data.customDate);
                    Calendar cmpDate = Calendar.getInstance();
                    data.dateStamp = data.timeEnum == 0 && data.dateStamp != 0 ? data.dateStamp : cmpDate
                            .getTimeInMillis();
                    cmpDate.setTimeInMillis(data.dateStamp);
                    cmpDate.add(Calendar.YEAR, data.dateYearOffset);
                    cmpDate.add(Calendar.MONTH, data.dateMonthOffset);
                    cmpDate.add(Calendar.HOUR, data.dateDayOffset * 24);
                    String date = formatter.format(cmpDate.getTimeInMillis());
                    
                    formatter.applyPattern(data.customTime);
                    Calendar timeCompareDate = Calendar.getInstance();
                    data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                            .getTimeInMillis();
                    timeCompareDate.setTimeInMillis(data.timeStamp);
                    timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                    timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                    timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                    String time = formatter.format(timeCompareDate.getTimeInMillis());
                    return date + " " + time;
                } else if (data.showCustomDate) {
                    formatter.applyPattern(data.customDate);
                    Calendar cmpDate = Calendar.getInstance();
                    data.dateStamp = data.timeEnum == 0 && data.dateStamp != 0 ? data.dateStamp : cmpDate
                            .getTimeInMillis();
                    cmpDate.setTimeInMillis(data.dateStamp);
                    cmpDate.add(Calendar.YEAR, data.dateYearOffset);
                    cmpDate.add(Calendar.MONTH, data.dateMonthOffset);
                    cmpDate.add(Calendar.HOUR, data.dateDayOffset * 24);
                    String date = formatter.format(cmpDate.getTimeInMillis());
                    
                    if (data.timeFormatIndex <= 0) {
                        return date;
                    } else if (data.timeFormatIndex < ArtConst.timeFormatList.length) {
                        formatter
                                .applyPattern(ArtConst.timeFormatList[data.timeFormatIndex]);
                        
                        Calendar timeCompareDate = Calendar.getInstance();
                        data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                                .getTimeInMillis();
                        timeCompareDate.setTimeInMillis(data.timeStamp);
                        timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                        timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                        timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                        String time = formatter.format(timeCompareDate.getTimeInMillis());
                        return date + " " + time;
                    }
                } else if (data.showCustomTime) {
                    formatter.applyPattern(data.customTime);
                    Calendar timeCompareDate = Calendar.getInstance();
                    data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                            .getTimeInMillis();
                    timeCompareDate.setTimeInMillis(data.timeStamp);
                    timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                    timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                    timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                    String time = formatter.format(timeCompareDate.getTimeInMillis());
                    
                    if (data.dateFormatIndex <= 0) {
                        return time;
                    } else if (data.dateFormatIndex < ArtConst.dateFormatList.length) {
                        boolean isAppendCNYear = false;
                        boolean isAppendCNMonthDay = false;
                        int targetIndex = data.dateFormatIndex;
                        if (data.dateFormatIndex == (ArtConst.dateFormatList.length - 1)) {
                            isAppendCNYear = true;
                            targetIndex = 0;
                        } else if (data.dateFormatIndex == (ArtConst.dateFormatList.length - 2)) {
                            isAppendCNMonthDay = true;
                            targetIndex = 0;
                        }
                        String format = ArtConst.dateFormatList[targetIndex];
                        formatter.applyPattern(format);
                        Calendar cmpDate = Calendar.getInstance();
                        data.dateStamp = data.timeEnum == 0 && data.dateStamp != 0 ? data.dateStamp : cmpDate
                                .getTimeInMillis();
                        cmpDate.setTimeInMillis(data.dateStamp);
                        cmpDate.add(Calendar.YEAR, data.dateYearOffset);
                        cmpDate.add(Calendar.MONTH, data.dateMonthOffset);
                        cmpDate.add(Calendar.HOUR, data.dateDayOffset * 24);
                        if (isAppendCNYear) {
                            int year = cmpDate.get(Calendar.YEAR);
                            int month = cmpDate.get(Calendar.MONTH) + 1;
                            int day = cmpDate.get(Calendar.DAY_OF_MONTH);
                            String dateTxt = String
                                    .format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst
                                            .convertCNMonthOrDay(month), ArtConst
                                            .convertCNMonthOrDay(day));
                            return dateTxt + " " + data.customTime;
                        } else if (isAppendCNMonthDay) {
                            int year = cmpDate.get(Calendar.YEAR);
                            int month = cmpDate.get(Calendar.MONTH) + 1;
                            String dateTxt = String
                                    .format("%s年%s月", ArtConst.convertCNYear(year), ArtConst
                                            .convertCNMonthOrDay(month));
                            return dateTxt + " " + data.customTime;
                        } else {
                            String date = formatter.format(cmpDate.getTimeInMillis());
                            return date + " " + time;
                        }
                    }
                } else {
                    // With neither custom pattern: both indices 0 or less give a fixed digit
                    // string. A valid date index gives the date, followed directly by the time
                    // when the time index is valid too, with no space. A valid time index alone
                    // gives just the time. Any other combination, such as an index past the end of
                    // its list, formats with entry 0 of both lists.
                    if (data.dateFormatIndex <= 0 && data.timeFormatIndex <= 0) {
                        return "12345678";
                    } else if (data.dateFormatIndex > 0 && (data.dateFormatIndex < ArtConst.dateFormatList.length)) {
                        boolean isAppendCNYear = false;
                        boolean isAppendCNMonthDay = false;
                        int targetIndex = data.dateFormatIndex;
                        if (data.dateFormatIndex == (ArtConst.dateFormatList.length - 1)) {
                            isAppendCNYear = true;
                            targetIndex = 0;
                        } else if (data.dateFormatIndex == (ArtConst.dateFormatList.length - 2)) {
                            isAppendCNMonthDay = true;
                            targetIndex = 0;
                        }
                        String format = ArtConst.dateFormatList[targetIndex];
                        formatter.applyPattern(format);
                        Calendar cmpDate = Calendar.getInstance();
                        data.dateStamp = data.timeEnum == 0 && data.dateStamp != 0 ? data.dateStamp : cmpDate
                                .getTimeInMillis();
                        cmpDate.setTimeInMillis(data.dateStamp);
                        cmpDate.add(Calendar.YEAR, data.dateYearOffset);
                        cmpDate.add(Calendar.MONTH, data.dateMonthOffset);
                        cmpDate.add(Calendar.HOUR, data.dateDayOffset * 24);
                        if (isAppendCNYear) {
                            int year = cmpDate.get(Calendar.YEAR);
                            int month = cmpDate.get(Calendar.MONTH) + 1;
                            int day = cmpDate.get(Calendar.DAY_OF_MONTH);
                            String dateTxt = String
                                    .format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst
                                            .convertCNMonthOrDay(month), ArtConst
                                            .convertCNMonthOrDay(day));
                            return dateTxt;
                        } else if (isAppendCNMonthDay) {
                            int year = cmpDate.get(Calendar.YEAR);
                            int month = cmpDate.get(Calendar.MONTH) + 1;
                            String dateTxt = String
                                    .format("%s年%s月", ArtConst.convertCNYear(year), ArtConst
                                            .convertCNMonthOrDay(month));
                            return dateTxt;
                        }
                        String date = formatter.format(cmpDate.getTimeInMillis());
                        if (data.timeFormatIndex <= 0) {
                            return date;
                        } else if (data.timeFormatIndex < ArtConst.timeFormatList.length) {
                            formatter
                                    .applyPattern(ArtConst.timeFormatList[data.timeFormatIndex]);
                            
                            Calendar timeCompareDate = Calendar.getInstance();
                            data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                                    .getTimeInMillis();
                            timeCompareDate.setTimeInMillis(data.timeStamp);
                            timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                            timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                            timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                            String time = formatter.format(timeCompareDate.getTimeInMillis());
                            return date + time;
                        }
                        return date;
                    } else if ((data.dateFormatIndex <= 0 && data.timeFormatIndex > 0) && data.timeFormatIndex < ArtConst.timeFormatList.length) {
                        formatter.applyPattern(ArtConst.timeFormatList[data.timeFormatIndex]);
                        
                        Calendar timeCompareDate = Calendar.getInstance();
                        data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                                .getTimeInMillis();
                        timeCompareDate.setTimeInMillis(data.timeStamp);
                        timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                        timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                        timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                        return formatter.format(timeCompareDate.getTimeInMillis());
                    } else {
                        String format = ArtConst.dateFormatList[0];
                        formatter.applyPattern(format);
                        Calendar cmpDate = Calendar.getInstance();
                        data.dateStamp = data.timeEnum == 0 && data.dateStamp != 0 ? data.dateStamp : cmpDate
                                .getTimeInMillis();
                        cmpDate.setTimeInMillis(data.dateStamp);
                        cmpDate.add(Calendar.YEAR, data.dateYearOffset);
                        cmpDate.add(Calendar.MONTH, data.dateMonthOffset);
                        cmpDate.add(Calendar.HOUR, data.dateDayOffset * 24);
                        String date = formatter.format(cmpDate.getTimeInMillis());
                        
                        formatter.applyPattern(ArtConst.timeFormatList[0]);
                        
                        Calendar timeCompareDate = Calendar.getInstance();
                        data.timeStamp = data.timeEnum == 0 && data.timeStamp != 0 ? data.timeStamp : timeCompareDate
                                .getTimeInMillis();
                        timeCompareDate.setTimeInMillis(data.timeStamp);
                        timeCompareDate.add(Calendar.HOUR, data.timeHourOffset);
                        timeCompareDate.add(Calendar.MINUTE, data.timeMinutesOffset);
                        timeCompareDate.add(Calendar.SECOND, data.timeSecondOffset);
                        String time = formatter.format(timeCompareDate.getTimeInMillis());
                        return date + time;
                    }
                }
            } catch (Exception e) {
            }
            // Reached after a swallowed exception, such as applyPattern rejecting an invalid
            // pattern, or when no date branch returned.
            return "1235678";
        } else {
            return "1235678";
        }
    }
    
    /**
     * Computes the stepped value for the current page in the same way as the type 2 branch of
     * getTextInner, but without stepPrefix and stepSuffix, so setStepPageChangeText can store it
     * back as stepValue. A hex value that fails to parse is returned unchanged. An empty decimal
     * value yields the bare input hint, or the placeholder. Types other than 2 get the
     * placeholder.
     */
    public static String getStepTextInner(final ArtQrCode data, Context mContext) {
        String newTxt = "1235678";
        if (data.type == 2) {
            String txt = data.stepValue;
            if (data.radix == 16) {
                if (!TextUtils.isEmpty(txt)) {
                    String numStr = null;
                    long num = -999999L;
                    Pattern intPat = Pattern.compile("^[A-Fa-f0-9]+$");
                    Matcher matcher = intPat.matcher(txt);
                    while (matcher.find()) {
                        numStr = matcher.group();
                    }
                    try {
                        num = Long.parseLong(numStr, 16);
                    } catch (Exception e) {
                        L.wtf(e);
                        // The value is kept as it is: the caller stores the result as stepValue.
                        return txt;
                    }
                    if (!TextUtils.isEmpty(numStr) && numStr.matches("^[A-Fa-f0-9]+$")) {
                        if (num != Long.MIN_VALUE) {//防止命中黑名单
                            long len = numStr.length();
                            boolean wasNegative = (num < 0);
                            int total = data.stepPage;
                            int start = data.stepRepeat;
                            long offset = 0;
                            while ((total -= start) > 0) {
                                offset++;
                            }
                            if (data.stepVarType == 0) {
                                offset = offset * Math.abs(data.stepOffset);
                                num += offset;
                            } else if (data.stepVarType == 1) {
                                offset = offset * (-Math.abs(data.stepOffset));
                                num += offset;
                            }
                            boolean isMinus = (num < 0);
                            //数据达到黑名单
                            if (num < -999999) {
                                num = -999999;
                            }
                            String toHexNumStr = null;
                            if (isMinus) {
                                long newNum = Math.abs(num);
                                toHexNumStr = "-" + String.format("%0" + (wasNegative ? --len : len) + "x", newNum);
                            } else {
                                toHexNumStr = String
                                        .format("%0" + (wasNegative ? --len : len) + "x", num);
                            }
                            final String before = txt
                                    .substring(0, txt.lastIndexOf(numStr));
                            final String last = txt
                                    .substring(txt.lastIndexOf(numStr) + numStr.length(), txt
                                            .length());
                            // The stepped number replaces its last occurrence in the original
                            // text, and the rest of the text is kept as it was.
                            txt = before + toHexNumStr + last;
                        }
                    }
                    if (TextUtils.isEmpty(txt)) {
                        String hint = mContext.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint);
                        boolean isPrefixEmpty = TextUtils.isEmpty(data.stepPrefix);
                        boolean isSuffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                        if (isPrefixEmpty && isSuffixEmpty) {
                            return newTxt;
                        }
                        return hint;
                    }
                }
            } else {
                if (!TextUtils.isEmpty(txt)) {
                    String numStr = null;
                    long num = -999999;
                    Pattern intPat = Pattern.compile("([+-]?\\d+)");
                    Matcher matcher = intPat.matcher(txt);
                    while (matcher.find()) {
                        numStr = matcher.group();
                    }
                    try {
                        num = Long.valueOf(numStr);
                    } catch (Exception e) {
                        L.wtf(e);
                        num = Long.MIN_VALUE;
                    }
                    if (!TextUtils.isEmpty(numStr) && ArtConst.isStepFloatNumber(numStr)) {
                        if (num != Long.MIN_VALUE) {//防止命中黑名单
                            long len = numStr.length();
                            boolean wasNegative = (num < 0);
                            int total = data.stepPage;
                            int start = data.stepRepeat;
                            long offset = 0;
                            while ((total -= start) > 0) {
                                offset++;
                            }
                            if (data.stepVarType == 0) {
                                offset = offset * Math.abs(data.stepOffset);
                                num += offset;
                            } else if (data.stepVarType == 1) {
                                offset = offset * (-Math.abs(data.stepOffset));
                                num += offset;
                            }
                            boolean isMinus = (num < 0);
                            //数据达到黑名单
                            if (num < -999999) {
                                num = -999999;
                            }
                            String toNumStr = null;
                            if (isMinus) {
                                long newNum = Math.abs(num);
                                toNumStr = "-" + String.format("%0" + (wasNegative ? --len : len) + "d", newNum);
                            } else {
                                toNumStr = String
                                        .format("%0" + (wasNegative ? --len : len) + "d", num);
                            }
                            final String before = txt
                                    .substring(0, txt.lastIndexOf(numStr));
                            final String last = txt
                                    .substring(txt.lastIndexOf(numStr) + numStr.length(), txt
                                            .length());
                            txt = before + toNumStr + last;
                        }
                    }
                }
                if (TextUtils.isEmpty(txt)) {
                    String hint = mContext.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint);
                    boolean isPrefixEmpty = TextUtils.isEmpty(data.stepPrefix);
                    boolean isSuffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                    if (isPrefixEmpty && isSuffixEmpty) {
                        return newTxt;
                    }
                    return hint;
                }
            }
            newTxt = txt;
        }
        return newTxt;
    }
    
    /**
     * Touches are refused outright when the parent is not the editing window. In single-select
     * mode, another element may be selected while the touch point, shifted into parent coordinates
     * by this view's left and top, falls inside its hit rectangle. This view then declines the
     * event so it can reach that element.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!(getParent() instanceof ArtWindowView)) {
            return false;
        }
        ArtWindowView windowView = (ArtWindowView) getParent();
        if (!isInArtWindowMultiSelectMode() && windowView.getSingleSelectedView() != null && !equals(windowView
                .getSingleSelectedView())) {
            final Rect rect = new Rect();
            windowView.getSingleSelectedView().getHitRect(rect);
            final int leftOfMe = (int) ev.getX() + getLeft();
            final int topOfMe = (int) ev.getY() + getTop();
            if (rect.contains(leftOfMe, topOfMe)) {
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
    
    /**
     * Turns raw touches on the element body into select, drag, single, double and long click. A
     * locked element only asks to be selected on press and consumes everything else. Every path
     * returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isLocked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isInArtWindowSelected()) {
                //上传选中
                RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
            }
            return true;
        }
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final long longTapTimeout = ViewConfiguration.getLongPressTimeout();
        final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isTouchable) {
                    return true;
                }
                //记录按下点
                data.touchDownX = (int) event.getRawX();
                data.touchDownY = (int) event.getRawY();
                data.lastX = (int) event.getRawX();
                data.lastY = (int) event.getRawY();
                // Taps are classified by time. A press within the double-tap timeout of a recorded
                // second tap starts a new first tap. A press within that timeout of the first tap
                // becomes the second tap and cancels the pending single click. Any later press is
                // a new first tap. With a 300 ms timeout, presses at 0, 200 and 400 ms are first,
                // second, then first again.
                final long now = System.currentTimeMillis();
                if (now - data.touch2ndStamp < doubleTapTimeout) {
                    ignoreTouchUpFlag = 0;
                    data.touch1stStamp = now;
                } else if (now - data.touch1stStamp < doubleTapTimeout) {
                    removeCallbacks(singleClickBlock);
                    data.touch2ndStamp = now;
                } else {
                    data.touch1stStamp = now;
                    ignoreTouchUpFlag = 0;
                }
                // This snapshot is the undo baseline for a drag. If the element was neither
                // selected nor in multi-select mode, a selection request is posted and the
                // snapshot's tempTouchChainFlag is set to this view's hashCode, marking a press
                // that newly selected the view.
                operDragingCache = data.deepCopy();
                if (!isInArtWindowMultiSelectMode() && !isInArtWindowSelected()) {
                    RxBusHelper.get().post(new ArtSelectEvent(hashCode()));
                    operDragingCache.tempTouchChainFlag = hashCode();
                }
                // The long press fires after the system long-press timeout, but never sooner than
                // 800 ms, unless a release or enough movement removes it first.
                postDelayed(longClickBlock, Math.max(longTapTimeout, 800));
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!isTouchable) {
                    return true;
                }
                // Drag guides and ruler are cleared before any early return, so they never stay on
                // screen after the finger lifts.
                renderDragDottedLine(null);
                renderRuler(null);
                if (ignoreTouchUpFlag != 0) {
                    ignoreTouchUpFlag = 0;
                    return true;
                }
                final long upTime = System.currentTimeMillis();
                final int curDownX = Math.abs(data.touchDownX - data.lastX);
                final int curDownY = Math.abs(data.touchDownY - data.lastY);
                // A move of more than 0.1 mm on either axis since the press publishes an
                // OP_TRANSLATE step holding old and new deep copies, so the drag can be undone.
                if (Math.abs(operDragingCache.startX - data.startX) > 0.1f || Math
                        .abs(operDragingCache.startY - data.startY) > 0.1f) {
                    LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                    stepNormalEvent.operation = "OP_TRANSLATE";
                    stepNormalEvent.old = operDragingCache.deepCopy();
                    stepNormalEvent.current = data.deepCopy();
                    RxBusHelper.get().post(stepNormalEvent);
                }
                // Beyond the touch slop the gesture counts as a drag, not a tap. A second tap
                // released within the long-press timeout posts the double-click action.
                if (curDownX > touchSlop || curDownY > touchSlop) {
                    // is found move event
                    removeCallbacks(longClickBlock);
                } else if (data.touch2ndStamp > data.touch1stStamp) {
                    if (upTime - data.touch2ndStamp < longTapTimeout) {
                        //has trigger doubleClick event
                        removeCallbacks(longClickBlock);
                        post(doubleClickBlock);
                    }
                } else if (data.touch1stStamp > data.touch2ndStamp && upTime - data.touch1stStamp < longTapTimeout) {
                    if (operDragingCache != null && operDragingCache.tempTouchChainFlag == -1) {
                        RxBusHelper.get()
                                .post(new ArtSelectEvent(hashCode(), true, (int) event
                                        .getX() + getLeft(), (int) event
                                        .getY() + getTop()));
                    }
                    removeCallbacks(longClickBlock);
                    postDelayed(singleClickBlock, Math.min(doubleTapTimeout, 200));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the margins by the raw pointer change since the last event. The
                // new margins are converted into millimetres from the drag bounds: leftMargin 140,
                // bounds.left 40 and 8 px per mm give startX 12.5 mm. Without drag bounds the
                // margins and model stay put, but lastX and lastY still advance.
                if (isDraggable && isTouchable) {
                    android.widget.FrameLayout.LayoutParams thisLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
                    float moveX = event.getRawX() - data.lastX;
                    float moveY = event.getRawY() - data.lastY;
                    int newLeft = (int) (thisLp.leftMargin + moveX);
                    int newTop = (int) (thisLp.topMargin + moveY);
                    final Rect limitRect = getArtDragBounds();
                    renderDragDottedLine(this);
                    renderRuler(event);
                    if (limitRect != null) {
                        final float nowMM = getMMScale();
                        thisLp.leftMargin = newLeft;
                        thisLp.topMargin = newTop;
                        setLayoutParams(thisLp);
                        data.startX = (float) (thisLp.leftMargin - limitRect.left) / nowMM;
                        data.startY = (float) (thisLp.topMargin - limitRect.top) / nowMM;
                    }
                    data.lastX = (int) event.getRawX();
                    data.lastY = (int) event.getRawY();
                    if (Math.abs(data.touchDownX - data.lastX) > touchSlop || Math
                            .abs(data.touchDownY - data.lastY) > touchSlop) {
                        removeCallbacks(longClickBlock);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * The property setters below share one pattern: return when nothing changes, deep-copy the
     * model, change it, and record an OP_PROPERTY step with the copy as the before state. They
     * then refresh the caption and post updateLayoutEvent with the step's stamp, so the after
     * state is published later on the UI thread.
     */
    public void setFormatStyle(BarcodeFormat formatStyle, LinkedStepOperator mStepOperator) {
        if (formatStyle == null) {
            return;
        }
        // Comparing enum names means re-selecting the current format records no undo step.
        if (formatStyle.toString().equals(data.formatStr)) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.setBarCodeFormat(formatStyle);
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    /**
     * Stored in points; beforeRequestLayout converts it to pixels and applies the paper scale.
     */
    public void setFontSizePT(float pt, LinkedStepOperator mStepOperator) {
        if (data.textSize == pt) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.textSize = pt;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    /**
     * Only a VIP choice that comes with a resource id keeps that id; any other choice resets
     * resourceId to 0. This method only ever sets isVIP, never clears it.
     */
    public void setFontTypeface(String fontTypeface, Integer resourceId, boolean isVip, LinkedStepOperator mStepOperator) {
        if (TextUtils.isEmpty(fontTypeface)) {
            return;
        }
        
        if (data == null || fontTypeface.equals(data.fontTypeface)) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.fontTypeface = fontTypeface;
        if (resourceId != null && isVip) {
            data.isVIP |= isVip;
            data.resourceId = resourceId;
        } else {
            data.resourceId = 0;
        }
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    public void setPositionStyle(int position, LinkedStepOperator mStepOperator) {
        if (data.textPosition == position) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.textPosition = position;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    public void setAlignStyle(int align, LinkedStepOperator mStepOperator) {
        if (data.alignStyle == align) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.alignStyle = align;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    /**
     * Writes to textBox slot 1 for fixed-text elements, or to stepValue for stepped ones. Other
     * types return before any step is recorded. A null or unchanged value records nothing, though
     * the deep copy is still made.
     */
    public void setArtText(final String artText, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean isValueExpectedChange = false;
        if (data.type == 1) {
            if (artText != null && !artText.equals(data.textBox.get(1))) {
                isValueExpectedChange = true;
                data.textBox.set(1, artText);
            }
        } else if (data.type == 2) {
            if (artText != null && !artText.equals(data.stepValue)) {
                isValueExpectedChange = true;
                data.stepValue = artText;
            }
        } else {
            return;
        }
        if (isValueExpectedChange) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            beforeRequestLayout();
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * Unlike the other setters, this refreshes directly. applyData receives the current model
     * itself, so position and size compare equal and only notifyDataChange runs, and no after
     * state is published. When getArtDragBounds is null, applyData returns and nothing is
     * refreshed. An empty formatStr keeps the current format.
     */
    public void setOCRContent(String content, String formatStr, LinkedStepOperator mStepOperator) {
        String nowFormatStr = data.formatStr;
        String nowContent = getTextInner(data, getContext());
        if (nowContent.equals(content) && nowFormatStr.equals(formatStr)) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.textBox.set(1, content);
        if (!TextUtils.isEmpty(formatStr)) {
            data.formatStr = formatStr;
        }
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        //直接更新
        applyData(data);
    }
    
    /**
     * Sets isQrWechat and forces the QR_CODE format; only fixed-text elements accept it. The
     * caption is refreshed by the posted block's own beforeRequestLayout rather than here.
     */
    public void setWechatQRText(final String artText, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean isValueExpectedChange = false;
        if (data.type == 1) {
            if (artText != null && !artText.equals(data.textBox.get(1))) {
                isValueExpectedChange = true;
                data.isQrWechat = true;
                data.textBox.set(1, artText);
                data.formatStr = BarcodeFormat.QR_CODE.toString();
            }
        } else {
            return;
        }
        if (isValueExpectedChange) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * Returns the shared block carrying the given stamp and operation. When it runs, it converts
     * the margins back into millimetres from the drag bounds and publishes the after state unless
     * time is -1. It then re-encodes the bitmap, refreshes the caption and reapplies the layout
     * params, which triggers a new measure.
     */
    public Runnable updateLayoutEvent(final long time, final String operation) {
        if (updateLayoutBlock != null) {
            updateLayoutBlock.time = time;
            updateLayoutBlock.operation = operation;
            return updateLayoutBlock;
        }
        updateLayoutBlock = new ArtStampBlock() {
            @Override
            public void run() {
                // Position is read back from the current margins, so a drag or handle resize that
                // moved the margins ends up in startX and startY here.
                android.widget.FrameLayout.LayoutParams finalLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
                Rect bounds = getArtDragBounds();
                if (bounds != null) {
                    rotatePoints[0] = finalLp.leftMargin;
                    rotatePoints[1] = finalLp.topMargin;
                    rotatePoints[2] = finalLp.leftMargin;
                    rotatePoints[3] = finalLp.topMargin + getMeasuredHeight();
                    rotatePoints[4] = finalLp.leftMargin + getMeasuredWidth();
                    rotatePoints[5] = finalLp.topMargin;
                    rotatePoints[6] = finalLp.leftMargin + getMeasuredWidth();
                    rotatePoints[7] = finalLp.topMargin + getMeasuredHeight();
                    rotateMatrix.reset();
                    rotateMatrix.postRotate(data.rotateDegree, finalLp.leftMargin + getMeasuredWidth() / 2f, finalLp.topMargin + getMeasuredHeight() / 2f);
                    rotateMatrix.mapPoints(rotatePoints);
                    int left = (int) Math
                            .min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
                    int top = (int) Math
                            .min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);
                    final float nowMM = getMMScale();
                    data.startX = (float) (finalLp.leftMargin - bounds.left) / nowMM;
                    data.startY = (float) (finalLp.topMargin - bounds.top) / nowMM;
                    // A time of -1 publishes nothing; otherwise the event carries the stamp of the
                    // recorded step, and the operation defaults to OP_PROPERTY.
                    if (time != -1) {
                        LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                        stepNormalEvent.time = time;
                        stepNormalEvent.operation = operation == null ? "OP_PROPERTY" : operation;
                        stepNormalEvent.current = data.deepCopy();
                        RxBusHelper.get().post(stepNormalEvent);
                    }
                }
                qrBmp = createQrBmp();
                beforeRequestLayout();
                setLayoutParams(finalLp);
            }
        };
        updateLayoutBlock.time = time;
        updateLayoutBlock.operation = operation;
        return updateLayoutBlock;
    }
    
    /**
     * Rebuilds bitmap and caption from the current model and requests layout, without recording
     * any undo step. Page stepping, prompt text, colour changes and unmoved applyData calls
     * refresh through it.
     */
    public void notifyDataChange() {
        qrBmp = createQrBmp();
        beforeRequestLayout();
        requestLayout();
    }
    
    /**
     * Shrinks the element by one millimetre's worth of pixels per call. fixDownDiameter is minus
     * getMMScale truncated, e.g. -7 at 7.5 px per mm, and the size never drops below
     * ArtConst.operationRect. The model size follows the new layout size. A time of -1 records a
     * fresh OP_PROPERTY step; any other time reuses the caller's stamp.
     */
    @Override
    public void zoomIn(long time, LinkedStepOperator mStepOperator) {
        final float delta = 1 * getMMScale();
        final float dx = -1.f * delta;
        final float nowMM = getMMScale();
        final int fixDownDiameter = (int) dx;
        
        android.widget.FrameLayout.LayoutParams thisLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
        final ArtQrCode old = data.deepCopy();
        final float txtWidth = data.width * nowMM;
        final float txtHeight = data.height * nowMM;
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            // An element already at the minimum size returns before any step is recorded, so
            // repeated shrinking at the floor adds no undo entries.
            if (thisLp.width == ArtConst.operationRect
                    .width() && thisLp.height == ArtConst.operationRect.height()) {
                return;
            }
            thisLp.width = (int) Math
                    .max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
            thisLp.height = (int) Math
                    .max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
            setLayoutParams(thisLp);
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            beforeRequestLayout();
            // This posts the same block that the end of the method posts again with the recorded
            // stamp. Both calls happen before either run, so both runs carry the later stamp.
            post(updateLayoutEvent(-1, null));
        } else if (data.rotateDegree == 90) {
            if (thisLp.width == ArtConst.operationRect.width()) {
                return;
            }
            // At 90 degrees, leftMargin and startX shift by half the size change; with -7 px,
            // leftMargin grows by 3 px after integer division.
            thisLp.leftMargin -= fixDownDiameter / 2;
            thisLp.width = (int) Math.max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
            thisLp.height = (int) Math.max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            data.startX -= (fixDownDiameter / 2f) / nowMM;
            setLayoutParams(thisLp);
        } else if (data.rotateDegree == 180) {
            if (thisLp.width == ArtConst.operationRect.width()) {
                return;
            }
            // delta2 is zero only when one millimetre is under two pixels, and then nothing
            // changes at 180 degrees.
            int delta2 = Math.abs(fixDownDiameter) / 2;
            if (delta2 != 0) {
                thisLp.width = (int) Math.max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
                thisLp.height = (int) Math.max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
                data.width = thisLp.width / nowMM;
                data.height = thisLp.height / nowMM;
                setLayoutParams(thisLp);
            }
        } else if (data.rotateDegree == 270) {
            if (thisLp.width == ArtConst.operationRect.width()) {
                return;
            }
            thisLp.width = (int) Math
                    .max(txtWidth + (fixDownDiameter / 2f), ArtConst.operationRect.width());
            thisLp.height = (int) Math
                    .max(txtHeight + (fixDownDiameter / 2f), ArtConst.operationRect.height());
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            data.startX -= (fixDownDiameter / 2f) / nowMM;
            setLayoutParams(thisLp);
        }
        if (time == -1) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            beforeRequestLayout();
            post(updateLayoutEvent(stamp, null));
        } else {
            beforeRequestLayout();
            post(updateLayoutEvent(time, null));
        }
    }
    
    /**
     * Mirror of zoomIn that grows by one millimetre's worth of pixels, with no early return. At
     * 7.5 px per mm, a 40 mm wide element (300 px) becomes 307 px, about 40.93 mm.
     */
    @Override
    public void zoomOut(long time, LinkedStepOperator mStepOperator) {
        final float delta = 1 * getMMScale();
        final float dx = 1.f * delta;
        final float nowMM = getMMScale();
        final int fixDownDiameter = (int) dx;
        
        android.widget.FrameLayout.LayoutParams thisLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
        final ArtQrCode old = data.deepCopy();
        final float txtWidth = data.width * nowMM;
        final float txtHeight = data.height * nowMM;
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            thisLp.width = (int) Math
                    .max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
            thisLp.height = (int) Math
                    .max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
            setLayoutParams(thisLp);
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            beforeRequestLayout();
            post(updateLayoutEvent(-1, null));
        } else if (data.rotateDegree == 90) {
            thisLp.leftMargin -= fixDownDiameter / 2;
            thisLp.width = (int) Math.max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
            thisLp.height = (int) Math.max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            data.startX -= (fixDownDiameter / 2f) / nowMM;
            setLayoutParams(thisLp);
        } else if (data.rotateDegree == 180) {
            int delta2 = Math.abs(fixDownDiameter) / 2;
            if (delta2 != 0) {
                thisLp.width = (int) Math.max(txtWidth + fixDownDiameter, ArtConst.operationRect.width());
                thisLp.height = (int) Math.max(txtHeight + fixDownDiameter, ArtConst.operationRect.height());
                data.width = thisLp.width / nowMM;
                data.height = thisLp.height / nowMM;
                setLayoutParams(thisLp);
            }
        } else if (data.rotateDegree == 270) {
            thisLp.width = (int) Math
                    .max(txtWidth + (fixDownDiameter / 2f), ArtConst.operationRect.width());
            thisLp.height = (int) Math
                    .max(txtHeight + (fixDownDiameter / 2f), ArtConst.operationRect.height());
            data.width = thisLp.width / nowMM;
            data.height = thisLp.height / nowMM;
            data.startX -= (fixDownDiameter / 2f) / nowMM;
            setLayoutParams(thisLp);
        }
        if (time == -1) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            beforeRequestLayout();
            post(updateLayoutEvent(stamp, null));
        } else {
            beforeRequestLayout();
            post(updateLayoutEvent(time, null));
        }
    }
    
    /**
     * A positive time attaches a copy of the model to a step that is already recorded. Otherwise
     * an OP_DELETE event is published with the current model as its old state.
     */
    @Override
    public void onDeleteAction(long time, LinkedStepOperator mStepOperator) {
        if (time > 0) {
            mStepOperator.putStepData(time, data.deepCopy());
        } else {
            //事件回调
            LinkedStepOperator.StepNormalEvent event = new LinkedStepOperator.StepNormalEvent();
            event.operation = "OP_DELETE";
            event.old = data.deepCopy();
            RxBusHelper.get().post(event);
        }
    }
    
    /**
     * Toggles the lock and records a step without refreshing the caption. While locked,
     * onTouchEvent and onOperation ignore drags and resizes.
     */
    @Override
    public void onLockAction(LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.isLocked = !data.isLocked;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    /**
     * Adds 90 degrees and wraps 360 to 0, so the cycle is 0, 90, 180, 270, 0. onMeasure applies
     * the new angle to the view on the next pass.
     */
    @Override
    public void onRotateAction(long time, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        int newDegree = data.rotateDegree + 90;
        if (newDegree % 360 == 0) {
            newDegree -= 360;
        }
        data.rotateDegree = newDegree;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        beforeRequestLayout();
        post(updateLayoutEvent(stamp, null));
    }
    
    @Override
    public ArtQrCode onCopyAction() {
        return data.deepCopy();
    }
    
    /**
     * Single and long clicks have no action for this element; only the double click reaches a
     * listener.
     */
    @Override
    public void clickEvent(View v) {
    }
    
    @Override
    public void doubleClickEvent(View v) {
        if (doubleClickListener != null) {
            doubleClickListener.onClick(v);
        }
    }
    
    @Override
    public void longClickEvent(View v) {
    }
    
    /**
     * The colour reaches the screen through createQrBmp, which reads colorFlag when
     * notifyDataChange rebuilds the bitmap. No undo step is recorded.
     */
    @Override
    public void onChangeColorFlag(int colorFlag) {
        data.colorFlag = colorFlag;
        if (colorFlag == ArtConst.COLOR_FLAG_RED) {
            bmpPaint.setColor(ArtConst.COLOR_RED);
        } else {
            bmpPaint.setColor(Color.BLACK);
        }
        notifyDataChange();
    }
    
    @Override
    public ArtDefault.Obj getArtData() {
        return data;
    }
    
    /**
     * Handles drags on the selection handles, with event naming the handle. Touch positions
     * include the parent's scroll offset, so they stay consistent while the canvas is scrolled.
     * Every path returns false. Locked, non-draggable or untouchable elements still update the
     * tracking fields before returning.
     */
    @Override
    public boolean onOperation(int event, MotionEvent ev) {
        final int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final android.widget.FrameLayout.LayoutParams thisLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
        int dx = 0;
        int dy = 0;
        boolean isMoved = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            data.touchDownX = (int) ev.getRawX() + ((View) getParent()).getScrollX();
            data.touchDownY = (int) ev.getRawY() + ((View) getParent()).getScrollY();
            data.lastX = (int) ev.getRawX() + ((View) getParent()).getScrollX();
            data.lastY = (int) ev.getRawY() + ((View) getParent()).getScrollY();
            data.guideLastX = (int) ev.getX() + ((View) getParent()).getScrollX();
            data.guideLastY = (int) ev.getY() + ((View) getParent()).getScrollY();
            // Caches the view's box rotated 90 degrees about its centre. The centre x is (2 *
            // leftMargin + width) >> 1, and the box extends half the height either side
            // horizontally and half the width vertically. Margins 100,50 and size 80x40 give
            // centre 140,70 and bounds 120,30 to 160,110. The 90 and 270 degree PDF417 resizes
            // anchor to this box.
            data.cacheFixedLeft = ((thisLp.leftMargin + thisLp.leftMargin + getMeasuredWidth() >> 1) - (getMeasuredHeight() >> 1));
            data.cacheFixedTop = ((thisLp.topMargin + thisLp.topMargin + getMeasuredHeight() >> 1) - (getMeasuredWidth() >> 1));
            data.cacheFixedRight = (thisLp.leftMargin + thisLp.leftMargin + getMeasuredWidth() >> 1) + (getMeasuredHeight() >> 1);
            data.cacheFixedBottom = (thisLp.topMargin + thisLp.topMargin + getMeasuredHeight() >> 1) + (getMeasuredWidth() >> 1);
            operDragingCache = data.deepCopy();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dx = (int) (ev.getRawX() + ((View) getParent()).getScrollX() - data.lastX);
            dy = (int) (ev.getRawY() + ((View) getParent()).getScrollY() - data.lastY);
            data.lastX = (int) ev.getRawX() + ((View) getParent()).getScrollX();
            data.lastY = (int) ev.getRawY() + ((View) getParent()).getScrollY();
            data.guideLastX = (int) ev.getX() + ((View) getParent()).getScrollX();
            data.guideLastY = (int) ev.getY() + ((View) getParent()).getScrollY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release, the gesture counts as moved once it passed the touch slop on either
            // axis. Only an unmoved release on the top-left handle publishes the delete event.
            int curDownX = Math.abs(data.touchDownX - data.lastX);
            int curDownY = Math.abs(data.touchDownY - data.lastY);
            if (curDownX > scaledTouchSlop || curDownY > scaledTouchSlop) {
                // is found move event
                isMoved = true;
            }
        }
        if (data.isLocked || !isDraggable || !isTouchable) {
            return false;
        }
        switch (event) {
            case ArtConst.OP_FLAG_LEFT_TOP:
                //点击删除
                if (!isMoved && ev.getAction() == MotionEvent.ACTION_UP) {
                    LinkedStepOperator.StepNormalEvent stepNormalEvent = new LinkedStepOperator.StepNormalEvent();
                    stepNormalEvent.operation = "OP_DELETE";
                    stepNormalEvent.old = data.deepCopy();
                    RxBusHelper.get().post(stepNormalEvent);
                }
                break;
            case ArtConst.OP_FLAG_LEFT_BOTTOM:
            case ArtConst.OP_FLAG_RIGHT_TOP:
                break;
            case ArtConst.OP_FLAG_RIGHT_BOTTOM:
                // The bottom-right handle resizes on move and on release. Minimums are 5 mm or the
                // operation rectangle's width for square codes, and 12.57 mm width and 3 mm height
                // for PDF417. isHorizontalDirection picks the axis with the larger pointer change.
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    boolean isHorizontalDirection = (Math.abs(dx) - Math.abs(dy)) > 0;
                    final float nowMM = getMMScale();
                    final int minWidth = Math.max(ArtConst.operationRect.width(), dataMMToPx(5f));
                    final int minPdfHeightPx = dataMMToPx(3f);
                    final int minPdfWidthPx = dataMMToPx(12.57f);
                    final int localWidthPx = dataMMToPx(data.width);
                    final int localHeightPx = dataMMToPx(data.height);
                    if (data.rotateDegree == 0 || data.rotateDegree == 360) {
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            // PDF417 keeps the 4.19 width-to-height ratio. A horizontal drag adds
                            // dx to the width, and a vertical one adds half of dy to the height.
                            // At 8 px per mm, a width of 160 px plus 24 px gives 23 mm, and the
                            // height becomes 23 / 4.19, about 5.49 mm.
                            if (isHorizontalDirection) {
                                //横向
                                int newWidth = localWidthPx + dx;
                                if (newWidth > minPdfWidthPx) {
                                    data.width = newWidth / nowMM;
                                    data.height = data.width / 4.19f;
                                }
                            } else {
                                //纵向
                                int newHeight = localHeightPx + (dy >> 1);
                                if (newHeight > minPdfHeightPx) {
                                    data.height = newHeight / nowMM;
                                    data.width = data.height * 4.19f;
                                }
                            }
                        } else {
                            // Square codes resize along the diagonal from the top-left corner to
                            // the dragged corner. The guide point and that line go to
                            // ArtDefault.calculatePedal, and moveValue is how far the returned
                            // point lies beyond the corner. A 100 px square has a 141 px diagonal,
                            // so a point 151 px from the anchor adds 10 px to the width, and the
                            // height copies it.
                            rotatePoints[0] = thisLp.leftMargin;
                            rotatePoints[1] = thisLp.topMargin;
                            
                            rotatePoints[2] = thisLp.leftMargin + localWidthPx;
                            rotatePoints[3] = thisLp.topMargin + localHeightPx;
                            
                            Point pedal = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], data.guideLastX, data.guideLastY);
                            
                            int lineDis = (int) Math.sqrt(Math.pow(rotatePoints[2] - rotatePoints[0], 2) + Math.pow(rotatePoints[3] - rotatePoints[1], 2));
                            int pedalDis = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[0], 2) + Math.pow(pedal.y - rotatePoints[1], 2));
                            int fixedDown = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[2], 2) + Math.pow(pedal.y - rotatePoints[3], 2));
                            // Returned points a full diagonal or more away from the dragged corner
                            // are ignored, so a pointer far from the handle changes nothing.
                            if (fixedDown < lineDis) {
                                //有效在线圆内
                                int moveValue = pedalDis - lineDis;
                                if (moveValue != 0) {
                                    int newMove = localWidthPx + moveValue;
                                    if (newMove > minWidth) {
                                        data.width = newMove / nowMM;
                                        data.height = data.width;
                                    }
                                }
                            }
                        }
                        // The new model size reaches the view through requestLayout and onMeasure.
                        // On release, the block is posted with time -1 to write back the final
                        // position without publishing a step.
                        requestLayout();
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            post(updateLayoutEvent(-1, null));
                        }
                    } else if (data.rotateDegree == 90) {
                        //顺时针旋转90
                        int moveValue = 0;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            if (isHorizontalDirection) {
                                float newHeight = Math.max(3f, (localHeightPx + (-dx >> 1)) / nowMM);
                                float newWidth = newHeight * 4.19f;
                                if (dataMMToPx(newHeight) > minPdfHeightPx) {
                                    data.height = newHeight;
                                    data.width = newWidth;
                                }
                            } else {
                                float newWidth = Math.max(12.57f, (dy + localWidthPx) / nowMM);
                                float newHeight = newWidth / 4.19f;
                                if (dataMMToPx(newWidth) > minPdfWidthPx) {
                                    data.width = newWidth;
                                    data.height = newHeight;
                                }
                            }
                        } else {
                            rotatePoints[0] = thisLp.leftMargin + localWidthPx;
                            rotatePoints[1] = thisLp.topMargin;
                            
                            rotatePoints[2] = thisLp.leftMargin;
                            rotatePoints[3] = thisLp.topMargin + localHeightPx;
                            
                            Point pedal = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], data.guideLastX, data.guideLastY);
                            
                            int lineDis = (int) Math.sqrt(Math.pow(rotatePoints[2] - rotatePoints[0], 2) + Math.pow(rotatePoints[3] - rotatePoints[1], 2));
                            int pedalDis = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[0], 2) + Math.pow(pedal.y - rotatePoints[1], 2));
                            int fixedDown = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[2], 2) + Math.pow(pedal.y - rotatePoints[3], 2));
                            if (fixedDown < lineDis) {
                                //有效在线圆内
                                moveValue = pedalDis - lineDis;
                                if (moveValue != 0) {
                                    int newMove = localWidthPx + moveValue;
                                    if (newMove > ArtConst.operationRect.width()) {
                                        data.width = newMove / nowMM;
                                        data.height = data.width;
                                    }
                                }
                            }
                        }
                        // The rotated footprint is rebuilt from the cached right and top edges,
                        // newHeight wide and newWidth tall. rotatePoint then turns its corner 90
                        // degrees about the footprint centre to give the new margins. Square codes
                        // only shift leftMargin by the size change.
                        Rect fixedRect = new Rect();
                        fixedRect.right = data.cacheFixedRight;
                        fixedRect.top = data.cacheFixedTop;
                        int newWidthPx = dataMMToPx(data.width);
                        int newHeightPx = dataMMToPx(data.height);
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            post(updateLayoutEvent(-1, null));
                        }
                        boolean needMat = false;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            if (newWidthPx > minPdfWidthPx || newHeightPx > minPdfHeightPx) {
                                needMat = true;
                                fixedRect.left = fixedRect.right - newHeightPx;
                                fixedRect.bottom = fixedRect.top + newWidthPx;
                                Point mat = rotatePoint(fixedRect.centerX(), fixedRect.centerY(), fixedRect.left, fixedRect.bottom, 90.0);
                                thisLp.leftMargin = mat.x;
                                thisLp.topMargin = mat.y;
                            }
                        } else if (localWidthPx + moveValue > minWidth) {
                            needMat = true;
                            thisLp.leftMargin -= moveValue;
                        }
                        if (needMat) {
                            setLayoutParams(thisLp);
                        }
                    } else if (data.rotateDegree == 180) {
                        //顺时针旋转180
                        int moveValue = 0;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            if (isHorizontalDirection) {
                                int newWidth = -dx + localWidthPx;
                                if (newWidth > minPdfWidthPx) {
                                    data.width = newWidth / nowMM;
                                    data.height = data.width / 4.19f;
                                }
                            } else {
                                int newHeight = (-dy >> 1) + localHeightPx;
                                if (newHeight > minPdfHeightPx) {
                                    data.height = newHeight / nowMM;
                                    data.width = data.height * 4.19f;
                                }
                            }
                        } else {
                            rotatePoints[0] = thisLp.leftMargin + localWidthPx;
                            rotatePoints[1] = thisLp.topMargin + localHeightPx;
                            
                            rotatePoints[2] = thisLp.leftMargin;
                            rotatePoints[3] = thisLp.topMargin;
                            
                            Point pedal = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], data.guideLastX, data.guideLastY);
                            
                            int lineDis = (int) Math.sqrt(Math.pow(rotatePoints[2] - rotatePoints[0], 2) + Math.pow(rotatePoints[3] - rotatePoints[1], 2));
                            int pedalDis = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[0], 2) + Math.pow(pedal.y - rotatePoints[1], 2));
                            int fixedDown = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[2], 2) + Math.pow(pedal.y - rotatePoints[3], 2));
                            if (fixedDown < lineDis) {
                                //有效在线圆内
                                moveValue = pedalDis - lineDis;
                                if (moveValue != 0) {
                                    int newMove = localWidthPx + moveValue;
                                    if (newMove > minWidth) {
                                        data.width = newMove / nowMM;
                                        data.height = data.width;
                                    }
                                }
                            }
                        }
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            post(updateLayoutEvent(-1, null));
                        }
                        boolean needMat = false;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            int newWidthPx = dataMMToPx(data.width);
                            int newHeightPx = dataMMToPx(data.height);
                            if (newWidthPx > minPdfWidthPx || newHeightPx > minPdfHeightPx) {
                                thisLp.leftMargin += localWidthPx - newWidthPx;
                                thisLp.topMargin += localHeightPx - newHeightPx;
                                needMat = true;
                            }
                        } else if (localWidthPx + moveValue > minWidth) {
                            needMat = true;
                            thisLp.leftMargin -= moveValue;
                            thisLp.topMargin -= moveValue;
                        }
                        if (needMat) {
                            setLayoutParams(thisLp);
                        }
                    } else if (data.rotateDegree == 270) {
                        //顺时针旋转-90
                        int moveValue = 0;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            if (isHorizontalDirection) {
                                float newHeight = Math.max(3f, (localHeightPx + (dx >> 1)) / nowMM);
                                float newWidth = newHeight * 4.19f;
                                if (dataMMToPx(newHeight) > minPdfHeightPx) {
                                    data.height = newHeight;
                                    data.width = newWidth;
                                }
                            } else {
                                float newWidth = Math.max(12.57f, (-dy + localWidthPx) / nowMM);
                                float newHeight = newWidth / 4.19f;
                                if (dataMMToPx(newWidth) > minPdfWidthPx) {
                                    data.width = newWidth;
                                    data.height = newHeight;
                                }
                            }
                        } else {
                            rotatePoints[0] = thisLp.leftMargin;
                            rotatePoints[1] = thisLp.topMargin + localHeightPx;
                            
                            rotatePoints[2] = thisLp.leftMargin + localWidthPx;
                            rotatePoints[3] = thisLp.topMargin;
                            
                            Point pedal = ArtDefault.calculatePedal(calcPoint, (int) rotatePoints[0], (int) rotatePoints[1], (int) rotatePoints[2], (int) rotatePoints[3], data.guideLastX, data.guideLastY);
                            int lineDis = (int) Math.sqrt(Math.pow(rotatePoints[2] - rotatePoints[0], 2) + Math.pow(rotatePoints[3] - rotatePoints[1], 2));
                            int pedalDis = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[0], 2) + Math.pow(pedal.y - rotatePoints[1], 2));
                            int fixedDown = (int) Math.sqrt(Math.pow(pedal.x - rotatePoints[2], 2) + Math.pow(pedal.y - rotatePoints[3], 2));
                            if (fixedDown < lineDis) {
                                //有效在线圆内
                                moveValue = pedalDis - lineDis;
                                if (moveValue != 0) {
                                    int newMove = localWidthPx + moveValue;
                                    if (newMove > minWidth) {
                                        data.width = newMove / nowMM;
                                        data.height = data.width;
                                    }
                                }
                            }
                        }
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            post(updateLayoutEvent(-1, null));
                        }
                        boolean needMat = false;
                        if (data.getBarCodeFormat() == BarcodeFormat.PDF_417) {
                            Rect fixedRect = new Rect();
                            fixedRect.left = data.cacheFixedLeft;
                            fixedRect.bottom = data.cacheFixedBottom;
                            int newWidthPx = dataMMToPx(data.width);
                            int newHeightPx = dataMMToPx(data.height);
                            if (newWidthPx > minPdfWidthPx || newHeightPx > minPdfHeightPx) {
                                needMat = true;
                                fixedRect.top = fixedRect.bottom - newWidthPx;
                                fixedRect.right = fixedRect.left + newHeightPx;
                                Point mat = rotatePoint(fixedRect.centerX(), fixedRect.centerY(), fixedRect.left, fixedRect.top, 90.0);
                                thisLp.leftMargin = mat.x - newWidthPx;
                                thisLp.topMargin = mat.y;
                            }
                        } else if (localWidthPx + moveValue > minWidth) {
                            needMat = true;
                            thisLp.topMargin -= moveValue;
                        }
                        if (needMat) {
                            setLayoutParams(thisLp);
                        }
                    }
                }
                break;
            case 15:
                if (!isMoved) {
                    L.d("不能识别 , ev action =" + ev.getAction());
                }
                break;
            default:
                L.d("忽略 , ev action =" + ev.getAction());
                break;
        }
        return false;
    }
    
    /**
     * Centring relative to other elements has no effect for this element type; both centring hooks
     * are left empty.
     */
    @Override
    public void relativeCenterHorizontal(long zsTime, Rect old, LinkedStepOperator mStepOperator) {
    
    }
    
    @Override
    public void relativeCenterVertical(long zsTime, Rect old, LinkedStepOperator mStepOperator) {
    
    }
    
    @Override
    public void applyData(ArtQrCode newData) {
        // Without drag bounds the position cannot be converted, so the new model is not taken at
        // all.
        final Rect bounds = getArtDragBounds();
        if (newData == null || bounds == null) {
            return;
        }
        // If position and size are unchanged, only the content is refreshed. Otherwise the bitmap
        // and caption are rebuilt and the layout params updated.
        if (data.startX == newData.startX && data.startY == newData.startY && data.width == newData.width && data.height == newData.height) {
            data = newData;
            notifyDataChange();
        } else {
            android.widget.FrameLayout.LayoutParams thisLp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
            data = newData;
            float nowMM = getMMScale();
            //左上角偏移实际位置毫米数
            thisLp.leftMargin = (int) (bounds.left + data.startX * nowMM);
            thisLp.topMargin = (int) (bounds.top + data.startY * nowMM);
            thisLp.width = (int) (data.width * nowMM);
            thisLp.height = (int) (data.height * nowMM);
            qrBmp = createQrBmp();
            beforeRequestLayout();
            setLayoutParams(thisLp);
        }
    }
    
    /**
     * Switching type carries the content across: the step value becomes the fixed text, and fixed
     * text or the Excel cell value becomes the step value. Empty sources are not copied.
     * OP_BUSINESS_TYPE names both the recorded step and the published event.
     */
    public void setBusinessType(int type, LinkedStepOperator mStepOperator) {
        if (this.data.type == type) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        int previousType = this.data.type;
        this.data.type = type;
        if (type == 1) {
            if (previousType == 2 && !TextUtils.isEmpty(this.data.stepValue)) {
                this.data.textBox.set(1, this.data.stepValue);
            }
        } else if (type == 2) {
            if (previousType == 1 && !TextUtils.isEmpty(this.data.textBox.get(1))) {
                this.data.stepValue = this.data.textBox.get(1);
            } else if (previousType == 3 && !TextUtils.isEmpty(this.data.excelCacheValue)) {
                this.data.stepValue = this.data.excelCacheValue;
            }
        }
        long stamp = mStepOperator.recordStep("OP_BUSINESS_TYPE", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, "OP_BUSINESS_TYPE"));
    }
    
    public void setStepPrefix(String prefix, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (prefix != null && !prefix.equals(data.stepPrefix)) {
            success = true;
            data.stepPrefix = prefix;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setStepSuffix(String suffix, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (suffix != null && !suffix.equals(data.stepSuffix)) {
            success = true;
            data.stepSuffix = suffix;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * Only 1 to 999 is accepted. Values outside that range, or equal to the current offset, are
     * dropped without a step. The direction comes from stepVarType, and getTextInner uses the
     * absolute value anyway.
     */
    public void setStepOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = ((offset < 1 || offset > 999) ? false : true);
        if (success && offset != data.stepOffset) {
            data.stepOffset = offset;
        } else {
            success = false;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateFormatIndex(int index, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (index != old.dateFormatIndex) {
            success = true;
            data.dateFormatIndex = index;
            // The caption is refreshed before the step is recorded, so it shows the new date text
            // right away.
            beforeRequestLayout();
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setTimeFormatIndex(int index, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (index != old.timeFormatIndex) {
            success = true;
            data.timeFormatIndex = index;
            beforeRequestLayout();
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * A change is recognised by column index alone, so a different name for the same index is
     * ignored. this.data is the model, while data here is the cell text; it is cached for display,
     * and the row resets to 1.
     */
    public void setExcelColumnIndex(String columnName, int index, String data, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = this.data.deepCopy();
        boolean success = false;
        if (index != old.excelColumnIndex) {
            success = true;
            this.data.excelRowIndex = 1;
            this.data.excelColumnName = columnName;
            this.data.excelColumnIndex = index;
            this.data.excelCacheValue = data;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setStepVarType(int type, LinkedStepOperator mStepOperator) {
        // Only 0 (count up) and 1 (count down) are accepted, matching the two cases the stepping
        // code handles.
        if (data.stepVarType == type || !(type == 0 || type == 1)) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        data.stepVarType = type;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    /**
     * Each field is range-checked and applied on its own: seconds and minutes within ±59, hours
     * ±23, days ±99999, months ±9999 and years ±999. Out-of-range fields are skipped silently
     * while the others still apply, and one undo step covers them all.
     */
    public void setDateOffset(ArtConst.DateOffset offset, LinkedStepOperator mStepOperator) {
        if (offset == null) {
            return;
        }
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset.second >= -59 && offset.second <= 59 && offset.second != data.timeSecondOffset) {
            data.timeSecondOffset = offset.second;
            success = true;
        }
        if (offset.minute >= -59 && offset.minute <= 59 && offset.minute != data.timeMinutesOffset) {
            data.timeMinutesOffset = offset.minute;
            success = true;
        }
        if (offset.hour >= -23 && offset.hour <= 23 && offset.hour != data.timeHourOffset) {
            data.timeHourOffset = offset.hour;
            success = true;
        }
        if (offset.day >= -99999 && offset.day <= 99999 && offset.day != data.dateDayOffset) {
            data.dateDayOffset = offset.day;
            success = true;
        }
        if (offset.month >= -9999 && offset.month <= 9999 && offset.month != data.dateMonthOffset) {
            data.dateMonthOffset = offset.month;
            success = true;
        }
        if (offset.year >= -999 && offset.year <= 999 && offset.year != data.dateYearOffset) {
            data.dateYearOffset = offset.year;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * The single-field offset setters use the same ranges as setDateOffset and record a step only
     * for an in-range change.
     */
    public void setDateSecondOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -59 && offset <= 59 && offset != data.timeSecondOffset) {
            data.timeSecondOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateMinuteOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -59 && offset <= 59 && offset != data.timeMinutesOffset) {
            data.timeMinutesOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateHourOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -23 && offset <= 23 && offset != data.timeHourOffset) {
            data.timeHourOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateDayOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -99999 && offset <= 99999 && offset != data.dateDayOffset) {
            data.dateDayOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateMonthOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -9999 && offset <= 9999 && offset != data.dateMonthOffset) {
            data.dateMonthOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setDateYearOffset(int offset, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (offset >= -999 && offset <= 999 && offset != data.dateYearOffset) {
            data.dateYearOffset = offset;
            success = true;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    public void setExcelShowTableHeader(boolean show, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        boolean success = false;
        if (show != old.excelShowTableHeader) {
            success = true;
            data.excelShowTableHeader = show;
        }
        if (success) {
            long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
            mStepOperator.putStepData(stamp, old);
            post(updateLayoutEvent(stamp, null));
        }
    }
    
    /**
     * No undo step is recorded. Outside preview, a locked element ignores the change. stepPage is
     * raised to at least 1, while the Excel fetch is given the step exactly as passed.
     */
    public void setStepPage(int step, ExcelUtil mExcelUtil) {
        if (!data.isPreview) {
            if (data.isLocked) {
                return;
            }
        }
        data.stepPage = Math.max(1, step);
        if (mExcelUtil != null) {
            data.excelCacheValue = mExcelUtil.fetchData(step, data.excelColumnIndex);
        }
        notifyDataChange();
    }
    
    /**
     * Folds the stepped value for the given page into stepValue and resets stepPage to 1, so later
     * rendering starts from the new value. For example, stepValue A007, stepRepeat 1, stepOffset
     * 1, counting up, page 3 gives offset 2 and stores A009. Prefix and suffix stay separate
     * because getStepTextInner leaves them out.
     */
    public void setStepPageChangeText(int step, ExcelUtil mExcelUtil) {
        if (!data.isPreview) {
            if (data.isLocked) {
                return;
            }
        }
        data.stepPage = Math.max(1, step);
        if (mExcelUtil != null) {
            data.excelCacheValue = mExcelUtil.fetchData(step, data.excelColumnIndex);
        }
        data.stepValue = getStepTextInner(data, getContext());
        data.stepPage = 1;
        beforeRequestLayout();
        requestLayout();
    }
    
    /**
     * Sets the fixed text without an undo step, and redraws even when the value is null or
     * unchanged.
     */
    public void changePromptValue(String value) {
        if (value != null && !value.equals(data.textBox.get(1))) {
            data.textBox.set(1, value);
        }
        notifyDataChange();
    }
    
    /**
     * 设置双击监听
     */
    public void setDoubleClickListener(View.OnClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }
    
    /**
     * These last setters store their values without range or null checks, and each call records a
     * step even when the value is unchanged.
     */
    public void setTimeSystem(int timeEnum, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.timeEnum = timeEnum;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    public void showCustomDate(boolean showCustomDate, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.showCustomDate = showCustomDate;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    public void showCustomTime(boolean showCustomTime, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.showCustomTime = showCustomTime;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    public void setCustomDate(String customDate, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.customDate = customDate;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
    public void setCustomTime(String customTime, LinkedStepOperator mStepOperator) {
        final ArtQrCode old = data.deepCopy();
        data.customTime = customTime;
        long stamp = mStepOperator.recordStep("OP_PROPERTY", 2);
        mStepOperator.putStepData(stamp, old);
        post(updateLayoutEvent(stamp, null));
    }
    
}
