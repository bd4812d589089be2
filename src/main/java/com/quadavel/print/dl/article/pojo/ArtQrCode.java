/*
 * Element model that adds several groups to the shared ArtDefault.Obj fields: a ZXing barcode
 * format name, text layout settings, serial stepping values, spreadsheet column binding, date and
 * time offsets and formats, and custom date and time strings. containsVIP combines three checks: a
 * VIP font resource, type 4 with timeEnum 1, and type 2 with radix 16. The Parcel constructor
 * reads the sixteen-value header and then each field in exactly the order writeToParcel writes
 * them. deepCopy duplicates the same set and gives the copy its own textBox list. Unlike the image
 * and line models, part of the touch state travels with the parcel and the copy.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

public class ArtQrCode extends ArtDefault.Obj implements Parcelable
{
    /**
     * The non-null empty defaults here and in stepPrefix, stepSuffix and promptName apply only to
     * new instances. The Parcel constructor replaces them with whatever string was written, which
     * may be null.
     */
    public String fontTypeface = "";
    public String formatStr;
    public float textSize;
    public int alignStyle;
    public float letterSpacing;
    public float lineSpacing;
    public ArrayList<String> textBox;
    public String stepValue;
    public int stepRepeat = 1;
    public int stepVarType = 0;
    public int stepOffset;
    public int stepPage;
    public String stepPrefix = "";
    public String stepSuffix = "";
    public String excelColumnName;
    public int excelColumnIndex;
    public int excelRowIndex;
    public String excelCacheValue;
    public boolean excelShowTableHeader;
    /**
     * containsVIPSerialHex counts a radix of 16 on a type 2 element as VIP.
     */
    public int radix;
    public int fontStyle;
    public int scaleStyle;
    public int textPosition;
    public float textPositionHeight;
    /**
     * A timeEnum of 1 on a type 4 element makes containsVIPDateLive true.
     */
    public int timeEnum;
    public boolean isQrWechat;
    public long dateStamp;
    public int dateYearOffset;
    public int dateMonthOffset;
    public int dateDayOffset;

    public int dateFormatIndex = 0;
    public String dateFormat;
    public long timeStamp;
    public int timeHourOffset;
    public int timeMinutesOffset;
    public int timeSecondOffset;
    public int timeFormatIndex = 0;
    public String timeFormat;
    public int keyInput;
    public String promptName = "";
    public int sortIndex;
    public boolean memory;
    public boolean showCustomDate;
    public String customDate;
    public boolean showCustomTime;
    public String customTime;
    /**
     * temp
     */
    public int tempTouchChainFlag = -1;
    public long touch1stStamp;
    public long touch2ndStamp;
    public int touchDownX;
    public int touchDownY;
    public int lastX;
    public int lastY;
    public int guideLastX;
    public int guideLastY;

    public ArtQrCode()
    {
    }

    /**
     * Implicitly runs the no-argument superclass constructor, then reads the header shared with
     * ArtImage and ArtLine, followed by every element field. A field added to writeToParcel must
     * be read here at the same position, or every later value is misread.
     */
    protected ArtQrCode(Parcel in)
    {
        this.type = in.readInt();
        this.anchor = in.readInt();
        this.startX = in.readFloat();
        this.startY = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.isLocked = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isMultiSelected = in.readByte() != 0;
        this.rotateDegree = in.readInt();
        this.isVIP = in.readByte() != 0;
        this.resourceId = in.readInt();
        this.colorFlag = in.readInt();
        this.createType = in.readInt();
        this.linkedTransationId = in.readLong();
        this.linkedTransationStamp = in.readLong();
        this.fontTypeface = in.readString();
        this.formatStr = in.readString();
        this.textSize = in.readFloat();
        this.alignStyle = in.readInt();
        this.letterSpacing = in.readFloat();
        this.lineSpacing = in.readFloat();
        // Rebuilds the list written by writeStringList as a new ArrayList.
        this.textBox = in.createStringArrayList();
        this.stepValue = in.readString();
        this.stepRepeat = in.readInt();
        this.stepVarType = in.readInt();
        this.stepOffset = in.readInt();
        this.stepPage = in.readInt();
        this.stepPrefix = in.readString();
        this.stepSuffix = in.readString();
        this.excelColumnName = in.readString();
        this.excelColumnIndex = in.readInt();
        this.excelRowIndex = in.readInt();
        this.excelCacheValue = in.readString();
        this.excelShowTableHeader = in.readByte() != 0;
        this.radix = in.readInt();
        this.fontStyle = in.readInt();
        this.scaleStyle = in.readInt();
        this.textPosition = in.readInt();
        this.textPositionHeight = in.readFloat();
        this.timeEnum = in.readInt();
        this.isQrWechat = in.readByte() != 0;
        this.dateStamp = in.readLong();
        this.dateYearOffset = in.readInt();
        this.dateMonthOffset = in.readInt();
        this.dateDayOffset = in.readInt();
        this.dateFormatIndex = in.readInt();
        this.dateFormat = in.readString();
        this.timeStamp = in.readLong();
        this.timeHourOffset = in.readInt();
        this.timeMinutesOffset = in.readInt();
        this.timeSecondOffset = in.readInt();
        this.timeFormatIndex = in.readInt();
        this.timeFormat = in.readString();
        this.keyInput = in.readInt();
        this.promptName = in.readString();
        this.sortIndex = in.readInt();
        this.memory = in.readByte() != 0;
        this.showCustomDate = in.readByte() != 0;
        this.customDate = in.readString();
        this.showCustomTime = in.readByte() != 0;
        this.customTime = in.readString();
        // The touch values come last, matching the tail of writeToParcel.
        this.touch1stStamp = in.readLong();
        this.touch2ndStamp = in.readLong();
        this.touchDownX = in.readInt();
        this.touchDownY = in.readInt();
        this.lastX = in.readInt();
        this.lastY = in.readInt();
    }

    @Override
    public boolean containsVIP()
    {
        // Returns true if any of the three checks passes. For example, type 4 with timeEnum 1 is
        // VIP even when isVIP is false and resourceId is 0.
        return containsVIPDateLive() || containsVIPSerialHex() || containsVIPFont();
    }

    @Override
    public boolean containsVIPFont()
    {
        // Requires both the VIP flag and a positive resource id; isVIP true with resourceId 0
        // gives false.
        return this.isVIP && this.resourceId>0;
    }

    @Override
    public boolean containsVIPDateLive()
    {
        // Depends only on type and timeEnum; type 4 with timeEnum 0 returns false.
        return this.type == 4 && this.timeEnum == 1;
    }

    @Override
    public boolean containsVIPSerialHex()
    {
        // A type 2 element counting in radix 10 returns false; only radix 16 qualifies.
        return this.type == 2 && this.radix == 16;
    }

    public void setBarCodeFormat(BarcodeFormat format)
    {
        // Stores the format's string form, which is what gets parceled and copied. A null format
        // throws NullPointerException here.
        this.formatStr = format.toString();
    }

    public BarcodeFormat getBarCodeFormat()
    {
        // Maps formatStr back through BarcodeFormat.valueOf. A null or unrecognized string makes
        // valueOf throw, and the catch turns that into a null result, so callers must handle null.
        try
        {
            return BarcodeFormat.valueOf(this.formatStr);
        } catch (Exception ignore)
        {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the shared header, then every element field, then the six touch values. This
        // sequence is the layout the Parcel constructor reads.
        dest.writeInt(this.type);
        dest.writeInt(this.anchor);
        dest.writeFloat(this.startX);
        dest.writeFloat(this.startY);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeByte((byte) (this.isLocked ? 1 : 0));
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeByte((byte) (this.isMultiSelected ? 1 : 0));
        dest.writeInt(this.rotateDegree);
        dest.writeByte((byte) (this.isVIP ? 1 : 0));
        dest.writeInt(this.resourceId);
        dest.writeInt(this.colorFlag);
        dest.writeInt(this.createType);
        dest.writeLong(this.linkedTransationId);
        dest.writeLong(this.linkedTransationStamp);
        dest.writeString(this.fontTypeface);
        dest.writeString(this.formatStr);
        dest.writeFloat(this.textSize);
        dest.writeInt(this.alignStyle);
        dest.writeFloat(this.letterSpacing);
        dest.writeFloat(this.lineSpacing);
        dest.writeStringList(this.textBox);
        dest.writeString(this.stepValue);
        dest.writeInt(this.stepRepeat);
        dest.writeInt(this.stepVarType);
        dest.writeInt(this.stepOffset);
        dest.writeInt(this.stepPage);
        dest.writeString(this.stepPrefix);
        dest.writeString(this.stepSuffix);
        dest.writeString(this.excelColumnName);
        dest.writeInt(this.excelColumnIndex);
        dest.writeInt(this.excelRowIndex);
        dest.writeString(this.excelCacheValue);
        dest.writeByte((byte) (this.excelShowTableHeader ? 1 : 0));
        dest.writeInt(this.radix);
        dest.writeInt(this.fontStyle);
        dest.writeInt(this.scaleStyle);
        dest.writeInt(this.textPosition);
        dest.writeFloat(this.textPositionHeight);
        dest.writeInt(this.timeEnum);
        dest.writeByte((byte) (this.isQrWechat ? 1 : 0));
        dest.writeLong(this.dateStamp);
        dest.writeInt(this.dateYearOffset);
        dest.writeInt(this.dateMonthOffset);
        dest.writeInt(this.dateDayOffset);
        dest.writeInt(this.dateFormatIndex);
        dest.writeString(this.dateFormat);
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.timeHourOffset);
        dest.writeInt(this.timeMinutesOffset);
        dest.writeInt(this.timeSecondOffset);
        dest.writeInt(this.timeFormatIndex);
        dest.writeString(this.timeFormat);
        dest.writeInt(this.keyInput);
        dest.writeString(this.promptName);
        dest.writeInt(this.sortIndex);
        dest.writeByte((byte) (this.memory ? 1 : 0));
        dest.writeByte((byte) (this.showCustomDate ? 1 : 0));
        dest.writeString(this.customDate);
        dest.writeByte((byte) (this.showCustomTime ? 1 : 0));
        dest.writeString(this.customTime);
        dest.writeLong(this.touch1stStamp);
        dest.writeLong(this.touch2ndStamp);
        dest.writeInt(this.touchDownX);
        dest.writeInt(this.touchDownY);
        dest.writeInt(this.lastX);
        dest.writeInt(this.lastY);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Used by the Android framework to rebuild ArtQrCode instances and arrays from a parcel.
     */
    public static final Creator<ArtQrCode> CREATOR = new Creator<ArtQrCode>()
    {
        @Override
        public ArtQrCode createFromParcel(Parcel in)
        {
            return new ArtQrCode(in);
        }

        @Override
        public ArtQrCode[] newArray(int size)
        {
            return new ArtQrCode[size];
        }
    };

    @Override
    public ArtQrCode deepCopy()
    {
        // Builds the copy on a fresh default instance. Fields not assigned below, such as
        // tempTouchChainFlag and the guide positions, keep their defaults.
        ArtQrCode copy = new ArtQrCode();
        copy.type = this.type;
        copy.anchor = this.anchor;
        copy.startX = this.startX;
        copy.startY = this.startY;
        copy.width = this.width;
        copy.height = this.height;
        copy.isSelected = this.isSelected;
        copy.isMultiSelected = this.isMultiSelected;
        copy.isLocked = this.isLocked;
        copy.rotateDegree = this.rotateDegree;
        copy.isVIP = this.isVIP;
        copy.resourceId = this.resourceId;
        copy.colorFlag = this.colorFlag;
        copy.createType = this.createType;
        copy.linkedTransationId = this.linkedTransationId;
        copy.linkedTransationStamp = this.linkedTransationStamp;
        copy.fontTypeface = this.fontTypeface;
        copy.formatStr = this.formatStr;
        copy.textSize = this.textSize;
        copy.alignStyle = this.alignStyle;
        copy.letterSpacing = this.letterSpacing;
        copy.lineSpacing = this.lineSpacing;
        // The copy gets its own list, so adding or removing entries in it leaves the source
        // untouched. A source with no list yields a copy holding three empty strings.
        copy.textBox = new ArrayList<>();
        if (this.textBox == null)
        {
            copy.textBox.add("");
            copy.textBox.add("");
            copy.textBox.add("");
        } else
        {
            copy.textBox.addAll(this.textBox);
        }
        copy.stepValue = this.stepValue;
        copy.stepRepeat = this.stepRepeat;
        copy.stepVarType = this.stepVarType;
        copy.stepOffset = this.stepOffset;
        copy.stepPage = this.stepPage;
        copy.stepPrefix = this.stepPrefix;
        copy.stepSuffix = this.stepSuffix;
        copy.excelColumnName = this.excelColumnName;
        copy.excelColumnIndex = this.excelColumnIndex;
        copy.excelRowIndex = this.excelRowIndex;
        copy.excelCacheValue = this.excelCacheValue;
        copy.excelShowTableHeader = this.excelShowTableHeader;
        copy.radix = this.radix;
        copy.fontStyle = this.fontStyle;
        copy.scaleStyle = this.scaleStyle;
        copy.textPosition = this.textPosition;
        copy.textPositionHeight = this.textPositionHeight;
        copy.timeEnum = this.timeEnum;
        copy.isQrWechat = this.isQrWechat;
        copy.dateStamp = this.dateStamp;
        copy.dateYearOffset = this.dateYearOffset;
        copy.dateMonthOffset = this.dateMonthOffset;
        copy.dateDayOffset = this.dateDayOffset;
        copy.dateFormatIndex = this.dateFormatIndex;
        copy.dateFormat = this.dateFormat;
        copy.timeStamp = this.timeStamp;
        copy.timeHourOffset = this.timeHourOffset;
        copy.timeMinutesOffset = this.timeMinutesOffset;
        copy.timeSecondOffset = this.timeSecondOffset;
        copy.timeFormatIndex = this.timeFormatIndex;
        copy.timeFormat = this.timeFormat;
        copy.keyInput = this.keyInput;
        copy.promptName = this.promptName;
        copy.sortIndex = this.sortIndex;
        copy.memory = this.memory;
        copy.showCustomDate = this.showCustomDate;
        copy.customDate = this.customDate;
        copy.showCustomTime = this.showCustomTime;
        copy.customTime = this.customTime;
        copy.touch1stStamp = this.touch1stStamp;
        copy.touch2ndStamp = this.touch2ndStamp;
        copy.touchDownX = this.touchDownX;
        copy.touchDownY = this.touchDownY;
        copy.lastX = this.lastX;
        copy.lastY = this.lastY;
        return copy;
    }
}
