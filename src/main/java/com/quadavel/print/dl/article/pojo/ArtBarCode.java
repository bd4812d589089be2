/*
 * Holds every setting of a barcode-style layer on top of the shared ArtDefault.Obj fields: font
 * and barcode format, a text block, stepping serial values, Excel binding, date and time offsets,
 * prompt and memory options, and multi-select touch state. writeToParcel writes the base fields
 * first and then this class's fields in a fixed order, and the Parcel constructor reads them back
 * in the same order. deepCopy assigns the same field set into a fresh instance. ratio,
 * tempTouchChainFlag, the cacheMinimum sizes and localPaperScale are neither parcelled nor copied,
 * so they come back at their declared defaults.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;
import com.quadavel.universal.util.L;

import java.util.ArrayList;

/**
 * 实现对象的序列化，方便跨页面传值。
 */
public class ArtBarCode extends ArtDefault.Obj implements Parcelable {
    /**
     * The default is an empty string, so a new object writes "" to the parcel rather than null.
     */
    public String fontTypeface = "";// 字体格式
    /**
     * Stores the BarcodeFormat constant's name. setBarCodeFormat sets it, and getBarCodeFormat
     * parses it back.
     */
    public String formatStr;
    public float textSize;
    public int alignStyle;// 对齐方式(文本块/单行，居中)
    public float letterSpacing;// 字间距
    public float lineSpacing;// 行间距
    /**
     * deepCopy turns a null list into three empty strings in the copy.
     */
    public ArrayList<String> textBox;// 文本块，字符串缓存
    public String stepValue;// 步进值/当前值
    public int stepRepeat = 1;// 步进-重复次数
    public int stepVarType = 0;  // 步进-变量类型（数字/字母/十六进制/ 二进制/一位数/两位数/三位数/4位数）
    public int stepOffset;// 步进-步进量
    public int stepPage; // 每页是否都更新：0否，1是
    public String stepPrefix = "";// 步进-前缀
    public String stepSuffix = "";// 步进-后缀
    public String excelColumnName;
    public int excelColumnIndex; //-1默认值，>=0用户选择了列索引
    public int excelRowIndex;
    public String excelCacheValue; // 缓存记录在excel表里面的值，用于和excel表格当前的值比较，查看是否被标记为删除
    public boolean excelShowTableHeader; // 缓存记录是否显示excel表头
    public int radix;// 进制
    public int fontStyle; // 普通/rtl竖写展示 （resourceId不为0的时候还有rtl竖写）
    public int scaleStyle = 1; // 缩放样式
    public int textPosition;  // 文字位置 【1】下方 【2】中央 【3】上方
    public int timeEnum;  // 日期时间类型。1为动态的 [当前日期时间]
    public boolean isOcrMode; // 是否是Ocr
    public long dateStamp;  // 日期时间戳
    public int dateYearOffset;  // 日期年数偏移值
    public int dateMonthOffset; // 日期月份偏移值
    public int dateDayOffset;   // 日期偏移天数
    public int dateFormatIndex = 0; // 日期格式
    public String dateFormat; // 日期格式字符串
    public long timeStamp;  // 时间时间戳
    public int timeHourOffset;  // 日期小时偏移值
    public int timeMinutesOffset; // 日期分钟偏移值
    public int timeSecondOffset;   // 日期秒偏移值
    public int timeFormatIndex = 0; // 日期格式
    public String timeFormat; // 日期格式字符串
    public int keyInput;
    public String promptName = "";
    public int sortIndex;
    public boolean memory; // 是否记忆上一页的录入值
    public boolean showCustomDate; // 记忆上一页：启用自定义模式时，当前修改的录入值，仅在当前位生效，不作为最新的上一页的录入值
    public String customDate; // 记忆上一页：启用自定义模式时，录入值
    public boolean showCustomTime; // 记忆上一页：启用自定义模式时，当前修改的录入值，仅在当前位生效，不作为最新的上一页的录入值
    public String customTime; // 记忆上一页：启用自定义模式时，录入值
    /**
     * This field is not parcelled or deep-copied, so it reverts to 0.
     */
    public int ratio = 0; // 台签模式的只能输入条形码的长度比例，比如50%、75%

    /**
     * This field is not parcelled or deep-copied, so it reverts to -1.
     */
    public int tempTouchChainFlag = -1;  // 临时多选图层标志。用于定位（多选条形码/二维码图层）的位置, 数值其实和arraylist索引体系对应，只是0未定义了，-1表示没有id

