/*
 * A View that paints a UPC-E barcode from a 7-digit string. The constructor hands the digits to
 * UpcEBarcode, which yields the digit array and a module array whose entries select how each
 * module is drawn, and the check digit is appended to the stored string. onMeasure derives each
 * module's pixel width from the requested width and the module count and sets the paint colors.
 * onDraw then walks the module array left to right, painting one rectangle per module.
 */
package com.quadavel.print.dl.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class UpcEView extends View {
    private static final String TAG = "UpcEView";
    private String mStrEanCode;
    private Context mContext;
    private int mWidth, mHeight;
    private Paint paintBlack = new Paint(), paintWhite = new Paint(), paintText = new Paint();
    private float textHeight = 60;
    private float lineWidth, lineHeight, lineLongHeight;
    private int[] barCode = new int[12];
    /**
     * Default sizes are overwritten when a valid 7-digit code is given; otherwise the loop
     * in onDraw stops at the end of the 51-entry array.
     */
    private int[] binaryCode = new int[51];
    /**
     * Module count; the pixel width per module is mWidth divided by this, and initBarcode replaces
     * it with the real array length.
     */
    private int mTotalBarCodeLength = 113;
    /**
     * Pixels per millimetre, used to shorten code-1 bars by one millimetre.
     */
    private float view1MM = 0;

    public UpcEView(Context context, String strEanCode, int width,
                      int height, float view1MM) {
        super(context);
        mContext = context;
        mStrEanCode = strEanCode;
        mWidth = width;
        mHeight = height;
        this.view1MM = view1MM;
        initBarcode();
    }

    public void init() {
        paintBlack.setColor(Color.BLACK);
        paintWhite.setColor(Color.WHITE);
        paintText.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: mWidth 339 with 113 modules gives 3.0 px per module; the float division keeps
        // fractional widths, which each rectangle truncates.
        lineWidth = (float)mWidth / mTotalBarCodeLength;
        lineHeight = mHeight - textHeight;
        lineLongHeight = mHeight;
        paintText.setTextSize(15);
        // Colors are assigned here, so they take effect once the view has been measured.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < mTotalBarCodeLength && i < binaryCode.length; i++) {
            drawLine(canvas, lineWidth * i, binaryCode[i]);
        }
    }

    public void initBarcode() {
        // Any length other than 7 leaves the default arrays in place.
        if (mStrEanCode.length() != 7)
            return;
        UpcEBarcode eanBarcode = new UpcEBarcode();
        barCode = eanBarcode.initBarCode(mStrEanCode);
        // From here on the stored string has 8 characters: the 7 digits plus the check digit.
        mStrEanCode += UpcEBarcode.getCheckCode(barCode);
        binaryCode = eanBarcode.calculate(barCode);
        mTotalBarCodeLength = binaryCode.length;
    }

    public void drawText(Canvas canvas, float startX, String strText) {
        // The baseline is mHeight − 15, since lineHeight + textHeight equals mHeight.
        canvas.drawText(strText, startX, (lineHeight + textHeight) - 15,
                paintText);
    }

    public void drawLine(Canvas canvas, float startX, int lineCode) {
        // Code 0 paints a 1-px-high white strip, code 1 a bar shortened by view1MM px and code 2 a
        // full-height bar; any other value draws nothing. Example: with mHeight 100 and view1MM 8,
        // code 1 bars are 92 px tall and code 2 bars 100 px.
        switch (lineCode) {
            case 0:
                canvas.drawRect(new Rect((int) startX, 0,
                        (int) (startX + lineWidth), 1), paintWhite);
                break;
            case 1:
                canvas.drawRect(new Rect((int) startX, 0,
                        (int) (startX + lineWidth),
                        (int) (lineLongHeight - 1.0f * view1MM)), paintBlack);
                break;
            case 2:
                canvas.drawRect(new Rect((int) startX, 0,
                                (int) (startX + lineWidth), (int) lineLongHeight),
                        paintBlack);
                break;
            default:
                break;
        }
    }

    public int getTotalBarCodeLength() {
        return mTotalBarCodeLength;
    }

}
