/*
 * Turns strings into Android bitmaps through ZXing: square 2D codes via createQRCode, and 1D
 * barcodes via createBarcodeWithoutStrip and createEscBarcode. The 1D entry points first normalize
 * the content: they cut or zero-pad digits, append a check digit from getCheckCode, or uppercase
 * Code 39. They then call encodeAsBitmap. When a header is requested, creatCodeBitmap renders the
 * final content as text and mixtureBitmap stacks it under the bars. CutWhiteQC and CutWhiteBAR
 * trim margins from ZXing matrices, and the last normalized barcode content is kept in a static
 * field that getContent reads back.
 */
package com.quadavel.print.dl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeUtil
{

    /**
     * Opaque ARGB black; WHITE is 0, which in ARGB is fully transparent, so modules that are not
     * set leave the bitmap see-through rather than painted white.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0;

    /**
     * Static and shared by every caller: each createBarcodeWithoutStrip or createEscBarcode call
     * overwrites it with the padded content including its check digit, and it is null until one of
     * them runs.
     */
    private static String mContent;

    public static Bitmap createQRCode(String str, int widthAndHeight,BarcodeFormat barcodeFormat)
            throws WriterException, UnsupportedEncodingException
    {
        return createQRCode(str,widthAndHeight,barcodeFormat,BLACK);
    }

    /**
     * 生成二维码
     */
    public static Bitmap createQRCode(String str, int widthAndHeight,BarcodeFormat barcodeFormat,int color)
            throws WriterException, UnsupportedEncodingException
    {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        // Re-encodes the text so each UTF-8 byte becomes one ISO-8859-1 char, which ZXing's
        // default byte mode writes back as a single byte, so multi-byte characters survive inside
        // the code.
        String text = new String(str.getBytes("UTF-8"), "ISO-8859-1");
        BitMatrix matrix = new MultiFormatWriter().encode(text, barcodeFormat,
                widthAndHeight, widthAndHeight);
        // Data Matrix keeps ZXing's output size; every other format has its margin cut by
        // CutWhiteQC.
        if (barcodeFormat!=BarcodeFormat.DATA_MATRIX){
            matrix = CutWhiteQC(matrix);
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Java zero-fills the array, so modules that are not set stay 0, i.e. transparent.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                if (matrix.get(x, y))
                {
                    pixels[y * width + x] = color;
                }
            }
        }

        Bitmap bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Scales the trimmed matrix back up to the requested square. Example: a 23x23 trimmed
        // matrix with widthAndHeight 300 gets a factor of 300/23 ≈ 13.04 on both axes, giving a
        // 300x300 bitmap; filter false keeps module edges hard.
        Matrix m = new Matrix();
        float sx1 = (float) widthAndHeight / 1;
        float sy1 = (float) widthAndHeight / 1;

        m.postScale(sx1 / width, sy1 / height);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        return bitmap;
    }


    /**
     * 验证数据格式是否正确
     */
    private boolean checktext(BarcodeFormat mFormat, String inputText)
    {
        Pattern pattern = null;
        switch (mFormat)
        {
            case CODE_128:
                pattern = Pattern.compile("^[A-Za-z0-9^%&',;=?$\\x22]*");
                break;
            case CODE_39:
                //数字、大写字母，  - . 空格 $ / % +
                pattern = Pattern.compile("^[A-Za-z0-9-/.\\s+$%]*");
                break;
            case EAN_8:
            case EAN_13:
            case UPC_A:
                pattern = Pattern.compile("[0-9]*");
                break;
            case ITF:
                //数字
                pattern = Pattern.compile("^[0-9]*");
                break;
        }

        return pattern.matcher(inputText).matches();
    }

    /**
     * 补位生成码长
     */
    public static String genericCode(String input, int length)
    {
        // Input must be a parseable long: non-digits throw NumberFormatException and a leading
        // minus sign is kept. The value is zero-padded to length, e.g. "42" with 13 gives
        // "0000000000042".
        long longInt = Long.parseLong(input);
        return String.format("%0" + length + "d", longInt);
    }

    public static Bitmap createBarcodeWithoutStrip(Context context, String content, BarcodeFormat barcodeFormat, float view1MM, int imgWidth, int imgHeight,boolean showHeader) throws Exception {
        return createBarcodeWithoutStrip(context,content,barcodeFormat,view1MM,imgWidth,imgHeight,showHeader,BLACK);
    }
    public static Bitmap createBarcodeWithoutStrip(Context context, String content, BarcodeFormat barcodeFormat, float view1MM, int imgWidth, int imgHeight,boolean showHeader, int color) throws Exception {

        if (content.equals(" ")) {
            return encodeAsWhiteBitmap(imgWidth,imgHeight);
        }
        StringBuffer sb = new StringBuffer();
        // ITF content is forced to 13 digits and a 14th check digit is appended. Example: "123"
        // pads to "0000000000123"; digits at odd indexes give 2 and digits at even indexes give
        // 1+3=4, which type 3 triples to 12, for a total of 14, so the check is 6 and the content
        // becomes "00000000001236".
        if (barcodeFormat == BarcodeFormat.ITF) {
            // Shorter input goes through genericCode and throws NumberFormatException on
            // non-digits; longer input is cut without parsing, so non-digits reach getCheckCode
            // and its -1 is appended as text.
            if (content.length() > 13) {
                content = content.substring(0, 13);
            } else {
                content = genericCode(content, 13);
            }
            int value = getCheckCode(content, 3);
            sb.append(content);
            sb.append(value);
            content = sb.toString();
        }
        else if (barcodeFormat == BarcodeFormat.CODE_39) {
            // Code 39 has no lowercase letters, so the text is uppercased before encoding.
            content = content.toUpperCase();
        }

        // Stored after normalization, so getContent returns exactly what is encoded and shown in
        // the header.
        QRCodeUtil.mContent = content;

        // With a header, the barcode and a text image of the same content are stacked by
        // mixtureBitmap; a null from either part yields null.
        if(showHeader){
            Bitmap codeBitmap = encodeAsBitmap(view1MM, content, barcodeFormat, imgWidth, imgHeight,color);
            Bitmap textBitmap = creatCodeBitmap(content, imgWidth, imgHeight, context);
            return mixtureBitmap(codeBitmap, textBitmap);
        }
        else{
            return encodeAsBitmap(view1MM, content, barcodeFormat, imgWidth, imgHeight,color);
        }
    }

    /**
     * 生成EAN (13/8)码，UPC (A/E)码图片，不带前后的1,0
     * @param showHeader 是否显示内容
     */
    public static Bitmap createEscBarcode(Context context, String content, BarcodeFormat format,float view1MM,
                                          int imgWidth, int imgHeight,boolean showHeader) throws Exception {

        return createEscBarcode(context,content,format,view1MM,imgWidth,imgHeight,showHeader,BLACK);
    }
        /**
         * 生成EAN (13/8)码，UPC (A/E)码图片，不带前后的1,0
         * @param showHeader 是否显示内容
         */
    public static Bitmap createEscBarcode(Context context, String content, BarcodeFormat format, float view1MM,
                                          int imgWidth, int imgHeight,boolean showHeader,int color) throws Exception {

            if (content.equals(" ")) {
            return encodeAsWhiteBitmap(imgWidth, imgHeight);
        }
        StringBuffer sb = new StringBuffer();
        // EAN-13: 12 data digits plus a check digit from type 0, which triples the digits at odd
        // indexes. Example: "400638133393" gives an odd-index sum of 23×3=69 and an even-index sum
        // of 20, total 89, so the check is 90−89=1.
        if (format == BarcodeFormat.EAN_13) {//13
            if (content.length() > 12) {
                content = content.substring(0, 12);
            } else {
                content = genericCode(content, 12);
            }
            int value = getCheckCode(content, 0);
            sb.append(content).append(String.valueOf(value));
            content = sb.toString();
        } else if (format == BarcodeFormat.EAN_8) {//8
            if (content.length() > 7) {
                content = content.substring(0, 7);
            } else {
                content = genericCode(content, 7);
            }
            // Five leading zeros put the 7 digits at indexes 5 to 11, so type 0 triples the 1st,
            // 3rd, 5th and 7th digits as EAN-8 expects, and the zeros add nothing.
            int value = getCheckCode("00000" + content, 0);
            sb.append(content).append(String.valueOf(value));
            content = sb.toString();
        } else if (format == BarcodeFormat.UPC_A) {
            if (content.length() > 11) {
                content = content.substring(0, 11);
            } else {
                content = genericCode(content, 11);
            }
            // UPC-A: 11 digits with type 1, which triples the digits at even indexes, i.e. the
            // 1st, 3rd and so on up to the 11th.
            int value = getCheckCode(content, 1);
            sb.append(content).append(String.valueOf(value));
            content = sb.toString();
        } else if (format == BarcodeFormat.UPC_E) {
            if (content.length() > 7) {
                content = content.substring(0, 7);
            } else {
                content = genericCode(content, 7);
            }
            // Expanded to the 11-digit UPC-A form; with codeType 1 a missing position 11 is never read.
            int value = getCheckCode(UPCEReader.convertUPCEtoUPCA(content), 1);
            // Only the 7 UPC-E digits are kept, followed by the check digit computed on the
            // expanded form.
            sb.append(content).append(String.valueOf(value));
            content = sb.toString();
        }else if(format == BarcodeFormat.ITF)// ITF码
        {
            // Same 13-digit padding and type 3 check as the ITF branch in
            // createBarcodeWithoutStrip.
            if (content.length() > 13) {
                content = content.substring(0, 13);
            } else {
                content = genericCode(content, 13);
            }
            int value = getCheckCode(content, 3);
            sb.append(content).append(String.valueOf(value));
            content = sb.toString();
        }
        else if(format == BarcodeFormat.CODE_39){
            content = content.toUpperCase();
        }

            QRCodeUtil.mContent = content;
        if(showHeader){

            Bitmap codeBitmap = encodeAsBitmap(view1MM, content, format, imgWidth, imgHeight,color);
            Bitmap textBitmap = creatCodeBitmap(content, imgWidth, imgHeight, context);
            return mixtureBitmap(codeBitmap, textBitmap);
        }else{
            return encodeAsBitmap(view1MM, content, format, imgWidth, imgHeight,color);
        }
    }

    protected static Bitmap encodeAsWhiteBitmap(int imgWidth, int imgHeight) {
        Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight,
                Bitmap.Config.ARGB_8888);
        bmp.setHasAlpha(true);
        return bmp;
    }

    /**
     * 生成一维码
     */
    protected static Bitmap encodeAsBitmap(float view1MM, String reValue,
                                           BarcodeFormat barcodeFormat, int imgWidth, int imgHeight,int color)
            throws WriterException
    {

        // Null or empty content is normalized to "" before encoding.
        if (TextUtils.isEmpty(reValue))
        {
            reValue = "";
        }

        BitMatrix result = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        // Code 128 and Code 39 use the custom writers and skip CutWhiteBAR; each writer's
        // getCode() length, together with view1MM, is handed to the CodeComputeHelper instance for
        // that view1MM.
        if (barcodeFormat == BarcodeFormat.CODE_128) {//默认自动模式
            CustomCode128Writer code128Writer = new CustomCode128Writer();
            result = code128Writer.encode(reValue, barcodeFormat, imgWidth, imgHeight, null);
            CodeComputeHelper computeHelper = CodeComputeHelper.getInstance(view1MM);
            computeHelper.prepareTotalPxWidthArray(view1MM, BarcodeFormat.CODE_128, code128Writer.getCode().length);
        } else if (barcodeFormat == BarcodeFormat.CODE_39) {

            CustomCode39Writer code39Writer = new CustomCode39Writer();
            result = code39Writer.encode(reValue, barcodeFormat, imgWidth, imgHeight, null);
            CodeComputeHelper computeHelper = CodeComputeHelper.getInstance(view1MM);
            computeHelper.prepareTotalPxWidthArray(view1MM, BarcodeFormat.CODE_39, code39Writer.getCode().length);
        }

        else {
            // Every other 1D format goes through ZXing and then has its side margins trimmed.
            result = writer.encode(reValue, barcodeFormat, imgWidth, imgHeight, null);

            // 去空白
            result = CutWhiteBAR(result);

        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Unset modules are written as WHITE, i.e. transparent.
                pixels[offset + x] = result.get(x, y) ? color : WHITE;
            }
        }

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        bmp.setHasAlpha(true);

        return bmp;
    }

    /**
     * 生成带内容的图片
     */
    protected static Bitmap creatCodeBitmap(String str, int imgWidth, int imgHeight, Context context)
            throws WriterException
    {
        // The TextView is never attached, so it is measured with UNSPECIFIED specs to take its
        // natural size and laid out by hand; that layout gives it the bounds its drawing cache is
        // built from.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 100);
        tv.setLayoutParams(layoutParams);
        tv.setText(str);
        tv.setHeight(100 - 40);
        tv.setGravity(Gravity.CENTER);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(BLACK);
        tv.setTextSize(10f);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        tv.buildDrawingCache();
        return tv.getDrawingCache();

    }

    /**
     * 生成带内容的图片
     */
    protected static Bitmap mixtureBitmap(Bitmap codeBitmap, Bitmap nameBitmap)
            throws WriterException
    {
        // A missing part gives null, which both create methods return unchanged.
        if (codeBitmap == null || nameBitmap == null)
        {
            return null;
        }

        // The canvas is 5 px wider than the bars and as tall as both parts; the bars are drawn at
        // (3,3) and the text is centred under them, 2 px below the bar height. Example: bars 200
        // wide and 100 tall with text 80 wide give a 205-wide canvas, with the text at x=60,
        // y=102.
        Bitmap bitmap = Bitmap.createBitmap(codeBitmap.getWidth() + 5,
                codeBitmap.getHeight() + nameBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(bitmap);
        cv.drawBitmap(codeBitmap, 3, 3, null);
        int left = codeBitmap.getWidth() / 2 - nameBitmap.getWidth() / 2;
        cv.drawBitmap(nameBitmap, left, 2 + codeBitmap.getHeight(), null);
        cv.save();
        cv.restore();

        return bitmap;
    }

    /**
     * 去除条形码左右空白，并加宽1像素
     */
    private static BitMatrix CutWhiteBAR(BitMatrix matrix) {
        // getEnclosingRectangle gives {left, top, width, height} of the set modules. The result is
        // rec[2]+2 wide and shifted one column right, leaving column 0 empty. Example: left 10 and
        // width 95 copy 96 columns starting at x=10 into a 97-wide matrix at x=1..96.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3];
        BitMatrix resMatrix = new BitMatrix(resWidth + 1, resHeight + 1);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {//去除左空白宽度
                    resMatrix.flip(i + 1, j);
                }
            }
        }
        return resMatrix;
    }

    /**
     * 去除二维码，上下空白区域
     */
    private static BitMatrix CutWhiteQC(BitMatrix matrix) {
        // Same trim for 2D codes, but width and height both get +1 and the bits shift one right
        // and one down, leaving a blank first row and column.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth + 1, resHeight + 1);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.flip(i + 1, j + 1);
                }
            }
        }
        return resMatrix;
    }


    /**
     * Returns whatever the most recent createBarcodeWithoutStrip or createEscBarcode call stored.
     */
    public static String getContent() {
        return mContent;
    }

    /**
     * return -1 为格式不对， return -2 为内容为空
     */
    public static int getCheckCode(String code,int codeType) {

        if((code==null)||("".equals(code))){
            return -2;
        }else{
            // 先对数字进行判断
            Pattern pattern = Pattern.compile("^[0-9]*$");
            Matcher match = pattern.matcher(code);
            if(!match.matches()){//如果不是数字 则是有其它字符 返回-1，用户判断格式不对
                return -1;
            }
        }
        // Type 0 needs at least 12 digits, type 3 at least 13 and any other type 11; a shorter
        // string makes substring throw, which is caught below and also yields -1.
        try {
            int odd = 0;//当前为奇数
            int even =0;//当前为偶数

            // Index 11 counts only for type 0 and type 3, and type 3 also adds index 12 to the
            // even sum; any other type reads indexes 0 to 10 only.
            if(codeType==0){
                odd = odd + Integer.parseInt(code.substring(11, 12)); // 奇数之和
            }
            if(codeType==3){
                odd = odd + Integer.parseInt(code.substring(11, 12)); // 奇数之和
                even = even + Integer.parseInt(code.substring(12, 13)); // 偶数之和
            }

            odd = odd + Integer.parseInt(code.substring(9, 10));
            odd = odd + Integer.parseInt(code.substring(7, 8));
            odd = odd + Integer.parseInt(code.substring(5, 6));
            odd = odd + Integer.parseInt(code.substring(3, 4));
            odd = odd + Integer.parseInt(code.substring(1, 2));

            even = even + Integer.parseInt(code.substring(10, 11)); // 偶数之和
            even = even + Integer.parseInt(code.substring(8, 9));
            even = even + Integer.parseInt(code.substring(6, 7));
            even = even + Integer.parseInt(code.substring(4, 5));
            even = even + Integer.parseInt(code.substring(2, 3));
            even = even + Integer.parseInt(code.substring(0, 1));

            // Type 0 triples the odd-index sum; every other type triples the even-index sum.
            if(codeType==0){
                odd = odd * 3;
            }else{
                even = even * 3;
            }

           int sum = odd + even; // 求和

            // Rounds the sum up to the next multiple of ten and takes the difference, so the
            // result is 0 to 9. Example: sum 89 → 90 − 89 = 1; sum 90 stays 90 and gives 0.
            int verifyNumber = 0; // 校验码

            // 进行求和操作

            if (sum % 10 == 0) {
                verifyNumber = sum;
            } else {
                verifyNumber = sum / 10;
                verifyNumber = (verifyNumber + 1) * 10;
            }

            verifyNumber = verifyNumber - sum;

            return verifyNumber;

        } catch (NumberFormatException ex) {
            System.out.println("编码的格式不正确！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