    /**
     * Neither cache size is parcelled or deep-copied.
     */
    public int cacheMinimumWidth; // 用于记录zxing值对应的条形码图片绘制好之后的最小宽度
    public int cacheMinimumHeight; // 用于记录zxing值对应的条形码图片绘制好之后的最小高度

    /**
     * 经过水墨打印后，缩放的数值。
     * 宽度被缩放了localPaperScale倍数
     * 如图层宽度=100，假设缩放因子旧值是0.33333，那么实际宽度修改为 100 * 0.33333 = 33.33
     * 而实际打印的有效可见图层内容的宽度被旧版首次放大到100而引发的，即1/0.33333。
     */
    public float localPaperScale = -1;

    // 多选图层父容器类需要的标志位
    public long touch1stStamp;// 第一次点击的时间；多选的图层拖放的按下事件（MotionEvent.ACTION_DOWN）时间戳；
    public long touch2ndStamp;// 第二次点击的时间；多选的图层拖放的想松开事件（MotionEvent.ACTION_UP）时间戳；
    public int touchDownX;  // 拖放的按下事件
    public int touchDownY;  // 拖放的按下事件
    public int lastX;  // 最后一次移动的x（MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE,MotionEvent.ACTION_UP）
    public int lastY;  // 最后一次移动的y（MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE,MotionEvent.ACTION_UP）


    /**
     * True as soon as any one check passes. For example, type 2 with radix 16 is VIP whatever the
     * font is.
     */
    @Override
    public boolean containsVIP() {
        return containsVIPDateLive() || containsVIPSerialHex() || containsVIPFont();
    }

    @Override
    public boolean containsVIPFont() {
        // Both conditions are needed: a resourceId of 0 means no VIP font even when isVIP is set.
        return isVIP && resourceId > 0;
    }

    @Override
    public boolean containsVIPDateLive() {
        // This case requires both type 4 and timeEnum 1. The same timeEnum on another type does
        // not count.
        return type == 4 && timeEnum == 1;
    }

    @Override
    public boolean containsVIPSerialHex() {
        // This case requires both type 2 and radix 16. Radix 16 on another type does not count.
        return type == 2 && radix == 16;
    }

    /**
     * @see BarcodeFormat
     */
    public void setBarCodeFormat(BarcodeFormat format) {
        // The enum constant's toString yields its name, which is the form valueOf expects in
        // getBarCodeFormat.
        this.formatStr = format.toString();
    }

    public BarcodeFormat getBarCodeFormat() {
        // valueOf throws for a null or unknown name. That is caught and logged, and null is
        // returned, so callers must handle a null format.
        try {
            return BarcodeFormat.valueOf(formatStr);
        } catch (Exception e) {
            L.wtf(e);
            return null;
        }
    }

