/*
 * Holds a shape element's geometry, selection and lock state along with its border, dash, stroke,
 * corner and scale settings, on top of what it inherits from ArtDefault.Obj. The Parcel
 * constructor and writeToParcel are a matched pair: one writes twenty-two values in a fixed order
 * and the other reads them back in that same order, so both must change together. deepCopy builds
 * an independent instance through the no-arg constructor. The touch-tracking cache fields are
 * neither parceled nor copied, so they start over at their defaults.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtShape extends ArtDefault.Obj implements Parcelable {
    /**
     * Reads values in exactly the sequence writeToParcel writes them, and any nonzero byte becomes
     * true. Inserting or reordering one read shifts every later value into the wrong field.
     */
    protected ArtShape(Parcel in) {
        type = in.readInt();
        anchor = in.readInt();
        isSelected = in.readByte() != 0;
        isMultiSelected = in.readByte() != 0;
        startX = in.readFloat();
        startY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        isLocked = in.readByte() != 0;
        rotateDegree = in.readInt();
        isVIP = in.readByte() != 0;

        resourceId = in.readInt();
        shapeStyle = in.readInt();
        borderWidth = in.readFloat();
        dashStyleIndex = in.readInt();
        strokeStyle = in.readInt();
        cornerPercent = in.readFloat();
        corner = in.readFloat();
        effectScale = in.readFloat();
        linkedTransationStamp = in.readLong();
        linkedTransationId = in.readLong();
        colorFlag = in.readInt();
    }

    public ArtShape() {
    }

    /**
     * The Parcelable contract requires this so the platform can rebuild ArtShape instances, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<ArtShape> CREATOR = new Creator<ArtShape>() {
        @Override
        public ArtShape createFromParcel(Parcel in) {
            return new ArtShape(in);
        }

        @Override
        public ArtShape[] newArray(int size) {
            return new ArtShape[size];
        }
    };

    @Override
    public ArtShape deepCopy() {
        ArtShape obj = new ArtShape();
        obj.type = this.type;
        obj.anchor = this.anchor;
        obj.isSelected = this.isSelected;
        obj.isMultiSelected = this.isMultiSelected;
        obj.startX = this.startX;
        obj.startY = this.startY;
        obj.width = this.width;
        obj.height = this.height;
        obj.isLocked = this.isLocked;
        obj.rotateDegree = this.rotateDegree;
        obj.isVIP = this.isVIP;

        obj.resourceId = this.resourceId;
        obj.shapeStyle = this.shapeStyle;
        obj.borderWidth = this.borderWidth;
        obj.dashStyleIndex = this.dashStyleIndex;
        obj.strokeStyle = this.strokeStyle;
        obj.cornerPercent = this.cornerPercent;
        obj.corner = this.corner;
        obj.effectScale = this.effectScale;
        obj.linkedTransationStamp = this.linkedTransationStamp;
        obj.linkedTransationId = this.linkedTransationId;
        obj.colorFlag = this.colorFlag;
        obj.createType = this.createType;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines this class's parcel layout. It differs from ArtText's layout,
        // which writes the geometry floats before the selection flags.
        dest.writeInt(type);
        dest.writeInt(anchor);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isMultiSelected ? (byte) 1 : (byte) 0);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeByte(isLocked ? (byte) 1 : (byte) 0);
        dest.writeInt(rotateDegree);
        dest.writeByte(isVIP ? (byte) 1 : (byte) 0);
        dest.writeInt(resourceId);
        dest.writeInt(shapeStyle);
        dest.writeFloat(borderWidth);
        dest.writeInt(dashStyleIndex);
        dest.writeInt(strokeStyle);
        dest.writeFloat(cornerPercent);
        dest.writeFloat(corner);
        dest.writeFloat(effectScale);

        dest.writeLong(linkedTransationStamp);
        dest.writeLong(linkedTransationId);
        dest.writeInt(colorFlag);
    }
    public int shapeStyle;
    /**
     * 边框粗细
     */
    public float borderWidth;
    /**
     * 样式
     */
    public int dashStyleIndex;
    /**
     * 线型
     */
    public int strokeStyle;
    /**
     * 圆角百分比
     */
    public float cornerPercent;
    public float corner;
    /**
     * Defaults to 1 rather than 0 for a freshly built shape; the Parcel constructor and deepCopy
     * then overwrite it with the stored value.
     */
    public float effectScale = 1;

    /**
     * 缓存变量
     */
    public int lastX;
    public int lastY;
    public int guideLastX;
    public int guideLastY;
    public int touchDownX;
    public int touchDownY;
    public long touch1stStamp;
    public long touch2ndStamp;

    /**
     * Every new instance starts at -1, copies included, because neither deepCopy nor the parcel
     * carries it.
     */
    public int tempTouchChainFlag = -1;
}
