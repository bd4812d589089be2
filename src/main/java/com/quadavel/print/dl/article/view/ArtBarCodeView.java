/*
 * Draws one barcode element on a label editing canvas and lets the user move, resize, rotate, lock
 * and edit it, with each edit saved as an undo step. Its text comes from getTextInner, which
 * builds a string from the ArtBarCode model according to its type: fixed text, a stepped serial
 * number, a spreadsheet cell, or a date and time. beforeRequestLayout turns that string into one
 * of two things. For EAN-8, EAN-13, UPC-A and UPC-E it builds a module array that onDraw paints
 * bar by bar, with digits placed under set module columns; for other formats it builds a ready
 * bitmap. Editing methods share one pattern: deep-copy the model, change it, record the copy with
 * LinkedStepOperator, then post the shared updateLayoutEvent runnable, which relayouts and
 * publishes the new state on RxBusHelper. Geometry is kept in millimetres in the model and turned
 * into pixels with getMMScale.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtStampBlock;
import com.quadavel.print.dl.util.BarCodeCreateManager;
import com.quadavel.print.dl.util.CodeComputeHelper;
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

/*************************
 * 描述：条形码绘制
 **************************/
public class ArtBarCodeView extends ArtBaseView<ArtBarCode> {

    /**
     * 条形码
     */
    private Bitmap codeBmp;
    /**
     * Module values for the EAN and UPC formats, as returned by BarCodeCreateManager.calculate.
     * Each entry is one equal-width column: the draw methods paint 2 as a full-height bar, 1 as a
     * bar shortened by gapHeight, and 0 as a one-pixel white strip at the top.
     */
    private int[] binaryCodeArray;
    /**
     * Reused scratch rectangles. codeRect bounds the bars or bitmap and textRect bounds the text
     * line. viewRect supplies the right edge where UPC-A and UPC-E place their last digit.
     */
    private Rect viewRect, codeRect, textRect;
    /**
     * Rounded background of the orange warning pill that onDraw shows when the text is empty or
     * does not suit the chosen format.
     */
    private RectF promptRect;
    /**
     * Distance by which EAN-8 and EAN-13 raise their digit baseline above the centre of the text
     * band; set to 4 dp times the paper scale once the view is attached.
     */
    private float textBottomMarginPx;
    /**
     * Height in pixels, one millimetre at the current scale. Data bars (value 1) stop this far
     * short of guard bars (value 2).
     */
    private float gapHeight;
    /**
     * Inset in pixels of the code from the top-left, 1 dp times the paper scale; it is also the x
     * position of the first character in stretched text.
     */
    private int borderWidth;
    /**
     * Extra pixels between the code and its text. It is reset to zero on attach, and every layout
     * subtracts it from the code height.
     */
    private int textSpace;
    /**
     * Paint for the human-readable digits; setTextPaintStyle sets its size and typeface, and
     * colorFlag sets its colour.
     */
    private TextPaint textPaint;
    /**
     * White 11 sp text paint and orange fill paint, used only for the warning pill.
     */
    private TextPaint mPromptTextPaint;
    private Paint mPromptBgPaint;
    /**
     * 条码画笔
     */
    private Paint bmpPaint, blackPaint, whitePaint;
    /**
     * 是否空格
     */
    private boolean mShouldShowBlank = false;
    private final String threePointStr = "..";
    /**
     * When non-zero, the next up or cancel event only clears the drag guides and returns; each new
     * first tap resets it to zero.
     */
    private int ignoreTouchUpFlag = 0;
    /**
     * Deep copy of the model taken on each press. On release its start position is compared with
     * the live model to decide whether an OP_TRANSLATE undo step is published.
     */
    private ArtBarCode operDragingCache;
    View.OnClickListener doubleClickListener;
    /**
     * These runnables are posted with delays from onTouchEvent and removed when a move, a second
     * tap or detaching cancels them. Keeping them as fields lets removeCallbacks find the same
     * instance that was posted.
     */
    Runnable singleClickBlock = () -> clickEvent(this);
    Runnable doubleClickBlock = () -> doubleClickEvent(this);
    Runnable longClickBlock = () -> longClickEvent(this);
    /**
     * Static and shared by every barcode view. Each date or time branch calls applyPattern just
     * before format, so the two calls must stay paired.
     */
    private static SimpleDateFormat formatter;
    private ArtBarCode data;
    private Context mContext;
    /**
     * All-zero fallback codes of eight, twelve, thirteen and fourteen digits. beforeRequestLayout
     * picks one by format when the real text cannot be encoded. getTextInner returns the
     * eight-digit one for unknown types and failed parses.
     */
    private static final String CODE_PARSER_ERROR = "00000000";
    private static final String CODE_PARSER_ERROR1 = "000000000000";
    private static final String CODE_PARSER_ERROR2 = "0000000000000";
    private static final String CODE_PARSER_ERROR3 = "00000000000000";


