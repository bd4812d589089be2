/*
 * Holds a text element's content and formatting plus settings for stepped values,
 * spreadsheet-bound data, arc layout, date and time stamps with offsets, and prompt input. The
 * Parcel constructor and writeToParcel share one fixed field order, and that order must be kept in
 * step whenever a field is added. deepCopy starts from the no-arg constructor's defaults, copies
 * the persisted fields and gives the copy its own textBox list. containsVIP combines four
 * field-based checks to report whether any of the flagged settings is in use.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArtText extends ArtDefault.Obj implements Parcelable {

    @Override
    public boolean containsVIP() {
        // Returns true as soon as one of the four checks holds. For example, a text with type 2
        // and radix 16 returns true even when isVIP is false.
        return containsVIPDateLive() || containsVIPTextArc() || containsVIPSerialHex() || containsVIPFont();
    }

    @Override
    public boolean containsVIPFont() {
        // Needs both the flag and a positive resourceId, so isVIP true with resourceId 0 gives
        // false.
        return isVIP && resourceId > 0;
    }

    @Override
    public boolean containsVIPDateLive() {
        // Looks only at type and timeEnum, each compared against a fixed constant.
        return type == 4 && timeEnum == 1;
    }

    @Override
    public boolean containsVIPSerialHex() {
        return type == 2 && radix == 16;
    }

    @Override
    public boolean containsVIPTextArc() {
        // Depends on artStyle alone, whatever the type.
        return artStyle == 2;
    }

    /**
     * Gives a blank text its step and format defaults: offset and repeat of 1, type and format
     * indexes of 0. It also sets empty prefix, suffix and prompt, so those three strings are
     * non-null in a fresh instance. Fields not set here, such as textBox, stay null until
     * assigned.
     */
    public ArtText() {
        alignStyle = 1;
        fitAutoScaleX = 1f;
        fitAutoScaleY = 1f;
        stepOffset = 1;
        stepRepeat=1;
        stepVarType = 0;
        stepPrefix = "";
        stepSuffix = "";
        dateFormatIndex = 0;
        timeFormatIndex = 0;
        promptName = "";
        tempTouchChainFlag = -1;
    }

    /**
     * Field initializers run first, then each persisted field is overwritten from the parcel in
     * writeToParcel's order. Strings written as null come back null, unlike the empty defaults of
     * the no-arg constructor.
     */
    protected ArtText(Parcel in) {
        type = in.readInt();
        anchor = in.readInt();
        startX = in.readFloat();
        startY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        isSelected = in.readByte() != 0;
        isMultiSelected = in.readByte() != 0;
        isLocked = in.readByte() != 0;
        rotateDegree = in.readInt();
        isVIP = in.readByte() != 0;

        resourceId = in.readInt();
        colorFlag = in.readInt();
        createType = in.readInt();
        fontTypeface = in.readString();
        fontStyle = in.readInt();
        textSize = in.readFloat();
        alignStyle = in.readInt();
        fitAutoScaleX = in.readFloat();
        fitAutoScaleY = in.readFloat();
        letterSpacing = in.readFloat();
        lineSpacing = in.readFloat();
        // Reads a length-prefixed string list; a null list written by writeStringList comes back
        // as null here.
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
        arcPercent = in.readFloat();
        arcAnchorX = in.readFloat();
        arcAnchorY = in.readFloat();
        linkedTransationStamp = in.readLong();
        linkedTransationId = in.readLong();


        // The cached pixel size is persisted, but tempAnchorX, tempAnchorY and the touch fields
        // are not.
        tempTextSizePx = in.readFloat();
        radix = in.readInt();
        artStyle = in.readInt();
        timeEnum=in.readInt();
        dateStamp=in.readLong();
        dateYearOffset=in.readInt();
        dateMonthOffset=in.readInt();
        dateDayOffset=in.readInt();
        dateFormatIndex=in.readInt();
        dateFormat=in.readString();
        timeStamp=in.readLong();
        timeHourOffset=in.readInt();
        timeMinutesOffset=in.readInt();
        timeSecondOffset=in.readInt();
        timeFormatIndex=in.readInt();
        timeFormat=in.readString();

        keyInput = in.readInt();
        promptName = in.readString();
        sortIndex = in.readInt();
        memory = in.readByte() != 0;
        isShowTableHeader = in.readByte() != 0;
        showCustomDate = in.readByte() != 0;
        customDate = in.readString();
        showCustomTime = in.readByte() != 0;
        customTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(anchor);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isMultiSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isLocked ? (byte) 1 : (byte) 0);
        dest.writeInt(rotateDegree);
        dest.writeByte(isVIP ? (byte) 1 : (byte) 0);

        dest.writeInt(resourceId);
        dest.writeInt(colorFlag);
        dest.writeInt(createType);
        dest.writeString(fontTypeface);
        dest.writeInt(fontStyle);
        dest.writeFloat(textSize);
        dest.writeInt(alignStyle);
        dest.writeFloat(fitAutoScaleX);
        dest.writeFloat(fitAutoScaleY);
        dest.writeFloat(letterSpacing);
        dest.writeFloat(lineSpacing);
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
        dest.writeFloat(arcPercent);
        dest.writeFloat(arcAnchorX);
        dest.writeFloat(arcAnchorY);
        dest.writeLong(linkedTransationStamp);
        dest.writeLong(linkedTransationId);


        dest.writeFloat(tempTextSizePx);
        dest.writeInt(radix);
        dest.writeInt(artStyle);
        dest.writeInt(timeEnum);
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
        dest.writeByte(isShowTableHeader ? (byte) 1 : (byte) 0);

        dest.writeByte(showCustomDate ? (byte) 1 : (byte) 0);
        dest.writeString(customDate);
        dest.writeByte(showCustomTime ? (byte) 1 : (byte) 0);
        dest.writeString(customTime);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this so ArtText instances and arrays can be recreated from
     * a Parcel.
     */
    public static final Creator<ArtText> CREATOR = new Creator<ArtText>() {
        @Override
        public ArtText createFromParcel(Parcel in) {
            return new ArtText(in);
        }

        @Override
        public ArtText[] newArray(int size) {
            return new ArtText[size];
        }
    };

    @Override
    public ArtText deepCopy() {
        ArtText obj = new ArtText();
        obj.type = this.type;
        obj.anchor = this.anchor;
        obj.startX = this.startX;
        obj.startY = this.startY;
        obj.width = this.width;
        obj.height = this.height;
        obj.isSelected = this.isSelected;
        obj.isMultiSelected = this.isMultiSelected;
        obj.isLocked = this.isLocked;
        obj.rotateDegree = this.rotateDegree;
        obj.isVIP = this.isVIP;

        obj.resourceId = this.resourceId;
        obj.colorFlag = this.colorFlag;
        obj.createType = this.createType;
        obj.fontTypeface = this.fontTypeface;
        obj.fontStyle = this.fontStyle;
        obj.textSize = this.textSize;
        obj.alignStyle = this.alignStyle;
        obj.fitAutoScaleX = this.fitAutoScaleX;
        obj.fitAutoScaleY = this.fitAutoScaleY;
        obj.letterSpacing = this.letterSpacing;
        obj.lineSpacing = this.lineSpacing;
        // A fresh list keeps edits to the copy's lines out of the original. When the source list
        // is null, the copy gets three empty lines, so a copied text always has a non-null
        // textBox: a null source gives a list of size 3, while a source with 2 lines gives a copy
        // with those 2.
        obj.textBox=new ArrayList<>();
        if(null==this.textBox) {
            obj.textBox.add("");
            obj.textBox.add("");
            obj.textBox.add("");
        }else{
            obj.textBox.addAll(this.textBox);
        }
        obj.stepValue = this.stepValue;
        obj.stepRepeat = this.stepRepeat;
        obj.stepVarType = this.stepVarType;
        obj.stepOffset = this.stepOffset;
        obj.stepPage = this.stepPage;
        obj.stepPrefix = this.stepPrefix;
        obj.stepSuffix = this.stepSuffix;
        obj.excelColumnName = this.excelColumnName;
        obj.excelColumnIndex = this.excelColumnIndex;
        obj.excelRowIndex = this.excelRowIndex;
        obj.excelCacheValue = this.excelCacheValue;
        obj.excelShowTableHeader = this.excelShowTableHeader;
        obj.arcPercent = this.arcPercent;
        obj.arcAnchorX = this.arcAnchorX;
        obj.arcAnchorY = this.arcAnchorY;
        obj.linkedTransationStamp = this.linkedTransationStamp;
        obj.linkedTransationId = this.linkedTransationId;

        obj.tempTextSizePx = this.tempTextSizePx;
        obj.radix = this.radix;
        obj.artStyle = this.artStyle;
        obj.timeEnum=this.timeEnum;
        obj.dateStamp=this.dateStamp;
        obj.dateYearOffset=this.dateYearOffset;
        obj.dateMonthOffset=this.dateMonthOffset;
        obj.dateDayOffset=this.dateDayOffset;
        obj.dateFormatIndex=this.dateFormatIndex;
        obj.dateFormat=this.dateFormat;
        obj.timeStamp=this.timeStamp;
        obj.timeHourOffset=this.timeHourOffset;
        obj.timeMinutesOffset=this.timeMinutesOffset;
        obj.timeSecondOffset=this.timeSecondOffset;
        obj.timeFormatIndex=this.timeFormatIndex;
        obj.timeFormat=this.timeFormat;

        obj.keyInput = this.keyInput;
        obj.promptName = this.promptName;
        obj.sortIndex = this.sortIndex;
        obj.memory = this.memory;
        obj.isShowTableHeader = this.isShowTableHeader;

        obj.showCustomDate = this.showCustomDate;
        obj.customDate = this.customDate;
        obj.showCustomTime = this.showCustomTime;
        obj.customTime = this.customTime;
        return obj;
    }

    /**
     * 内置字库
     */
    public String fontTypeface = "";
    /**
     * 0 粗体+斜体， 1正常，2粗体，3斜体
     */
    public int fontStyle;
    /**
     * 字号
     */
    public float textSize;
    /**
     * Set to 1 both here and in the no-arg constructor; the parcel and deepCopy replace it with
     * the stored value.
     */
    public int alignStyle = 1;
    /**
     * 文字块拉伸比例
     */
    public float fitAutoScaleX = 1;
    public float fitAutoScaleY = 1;
    /**
     * 字间距
     */
    public float letterSpacing;
    /**
     * 行间距
     */
    public float lineSpacing;
    /**
     * 文字块的内容，换行显示
     */
    public ArrayList<String> textBox;
    /**
     * 递增前的值，用于核对是否改变过
     */
    public String stepValue;
    /**
     * 重复次数
     */
    public int stepRepeat;
    /**
     * 0不变，1变大写，2小写，3首字大写
     */
    public int stepVarType;
    /**
     * 起始偏移值
     */
    public int stepOffset;
    /**
     * 0 正序，1逆序
     */
    public int stepPage;
    /**
     * 前缀
     */
    public String stepPrefix;
    /**
     * 后缀
     */
    public String stepSuffix;
    /**
     * 对应excel表的列字母，如A、B、C
     */
    public String excelColumnName;
    /**
     * 对应excel表的列号
     */
    public int excelColumnIndex;
    /**
     * excel序号
     */
    public int excelRowIndex;
    /**
     * excel是否打印表头
     */
    public boolean excelShowTableHeader;
    /**
     * excel缓存值
     */
    public String excelCacheValue;
    /**
     * 提示词
     */
    public String promptName;
    /**
     * 拱形文本参数，角度宽高百分比 0.5 与 宽度互为函数关系，r / R = 1 / 4 * 0.5，R固定为2 r = 1/4*percent
     */
    public float arcPercent;
    /**
     * Persisted and copied together with arcPercent.
     */
    public float arcAnchorX;
    public float arcAnchorY;

    /**
     * 临时缓存数据
     */
    public float tempTextSizePx;
    /**
     * Neither parceled nor copied, so both are 0 in any copy or restored instance.
     */
    public int tempAnchorX;
    public int tempAnchorY;

    /**
     * 进制
     */
    public int radix;
    /**
     * 文字样式： 普通、拱形、竖排
     */
    public int artStyle;

    /**
     * These touch-tracking values are not carried over by deepCopy or the parcel, so a copy starts
     * with zeros.
     */
    public int lastX;
    public int lastY;
    public int touchDownX;
    public int touchDownY;
    public long touch1stStamp;
    public long touch2ndStamp;

    /**
     * Starts at -1 and is set to -1 again in the no-arg constructor, so every new or copied text
     * begins at -1.
     */
    public int tempTouchChainFlag = -1;

    /**
     * 时间格式
     */
    public int timeEnum;
    /**
     * 自定义日期时间戳
     */
    public long dateStamp;
    /**
     * The date offsets are kept apart from dateStamp and persisted next to it. dateFormatIndex
     * defaults to 0, while dateFormat stays null until set.
     */
    public int dateYearOffset;
    public int dateMonthOffset;
    public int dateDayOffset;
    public int dateFormatIndex;
    public String dateFormat;

    /**
     * The time group mirrors the date group: a stamp, hour, minute and second offsets, an index
     * defaulting to 0 and a format string.
     */
    public long timeStamp;
    public int timeHourOffset;
    public int timeMinutesOffset;
    public int timeSecondOffset;
    public int timeFormatIndex;
    public String timeFormat;

    public int keyInput;
    public int sortIndex;
    public boolean memory;
    public boolean isShowTableHeader;
    /**
     * Each custom date or time string travels with its own show flag, and both are persisted and
     * copied.
     */
    public boolean showCustomDate;
    public String customDate;
    public boolean showCustomTime;
    public String customTime;
}