    /**
     * Leaves the declared defaults in place, for example stepRepeat 1, scaleStyle 1,
     * excelColumnIndex 0 and localPaperScale -1.
     */
    public ArtBarCode() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field needs its read and its write
     * inserted at the same position, or every later value shifts.
     */
    protected ArtBarCode(Parcel in) {
        type = in.readInt();
        anchor = in.readInt();
        startX = in.readFloat();
        startY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        isLocked = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isMultiSelected = in.readByte() != 0;
        rotateDegree = in.readInt();
        isVIP = in.readByte() != 0;
        resourceId = in.readInt();
        colorFlag = in.readInt();
        createType = in.readInt();
        linkedTransationId = in.readLong();
        linkedTransationStamp = in.readLong();
        // The base-class fields end just above, and this class's own fields start here.
        fontTypeface = in.readString();
        formatStr = in.readString();
        textSize = in.readFloat();
        alignStyle = in.readInt();
        letterSpacing = in.readFloat();
        lineSpacing = in.readFloat();
        // This pairs with writeStringList. A null list written there comes back as null, not as an
        // empty list.
        textBox = in.createStringArrayList();
        stepValue = in.readString();
        stepRepeat = in.readInt();
        stepVarType = in.readInt();
        stepOffset = in.readInt();
        stepPage = in.readInt();
        stepPrefix = in.readString();
        stepSuffix = in.readString();
        excelColumnName = in.readString();
        excelColumnIndex = in.readInt();
        excelRowIndex = in.readInt();
        excelCacheValue = in.readString();
        excelShowTableHeader = in.readByte() != 0;
        radix = in.readInt();
        fontStyle = in.readInt();
        scaleStyle = in.readInt();
        textPosition = in.readInt();
        timeEnum = in.readInt();
        isOcrMode = in.readByte() != 0;
        dateStamp = in.readLong();
        dateYearOffset = in.readInt();
        dateMonthOffset = in.readInt();
        dateDayOffset = in.readInt();
        dateFormatIndex = in.readInt();
        dateFormat = in.readString();
        timeStamp = in.readLong();
        timeHourOffset = in.readInt();
        timeMinutesOffset = in.readInt();
        timeSecondOffset = in.readInt();
        timeFormatIndex = in.readInt();
        timeFormat = in.readString();
        keyInput = in.readInt();
        promptName = in.readString();
        sortIndex = in.readInt();
        memory = in.readByte() != 0;
        showCustomDate = in.readByte() != 0;
        customDate = in.readString();
        showCustomTime = in.readByte() != 0;
        customTime = in.readString();
        // Touch and drag state is carried across the parcel as well.
        touch1stStamp = in.readLong();
        touch2ndStamp = in.readLong();
        touchDownX = in.readInt();
        touchDownY = in.readInt();
        lastX = in.readInt();
        lastY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sixteen ArtDefault.Obj fields go first, up to linkedTransationStamp, in the same
        // order the constructor reads them.
        dest.writeInt(type);
        dest.writeInt(anchor);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        // Each boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte(isLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isMultiSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(rotateDegree);
        dest.writeByte(isVIP ? (byte) 1 : (byte) 0);
        dest.writeInt(resourceId);
        dest.writeInt(colorFlag);
        dest.writeInt(createType);
        dest.writeLong(linkedTransationId);
        dest.writeLong(linkedTransationStamp);

        dest.writeString(fontTypeface);

        dest.writeString(formatStr);
        dest.writeFloat(textSize);
        dest.writeInt(alignStyle);
        dest.writeFloat(letterSpacing);
        dest.writeFloat(lineSpacing);
        // A null textBox is written as a null list, not replaced with empty lines as deepCopy
        // does.
        dest.writeStringList(textBox);
        dest.writeString(stepValue);
        dest.writeInt(stepRepeat);
        dest.writeInt(stepVarType);
        dest.writeInt(stepOffset);
        dest.writeInt(stepPage);
        dest.writeString(stepPrefix);
        dest.writeString(stepSuffix);
        dest.writeString(excelColumnName);
        dest.writeInt(excelColumnIndex);
        dest.writeInt(excelRowIndex);
        dest.writeString(excelCacheValue);
        dest.writeByte(excelShowTableHeader ? (byte) 1 : (byte) 0);
        dest.writeInt(radix);
        dest.writeInt(fontStyle);
        dest.writeInt(scaleStyle);
        dest.writeInt(textPosition);
        dest.writeInt(timeEnum);
        dest.writeByte(isOcrMode ? (byte) 1 : (byte) 0);
        dest.writeLong(dateStamp);
        dest.writeInt(dateYearOffset);
        dest.writeInt(dateMonthOffset);
        dest.writeInt(dateDayOffset);
        dest.writeInt(dateFormatIndex);
        dest.writeString(dateFormat);
        dest.writeLong(timeStamp);
        dest.writeInt(timeHourOffset);
        dest.writeInt(timeMinutesOffset);
        dest.writeInt(timeSecondOffset);
        dest.writeInt(timeFormatIndex);
        dest.writeString(timeFormat);
        dest.writeInt(keyInput);
        dest.writeString(promptName);
        dest.writeInt(sortIndex);
        dest.writeByte(memory ? (byte) 1 : (byte) 0);
        dest.writeByte(showCustomDate ? (byte) 1 : (byte) 0);
        dest.writeString(customDate);
        dest.writeByte(showCustomTime ? (byte) 1 : (byte) 0);
        dest.writeString(customTime);
        dest.writeLong(touch1stStamp);
        dest.writeLong(touch2ndStamp);
        dest.writeInt(touchDownX);
        dest.writeInt(touchDownY);
        dest.writeInt(lastX);
        // This is the last value written. The fields after customTime beyond the touch state, such
        // as ratio, are not included.
        dest.writeInt(lastY);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ArtBarCode> CREATOR = new Creator<ArtBarCode>() {
        @Override
        public ArtBarCode createFromParcel(Parcel in) {
            return new ArtBarCode(in);
        }

        @Override
        public ArtBarCode[] newArray(int size) {
            // The returned array holds only nulls until it is filled.
            return new ArtBarCode[size];
        }
    };

    @Override
    public ArtBarCode deepCopy() {
        // Starts from the no-arg constructor, so any field not assigned below keeps its declared
        // default.
        ArtBarCode nObj = new ArtBarCode();
        nObj.type = type;
        nObj.anchor = anchor;
        nObj.startX = startX;
        nObj.startY = startY;
        nObj.width = width;
        nObj.height = height;
        // Selection and lock flags are copied too, so the copy starts selected if the original
        // was.
        nObj.isSelected = isSelected;
        nObj.isMultiSelected = isMultiSelected;
        nObj.isLocked = isLocked;
        nObj.rotateDegree = rotateDegree;
        nObj.isVIP = isVIP;
        nObj.resourceId = resourceId;
        nObj.colorFlag = colorFlag;
        nObj.createType = createType;
        nObj.linkedTransationId = linkedTransationId;
        nObj.linkedTransationStamp = linkedTransationStamp;

        nObj.fontTypeface = fontTypeface;

        nObj.formatStr = formatStr;
        nObj.textSize = textSize;
        nObj.alignStyle = alignStyle;
        nObj.letterSpacing = letterSpacing;
        nObj.lineSpacing = lineSpacing;
        // A fresh list keeps later edits to the copy's lines from touching the original. The
        // String elements are shared, which is harmless because strings are immutable.
        nObj.textBox = new ArrayList<>();
        // With no source list, the copy gets three empty lines rather than null.
        if (this.textBox == null) {
            nObj.textBox.add("");
            nObj.textBox.add("");
            nObj.textBox.add("");
        } else {
            nObj.textBox.addAll(this.textBox);
        }

        nObj.stepValue = stepValue;
        nObj.stepRepeat = stepRepeat;
        nObj.stepVarType = stepVarType;
        nObj.stepOffset = stepOffset;
        nObj.stepPage = stepPage;
        nObj.stepPrefix = stepPrefix;
        nObj.stepSuffix = stepSuffix;
        nObj.excelColumnName = excelColumnName;
        nObj.excelColumnIndex = excelColumnIndex;
        nObj.excelRowIndex = excelRowIndex;
        nObj.excelCacheValue = excelCacheValue;
        nObj.excelShowTableHeader = excelShowTableHeader;
        nObj.radix = radix;
        nObj.fontStyle = fontStyle;
        nObj.scaleStyle = scaleStyle;
        nObj.textPosition = textPosition;
        nObj.timeEnum = timeEnum;
        nObj.isOcrMode = isOcrMode;
        nObj.dateStamp = dateStamp;
        nObj.dateYearOffset = dateYearOffset;
        nObj.dateMonthOffset = dateMonthOffset;
        nObj.dateDayOffset = dateDayOffset;
        nObj.dateFormatIndex = dateFormatIndex;
        nObj.dateFormat = dateFormat;
        nObj.timeStamp = timeStamp;
        nObj.timeHourOffset = timeHourOffset;
        nObj.timeMinutesOffset = timeMinutesOffset;
        nObj.timeSecondOffset = timeSecondOffset;
        nObj.timeFormatIndex = timeFormatIndex;
        nObj.timeFormat = timeFormat;
        nObj.keyInput = keyInput;
        nObj.promptName = promptName;
        nObj.sortIndex = sortIndex;
        nObj.memory = memory;
        nObj.showCustomDate = showCustomDate;
        nObj.customDate = customDate;
        nObj.showCustomTime = showCustomTime;
        nObj.customTime = customTime;
        // Touch state is copied as well. ratio, tempTouchChainFlag and the cacheMinimum sizes stay
        // at 0, -1 and 0, and localPaperScale stays at -1.
        nObj.touch1stStamp = touch1stStamp;
        nObj.touch2ndStamp = touch2ndStamp;
        nObj.touchDownX = touchDownX;
        nObj.touchDownY = touchDownY;
        nObj.lastX = lastX;
        nObj.lastY = lastY;
        // The copy's type matches the source, so callers need no cast.
        return nObj;
    }

}