    /**
     * Sets up paints only when a model is given. Geometry fields and the first code build wait for
     * onAttachedToWindow, which runs init again with isCustomInitial set.
     */
    public ArtBarCodeView(Context context, ArtBarCode data) {
        super(context);
        if (data != null) {
            this.data = data;
            init(context);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 附加到窗口时完成自定义初始化
        isCustomInitial = true;
        // With isCustomInitial set first, init computes borderWidth, the text margin and the bar
        // gap from the paper scale and builds the code. onDraw draws nothing until this flag is
        // true.
        init(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the three click runnables stops a delayed click or long press from running on a
        // view that has left the window.
        removeCallbacks(longClickBlock);
        removeCallbacks(singleClickBlock);
        removeCallbacks(doubleClickBlock);
    }

    /**
     * Recreates every paint and rectangle on each call. Here blackPaint and bmpPaint start black
     * and only the text colour follows colorFlag; onChangeColorFlag is what turns the bar paints
     * red.
     */
    @Override
    protected void init(Context context) {
        mContext = context;
        // Created once per process and then kept for all views.
        if (formatter == null){
            formatter = new SimpleDateFormat();
        }

        viewRect = new Rect();
        codeRect = new Rect();
        textRect = new Rect();
        promptRect = new RectF();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Red labels get red, fake-bold digits; any other colorFlag draws plain black digits.
        if (data.colorFlag == ArtConst.COLOR_FLAG_RED){
            textPaint.setColor(ArtConst.COLOR_RED);
            textPaint.setFakeBoldText(true);
        }else {
            textPaint.setColor(Color.BLACK);
            textPaint.setFakeBoldText(false);
        }

        mPromptTextPaint = new TextPaint();
        mPromptTextPaint.setColor(Color.WHITE);
        mPromptTextPaint.setTextSize(DensityUtil.sp2px(mContext,11));
        mPromptTextPaint.setTextAlign(Paint.Align.LEFT);
        mPromptBgPaint = new Paint();
        mPromptBgPaint.setStyle(Paint.Style.FILL);
        mPromptBgPaint.setColor(ContextCompat.getColor(mContext, R.color.orange_F5));

        bmpPaint = new Paint();
        // 关闭抗锯齿，条码不做模糊化处理
        bmpPaint.setAntiAlias(false);
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        // Must run after textPaint is created, because it sets the size and typeface on it, and
        // getTextHeight depends on both.
        setTextPaintStyle(data);

        if (isCustomInitial){ // 准备解析初始化
            textSpace = 0;
            // Example: a paper scale of 2 with 1 dp = 3 px gives a borderWidth of 6 px and a text
            // margin of 24 px.
            final Float mmScale = getPaperScale();
            borderWidth = (int) (DensityUtil.dp2px(mContext, 1) * mmScale);
            textBottomMarginPx = DensityUtil.dp2px(mContext, 4) * mmScale;
            gapHeight = 1.0f * getMMScale();
            invalidate();
            // The module array or bitmap is built before the first draw. setWillNotDraw(false)
            // then makes the framework call onDraw for this view.
            beforeRequestLayout();
            setWillNotDraw(false);
        }
    }

    /**
     * Truncates toward zero: 25.4 mm at a scale of 8 px per mm gives 203 px, not 203.2.
     */
    private int dataMMToPx(float mm){
        final float scale = getMMScale();
        return (int)(mm * scale);
    }

    private float dataPxToMM(float px){
        final float scale = getMMScale();
        return px / scale;
    }

    /**
     * 获取条码文本字体高度
     */
    public int getTextHeight() {
        // Uses descent minus ascent, rounded up, so the text band fits the font's full line height
        // whatever the digits are. The layout code subtracts this from the view height to place
        // the bars.
        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    /** 通知数据变更 */
    public void notifyDataChange(){
        // Rebuilds the code first, so the invalidate and layout that follow see the new module
        // array or bitmap.
        beforeRequestLayout();
        invalidate();
        requestLayout();
    }

    @Override
    public ArtDefault.Obj getArtData() {
        // Returns a fresh empty model when none was given, so callers never receive null.
        return data == null ? new ArtBarCode() : data;
    }

    /**
     * Resolves the printed text by data.type: 1 is fixed text, 2 a stepped serial, 3 a spreadsheet
     * cell and 4 a date and time; any other type returns the eight-zero fallback. Most branches
     * pass their result through fixBarCodeReg for the current format. Type 1 also writes the
     * normalized text back into textBox slot 1, so calling this for display changes the model.
     * Measure, draw and layout all call it, so a type 4 code may read the clock on every pass.
     */
    public static String getTextInner(ArtBarCode artBarCode, Context context){
        ArtBarCode data = artBarCode;
        String textCode = "";
        // Type 1: plain text stored in textBox slot 1.
        if (data.type == 1){
            textCode = data.textBox.get(1);
            String inner = fixBarCodeReg(data.getBarCodeFormat(), textCode);
            data.textBox.set(1, inner);
            return inner;
        }else if (data.type == 2){
            // Type 2: the last number in stepValue is advanced by stepOffset once per stepRepeat
            // pages, keeping its digit width.
            String matchStr = data.stepValue ;
            textCode = matchStr;

            // Floor for the stepped value: a result below -999999 is replaced by -999999 before
            // formatting.
            long totalValue = -999999; // 数值下限
            // Radix 16 treats the whole string as one hex number; any other radix value uses the
            // decimal branch further down.
            if (data.radix == 16){
                if (!TextUtils.isEmpty(matchStr)) {
                    // The pattern is anchored at both ends, so the loop finds either the whole
                    // stepValue or nothing, and any non-hex character leaves findStr null.
                    final Pattern pattern = Pattern.compile("^[A-Fa-f0-9]+$");
                    final Matcher matcher = pattern.matcher(matchStr);
                    String findStr = null;
                    while (matcher.find()) {
                        findStr = matcher.group();
                    }
                    long responseObj;
                    try {
                        // Long.parseLong caps the hex value at long range, so more than sixteen hex
                        // digits, or a null findStr, lands in the catch and returns the all-zero
                        // fallback.
                        responseObj = Long.parseLong(findStr,16);
                    }catch (Exception e){
                        L.wtf(e);
                        return CODE_PARSER_ERROR;
                    }

                    if (!TextUtils.isEmpty(findStr) && findStr.matches("^[A-Fa-f0-9]+$")){
                        // 处理完逻辑出来后做 长度 校验
                        if (responseObj != Long.MIN_VALUE){ // 排除不能识别的字符串
                            // The pad width comes from the matched text. Example: 00F plus one
                            // gives 0x10, which %03x formats as 010.
                            long originSize = findStr.length();
                            boolean wasNegative = responseObj < 0;

                            // 计算偏移量，通过增长的步数 * 偏移量得到需要偏移的值
                            long offset = 0;
                            // offset counts how many whole stepRepeat blocks fit before stepPage,
                            // for a positive stepRepeat. Example: stepPage 7 and stepRepeat 3
                            // leave 4, then 1, before the step drops to -2, so offset is 2.
                            // stepPage 1 always yields 0.
                            int step = data.stepPage;
                            do {
                                step -= data.stepRepeat;
                                if (step <= 0) break;
                                offset++;
                            } while (true);

                            // 数据递增时，就是 *1, *2, *3, *4 这样，递减时 *(-1), *(-2), *(-3)
                            if (data.stepVarType == 0) {
                                // stepVarType 0 adds the magnitude of stepOffset and 1 subtracts
                                // it, so a negative stored stepOffset still steps in the chosen
                                // direction. Any other type leaves the number unchanged.
                                responseObj += Math.abs(data.stepOffset) * offset;
                            } else if (data.stepVarType == 1) {
                                responseObj += -Math.abs(data.stepOffset) * offset;
                            }

                            // The sign is taken before the floor is applied, so a clamped result
                            // still prints with its minus sign.
                            final boolean _responseObjIsNegative = responseObj < 0;
                            totalValue = responseObj >= totalValue ? responseObj : totalValue;
                            String responseStr;
                            if (_responseObjIsNegative){
                                // 返回负数在数字之前，先把符号搞了
                                final long _responseLong = Math.abs(totalValue);
                                responseStr = "-" +
                                        String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "x", _responseLong);
                            }else {
                                responseStr = String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "x", totalValue);
                            }
                            // 用需要找到的文本处理response的字符串
                            String restTxt = matchStr.substring(0, matchStr.lastIndexOf(findStr)) +
                                    responseStr +
                                    matchStr.substring(matchStr.lastIndexOf(findStr) + findStr.length());
                            // findStr is the whole stepValue here, so restTxt is just the
                            // formatted number. Prefix and suffix wrap it, and a null one counts
                            // as empty.
                            textCode = String.format("%s%s%s",
                                    data.stepPrefix == null ? "" : data.stepPrefix,
                                    restTxt,
                                    data.stepSuffix == null ? "" : data.stepSuffix);
                        }else {
                            // When the parsed value equals Long.MIN_VALUE, the raw stepValue is
                            // kept without stepping and is wrapped in prefix and suffix.
                            textCode = String.format("%s%s%s",
                                    data.stepPrefix == null ? "" : data.stepPrefix,
                                    matchStr,
                                    data.stepSuffix == null ? "" : data.stepSuffix);
                        }
                    }else {
                        textCode = String.format("%s%s%s",
                                data.stepPrefix == null ? "" : data.stepPrefix,
                                matchStr,
                                data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                    // An empty result becomes the input hint string when there is no prefix or
                    // suffix; otherwise the non-empty wrappers are joined on their own.
                    if (TextUtils.isEmpty(textCode)) {
                        boolean prefixEmpty = TextUtils.isEmpty(data.stepPrefix),
                                suffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                        if (prefixEmpty && suffixEmpty){
                            textCode = context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint);
                        }else {
                            textCode = String.format("%s%s%s",
                                    prefixEmpty ? "" : data.stepPrefix,
                                    textCode,
                                    suffixEmpty ? "" : data.stepSuffix);
                        }
                    }
                }
            }else {
                if (!TextUtils.isEmpty(matchStr)) {
                    // Finds signed digit runs. The loop keeps the last one, so in X-12Y34 the
                    // number that steps is 34.
                    final Pattern pattern = Pattern.compile("([+-]?\\d+)");
                    final Matcher matcher = pattern.matcher(matchStr);
                    String findStr = null;
                    while (matcher.find()) {
                        findStr = matcher.group();
                    }
                    long responseObj;
                    try {
                        // A null match, or a run too long for a long, throws here and is marked
                        // with Long.MIN_VALUE. The check below treats that value as unparseable,
                        // so the text passes through without stepping.
                        responseObj = Long.valueOf(findStr);
                    }catch (Exception e){
                        L.wtf(e);
                        responseObj = Long.MIN_VALUE;
                    }

                    // Stepping happens only when the match is non-empty and
                    // ArtConst.isStepFloatNumber accepts it.
                    if (!TextUtils.isEmpty(findStr) && ArtConst.isStepFloatNumber(findStr)){
                        // 处理完逻辑出来后做 长度 校验
                        if (responseObj != Long.MIN_VALUE){ // 排除不能识别的字符串
                            // The pad width counts a leading sign, and wasNegative drops it by
                            // one. Example: for -05 the width is 2, so a stepped -3 prints as -03
                            // and a stepped 7 prints as 07.
                            long originSize = findStr.length();
                            boolean wasNegative = responseObj < 0;

                            // 计算偏移量，通过增长的步数 * 偏移量得到需要偏移的值
                            long offset = 0;
                            int step = data.stepPage;
                            do {
                                step -= data.stepRepeat;
                                if (step <= 0) break;
                                offset++;
                            } while (true);

                            // 数据递增时，就是 *1, *2, *3, *4 这样，递减时 *(-1), *(-2), *(-3)
                            if (data.stepVarType == 0) {
                                responseObj += Math.abs(data.stepOffset) * offset;
                            } else if (data.stepVarType == 1) {
                                responseObj += -Math.abs(data.stepOffset) * offset;
                            }

                            final boolean _responseObjIsNegative = responseObj < 0;
                            totalValue = responseObj >= totalValue ? responseObj : totalValue;
                            String responseStr;
                            if (_responseObjIsNegative){
                                // 返回负数在数字之前，先把符号搞了
                                final long _responseLong = Math.abs(totalValue);
                                responseStr = "-" +
                                        String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "d", _responseLong);
                            }else {
                                // Example: stepValue A009 with stepOffset 2, stepPage 3,
                                // stepRepeat 1 and the increasing type gives offset 2, so 9
                                // becomes 13 and %03d formats it as 013.
                                responseStr = String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "d", totalValue);
                            }
                            // 用需要找到的文本处理response的字符串
                            String restTxt = matchStr.substring(0, matchStr.lastIndexOf(findStr)) +
                                    responseStr +
                                    matchStr.substring(matchStr.lastIndexOf(findStr) + findStr.length());
                            // Only the last occurrence of the matched digits is replaced, so A009
                            // gives A013, and A9B9 stepped to 10 becomes A9B10. Prefix and suffix,
                            // with null counted as empty, then wrap the result.
                            textCode = String.format("%s%s%s",
                                    data.stepPrefix == null ? "" : data.stepPrefix,
                                    restTxt,
                                    data.stepSuffix == null ? "" : data.stepSuffix);
                        }else {
                            textCode = String.format("%s%s%s",
                                    data.stepPrefix == null ? "" : data.stepPrefix,
                                    matchStr,
                                    data.stepSuffix == null ? "" : data.stepSuffix);
                        }
                    }else {
                        textCode = String.format("%s%s%s",
                                data.stepPrefix == null ? "" : data.stepPrefix,
                                matchStr,
                                data.stepSuffix == null ? "" : data.stepSuffix);
                    }
                }
                // An empty stepValue with no prefix or suffix falls back to the fixed digits
                // 1235678 so the barcode still renders; otherwise prefix and suffix alone form the
                // text.
                if (TextUtils.isEmpty(textCode)) {
                    boolean prefixEmpty = TextUtils.isEmpty(data.stepPrefix),
                            suffixEmpty = TextUtils.isEmpty(data.stepSuffix);
                    if (prefixEmpty && suffixEmpty){
                        textCode = "1235678";
                    }else {
                        textCode = String.format("%s%s%s",
                                prefixEmpty ? "" : data.stepPrefix,
                                textCode,
                                suffixEmpty ? "" : data.stepSuffix);
                    }
                }
            }
            // Format rules from BarCodeCreateManager are applied last, after prefix and suffix
            // have been added.
            textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
            return textCode;
        }else if (data.type == 3){
            // 表格逻辑

            String header = null;
            // With excelShowTableHeader on, the formatted column name leads the text.
            // beforeRequestLayout and onDraw strip it out again before encoding, so only the cell
            // value goes into the bars.
            if (data.excelShowTableHeader) {
                header = ArtConst.formatExcelColumnName(data.excelColumnName);
                if (TextUtils.isEmpty(header)) {
                    header = "";
                } else {
                    header = fixBarCodeReg(data.getBarCodeFormat(), header);
                }
            }
            if (TextUtils.isEmpty(header)) {
                textCode = data.excelCacheValue;
            } else {
                // For EAN-8, EAN-13, UPC-A, UPC-E and ITF the cell value is dropped and only the
                // header remains, because isFixBarcode matches exactly those five formats.
                textCode = header + (data.excelCacheValue != null && !TextUtils.isEmpty(data.excelCacheValue) &&
                        !isFixBarcode(data.getBarCodeFormat()) ? data.excelCacheValue : "");
            }

            if (!data.excelShowTableHeader) {
                // Without a header, the cell value alone is normalized. An empty or null value
                // gives an empty string, which onDraw shows as the no-resource prompt.
                textCode = TextUtils.isEmpty(textCode) ? "" : fixBarCodeReg(data.getBarCodeFormat(), textCode);
            }
            return textCode;
        }else if (data.type == 4){
            // Any exception in the date branches, such as a pattern that applyPattern rejects,
            // returns the eight-zero fallback.
            try {
                // Custom date and custom time are both on: the two formatted parts are joined with
                // no separator.
                if (data.showCustomDate && data.showCustomTime){
                    // 自定义日期和时间
                    String dateFormat = data.customDate;

                    formatter.applyPattern(dateFormat);
                    final Calendar nowDate = Calendar.getInstance();
                    // The stored stamp is reused only while timeEnum is 0 and a stamp exists.
                    // Otherwise the current time replaces it and is written back to the model, so
                    // once timeEnum returns to 0 that moment stays fixed.
                    data.dateStamp = data.timeEnum != 0 || data.dateStamp == 0 ?
                            nowDate.getTimeInMillis() : data.dateStamp;
                    nowDate.setTimeInMillis(data.dateStamp);
                    nowDate.add(Calendar.YEAR, data.dateYearOffset); //让日期加 年
                    nowDate.add(Calendar.MONTH, data.dateMonthOffset); //让月份加 月
                    nowDate.add(Calendar.HOUR, data.dateDayOffset * 24); //让日期加 天
                    String date = formatter.format(nowDate.getTimeInMillis());
                    // 需要得到时分秒
                    textCode = date;
                    String timeFormat = data.customTime;
                    formatter.applyPattern(timeFormat);
                    final Calendar nowDate2 = Calendar.getInstance();
                    data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                            nowDate2.getTimeInMillis() : data.timeStamp;
                    nowDate2.setTimeInMillis(data.timeStamp);
                    nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                    nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                    nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                    final String time = formatter.format(nowDate2.getTimeInMillis());
                    textCode += time;
                    textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                    return textCode;
                }
                // Custom date only. The time part comes from the preset list when timeFormatIndex
                // is inside it, and an index of 0 or below gives the date alone. An index past the
                // list falls through to the preset handling further down.
                if (data.showCustomDate){
                    // 自定义日期
                    String dateFormat = data.customDate;

                    formatter.applyPattern(dateFormat);
                    final Calendar nowDate = Calendar.getInstance();
                    data.dateStamp = data.timeEnum != 0 || data.dateStamp == 0 ?
                            nowDate.getTimeInMillis() : data.dateStamp;
                    nowDate.setTimeInMillis(data.dateStamp);
                    nowDate.add(Calendar.YEAR, data.dateYearOffset); //让日期加 年
                    nowDate.add(Calendar.MONTH, data.dateMonthOffset); //让月份加 月
                    nowDate.add(Calendar.HOUR, data.dateDayOffset * 24); //让日期加 天
                    String date = formatter.format(nowDate.getTimeInMillis());
                    // 需要得到时分秒
                    if (data.timeFormatIndex <= 0){
                        textCode = date;
                        textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                        return textCode;
                    }
                    if (data.timeFormatIndex < ArtConst.timeFormatList.length){
                        String timeFormat = ArtConst.timeFormatList[data.timeFormatIndex];
                        formatter.applyPattern(timeFormat);
                        final Calendar nowDate2 = Calendar.getInstance();
                        data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                                nowDate2.getTimeInMillis() : data.timeStamp;
                        nowDate2.setTimeInMillis(data.timeStamp);
                        nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                        nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                        nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                        String time = formatter.format(nowDate2.getTimeInMillis());
                        textCode = date + time;
                        textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                        return textCode;
                    }
                }else if (data.showCustomTime){
                    // 自定义时间
                    String timeFormat = data.customTime;
                    formatter.applyPattern(timeFormat);
                    final Calendar nowDate2 = Calendar.getInstance();
                    data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                            nowDate2.getTimeInMillis() : data.timeStamp;
                    nowDate2.setTimeInMillis(data.timeStamp);
                    nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                    nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                    nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                    String time = formatter.format(nowDate2.getTimeInMillis());

                    if (data.dateFormatIndex <= 0){
                        textCode = time;
                        textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                        return textCode;
                    }
                    if (data.dateFormatIndex < ArtConst.dateFormatList.length){
                        int dateFormatIndex = data.dateFormatIndex;
                        int type = 0;
                        // The last two list slots act as markers rather than patterns. The last
                        // one builds year, month and day in Chinese numerals, and the one before
                        // it builds year and month; both leave the formatter on slot 0.
                        if (dateFormatIndex == ArtConst.dateFormatList.length - 1) {
                            dateFormatIndex = 0;
                            type = 1;
                        } else if (data.dateFormatIndex == ArtConst.dateFormatList.length - 2) {
                            dateFormatIndex = 0;
                            type = 2;
                        }

                        String dateFormat = ArtConst.dateFormatList[dateFormatIndex];
                        formatter.applyPattern(dateFormat);
                        final Calendar nowDate = Calendar.getInstance();
                        data.dateStamp = data.timeEnum != 0 || data.dateStamp == 0 ?
                                nowDate.getTimeInMillis() : data.dateStamp;
                        nowDate.setTimeInMillis(data.dateStamp);
                        nowDate.add(Calendar.YEAR, data.dateYearOffset); //让日期加 年
                        nowDate.add(Calendar.MONTH, data.dateMonthOffset); //让月份加 月
                        nowDate.add(Calendar.HOUR, data.dateDayOffset * 24); //让日期加 天

                        if (type == 1) {
                            // 转换成中文日期
                            int year = nowDate.get(Calendar.YEAR);
                            int monthly = nowDate.get(Calendar.MONTH);
                            // Calendar.MONTH is zero-based, so one is added before conversion.
                            int month = monthly + 1;
                            final int day = nowDate.get(Calendar.DAY_OF_MONTH);
                            final String cnTime = String.format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month), ArtConst.convertCNMonthOrDay(day));
                            textCode = cnTime;
                            textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                            return textCode;
                        } else if (type == 2) {
                            // 转换成中文年月
                            int year = nowDate.get(Calendar.YEAR);
                            int monthly = nowDate.get(Calendar.MONTH);
                            final String cnTime = String.format("%s年%s月", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(monthly + 1));
                            textCode = cnTime;
                            textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                            return textCode;
                        } else {
                            String date = formatter.format(nowDate.getTimeInMillis());
                            textCode = date + time;
                            textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                            return textCode;
                        }
                    }
                }

                // No preset was chosen (both indexes are 0 or below) and no custom part returned,
                // so the eight-zero fallback is returned instead of a date.
                if (data.dateFormatIndex <= 0 && data.timeFormatIndex <= 0){ // 默认值
                    return CODE_PARSER_ERROR;
                }
                String date = "";
                String time = "";
                // Preset date path. The time part is appended only when timeFormatIndex is also in
                // range; otherwise time stays empty.
                if (data.dateFormatIndex > 0 && data.dateFormatIndex < ArtConst.dateFormatList.length){
                    // 获取日期
                    int dateFormatIndex = data.dateFormatIndex;
                    int type = 0;
                    if (dateFormatIndex == ArtConst.dateFormatList.length - 1) {
                        dateFormatIndex = 0;
                        type = 1;
                    } else if (data.dateFormatIndex == ArtConst.dateFormatList.length - 2) {
                        dateFormatIndex = 0;
                        type = 2;
                    }

                    String dateFormat = ArtConst.dateFormatList[dateFormatIndex];
                    formatter.applyPattern(dateFormat);
                    final Calendar nowDate = Calendar.getInstance();
                    data.dateStamp = data.timeEnum != 0 || data.dateStamp == 0 ?
                            nowDate.getTimeInMillis() : data.dateStamp;
                    nowDate.setTimeInMillis(data.dateStamp);
                    nowDate.add(Calendar.YEAR, data.dateYearOffset); //让日期加 年
                    nowDate.add(Calendar.MONTH, data.dateMonthOffset); //让月份加 月
                    nowDate.add(Calendar.HOUR, data.dateDayOffset * 24); //让日期加 天

                    if (type == 1) {
                        // 转换成中文日期
                        int year = nowDate.get(Calendar.YEAR);
                        int monthly = nowDate.get(Calendar.MONTH);
                        int month = monthly + 1;
                        final int day = nowDate.get(Calendar.DAY_OF_MONTH);
                        final String cnTime = String.format("%s年%s月%s日", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(month), ArtConst.convertCNMonthOrDay(day));
                        textCode = cnTime;
                        textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                        return textCode;
                    } else if (type == 2) {
                        // 转换成中文年月
                        int year = nowDate.get(Calendar.YEAR);
                        int monthly = nowDate.get(Calendar.MONTH);
                        final String cnTime = String.format("%s年%s月", ArtConst.convertCNYear(year), ArtConst.convertCNMonthOrDay(monthly + 1));
                        textCode = cnTime;
                        return textCode;
                    } else {
                        date = formatter.format(nowDate.getTimeInMillis());
                    }

                    if (data.timeFormatIndex > 0 && data.timeFormatIndex < ArtConst.timeFormatList.length){
                        // 获取时间
                        String timeFormat = ArtConst.timeFormatList[data.timeFormatIndex];
                        formatter.applyPattern(timeFormat);
                        final Calendar nowDate2 = Calendar.getInstance();
                        data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                                nowDate2.getTimeInMillis() : data.timeStamp;
                        nowDate2.setTimeInMillis(data.timeStamp);
                        nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                        nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                        nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                        time = formatter.format(nowDate2.getTimeInMillis());
                    }

                    textCode = date + time;
                    textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                    return textCode;
                }
                // A time preset with no date preset.
                if (data.dateFormatIndex <= 0 && data.timeFormatIndex > 0 && data.timeFormatIndex < ArtConst.timeFormatList.length){
                    // 获取时间
                    String timeFormat = ArtConst.timeFormatList[data.timeFormatIndex];
                    formatter.applyPattern(timeFormat);
                    final Calendar nowDate2 = Calendar.getInstance();
                    data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                            nowDate2.getTimeInMillis() : data.timeStamp;
                    nowDate2.setTimeInMillis(data.timeStamp);
                    nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                    nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                    nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                    time = formatter.format(nowDate2.getTimeInMillis());

                    textCode = time;
                    textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                    return textCode;
                }
                // 获取日期
                String dateFormat = ArtConst.dateFormatList[0];
                // Reached when an index lies past its list, for example a dateFormatIndex that is
                // too large. Slot 0 of both lists is used, and date and time are joined.
                formatter.applyPattern(dateFormat);
                final Calendar nowDate = Calendar.getInstance();
                data.dateStamp = data.timeEnum != 0 || data.dateStamp == 0 ?
                        nowDate.getTimeInMillis() : data.dateStamp;
                nowDate.setTimeInMillis(data.dateStamp);
                nowDate.add(Calendar.YEAR, data.dateYearOffset); //让日期加 年
                nowDate.add(Calendar.MONTH, data.dateMonthOffset); //让月份加 月
                nowDate.add(Calendar.HOUR, data.dateDayOffset * 24); //让日期加 天
                date = formatter.format(nowDate.getTimeInMillis());
                // 获取时间
                String timeFormat = ArtConst.timeFormatList[0];
                formatter.applyPattern(timeFormat);
                final Calendar nowDate2 = Calendar.getInstance();
                data.timeStamp = data.timeEnum != 0 || data.timeStamp == 0 ?
                        nowDate2.getTimeInMillis() : data.timeStamp;
                nowDate2.setTimeInMillis(data.timeStamp);
                nowDate2.add(Calendar.HOUR, data.timeHourOffset); // 加 时
                nowDate2.add(Calendar.MINUTE, data.timeMinutesOffset); // 加 分
                nowDate2.add(Calendar.SECOND, data.timeSecondOffset); // 加 秒
                time = formatter.format(nowDate2.getTimeInMillis());
                textCode = date + time;
                textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
                return textCode;
            } catch (Exception e){
                return CODE_PARSER_ERROR;
            }
        }
        // Types outside 1 to 4 yield the eight-zero fallback.
        return CODE_PARSER_ERROR;
    }

    /**
     * Computes the next stored start value for a type 2 code. It works like the stepping branch of
     * getTextInner but adds no prefix or suffix, so setStepPageChangeText can write the result
     * back into stepValue. A hex value that fails to parse returns the input unchanged, and
     * non-step types return an empty string.
     */
    public static String getStepTextInner(ArtBarCode data, Context context){
        if (data.type == 2){
            String matchStr = data.stepValue ;
            String textCode = matchStr;

            long totalValue = -999999; // 数值下限
            if (data.radix == 16){
                if (!TextUtils.isEmpty(matchStr)) {
                    final Pattern pattern = Pattern.compile("^[A-Fa-f0-9]+$");
                    final Matcher matcher = pattern.matcher(matchStr);
                    String findStr = null;
                    while (matcher.find()) {
                        findStr = matcher.group();
                    }
                    long responseObj;
                    try {
                        // Values beyond long range or a null match end the step text here with the
                        // input unchanged, as the caller stores it as the new start.
                        responseObj = Long.parseLong(findStr,16);
                    }catch (Exception e){
                        L.wtf(e);
                        return matchStr;
                    }

                    // 处理完逻辑出来后做 长度 校验，排除不能识别的字符串
                    if (!TextUtils.isEmpty(findStr) && findStr.matches("^[A-Fa-f0-9]+$") && responseObj != Long.MIN_VALUE){
                        long originSize = findStr.length();
                        boolean wasNegative = responseObj < 0;

                        // 计算偏移量，通过增长的步数 * 偏移量得到需要偏移的值
                        long offset = 0;
                        int step = data.stepPage;
                        do {
                            step -= data.stepRepeat;
                            if (step <= 0) break;
                            offset++;
                        } while (true);

                        // 数据递增时，就是 *1, *2, *3, *4 这样，递减时 *(-1), *(-2), *(-3)
                        if (data.stepVarType == 0) {
                            responseObj += Math.abs(data.stepOffset) * offset;
                        } else if (data.stepVarType == 1) {
                            responseObj += -Math.abs(data.stepOffset) * offset;
                        }

                        final boolean _responseObjIsNegative = responseObj < 0;
                        totalValue = responseObj >= totalValue ? responseObj : totalValue;
                        String responseStr;
                        if (_responseObjIsNegative){
                            // 返回负数在数字之前，先把符号搞了
                            final long _responseLong = Math.abs(totalValue);
                            responseStr = "-" +
                                    String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "x", _responseLong);
                        }else {
                            responseStr = String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "x", totalValue);
                        }
                        // 用需要找到的文本处理response的字符串
                        textCode = matchStr.substring(0, matchStr.lastIndexOf(findStr)) +
                                responseStr +
                                matchStr.substring(matchStr.lastIndexOf(findStr) + findStr.length());
                    }
                    if (TextUtils.isEmpty(textCode)) {
                        textCode = context.getResources().getString(com.quadavel.print.dl.R.string.art_input_hint);
                    }
                }
            }else {
                if (!TextUtils.isEmpty(matchStr)) {
                    final Pattern pattern = Pattern.compile("([+-]?\\d+)");
                    final Matcher matcher = pattern.matcher(matchStr);
                    String findStr = null;
                    // Like getTextInner, only the last signed digit run is stepped; text around it
                    // is kept as typed.
                    while (matcher.find()) {
                        findStr = matcher.group();
                    }
                    long responseObj;
                    try {
                        responseObj = Long.valueOf(findStr);
                    }catch (Exception e){
                        L.wtf(e);
                        responseObj = Long.MIN_VALUE;
                    }

                    // 处理完逻辑出来后做 长度 校验，排除不能识别的字符串
                    if (!TextUtils.isEmpty(findStr) && ArtConst.isStepFloatNumber(findStr) && responseObj != Long.MIN_VALUE){
                        long originSize = findStr.length();
                        boolean wasNegative = responseObj < 0;

                        // 计算偏移量，通过增长的步数 * 偏移量得到需要偏移的值
                        long offset = 0;
                        int step = data.stepPage;
                        do {
                            step -= data.stepRepeat;
                            if (step <= 0) break;
                            offset++;
                        } while (true);

                        // 数据递增时，就是 *1, *2, *3, *4 这样，递减时 *(-1), *(-2), *(-3)
                        if (data.stepVarType == 0) {
                            responseObj += Math.abs(data.stepOffset) * offset;
                        } else if (data.stepVarType == 1) {
                            responseObj += -Math.abs(data.stepOffset) * offset;
                        }

                        final boolean _responseObjIsNegative = responseObj < 0;
                        totalValue = responseObj >= totalValue ? responseObj : totalValue;
                        String responseStr;
                        if (_responseObjIsNegative){
                            // 返回负数在数字之前，先把符号搞了
                            final long _responseLong = Math.abs(totalValue);
                            responseStr = "-" +
                                    String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "d", _responseLong);
                        }else {
                            responseStr = String.format("%0" + (wasNegative ? originSize - 1 : originSize) + "d", totalValue);
                        }
                        // 用需要找到的文本处理response的字符串
                        textCode = matchStr.substring(0, matchStr.lastIndexOf(findStr)) +
                                responseStr +
                                matchStr.substring(matchStr.lastIndexOf(findStr) + findStr.length());
                    }
                }
                // The decimal branch falls back to 1235678 for an empty stepValue, matching
                // getTextInner.
                if (TextUtils.isEmpty(textCode)) {
                    textCode = "1235678";
                }
            }
            textCode = fixBarCodeReg(data.getBarCodeFormat(), textCode);
            return textCode;
        }
        return "";
    }

    /**
     * True for the five fixed-length numeric formats. getTextInner uses it to drop spreadsheet
     * values that follow a header.
     */
    private static boolean isFixBarcode(BarcodeFormat barcodeFormat) {
        return barcodeFormat == BarcodeFormat.EAN_8 || barcodeFormat == BarcodeFormat.EAN_13 ||
                barcodeFormat == BarcodeFormat.UPC_A || barcodeFormat == BarcodeFormat.UPC_E ||
                barcodeFormat == BarcodeFormat.ITF;
    }

    private static String fixBarCodeReg(BarcodeFormat barcodeFormat, String text) {
        // Format normalization is delegated to the BarCodeCreateManager singleton; every text path
        // calls this, so the drawn digits match the encoded ones.
        return BarCodeCreateManager.getInstance().fixBarCodeReg(barcodeFormat, text);
    }

    /**
     * 刷新请求
     */
    @Override
    public void beforeRequestLayout() {

        // Rebuilds what onDraw paints. For EAN-8, EAN-13, UPC-A and UPC-E that is a module array
        // plus CodeComputeHelper's width table for that module count. For other formats it is a
        // bitmap sized to the view minus the text band. textHeight is 0 when the text is hidden
        // (textPosition 2), so the bitmap then takes the full height.
        int textHeight;
        if (data != null && data.textPosition == 2){
            textHeight = 0;
        }else {
            textHeight = getTextHeight();
        }
        final String codeTxt = getTextInner(data, getContext());
        final String headerTxt;
        String encodedText = codeTxt;
        // The header is removed from the text before encoding, so a spreadsheet column name never
        // enters the bars.
        if (data.type == 3 && data.excelShowTableHeader){
            headerTxt = ArtConst.formatExcelColumnName(data.excelColumnName);
            if (!TextUtils.isEmpty(headerTxt)){
                encodedText = codeTxt.replace(headerTxt, "");
            }
        }
        // Refreshes font size and typeface from the model before the bars are built.
        setTextPaintStyle(data);

        if (data.getBarCodeFormat() == BarcodeFormat.EAN_8 || data.getBarCodeFormat() == BarcodeFormat.EAN_13 ||
                data.getBarCodeFormat() == BarcodeFormat.UPC_A || data.getBarCodeFormat() == BarcodeFormat.UPC_E){
            // The module array's length depends on the format. prepareTotalPxWidthArray gets that
            // count and the current scale, and onOperation later asks the same helper for snapped
            // widths.
            binaryCodeArray = BarCodeCreateManager.getInstance().calculate(data.getBarCodeFormat(), encodedText);
            CodeComputeHelper.getInstance(getMMScale())
                    .prepareTotalPxWidthArray(getMMScale(),
                            data.getBarCodeFormat(), binaryCodeArray.length);
        }else {
            // Empty text builds no new bitmap and codeBmp keeps its previous value; onDraw shows
            // the empty prompt in that case.
            if (data.getBarCodeFormat() != null && !TextUtils.isEmpty(codeTxt)) {
                try {
                    // The height given to the generator excludes the text band. Example: a 20 mm
                    // code at 8 px per mm with a 30 px text band gives 160 - 30 - 0 = 130 px.
                    codeBmp = QRCodeUtil.createBarcodeWithoutStrip(mContext, encodedText,
                            data.getBarCodeFormat(), getMMScale(),
                            dataMMToPx(data.width),
                            dataMMToPx(data.height) - textHeight - textSpace,
                            false, data.colorFlag == ArtConst.COLOR_FLAG_RED ?
                                    ArtConst.COLOR_RED : Color.BLACK);
                } catch (Exception e) {
                    L.wtf(e);
                    e.printStackTrace();
                    // If the real text fails to encode, a zero code of the length each format
                    // expects is drawn instead. It is written into textBox slot 1 and slots 0 and
                    // 2 are cleared, so the model now holds that fallback as its text.
                    try {
                        String fallbackCode = CODE_PARSER_ERROR1;
                        if (data.getBarCodeFormat() == BarcodeFormat.EAN_8 ||
                                data.getBarCodeFormat() == BarcodeFormat.UPC_E) {
                            fallbackCode = CODE_PARSER_ERROR;
                        } else if (data.getBarCodeFormat() == BarcodeFormat.UPC_A) {
                            fallbackCode = CODE_PARSER_ERROR1;
                        } else if (data.getBarCodeFormat() == BarcodeFormat.EAN_13) {
                            fallbackCode = CODE_PARSER_ERROR2;
                        } else if (data.getBarCodeFormat() == BarcodeFormat.ITF) {
                            fallbackCode = CODE_PARSER_ERROR3;
                        }
                        codeBmp = QRCodeUtil.createBarcodeWithoutStrip(mContext, fallbackCode,
                                data.getBarCodeFormat(), getMMScale(),
                                dataMMToPx(data.width),
                                dataMMToPx(data.height) - textHeight - textSpace, false);
                        data.textBox.set(0, "");
                        data.textBox.set(1, fallbackCode);
                        data.textBox.set(2, "");
                    } catch (Exception e0) {
                        L.wtf(e);
                        e0.printStackTrace();
                    }
                }
            }
        }
    }

    public void setBusinessType(int businessType, LinkedStepOperator operator) {
        if (data.type == businessType){
            return;
        }
        // The copy is taken before the type changes, so undoing restores both the earlier type and
        // its text.
        final ArtBarCode operModel = data.deepCopy();

        int oldType = data.type;

        data.type = businessType;


        // Switching type carries the current text along. Going from 2 to 1 moves the step value
        // into the fixed text. Going to 2 takes the fixed text or the cached spreadsheet cell as
        // the step value.
        if (data.type == 1){
            if (oldType == 2 && !TextUtils.isEmpty(data.stepValue)){
                data.textBox.set(1, data.stepValue);
            }
        }else if (data.type == 2){
            if (oldType == 1 && !TextUtils.isEmpty(data.textBox.get(1))){
                data.stepValue = data.textBox.get(1);
            }else if (oldType == 3 && !TextUtils.isEmpty(data.excelCacheValue)){
                data.stepValue = data.excelCacheValue;
            }
        }

        final long time = operator.recordStep("OP_BUSINESS_TYPE", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        // Passing the operation name makes the published step event carry OP_BUSINESS_TYPE rather
        // than the OP_PROPERTY default.
        post(updateLayoutEvent(time, "OP_BUSINESS_TYPE"));
    }

    /** 设置字体风格 */
    private void setTextPaintStyle(ArtBarCode data) {
        // Font size is a point value converted to pixels by the display metrics and then scaled.
        // Example: at 320 xdpi, 12 pt is 12 × 320 / 72 ≈ 53.3 px, and a template paper scale of
        // 0.5 makes it about 26.7 px. A positive localPaperScale from the template takes priority
        // over the current paper scale.
        if (data.localPaperScale > 0){ // 模板自带纸张比例时按该比例缩放
            float ptSize = TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_PT,
                            data.textSize,
                            mContext.getResources().getDisplayMetrics()
                    );
            final float scale0 = data.localPaperScale;
            ptSize *= scale0;
            textPaint.setTextSize(ptSize);
        }else {
            float ptSize = TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_PT,
                            data.textSize,
                            mContext.getResources().getDisplayMetrics()
                    );
            final float scale0 = getPaperScale();
            ptSize *= scale0;
            textPaint.setTextSize(ptSize);
        }

        // Font lookup order: the named font file for the current user, then the bundled AppFont
        // file, then the system default typeface if neither file exists.
        File file;
        if (TextUtils.isEmpty(data.fontTypeface)){// 如果是空的，则加载APP内置字体
            file = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), "AppFont");
        }else {
            file = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), data.fontTypeface);
            if (!file.exists() || !file.isFile()){
                file = DirectoryManager.getInstance().createFontFile(getContext(), LoginManager.getInstance().getCreateFileUserId(), "AppFont");
            }
        }

        if (file.exists() && file.isFile()){
            Typeface typeface = Typeface.createFromFile(file);
            textPaint.setTypeface(typeface);
        }else {
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textPaint.setTypeface(typeface);
        }
    }

    public void setFormatStyle(BarcodeFormat style, LinkedStepOperator operator) {
        if (style == null){
            return;
        }
        // Formats are compared by name, so passing the current format again records no undo step.
        if (data.formatStr.equals(style.toString())){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        data.setBarCodeFormat(style);
        final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        // applyData rebuilds the code right away; the posted layout block then publishes the step.
        applyData(data);
        post(updateLayoutEvent(time, null));
    }

    public void setFontSizePT(float fontSize, LinkedStepOperator operator) {
        // An exact float comparison decides whether the size changed. The new size reaches
        // textPaint when the posted block calls beforeRequestLayout.
        if (data.textSize == fontSize){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        data.textSize = fontSize;

        final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    public void setFontTypeface(String typefaceName, Integer resourceId, boolean isVip, LinkedStepOperator operator) {
        // Empty names, the current name and a missing model are ignored. The VIP flag is only ever
        // turned on here, while resourceId is cleared whenever the font is not a VIP resource.
        if (!TextUtils.isEmpty(typefaceName) && data != null && !typefaceName.equals(data.fontTypeface)){
            final ArtBarCode operModel = data.deepCopy();
            data.fontTypeface = typefaceName;
            if (resourceId != null && isVip){
                data.isVIP |= isVip;
                data.resourceId = resourceId;
            }else{
                data.resourceId = 0;
            }
            final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
            operator.putStepData(time, operModel);
            setTextPaintStyle(data);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setScaleStyle(int scaleStyle, LinkedStepOperator operator) {
        // With scaleStyle 1, a finished right-bottom drag in onOperation snaps the width through
        // CodeComputeHelper.
        if (data.scaleStyle == scaleStyle){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        data.scaleStyle = scaleStyle;
        final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    public void setPositionStyle(int positionStyle, LinkedStepOperator operator) {
        // drawNormalCode reads textPosition 0 as text below, 1 as text above and 2 as hidden.
        // EAN-8, EAN-13 and UPC-E drawing only checks for 2.
        if (data.textPosition == positionStyle){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        data.textPosition = positionStyle;
        final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    public void setAlignStyle(int alignStyle, LinkedStepOperator operator) {
        // In drawNormalCode, alignStyle 1, 2 and 3 mean left, centre and right; any other value
        // spreads the characters across the full width.
        if (data.alignStyle == alignStyle){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        data.alignStyle = alignStyle;
        final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    /**
     * Only fixed-text and stepped types take typed text. For other types nothing changes and no
     * step is recorded.
     */
    public void setArtText(String text, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        if (data.type == 1){
            changed = text != null && !text.equals(data.textBox.get(1));
            if (changed) {
                data.textBox.set(1, text);
            }
        }else if (data.type == 2){
            changed = text != null && !text.equals(data.stepValue);
            if (changed) {
                data.stepValue = text;
            }
        }

        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setOCRContent(Context context, String text, String formatStr, LinkedStepOperator operator) {
        // The comparison is made against the resolved text, which for type 1 has already been
        // normalized by fixBarCodeReg.
        final String dynamicSource = getTextInner(data, context);
        boolean sameText = dynamicSource.equals(text);
        boolean sameFormat = data.formatStr.equals(formatStr);
        if (sameText && sameFormat){
            return;
        }
        final ArtBarCode operModel = data.deepCopy();
        // The text goes into textBox slot 1 without changing the type. The step is recorded, but
        // no layout runnable is posted; applyData refreshes the view directly.
        data.textBox.set(1, text);
        data.formatStr = formatStr;
        long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
        operator.putStepData(time, operModel);
        applyData(data);
    }

    /**
     * Sizes the view exactly from the model. Outside preview it also grows the view to fit the
     * text plus 3 mm and at least the handle rectangle, then writes the final size back in
     * millimetres. Example: a 20 mm code at 8 px per mm is 160 px; text 180 px wide raises it to
     * 204 px, and data.width becomes 25.5 mm.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Float scale = getMMScale();
        float targetWidth = data.width * scale;
        float targetHeight = data.height * scale;
        float textLength = 0;
        String textInner = getTextInner(data, getContext());
        if (!TextUtils.isEmpty(textInner)){
            textLength = textPaint.measureText(textInner);
        }

        if (!data.isPreview){
            // 测量的时候限制最小宽和高
            targetWidth = Math.max(targetWidth, textLength + 3.0f * scale);
            targetWidth = Math.max(targetWidth, ArtConst.operationRect.width());
            targetHeight = Math.max(targetHeight, getTextHeight() + 3.0f * scale);
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (targetWidth), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (targetHeight), MeasureSpec.EXACTLY);

        // Rotation is applied here, so a model change to rotateDegree takes effect on the next
        // measure.
        if (getRotation() != data.rotateDegree){
            setRotation(data.rotateDegree);
        }
        data.width = targetWidth / scale;
        data.height = targetHeight / scale;

        //通知系统View的大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * onDraw has three outcomes. Empty text, or text made only of full-width spaces, shows the
     * no-resource prompt. Text rejected by ArtDefault.checktext shows the unsupported prompt.
     * Valid text draws the code by format. Prompts and the dashed orange border appear only
     * outside preview, and the border only when the view is not in the parent's selection.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isCustomInitial){
            return;
        }
        String encodedText = getTextInner(data, getContext());
        String headerTxt = null;
        // The spreadsheet header is stripped here too, so the format check sees only the value
        // that gets encoded.
        if (data.type == 3 && data.excelShowTableHeader){
            headerTxt = ArtConst.formatExcelColumnName(data.excelColumnName);
            if (!TextUtils.isEmpty(headerTxt)){
                encodedText = encodedText.replace(headerTxt, "");
            }
        }

        // Full-width spaces (U+3000) are removed before the emptiness test, so text made only of
        // them counts as empty.
        if ( !TextUtils.isEmpty(encodedText) && !TextUtils.isEmpty(encodedText.replace("　", ""))) {
            if (!ArtDefault.checktext(data.getBarCodeFormat(), encodedText)) {
                final int promptRectPadding = Math.max(DensityUtil.dp2px(mContext, 15), DensityUtil.dp2px(mContext, 15));
                if (data != null && !data.isPreview) {

                    promptRect.left = promptRectPadding;
                    // The pill is 24 dp tall, centred vertically and inset 15 dp on both sides.
                    promptRect.top = (getMeasuredHeight() - DensityUtil.dp2px(mContext, 24)) / 2f;
                    promptRect.right = getMeasuredWidth() - promptRectPadding;
                    promptRect.bottom = (getMeasuredHeight() + DensityUtil.dp2px(mContext, 24)) / 2f;
                    canvas.drawRoundRect(promptRect, DensityUtil.dp2px(mContext, 15), DensityUtil.dp2px(mContext, 15), mPromptBgPaint);
                    String prompt = mContext.getString(com.quadavel.print.dl.R.string.art_not_support_hint);
                    float textLength = mPromptTextPaint.measureText(prompt);
                    Paint.FontMetrics fontMetrics = mPromptTextPaint.getFontMetrics();
                    float left = (getMeasuredWidth() - textLength) / 2;
                    // The baseline centres the text vertically: the pill's midpoint minus half the
                    // sum of the font's bottom and top metrics.
                    float top = (promptRect.top + promptRect.bottom) / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
                    if (getMeasuredWidth() - promptRectPadding * 2 - textLength < 0) { // 放不下时靠左显示
                        left = promptRect.left;
                    }
                    canvas.drawText(prompt, left, top, mPromptTextPaint);

                    // Outside an ArtWindowView the view counts as selected and gets no border.
                    boolean isSelected = true;
                    if (getParent() instanceof ArtWindowView){
                        final ArtWindowView parent = ((ArtWindowView)getParent());
                        if (parent.isMultiSelectMode()){
                            isSelected = parent.containsMutilSelected(this);
                        }else {
                            isSelected = parent.containsSingleSelected(this);
                        }
                    }
                    if (!isSelected){
                        // The previous colour is restored after the rectangle, so later drawing
                        // with borderPaint keeps its colour.
                        int prevColor = borderPaint.getColor();
                        borderPaint.setPathEffect(mPathEffect);
                        borderPaint.setColor(getResources().getColor(R.color.orange_F5, null));
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                        borderPaint.setColor(prevColor);
                    }
                }
            } else {


                // EAN and UPC formats are painted module by module from binaryCodeArray. Every
                // other format stretches the prebuilt bitmap, and nothing is drawn until that
                // bitmap exists.
                if (data.getBarCodeFormat() == BarcodeFormat.EAN_8) {
                    drawEan8Code(canvas, data.textPosition == 2 ? false : true);
                } else if (data.getBarCodeFormat() == BarcodeFormat.EAN_13) {
                    drawEan13Code(canvas, data.textPosition == 2 ? false : true);
                } else if (data.getBarCodeFormat() == BarcodeFormat.UPC_A) {
                    drawUPCACode(canvas);
                } else if (data.getBarCodeFormat() == BarcodeFormat.UPC_E) {
                    drawUPCECode(canvas, data.textPosition == 2 ? false : true);
                } else {
                    if (data.getBarCodeFormat() != null) {
                        if (codeBmp == null) {
                            return;
                        }
                        drawNormalCode(canvas, data.textPosition == 2 ? false : true);
                    }
                }
            }
        }else{// 数据为空
            final int promptRectPadding = DensityUtil.dp2px(mContext, 15);
            if (data != null && !data.isPreview) {
                promptRect.left = promptRectPadding;
                promptRect.top = (getMeasuredHeight() - DensityUtil.dp2px(mContext, 24)) / 2f;
                promptRect.right = getMeasuredWidth() - promptRectPadding;
                promptRect.bottom = (getMeasuredHeight() + DensityUtil.dp2px(mContext, 24)) / 2f;
                canvas.drawRoundRect(promptRect, DensityUtil.dp2px(mContext, 15), DensityUtil.dp2px(mContext, 15), mPromptBgPaint);
                String prompt = getResources().getString(com.quadavel.print.dl.R.string.art_not_resource);
                float textLength = mPromptTextPaint.measureText(prompt);
                Paint.FontMetrics fontMetrics = mPromptTextPaint.getFontMetrics();
                float left = (getMeasuredWidth() - textLength) / 2;
                float top = (promptRect.top + promptRect.bottom) / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
                if (getMeasuredWidth() - promptRectPadding * 2 - textLength < 0) { // 放不下时靠左显示
                    left = promptRect.left;
                }
                canvas.drawText(prompt, left, top, mPromptTextPaint);

                boolean isSelected = true;
                if (getParent() instanceof ArtWindowView){
                    final ArtWindowView parent = ((ArtWindowView)getParent());
                    if (parent.isMultiSelectMode()){
                        isSelected = parent.containsMutilSelected(this);
                    }else {
                        isSelected = parent.containsSingleSelected(this);
                    }
                }
                if (!isSelected){
                    int prevColor = borderPaint.getColor();
                    borderPaint.setPathEffect(mPathEffect);
                    borderPaint.setColor(getResources().getColor(R.color.orange_F5, null));
                    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
                    borderPaint.setColor(prevColor);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Touches are dropped entirely when the parent is not an ArtWindowView.
        if (!(getParent() instanceof ArtWindowView)){
            return false;
        }
        ArtWindowView parent = (ArtWindowView) getParent();

        // When another view is single-selected and the touch falls on it, this view refuses the
        // event so the selected view, which may overlap it, can take the event.
        if (!isInArtWindowMultiSelectMode() && parent.getSingleSelectedView() != null &&
                !this.equals(parent.getSingleSelectedView())) {

            // Adding this view's left and top to the local touch point gives parent coordinates,
            // the same space that getHitRect uses.
            Rect rect = new Rect();
            parent.getSingleSelectedView().getHitRect(rect);
            // 交互
            if (rect.contains((int) ev.getX() + getLeft(), (int) ev.getY() + getTop())) {
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Each module becomes a column whose width is the code width divided by the module count, and
     * digits are placed under set columns. With no blank margin, the first four digits sit at
     * columns 5, 12, 19 and 26 and the last four at 37, 44, 51 and 58, seven columns apart. When
     * showText is false the digits are skipped, but the bars keep the height that leaves room for
     * the text band.
     */
    private void drawEan8Code(Canvas canvas, boolean showText) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        float codeTextHeight = getTextHeight();
        String origin = getTextInner(data,getContext());
        // beforeRequestLayout normally builds the array; it is computed here only when still null.
        if (binaryCodeArray == null){
            binaryCodeArray = BarCodeCreateManager.getInstance().calculate(BarcodeFormat.EAN_8, origin);
        }
        final int length = binaryCodeArray.length;
        // Bars end above the text band. codeRect starts at borderWidth and the canvas is also
        // shifted by borderWidth, so the last column ends at the view's right edge.
        codeRect.set(borderWidth, borderWidth, getMeasuredWidth(), (int) (getMeasuredHeight() - codeTextHeight - textSpace));
        float perWith = (float) codeRect.width() / length;

        int codeHeightPx = (int) (getMeasuredHeight() - codeTextHeight - textSpace);
        int textPosition = 0;

        canvas.save();
        canvas.translate(borderWidth, 0);
        for (int i = 0; i < length; i++) {
            switch (binaryCodeArray[i]) {
                case 2:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), codeHeightPx), blackPaint);
                    break;
                case 1:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), (int) (codeHeightPx - gapHeight)), blackPaint);
                    break;
                case 0:
                    // Zero modules draw only a one-pixel white line at the top, leaving the rest
                    // of the space unpainted.
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), 1), whitePaint);
                    break;
            }
        }
        canvas.restore();

        int preSpaceCount = 0;
        // mShouldShowBlank shifts the digit columns by a seven-column margin.
        if (mShouldShowBlank){
            preSpaceCount = 7;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline is the centre of the text band, corrected by the font's ascent and descent,
        // then raised by textBottomMarginPx. Example: a 30 px band with ascent -24 and descent 6
        // in a 200 px view gives 200 - 15 + 9 = 194, minus the margin.
        float top = getMeasuredHeight() - codeTextHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f - textBottomMarginPx;
        if (!showText){
            return;
        }
        int count = 0;
        for (int i = textPosition; i < length; i++) {
            float left = i * perWith;
            if (count < origin.length()) {
                // (i - 5) % 7 == 0 picks the third column of each seven-module digit after the
                // three-module start guard.
                if (count < 4
                        && i > preSpaceCount + 3 && (i - preSpaceCount - 3 - 2) % 7 == 0) {
                    canvas.drawText(origin.substring(count, count += 1), left, top, textPaint);
                } else if (count >= 4
                        && i > preSpaceCount + 36
                        && (i - preSpaceCount - 3 - 5 - 1) % 7 == 0) {
                    canvas.drawText(origin.substring(count, count += 1), left, top, textPaint);
                }
            }
        }
    }

    /**
     * The first digit is drawn at x 0, left of the bars, and the bars shift right by its width.
     * Digits 2 to 7 sit at columns 5, 12, 19, 26, 33 and 40, and digits 8 to 13 at 51, 58, 65, 72,
     * 79 and 86, all shifted by that same width.
     */
    private void drawEan13Code(Canvas canvas, boolean showText) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        float codeTextHeight = getTextHeight();
        final String codeText = getTextInner(data, getContext());
        if (binaryCodeArray == null){
            binaryCodeArray = BarCodeCreateManager.getInstance().calculate(BarcodeFormat.EAN_13, codeText);
        }
        final int length = binaryCodeArray.length;
        float width = 0;
        if (!mShouldShowBlank){
            // The first character's width sets the left margin only when no blank margin is used.
            width = textPaint.measureText(codeText.substring(0, 1));
        }
        codeRect.set((int) (borderWidth + width), borderWidth, getMeasuredWidth(), (int) (getMeasuredHeight() - codeTextHeight - textSpace));

        float perWith = (float) codeRect.width() / length;
        int textPosition = 0;
        canvas.save();
        canvas.translate(borderWidth + width, 0);
        for (int i = 0; i < length; i++) {
            switch (binaryCodeArray[i]) {
                case 2:
                    canvas.drawRect((int) (perWith * i), 0f, (int) (perWith * i + perWith), codeRect.height(), blackPaint);
                    break;
                case 1:
                    canvas.drawRect((int) (perWith * i), 0, (int) (perWith * i + perWith), (int) (codeRect.height() - gapHeight), blackPaint);
                    break;
                case 0:
                    canvas.drawRect((int) (perWith * i), 0f, (int) (perWith * i + perWith), 1f, whitePaint);
                    break;
            }
        }
        canvas.restore();
        int preSpaceCount = 0;
        if (mShouldShowBlank){
            preSpaceCount = 11;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = getMeasuredHeight() - codeTextHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f - textBottomMarginPx;
        if (!showText){
            return;
        }
        // The leading digit sits outside the bars at x 0, on the same baseline as the others.
        canvas.drawText(codeText.substring(0, 1), 0, top, textPaint);
        int count = 1;
        for (int i = textPosition; i < length; i++) {
            float left = i * perWith;
            if (count < codeText.length()) {
                if (count < 7
                        && i > preSpaceCount + 3 && (i - preSpaceCount - 3 - 2) % 7 == 0) {
                    canvas.drawText(codeText.substring(count, count += 1), left + width, top, textPaint);
                } else if (count >= 7 && (i - preSpaceCount - 53) / 7 >= 0
                        && i > preSpaceCount + 50
                        && (i - preSpaceCount - 3 - 5 - 1) % 7 == 0) {
                    canvas.drawText(codeText.substring(count, count += 1), left + width, top, textPaint);
                }
            }
        }
    }

    /**
     * Bars sit between two margins one character wide. The first digit is drawn in the left margin
     * and the twelfth in the right, so the text needs at least twelve characters. Digits 2 to 6 go
     * at columns 12, 19, 26, 33 and 40, and digits 7 to 11 at 52, 59, 66, 73 and 80. The text is
     * always drawn and its baseline is not raised by textBottomMarginPx; the bars run down to the
     * middle of the text band.
     */
    private void drawUPCACode(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.LEFT);

        float codeTextHeight = getTextHeight();
        viewRect.set(borderWidth, borderWidth, getMeasuredWidth(), (int) (getMeasuredHeight() - codeTextHeight / 2));
        String myCode = getTextInner(data, getContext());
        if (binaryCodeArray == null){
            binaryCodeArray = BarCodeCreateManager.getInstance().calculate(
                    BarcodeFormat.UPC_A, myCode);
        }
        final int length = binaryCodeArray.length;

        float perCharWidth = textPaint.measureText(myCode.substring(0, 1));
        codeRect.set((int) (borderWidth + perCharWidth), borderWidth, (int) (getMeasuredWidth() - perCharWidth), (int) (getMeasuredHeight() - codeTextHeight / 2));
        float perWith = (float) codeRect.width() / length;
        canvas.save();
        canvas.translate(codeRect.left, 0);
        int preSpaceCount = 3;
        int preNumberCount = 12;
        for (int i = 0; i < length; i++) {
            switch (binaryCodeArray[i]) {
                case 2:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), codeRect.height()), blackPaint);
                    break;
                case 1:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), (int) (codeRect.height() - gapHeight)), blackPaint);
                    break;
                case 0:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), 1), whitePaint);
                    break;
            }
        }
        canvas.restore();

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float marginTopBy = getMeasuredHeight() - codeTextHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
        canvas.drawText(myCode.substring(0, 1), 0, marginTopBy, textPaint);
        int count = 1;
        for (int i = 0; i < length; i++) {

            float left = i * perWith;
            if (count < myCode.length()) {
                if (count < preNumberCount / 2
                        && i > 10 && (i - preSpaceCount - 2) % 7 == 0) {
                    canvas.drawText(myCode.substring(count, count += 1), left + perCharWidth, marginTopBy, textPaint);
                } else if (count >= preNumberCount / 2 && count < preNumberCount - 1
                        && i > 50
                        && (i - preSpaceCount) % 7 == 0) {
                    canvas.drawText(myCode.substring(count, count += 1), left + perCharWidth, marginTopBy, textPaint);
                }
            }
        }
        canvas.drawText(myCode.substring(11, 12), viewRect.right - perCharWidth, marginTopBy, textPaint);
    }

    /**
     * The first digit goes in the left margin, digits 2 to 7 at columns 5, 12, 19, 26, 33 and 40,
     * and the eighth character in the right margin, so the text needs at least eight characters.
     * The bars reach the middle of the text band, as in UPC-A.
     */
    private void drawUPCECode(Canvas canvas, boolean showText) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        float codeTextHeight = getTextHeight();
        final String myCode = getTextInner(data, getContext());
        if (binaryCodeArray == null){
            binaryCodeArray = BarCodeCreateManager.getInstance().calculate(
                    BarcodeFormat.UPC_E, myCode);
        }
        viewRect.set(borderWidth, borderWidth, getMeasuredWidth(), (int) (getMeasuredHeight() - codeTextHeight));
        float perCharWidth = textPaint.measureText(myCode.substring(0, 1));
        codeRect.set((int) (borderWidth + perCharWidth), borderWidth, (int) (getMeasuredWidth() - perCharWidth), (int) (getMeasuredHeight() - codeTextHeight / 2));
        final int length = binaryCodeArray.length;
        float perWith = (float) codeRect.width() / length;
        canvas.save();
        canvas.translate(codeRect.left, 0);
        int preSpaceCount = 3;
        for (int i = 0; i < length; i++) {
            switch (binaryCodeArray[i]) {
                case 2:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), codeRect.height()), blackPaint);
                    break;
                case 1:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), (int) (codeRect.height() - gapHeight)), blackPaint);
                    break;
                case 0:
                    canvas.drawRect(new Rect((int) (perWith * i), 0, (int) (perWith * i + perWith), 1), whitePaint);
                    break;
            }
        }
        canvas.restore();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float bottomPadding = getMeasuredHeight() - codeTextHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
        canvas.drawText(myCode.substring(0, 1), 0, bottomPadding, textPaint);
        int count = 1;
        for (int i = 0; i < length; i++) {
            float left = i * perWith;
            if (count < myCode.length()) {
                if (count < 7
                        && i > preSpaceCount && (i - preSpaceCount - 2) % 7 == 0) {
                    canvas.drawText(myCode.substring(count, count += 1), left + perCharWidth, bottomPadding, textPaint);
                }
            }
        }
        canvas.drawText(myCode.substring(7, 8), viewRect.right - perCharWidth, bottomPadding, textPaint);
    }

    /**
     * Stretches codeBmp into codeRect, with the text band above (textPosition 1), below (0) or
     * absent (2); any other textPosition draws nothing. For text below, a false showText drops the
     * text and gives the bitmap the full height.
     */
    private void drawNormalCode(Canvas canvas, boolean showText) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        int codeTextHeight = getTextHeight();

        final String codeText = getTextInner(data, getContext());

        switch (data.textPosition){
            case 1: // 文本在上方
                textRect.set(borderWidth, borderWidth, getWidth(), codeTextHeight);
                codeRect.set(borderWidth, codeTextHeight + borderWidth + textSpace, getWidth(), getMeasuredHeight());
                canvas.drawBitmap(codeBmp, null, codeRect, null);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Baseline that centres the text in the top band, whose height is codeTextHeight.
                float textY = codeTextHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                int textPosition = data.alignStyle;
                switch (textPosition){
                    case 1:
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(codeText, textRect.left, textY, textPaint);
                        break;
                    case 2:
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(codeText, textRect.centerX(), textY, textPaint);
                        break;
                    case 3:
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(codeText, textRect.right, textY, textPaint);
                        break;
                    default:
                        drawStretchText(canvas, codeText, textY);
                        break;
                }
                break;
            case 2: // 隐藏文本
                codeRect.set(borderWidth, borderWidth, getWidth(), getMeasuredHeight());
                canvas.drawBitmap(codeBmp, null, codeRect, null);
                break;
            case 0: // 文本在下方
                if (!showText){
                    codeRect.set(borderWidth, borderWidth, getWidth(), getMeasuredHeight());
                    canvas.drawBitmap(codeBmp, null, codeRect, null);
                    return;
                }
                L.d("drawNormalCode = " + codeText);
                codeRect.set(borderWidth, borderWidth, getWidth(), getMeasuredHeight() - codeTextHeight - textSpace);
                canvas.drawBitmap(codeBmp, null, codeRect, null);
                textRect.set(borderWidth, getMeasuredHeight() - codeTextHeight, getWidth(), getMeasuredHeight());

                Paint.FontMetrics fontMetrics2 = textPaint.getFontMetrics();
                // Same centring as above, applied to the bottom band.
                float top = getMeasuredHeight() - codeTextHeight / 2f - (fontMetrics2.ascent + fontMetrics2.descent) / 2f;
                textPaint.measureText(codeText);
                textPosition = data.alignStyle;
                switch (textPosition){
                    case 1:
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        textPaint.measureText(threePointStr);
                        canvas.drawText(codeText, textRect.left, top, textPaint);
                        break;
                    case 2:
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(codeText, textRect.centerX(), top, textPaint);
                        break;
                    case 3:
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        textPaint.measureText(threePointStr);
                        canvas.drawText(codeText, textRect.right, top, textPaint);
                        break;
                    default:
                        drawStretchText(canvas, codeText, top);
                        break;
                }

                break;
        }

    }

    /**
     * 画拉伸文本
     */
    private void drawStretchText(Canvas canvas, String codeText, float top) {
        // Spreads the characters across the measured width. The gap equals the width left after
        // the whole string, divided by the number of gaps. Example: a 200 px view with a
        // four-character string 40 px wide gives gaps of 160 / 3 ≈ 53.3 px. The first character
        // starts at borderWidth, and each next one starts after the previous character's width
        // plus that gap.
        textPaint.setTextAlign(Paint.Align.LEFT);
        String origin = codeText;
        // The measured width is cast to int before use, so the gap is computed from a whole-pixel
        // text width.
        float perCharW = (int) textPaint.measureText(getTextInner(data,getContext()));
        float dash = (getMeasuredWidth() - perCharW) / 1f / (origin.length() - 1);
        float padding = 0;
        int i = 0;
        while (i < origin.length()) {
            String item = origin.substring(i, i += 1);
            if (i != 1)
                padding += textPaint.measureText(origin.substring(i - 1 - 1, i - 1)) + dash;
            else
                padding += borderWidth;
            canvas.drawText(item, padding, top, textPaint);
        }
        invalidate();
        requestLayout();
    }

    /**
     * A locked view only selects on press and consumes everything. Otherwise a press records
     * positions and tap stamps, takes a snapshot, selects the view and schedules a long press. A
     * move drags the view by changing its margins and its start position in millimetres. On
     * release an OP_TRANSLATE step is published if the position moved more than 0.1 mm, then a
     * double click fires at once or a single click after a short delay. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (data.isLocked) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isInArtWindowSelected()) { // 加锁时仅做选中
                    RxBusHelper.get().post(new ArtSelectEvent(this.hashCode()));
                }
            }
            return true;
        }

        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final int longClickTimeRangeMs = ViewConfiguration.getLongPressTimeout();
        final int doubleClickTimeRangeMs = ViewConfiguration.getDoubleTapTimeout();

        boolean movedFlag = false;
        boolean doubleClickFlag = false;
        boolean singleClickFlag = false;

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchable){
                    data.touchDownX = (int) ev.getRawX();
                    data.touchDownY = (int) ev.getRawY();
                    data.lastX = (int) ev.getRawX();
                    data.lastY = (int) ev.getRawY();
                    long now = System.currentTimeMillis();
                    // Tap classification: a press soon after the second-tap stamp starts a new
                    // first tap. A press soon after the first-tap stamp is a second tap and
                    // cancels the pending single click. Any later press is a fresh first tap.
                    if (now - data.touch2ndStamp < doubleClickTimeRangeMs) {
                        data.touch1stStamp = now;
                        ignoreTouchUpFlag = 0;
                    } else {
                        if (now - data.touch1stStamp < doubleClickTimeRangeMs) {
                            removeCallbacks(singleClickBlock); // 第二次按下时取消待触发的单击事件
                            data.touch2ndStamp = now;
                        } else {
                            data.touch1stStamp = now;
                            // 触点击状态重置
                            ignoreTouchUpFlag = 0;
                        }
                    }

                    // The release compares against this snapshot, and the OP_TRANSLATE step stores
                    // it as the old state.
                    this.operDragingCache = data.deepCopy();
                    if (!(this.isInArtWindowMultiSelectMode()) && !isInArtWindowSelected()) {
                        RxBusHelper.get().post(new ArtSelectEvent(this.hashCode()));
                        // Tagging the snapshot with this view's hash records that this press did
                        // the selecting, which stops the release from posting a second selection
                        // event.
                        this.operDragingCache.tempTouchChainFlag = this.hashCode();
                    }
                    postDelayed(longClickBlock, Math.max(longClickTimeRangeMs, 800L));// 最低超过800毫秒才视为长按
                    postInvalidate();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDraggable && isTouchable) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    float xFactor = ev.getRawX() - data.lastX;// 相对上一次触点的偏移
                    float yFactor = ev.getRawY() - data.lastY;
                    // Margins follow the raw finger movement since the last event, so dragging
                    // works in screen pixels whatever the view's rotation.
                    int left = (int) (layoutParams.leftMargin + xFactor);
                    int top = (int) (layoutParams.topMargin + yFactor);

                    renderDragDottedLine(this); // 绘制拖拽辅助线
                    renderRuler(ev);// 绘制标尺线

                    Rect artDragBounds = getArtDragBounds();
                    // The position changes only when drag bounds exist; startX and startY are
                    // stored in millimetres relative to the top-left of those bounds.
                    if (artDragBounds != null){
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        setLayoutParams(layoutParams);
                        Float mmScale = getMMScale();
                        data.startX = (layoutParams.leftMargin - artDragBounds.left) / mmScale;
                        data.startY = (layoutParams.topMargin - artDragBounds.top) / mmScale;
                    }
                    data.lastX = (int) ev.getRawX();
                    data.lastY = (int) ev.getRawY();

                    int _xDistance = Math.abs(data.touchDownX - data.lastX);
                    int _yDistance = Math.abs(data.touchDownY - data.lastY);
                    // Moving farther than the touch slop from the press point cancels the long
                    // press.
                    if (_xDistance > touchSlop || _yDistance > touchSlop) {
                        removeCallbacks(longClickBlock);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouchable){

                    renderDragDottedLine(null);// 关闭拖拽辅助线
                    renderRuler(null);// 关闭标尺线

                    // A set ignoreTouchUpFlag swallows this release after the guides are cleared,
                    // so no move step or click follows.
                    if (ignoreTouchUpFlag != 0) {
                        ignoreTouchUpFlag = 0;
                        return true;
                    }

                    final long currentTime = System.currentTimeMillis();
                    int xDistance = Math.abs(data.touchDownX - data.lastX);
                    int yDistance = Math.abs(data.touchDownY - data.lastY);
                    if (xDistance > touchSlop || yDistance > touchSlop) {
                        movedFlag = true;
                    }
                    // The 0.1 mm threshold stops tiny jitters from creating undo steps. The event
                    // carries deep copies of both the press-time state and the current state.
                    if (Math.abs(this.operDragingCache.startX-data.startX) > 0.1f ||
                            Math.abs(this.operDragingCache.startY-data.startY) > 0.1f){
                        final LinkedStepOperator.StepNormalEvent stepEvent = new LinkedStepOperator.StepNormalEvent();
                        stepEvent.operation = "OP_TRANSLATE";
                        stepEvent.old = this.operDragingCache.deepCopy();
                        stepEvent.current = data.deepCopy();
                        RxBusHelper.get().post(stepEvent);
                    }

                    // Whichever tap stamp is newer decides the gesture, and it counts only if the
                    // release comes within the long press timeout of that stamp.
                    if (data.touch2ndStamp > data.touch1stStamp) {
                        if (currentTime - data.touch2ndStamp < longClickTimeRangeMs) {
                            doubleClickFlag = true;
                            singleClickFlag = false;
                            removeCallbacks(longClickBlock);
                        }
                    } else if (data.touch1stStamp > data.touch2ndStamp) {
                        if (currentTime - data.touch1stStamp < longClickTimeRangeMs) { // 尝试触发单击事件
                            singleClickFlag = true;
                        }
                    }

                    if (movedFlag){ // 移动过则不触发点击
                        removeCallbacks(longClickBlock);
                    }else if (doubleClickFlag) { // 双击
                        removeCallbacks(longClickBlock);
                        post(doubleClickBlock);
                    }else if (singleClickFlag){ // 单击延迟触发
                        // When the snapshot's flag is -1, meaning this press did not set it to the
                        // view's hash, a selection event with the touch point in parent
                        // coordinates is posted.
                        if (operDragingCache != null && operDragingCache.tempTouchChainFlag == -1 ) {
                            RxBusHelper.get().post(new ArtSelectEvent(this.hashCode(), true, (int) ev.getX() + getLeft(), (int) ev.getY() + getTop()));
                        }
                        removeCallbacks(longClickBlock);
                        // The single click waits 200 ms, or the double tap timeout if that is
                        // shorter, so a second press can remove it before it runs.
                        postDelayed(singleClickBlock, Math.min(doubleClickTimeRangeMs, 200L));
                    }
                    break;
                }

        }

        return true;
    }

    /**
     * Shrinks both sides by about one millimetre, rounded to whole millimetres and never below 1.
     * Example: 30.0 mm becomes round(29.445) = 29, while 30.4 mm becomes 30. Nothing happens if
     * either side would keep its value, such as a side already at 1 mm.
     */
    @Override
    public void zoomIn(long stepId, LinkedStepOperator operator) {

        int width = Math.max(1, Math.round(data.width - 0.555f));
        int height = Math.max(1, Math.round(data.height - 0.555f));

        if (width == data.width
                || height == data.height){
            return;
        }
        ArtBarCode operModel = data.deepCopy();
        data.width = width;
        data.height = height;
        // A stepId of -1 records a new undo step; otherwise the given step time is reused.
        if (stepId == -1) { // 记录新的一步
            final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        } else {
            post(updateLayoutEvent(stepId, null)); // 记录的步数缓存在传递中
        }
    }

    /**
     * Grows the view by one millimetre in pixels, never smaller than the handle rectangle. How it
     * grows depends on rotation. At 0° both sides grow. At 90° only the width grows, and the left
     * margin moves back by half a step. At 180° only the width grows, and only when dx is at least
     * 2 px. At 270° the width grows by half a step.
     */
    @Override
    public void zoomOut(long stepId, LinkedStepOperator operator) {
        final float scale = getMMScale();

        // dx is truncated: at 7.5 px per mm it is 7, so the half steps at 90° are 3 px in the
        // margin but 3.5 px in startX.
        int dx = (int) (1.0f * scale); // 所有的偏移需要乘以缩放系数

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        ArtBarCode operModel = data.deepCopy();

        float targetWidth = data.width * scale;
        float targetHeight = data.height * scale;
        if (data.rotateDegree == 0 || data.rotateDegree == 360) {
            layoutParams.width = (int) Math.max(targetWidth + dx, ArtConst.operationRect.width());
            layoutParams.height = (int) Math.max(targetHeight + dx, ArtConst.operationRect.height());
            setLayoutParams(layoutParams);
            data.width = (layoutParams.width * 1.0f / scale);
            // updateLayoutEvent always hands back one shared runnable. The later call for the
            // recorded step sets its time before either queued run takes place.
            data.height = (layoutParams.height * 1.0f / scale);
            // 瞬时生效
            post(updateLayoutEvent(-1, null)); // 记录的步数缓存在传递中
        } else if (data.rotateDegree == 90) {
            layoutParams.leftMargin -= dx / 2;
            layoutParams.width = (int) Math.max(targetWidth + dx, ArtConst.operationRect.width());
            data.width = (layoutParams.width * 1.0f / scale);
            data.startX -= (dx / 2.0f / scale);
            setLayoutParams(layoutParams);
        } else if (data.rotateDegree == 180) {
            if (Math.abs(dx) / 2 != 0) {
                layoutParams.width = (int) Math.max(targetWidth + dx, ArtConst.operationRect.width());
                data.width = (layoutParams.width * 1.0f / scale);
                setLayoutParams(layoutParams);
            }
        } else if (data.rotateDegree == 270) {
            layoutParams.width = (int) Math.max(targetWidth + dx / 2.0f, ArtConst.operationRect.width());
            data.width = (layoutParams.width * 1.0f / scale);
            data.startX -= (dx / 2.0f / scale);
            setLayoutParams(layoutParams);
        }

        if (stepId == -1) { // 记录新的一步
            final long time = operator.recordStep("OP_PROPERTY", 2);// 务必记录第一步
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        } else {
            post(updateLayoutEvent(stepId, null)); // 记录的步数缓存在传递中
        }
    }

    @Override
    public void onDeleteAction(long stepId, LinkedStepOperator operator) {
        // With a positive stepId, the state before deletion is stored under a step the caller has
        // opened. Otherwise an OP_DELETE event carrying the current state is published for a
        // listener to act on.
        ArtBarCode operModel = data.deepCopy();
        if (stepId > 0) {
            operator.putStepData(stepId, operModel);
        } else {
            LinkedStepOperator.StepNormalEvent stepEvent = new LinkedStepOperator.StepNormalEvent();
            stepEvent.operation = "OP_DELETE";
            stepEvent.old = data.deepCopy();
            RxBusHelper.get().post(stepEvent);
        }
    }

    @Override
    public void relativeCenterHorizontal(long stepId, Rect safeArea, LinkedStepOperator operator) {

    }

    @Override
    public void relativeCenterVertical(long stepId, Rect safeArea, LinkedStepOperator operator) {

    }

    /**
     * Toggles the lock. While locked, onTouchEvent only selects, onOperation ignores handles, and
     * click callbacks return early. setStepPage and setStepPageChangeText also check the lock.
     */
    @Override
    public void onLockAction(LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        data.isLocked = !data.isLocked;

        final long time = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    @Override
    public void onRotateAction(long stepId, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // Rotation advances 90° at a time through 0, 90, 180 and 270; from 270 the sum 360 wraps
        // to 0.
        int rotate = data.rotateDegree + 90;
        data.rotateDegree = rotate % 360 == 0 ? rotate - 360 : rotate;

        final long time = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(time, operModel);
        post(updateLayoutEvent(time, null));
    }

    @Override
    public ArtBarCode onCopyAction() {
        // Returns a deep copy, so a pasted element shares no model state with this one.
        return data.deepCopy();
    }

    @Override
    public void clickEvent(View view) {
        if (data.isLocked) {
            return;
        }
    }

    @Override
    public void longClickEvent(View view) {

    }

    @Override
    public void doubleClickEvent(View view) {
        // Double taps reach the listener set with setDoubleClickListener only while the view is
        // unlocked.
        if (data.isLocked) {
            return;
        }
        if (doubleClickListener != null){
            doubleClickListener.onClick(view);
        }
    }

    @Override
    public void onChangeColorFlag(int colorFlag) {
        // Recolours the digit, bar and bitmap paints at once, then rebuilds, so
        // beforeRequestLayout creates the bitmap in the new colour for formats other than EAN and
        // UPC.
        data.colorFlag = colorFlag;
        if (colorFlag == ArtConst.COLOR_FLAG_RED){
            textPaint.setColor(ArtConst.COLOR_RED);
            blackPaint.setColor(ArtConst.COLOR_RED);
            bmpPaint.setColor(ArtConst.COLOR_RED);

            textPaint.setFakeBoldText(true);
        }else {
            textPaint.setColor(Color.BLACK);
            blackPaint.setColor(Color.BLACK);
            bmpPaint.setColor(Color.BLACK);

            textPaint.setFakeBoldText(false);
        }
        beforeRequestLayout();
        invalidate();
        requestLayout();
    }

    /**
     * Handles drags on the four corner handles. Every call first updates the touch bookkeeping. A
     * press also caches the minimum size and the fixed bounds of the view rotated by 90°. After
     * that, locked or non-draggable views stop. The left-top and right-top handles delete on a tap
     * without movement, and the right-bottom handle resizes. The method always returns false.
     */
    @Override
    public boolean onOperation(int direction, MotionEvent ev) {
        boolean changed = true;
        int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int dx = 0, dy = 0;

        boolean movedFlag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            data.touchDownX = (int) ev.getRawX();
            data.touchDownY = (int) ev.getRawY();
            data.lastX = (int) ev.getRawX();
            data.lastY = (int) ev.getRawY();

            final CharSequence codeTxt = getTextInner(data, getContext());
            float textLength = codeTxt == null || TextUtils.isEmpty(codeTxt) ? 0 : textPaint.measureText(codeTxt.toString());// 最小宽度

            final Float mmScale = getMMScale();
            // The minimum width is the larger of the handle rectangle and the text width plus 3
            // mm; the minimum height uses the text height the same way.
            data.cacheMinimumWidth = (int) Math.max(ArtConst.operationRect.width(), textLength + 3 * mmScale);
            data.cacheMinimumHeight = (int) Math.max(ArtConst.operationRect.height(), getTextHeight() + 3 * mmScale);

            // 记录旋转后的固定边界
            data.cacheFixedLeft = (layoutParams.leftMargin + layoutParams.leftMargin + getMeasuredWidth() >> 1) - (getMeasuredHeight() >> 1);
            // Shift binds more loosely than +, so (top + top + height) >> 1 is the centre y. These
            // bounds describe the box turned 90° about its centre, with width and height swapped.
            // Example: top 100, width 200 and height 60 give centre 130 and cacheFixedTop 130 -
            // 100 = 30.
            data.cacheFixedTop = (layoutParams.topMargin + layoutParams.topMargin + getMeasuredHeight() >> 1) - (getMeasuredWidth() >> 1);
            data.cacheFixedRight = (layoutParams.leftMargin + layoutParams.leftMargin + getMeasuredWidth() >> 1) + (getMeasuredHeight() >> 1);
            data.cacheFixedBottom = (layoutParams.topMargin + layoutParams.topMargin + getMeasuredHeight() >> 1) + (getMeasuredWidth() >> 1);

            operDragingCache = data.deepCopy();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// 这里是在缩放移动

            dx = (int) (ev.getRawX() - data.lastX);
            dy = (int) (ev.getRawY() - data.lastY);
            data.lastX = (int) ev.getRawX();
            data.lastY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int xDistance = Math.abs(data.touchDownX - data.lastX);
            int yDistance = Math.abs(data.touchDownY - data.lastY);
            if (xDistance > mTouchSlop || yDistance > mTouchSlop) {
                movedFlag = true;
            }
        }

        // The lock and drag checks come after the bookkeeping, so touch positions are still
        // tracked for a locked view.
        if (data.isLocked) {
            return false;
        }
        if (!isDraggable || !isTouchable){
            return false;
        }

        switch (direction) {
            case ArtConst.OP_FLAG_LEFT_TOP:
                // A press and release that stays within the slop counts as a tap and publishes
                // OP_DELETE.
                if (!movedFlag && ev.getAction() == MotionEvent.ACTION_UP){
                    final LinkedStepOperator.StepNormalEvent stepEvent = new LinkedStepOperator.StepNormalEvent();
                    stepEvent.operation = "OP_DELETE";
                    stepEvent.old = data.deepCopy();
                    RxBusHelper.get().post(stepEvent);
                }
                break;
            case ArtConst.OP_FLAG_LEFT_BOTTOM:
                break;
            case ArtConst.OP_FLAG_RIGHT_TOP:
                if (!movedFlag) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        L.d("左上 , ev action =" + ev.getAction());
                        LinkedStepOperator.StepNormalEvent stepEvent = new LinkedStepOperator.StepNormalEvent();
                        stepEvent.operation = "OP_DELETE";
                        stepEvent.old = data.deepCopy();
                        RxBusHelper.get().post(stepEvent);
                    }
                }

                break;

            case ArtConst.OP_FLAG_RIGHT_BOTTOM:
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    break;
                }
                // The larger of |dx| and |dy| decides the axis: a move of (5, -2) resizes
                // horizontally, and (1, 4) resizes vertically.
                int moveX = Math.abs(dx) - Math.abs(dy);
                boolean rollH = moveX > 0;

                float scale = getMMScale();
                int textureWidth = dataMMToPx(data.width);
                int textureHeight = dataMMToPx(data.height);

                if (data.rotateDegree == 0 || data.rotateDegree == 360) {

                    if (!(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                        // At 0°, dragging right widens and dragging down heightens, each only
                        // while the result stays above the cached minimum. A step at or below the
                        // minimum leaves changed false, so nothing is laid out again.
                        if (rollH && textureWidth + dx > data.cacheMinimumWidth) {
                            data.width = (textureWidth + dx) / scale;
                        } else if (!rollH && textureHeight + dy > data.cacheMinimumHeight) {
                            data.height = (textureHeight + dy) / scale;
                        } else {
                            changed = false;
                        }
                    } else {
                        // On release, a scaleStyle 1 code snaps its width to CodeComputeHelper's
                        // target, never below the minimum. The posted layout uses time -1, so no
                        // undo step is published.
                        if (data.scaleStyle == 1){
                            int targetBarCodeWidth = (int) CodeComputeHelper.getInstance(getMMScale())
                                    .getTargetWidth(textureWidth, dy);
                            targetBarCodeWidth = Math.max(data.cacheMinimumWidth, targetBarCodeWidth);
                            data.width = targetBarCodeWidth / scale;
                        }
                        beforeRequestLayout();
                        post(updateLayoutEvent(-1, null)); // 记录的步数缓存在传递中

                        changed = false;
                    }

                } else if (data.rotateDegree == 90) {

                    // At 90° the screen axes swap: dragging left grows the height and dragging
                    // down grows the width.
                    if (rollH && textureHeight + -dx > data.cacheMinimumHeight) {
                        data.height = (textureHeight + -dx) / scale;
                    } else if (!rollH && textureWidth + dy > data.cacheMinimumWidth) {
                        data.width = (textureWidth + dy) / scale;
                    }

                    // The right and top of the rotated footprint stay fixed. A new footprint with
                    // the swapped sizes is built from them, and rotatePoint maps its corner back
                    // to the unrotated top-left margin.
                    Rect myRect0 = new Rect();
                    myRect0.right = data.cacheFixedRight;
                    myRect0.top = data.cacheFixedTop;

                    int currentWidth = dataMMToPx(data.width);
                    int currentHeight = dataMMToPx(data.height);

                    if (!(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (currentWidth > data.cacheMinimumWidth || currentHeight > data.cacheMinimumHeight) {
                            // 和另一条边的比例按照之前的计算
                            myRect0.left = myRect0.right - currentHeight;
                            myRect0.bottom = myRect0.top + currentWidth;
                            // 再次还原相对位置
                            Point myPoint = rotatePoint(myRect0.centerX(), myRect0.centerY(), myRect0.left, myRect0.bottom, 90.0);
                            layoutParams.leftMargin = myPoint.x;
                            layoutParams.topMargin = myPoint.y;
                        } else {
                            changed = false;
                        }
                    } else {
                        if (data.scaleStyle == 1){
                            int targetBarCodeWidth = (int) CodeComputeHelper.getInstance(getMMScale())
                                    .getTargetWidth(textureWidth, dy);
                            targetBarCodeWidth = Math.max(data.cacheMinimumWidth, targetBarCodeWidth);
                            data.width = targetBarCodeWidth / scale;
                            myRect0.left = myRect0.right - Math.max(dataMMToPx(data.height), data.cacheMinimumHeight);
                            myRect0.bottom = myRect0.top + Math.max(dataMMToPx(data.width), data.cacheMinimumWidth);
                            Point myPoint = rotatePoint(myRect0.centerX(), myRect0.centerY(), myRect0.left, myRect0.bottom, 90.0);
                            layoutParams.leftMargin = myPoint.x;
                            layoutParams.topMargin = myPoint.y;
                        }
                        beforeRequestLayout();
                        post(updateLayoutEvent(-1, null)); // 记录的步数缓存在传递中
                        changed = false;
                    }

                } else if (data.rotateDegree == 180) {
                    int targetWidth = 0;

                    // At 180° both drags are inverted, and the margin moves with the drag so the
                    // opposite corner stays in place.
                    if (rollH && textureWidth + -dx > data.cacheMinimumWidth) {
                        targetWidth = textureWidth + -dx;
                        data.width = targetWidth / scale;
                    } else if (!rollH && textureHeight + -dy > data.cacheMinimumHeight) {
                        targetWidth = textureHeight + -dy;
                        data.height = targetWidth / scale;
                    }
                    if (!(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {

                        int fixedDx = 0;
                        // xMove
                        if (rollH && getMeasuredWidth() + -dx > data.cacheMinimumWidth) {
                            layoutParams.leftMargin += dx;
                            fixedDx = 1;
                        }
                        // yMove
                        if (!rollH && getMeasuredHeight() + -dy > data.cacheMinimumHeight) {
                            layoutParams.topMargin += dy;
                            fixedDx = 1;
                        }

                        if (fixedDx == 0) {
                            changed = false;
                        }
                    } else {
                        if (data.scaleStyle == 1){
                            int targetBarCodeWidth = (int) CodeComputeHelper.getInstance(getMMScale())
                                    .getTargetWidth(textureWidth, dy);
                            targetBarCodeWidth = Math.max(data.cacheMinimumWidth, targetBarCodeWidth);
                            data.width = targetBarCodeWidth / scale;
                            int _dx = targetBarCodeWidth - textureWidth;
                            if (_dx != 0) {
                                layoutParams.leftMargin -= _dx;
                                setLayoutParams(layoutParams);
                            }
                        }
                        beforeRequestLayout();
                        post(updateLayoutEvent(-1, null)); // 记录的步数缓存在传递中
                        changed = false;
                    }

                } else if (data.rotateDegree == 270) {

                    // At 270°, dragging right grows the height and dragging up grows the width,
                    // with the left and bottom of the footprint kept fixed.
                    if (rollH && getMeasuredHeight() + dx > data.cacheMinimumHeight) {
                        data.height = (getMeasuredHeight() + dx) / scale;
                    } else if (!rollH && textureWidth + -dy > data.cacheMinimumWidth) {
                        data.width = (textureWidth + -dy) / scale;
                    }
                    if (!(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {

                        Rect myRect0 = new Rect();
                        myRect0.left = data.cacheFixedLeft;
                        myRect0.bottom = data.cacheFixedBottom;

                        int currentWidth = dataMMToPx(data.width);
                        int currentHeight = dataMMToPx(data.height);
                        int fixedDx = 0;
                        if (!rollH && currentWidth > data.cacheMinimumWidth) {
                            // 和另一条边的比例按照之前的计算
                            myRect0.top = myRect0.bottom - currentWidth;
                            myRect0.right = myRect0.left + currentHeight;
                            Point myPoint = rotatePoint(myRect0.centerX(), myRect0.centerY(), myRect0.left, myRect0.top, 90.0);
                            layoutParams.leftMargin = myPoint.x - currentWidth;
                            layoutParams.topMargin = myPoint.y;
                            fixedDx = 1;
                        }

                        if (rollH && currentHeight > data.cacheMinimumHeight) {
                            // 和另一条边的比例按照之前的计算
                            myRect0.top = myRect0.bottom - currentWidth;
                            myRect0.right = myRect0.left + currentHeight;
                            Point myPoint = rotatePoint(myRect0.centerX(), myRect0.centerY(), myRect0.left, myRect0.top, 90.0);
                            layoutParams.leftMargin = myPoint.x - currentWidth;
                            layoutParams.topMargin = myPoint.y;
                            fixedDx = 1;
                        }
                        if (fixedDx == 0) {
                            changed = false;
                        }
                    } else {
                        if (data.scaleStyle == 1){
                            int targetBarCodeWidth = (int) CodeComputeHelper.getInstance(getMMScale())
                                    .getTargetWidth(textureWidth, dy);
                            targetBarCodeWidth = Math.max(data.cacheMinimumWidth, targetBarCodeWidth);
                            data.width = targetBarCodeWidth / scale;
                            // When snapping changes the width, the footprint is rebuilt from the
                            // cached left and bottom so the rotated box keeps that corner.
                            if (targetBarCodeWidth - textureWidth != 0) {
                                Rect myRect0 = new Rect();
                                myRect0.left = data.cacheFixedLeft;
                                myRect0.bottom = data.cacheFixedBottom;

                                myRect0.right = myRect0.left + textureHeight;
                                myRect0.top = myRect0.bottom - targetBarCodeWidth;

                                Point myPoint = rotatePoint(myRect0.centerX(), myRect0.centerY(), myRect0.left, myRect0.top, 90.0);
                                layoutParams.leftMargin = myPoint.x - targetBarCodeWidth;
                                layoutParams.topMargin = myPoint.y;

                                setLayoutParams(layoutParams);
                            }
                        }
                        beforeRequestLayout();
                        post(updateLayoutEvent(-1, null)); // 记录的步数缓存在传递中

                        changed = false;
                    }
                } else {
                    changed = false;
                }
                // Intermediate moves rebuild and relayout straight away. Release paths set changed
                // to false because they post their own layout.
                if (changed) {
                    beforeRequestLayout();
                    invalidate();
                    setLayoutParams(layoutParams);
                }
                break;

            case 15:
                break;
            default:
                L.d("忽略 , ev action =" + ev.getAction());
                break;
        }
        return false;
    }

    /**
     * 使用数据刷新自身
     */
    @Override
    public void applyData(ArtBarCode data){
        // Replaces the model. When position and size are unchanged, only a rebuild is done.
        // Otherwise margins and size are recomputed from millimetres; for example, startX 10 mm at
        // 8 px per mm with bounds left 40 px gives a left margin of 120 px. Nothing happens when
        // the data or the drag bounds are null.
        Rect artDragBounds = getArtDragBounds();
        // 强制更新一次View的大小
        if (data != null && artDragBounds != null) {
            if (this.data.startX == data.startX && this.data.startY == data.startY &&
                    this.data.width == data.width && this.data.height == data.height){
                this.data = data;
                this.notifyDataChange();
                return;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            this.data = data;
            Float mmScale = getMMScale();
            layoutParams.leftMargin = (int) (artDragBounds.left + this.data.startX * mmScale);
            layoutParams.topMargin = (int) (artDragBounds.top + this.data.startY * mmScale);
            layoutParams.width = (int) (this.data.width * mmScale);
            layoutParams.height = (int) (this.data.height * mmScale);
            beforeRequestLayout();
            setLayoutParams(layoutParams);
        }
    }

    /**
     * One runnable reused by every call to updateLayoutEvent. Its time and operation fields are
     * overwritten, so queued posts run with the latest values.
     */
    ArtStampBlock updateLayoutBlock = null;

    /**
     * Returns the shared runnable set to the given step time and operation. When run, it
     * recomputes startX and startY from the margins, rebuilds and relayouts. For any time other
     * than -1 it also publishes a StepNormalEvent with the current state, named OP_PROPERTY when
     * no operation is given. Callers store the old state with putStepData before posting, so the
     * two form one undo step.
     */
    public Runnable updateLayoutEvent(long stepId, String operation) {
        if (updateLayoutBlock != null) {
            updateLayoutBlock.time = stepId;
            updateLayoutBlock.operation = operation;
            return updateLayoutBlock;
        }
        updateLayoutBlock = new ArtStampBlock() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

                Rect artDragBounds = getArtDragBounds();
                if (artDragBounds != null){

                    // The corners of the unrotated box are rotated by rotateDegree about the box's
                    // centre, in place in rotatePoints.
                    rotatePoints[0] = layoutParams.leftMargin;
                    rotatePoints[1] = layoutParams.topMargin;
                    rotatePoints[2] = layoutParams.leftMargin;
                    rotatePoints[3] = layoutParams.topMargin + getMeasuredHeight();
                    rotatePoints[4] = layoutParams.leftMargin + getMeasuredWidth();
                    rotatePoints[5] = layoutParams.topMargin;
                    rotatePoints[6] = layoutParams.leftMargin + getMeasuredWidth();
                    rotatePoints[7] =layoutParams.topMargin + getMeasuredHeight();

                    rotateMatrix.reset();
                    rotateMatrix.postRotate(data.rotateDegree, layoutParams.leftMargin + (getMeasuredWidth()) /2f,
                            layoutParams.topMargin + (getMeasuredHeight()) /  2f);
                    rotateMatrix.mapPoints(rotatePoints);

                    Math.min(Math.min(Math.min(rotatePoints[0], rotatePoints[2]), rotatePoints[4]), rotatePoints[6]);
                    Math.min(Math.min(Math.min(rotatePoints[1], rotatePoints[3]), rotatePoints[5]), rotatePoints[7]);

                    final float cacheScale = getMMScale();
                    data.startX = ((layoutParams.leftMargin - artDragBounds.left) / cacheScale);
                    data.startY = ((layoutParams.topMargin - artDragBounds.top) / cacheScale);
                }

                beforeRequestLayout();
                invalidate();
                setLayoutParams(layoutParams);
                if (this.time != -1){
                    final LinkedStepOperator.StepNormalEvent stepEvent = new LinkedStepOperator.StepNormalEvent();
                    stepEvent.time = this.time;
                    stepEvent.operation = this.operation == null ? "OP_PROPERTY" : this.operation;
                    stepEvent.current = data.deepCopy();
                    RxBusHelper.get().post(stepEvent);
                }
            }
        };
        updateLayoutBlock.time = stepId;
        updateLayoutBlock.operation = operation;
        return updateLayoutBlock;
    }

    public void setStepOffset(int stepOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // Only offsets from 1 to 999 that differ from the current one are stored and recorded.
        boolean changed = stepOffset >= 1 && stepOffset <= 999;
        if (changed && stepOffset != data.stepOffset) {
            data.stepOffset = stepOffset;
        }else {
            changed = false;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setStepVarType(int varType, LinkedStepOperator operator) {
        // Accepts only 0 (increase) and 1 (decrease), matching the two branches in the stepping
        // code.
        if (data.stepVarType != varType && (varType == 0 || varType == 1)){
            final ArtBarCode operModel = data.deepCopy();
            data.stepVarType = varType;
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateFormatIndex(int dateFormatIndex, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // Not range-checked here; getTextInner sends out-of-range indexes to its fallback paths.
        if (dateFormatIndex != operModel.dateFormatIndex) {
            data.dateFormatIndex = dateFormatIndex;
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setTimeFormatIndex(int timeFormatIndex, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        if (timeFormatIndex != operModel.timeFormatIndex) {
            data.timeFormatIndex = timeFormatIndex;
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setExcelColumnIndex(String columnName, int columnIndex, String sel, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // A new column resets the row to 1 and caches the given cell text. Choosing the same
        // column index again, even with a different name, changes nothing.
        if (columnIndex != operModel.excelColumnIndex){
            data.excelRowIndex = 1;
            data.excelColumnName = columnName;
            data.excelColumnIndex = columnIndex;
            data.excelCacheValue = sel;
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    /**
     * Each field is copied only if it is in range and differs, so an out-of-range field is skipped
     * while the others still apply, all under one undo step. Ranges are ±59 for seconds and
     * minutes, ±23 for hours, ±99999 for days, ±9999 for months and ±999 for years.
     */
    public void setDateOffset(ArtConst.DateOffset dateOffset, LinkedStepOperator operator) {
        if (dateOffset == null) return;
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        if (dateOffset.second >= -59 && dateOffset.second <= 59 &&
                dateOffset.second != data.timeSecondOffset){
            data.timeSecondOffset = dateOffset.second;
            changed = true;
        }
        if (dateOffset.minute >= -59 && dateOffset.minute <= 59 &&
                dateOffset.minute != data.timeMinutesOffset){
            data.timeMinutesOffset = dateOffset.minute;
            changed = true;
        }
        if (dateOffset.hour >= -23 && dateOffset.hour <= 23 &&
                dateOffset.hour != data.timeHourOffset){
            data.timeHourOffset = dateOffset.hour;
            changed = true;
        }
        if (dateOffset.day >= -99999 && dateOffset.day <= 99999 &&
                dateOffset.day != data.dateDayOffset){
            data.dateDayOffset = dateOffset.day;
            changed = true;
        }
        if (dateOffset.month >= -9999 && dateOffset.month <= 9999 &&
                dateOffset.month != data.dateMonthOffset){
            data.dateMonthOffset = dateOffset.month;
            changed = true;
        }
        if (dateOffset.year >= -999 && dateOffset.year <= 999 &&
                dateOffset.year != data.dateYearOffset){
            data.dateYearOffset = dateOffset.year;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateSecondOffset(int secondOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Uses the same ±59 range as setDateOffset; a value out of range or unchanged records
        // nothing.
        if (secondOffset >= -59 && secondOffset <= 59 &&
                secondOffset != data.timeSecondOffset){
            data.timeSecondOffset = secondOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateMinuteOffset(int minuteOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Minutes are limited to ±59; a value out of range or unchanged records nothing.
        if (minuteOffset >= -59 && minuteOffset <= 59 &&
                minuteOffset != data.timeMinutesOffset){
            data.timeMinutesOffset = minuteOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateHourOffset(int hourOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Hours are limited to ±23 and are added on the time part only.
        if (hourOffset >= -23 && hourOffset <= 23 &&
                hourOffset != data.timeHourOffset){
            data.timeHourOffset = hourOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateDayOffset(int dateOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Days are limited to ±99999 and are added to the date part as 24-hour steps.
        if (dateOffset >= -99999 && dateOffset <= 99999 &&
                dateOffset != data.dateDayOffset){
            data.dateDayOffset = dateOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateMonthOffset(int dateMonthOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Months are limited to ±9999 and are added to the date part only.
        if (dateMonthOffset >= -9999 && dateMonthOffset <= 9999 &&
                dateMonthOffset != data.dateMonthOffset){
            data.dateMonthOffset = dateMonthOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setDateYearOffset(int dateYearOffset, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Years are limited to ±999 and are added to the date part only.
        if (dateYearOffset >= -999 && dateYearOffset <= 999 &&
                dateYearOffset != data.dateYearOffset){
            data.dateYearOffset = dateYearOffset;
            changed = true;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setExcelShowTableHeader(boolean showHeader, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();

        // Toggling the header changes what getTextInner returns for type 3; the header part itself
        // is never encoded into the bars.
        if (showHeader != operModel.excelShowTableHeader){
            data.excelShowTableHeader = showHeader;
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setStepPrefix(String stepPrefix, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // A null prefix is ignored, but an empty string is stored and clears the prefix.
        if (stepPrefix != null && !stepPrefix.equals(data.stepPrefix)) {
            changed = true;
            data.stepPrefix = stepPrefix;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setStepSuffix(String stepSuffix, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        boolean changed = false;
        // Same rule as the prefix: null is ignored and an empty string clears the suffix.
        if (stepSuffix != null && !stepSuffix.equals(data.stepSuffix)) {
            changed = true;
            data.stepSuffix = stepSuffix;
        }
        if (changed) {
            final long time = operator.recordStep("OP_PROPERTY", 2);
            operator.putStepData(time, operModel);
            post(updateLayoutEvent(time, null));
        }
    }

    public void setStepPage(int stepPage, ExcelUtil excelUtil) {
        // Runs only in preview or when the view is unlocked.
        if (!(data.isPreview || !data.isLocked)){
            return;
        }
        // Sets the page used by stepping, at least 1, and loads the matching spreadsheet cell,
        // then redraws without recording an undo step.
        data.stepPage = Math.max(1, stepPage);
        if (excelUtil != null) {
            data.excelCacheValue = excelUtil.fetchData(stepPage, data.excelColumnIndex);
        }
        notifyDataChange(); // 不需要同步数据
    }

    /**
     * Makes the page's stepped value the new base. The stepped text is written into stepValue and
     * stepPage returns to 1, which gives offset 0 for a stepRepeat of at least 1, so later renders
     * show that value without stepping again. No undo step is recorded.
     */
    public void setStepPageChangeText(int stepPage, ExcelUtil excelUtil) {
        if (!(data.isPreview || !data.isLocked)){
            return;
        }
        data.stepPage = Math.max(1, stepPage);
        if (excelUtil != null) {
            data.excelCacheValue = excelUtil.fetchData(stepPage, data.excelColumnIndex);
        }
        // 在取值后，需要给stepText重新赋值
        final String innerText = getStepTextInner(data, getContext());
        data.stepValue = innerText;
        data.stepPage = 1;
        beforeRequestLayout();
        invalidate();
        requestLayout();
    }

    public void changePromptValue(String objValue) {
        // Writes fixed text without an undo step and always rebuilds, even when the text is
        // unchanged.
        if (objValue != null && !objValue.equals(data.textBox.get(1))){
            data.textBox.set(1, objValue);
        }
        notifyDataChange();
    }

    public void setDoubleClickListener(View.OnClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    /**
     * A timeEnum other than 0 makes every date and time render use the current clock; with 0 the
     * stored stamps are kept. This setter and the four after it record a step even when the value
     * is unchanged.
     */
    public void setTimeSystem(int timeEnum, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        data.timeEnum = timeEnum;
        long stepId = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stepId, operModel);
        post(updateLayoutEvent(stepId, null));
    }

    public void showCustomDate(boolean show, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        data.showCustomDate = show;
        long stepId = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stepId, operModel);
        post(updateLayoutEvent(stepId, null));
    }

    public void showCustomTime(boolean show, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        data.showCustomTime = show;
        long stepId = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stepId, operModel);
        post(updateLayoutEvent(stepId, null));
    }

    public void setCustomDate(String customDate, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // The pattern reaches SimpleDateFormat.applyPattern only at render time and only while
        // showCustomDate is on; a pattern it rejects makes getTextInner return the fallback code.
        data.customDate = customDate;
        long stepId = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stepId, operModel);
        post(updateLayoutEvent(stepId, null));
    }

    public void setCustomTime(String customTime, LinkedStepOperator operator) {
        final ArtBarCode operModel = data.deepCopy();
        // Used only while showCustomTime is on; the formatted time follows the date with no
        // separator when both custom parts are shown.
        data.customTime = customTime;
        long stepId = operator.recordStep("OP_PROPERTY", 2);
        operator.putStepData(stepId, operModel);
        post(updateLayoutEvent(stepId, null));
    }

}
