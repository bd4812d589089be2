/*
 * Turns a Bitmap into packed 1-bit rows, eight pixels per byte, with the leftmost pixel in the
 * highest bit, in two ways. convertBinary compares a weighted luminance against a caller-given
 * threshold and drops any width remainder. convertCPCL compares a plain RGB average against 128,
 * pads the width up to a whole byte and sets bits only for dark pixels. Both read the bitmap row
 * by row and keep no state between calls.
 */
package com.quadavel.universal.brand;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrintProtocol {

    /**
     * Returns h rows of w / 8 bytes each; a 203 x 100 bitmap gives 2500 bytes, and its last 3
     * columns are never read.
     */
    public static byte[] convertBinary(Bitmap bitmap
            , int quality
            , boolean isInverse) {

        // A threshold of 0 or below, or 255 or above, is replaced by 128.
        if (quality <= 0 || quality >= 255) {
            quality = 128;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int nL = w / 8;
        byte[] printData = new byte[nL * h];
        //设定 8个点 = 1个字节，宽度不足 8 的余数部分被舍弃
        int[] bits = new int[8];

        int rowStart, byteValue;
        //公式 R * 0.299 + G * 0.587 + B * 0.114
        int gray;
        // With isInverse false, a pixel brighter than quality gives bit 1 and a darker one gives
        // bit 0; true swaps them.
        int grayNoInverse = isInverse ? 0 : 1;
        int grayInverse = isInverse ? 1 : 0;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < nL; col++) {
                //8位 1个字节拼接，每列 0|1 表示黑白两色
                for (int bit = 0; bit < 8; bit++) {
                    int pixelsRgb = bitmap.getPixel(col * 8 + bit, row);
                    // Alpha is ignored; pure red 255,0,0 gives gray 76, which counts as dark
                    // against a threshold of 150.
                    gray = (int) (((pixelsRgb & 0x00ff0000) >> 16) * 0.299 + ((pixelsRgb & 0x0000ff00) >> 8) * 0.587 + (pixelsRgb & 0x000000ff) * 0.114);
                    bits[bit] = gray > quality ? grayNoInverse : grayInverse;
                }
                //bits[0]<<7|bits[1]<<6|...|bits[7]<<0
                rowStart = row * nL;
                byteValue = 0;
                // bits[0], the leftmost pixel of the group, goes into the high bit, so bits
                // 1,0,0,0,0,0,0,1 give 0x81.
                byteValue |= bits[0] << 7;
                byteValue |= bits[1] << 6;
                byteValue |= bits[2] << 5;
                byteValue |= bits[3] << 4;
                byteValue |= bits[4] << 3;
                byteValue |= bits[5] << 2;
                byteValue |= bits[6] << 1;
                byteValue |= bits[7];
                printData[rowStart + col] = (byte) byteValue;
            }
        }

        return printData;
    }

    /**
     * CPCL 相对应的格式化
     */
    public static byte[] convertCPCL(Bitmap bitmap) {

        // Any exception is printed and the method returns null instead of data.
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            //不足考虑宽度，追加步长
            int sw = w;
            if (sw % 8 != 0) {
                // Width rounds up to whole bytes: w = 203 gives sw = 208 and mW = 26, and the
                // extra bits in the last byte stay 0.
                sw = (w / 8 + 1) * 8;
            }
            //按照 bit位填充的，所以还要 整除以 8
            int mW = sw / 8;

            //最终我们需要的数据大小
            byte[] mDataBit = new byte[mW * h];

            //默认初始化
            for (int i = 0; i < mDataBit.length; i++) {
                mDataBit[i] = (byte) 0x00;
            }

            int byteIndex = 0;//当前写入的字节位置
            int colorBit;
            int color;

            // Holds one row of pixels and is refilled for each cy.
            int[] mItemRow = new int[w];

            int red;
            int green;
            int blue;

            int colorAvg;
            // Each row starts at byte mW * cy; after a row, byteIndex is set to the start of the
            // next row, so the padding bits of the last byte are skipped.
            for (int cy = 0; cy < h; cy++) {
                //得到逐行的所有像素点
                bitmap.getPixels(mItemRow, 0, w, 0, cy, w, 1);
                colorBit = 0;
                for (int cx = 0; cx < w; cx++) {
                    // colorBit counts 1 to 8 within the current byte; on the ninth pixel it resets
                    // to 1 and byteIndex moves to the next byte.
                    colorBit++;
                    //获取当前颜色值
                    color = mItemRow[cx];
                    if (colorBit > 8) {
                        //恢复默认，复位并切换到下一个字节
                        colorBit = 1;
                        byteIndex++;
                    }

                    //白色保留不处理
                    if (color != 0xFFFFFFFF) {
                        // Position 1 gives mask 0x80 and position 8 gives 0x01, so the leftmost
                        // pixel takes the high bit.
                        int mask = 0x01 << (8 - colorBit);
                        //获取颜色
                        red = Color.red(color);
                        green = Color.green(color);
                        blue = Color.blue(color);
                        colorAvg = (red + green + blue) / 3;

                        // Only pixels with an RGB average under 128 set a bit; opaque pure white
                        // skips this test, and any other light pixel, such as an average of 200,
                        // also stays 0.
                        if (colorAvg < 128) {
                            //代表黑色
                            mDataBit[byteIndex] = (byte) (mDataBit[byteIndex] | mask);
                        }
                    }
                }
                //本行数据已经完成格式化，则更换到下一行的起始字节
                byteIndex = mW * (cy + 1);
            }

            return mDataBit;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
