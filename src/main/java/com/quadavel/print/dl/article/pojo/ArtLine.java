/*
 * Line element model that adds line type, stroke size, dash style index, platform string and
 * effect scale to the shared ArtDefault.Obj fields. It moves between Android components as a
 * Parcelable: the Parcel constructor reads the inherited header and then the line fields in the
 * order writeToParcel produces them. It is duplicated through deepCopy. Both constructors finish
 * with the anchor set to ArtConst.ANCHOR_LINE, and a new line starts with an effect scale of 1.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtLine extends ArtDefault.Obj implements Parcelable
{
    public float lineSize;
    public int lineType = 0;
    public int dashStyleIndex;
    public float effectScale;
    /**
     * temp
     */
    public int lastX;
    public int lastY;
    public int touchDownX;
    public int touchDownY;
    public int tempTouchChainFlag = -1;
    public int tempNestedTouchFlag = -1;
    public long touch1stStamp;
    public long touch2ndStamp;
    public String platform;

    /**
     * A fresh line has effectScale 1 and the line anchor; deepCopy builds on this constructor and
     * then overwrites both from the source.
     */
    public ArtLine()
    {
        this.effectScale = 1f;
        this.anchor = ArtConst.ANCHOR_LINE;
    }


    /**
     * Reads the same sixteen-value header as ArtImage and ArtQrCode, then the line fields. The
     * anchor read from the stream is replaced right after the header.
     */
    protected ArtLine(Parcel in)
    {
        super();
        this.effectScale = 1f;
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
        // lines always use anchor 8, whatever was stored
        this.anchor = ArtConst.ANCHOR_LINE;
        // From here the order lineType, lineSize, dashStyleIndex, platform, effectScale must match
        // writeToParcel exactly, or the later values are read from the wrong positions.
        this.lineType = in.readInt();
        this.lineSize = in.readFloat();
        this.dashStyleIndex = in.readInt();
        this.platform = in.readString();
        this.effectScale = in.readFloat();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<ArtLine> CREATOR = new Creator<ArtLine>()
    {
        @Override
        public ArtLine createFromParcel(Parcel in)
        {
            return new ArtLine(in);
        }

        @Override
        public ArtLine[] newArray(int size)
        {
            return new ArtLine[size];
        }
    };

    @Override
    public ArtLine deepCopy()
    {
        // The default constructor's anchor is overwritten by this line's anchor, so the copy keeps
        // whatever anchor the source currently holds. The temp touch fields stay at their
        // defaults.
        ArtLine copy = new ArtLine();
        copy.linkedTransationId = this.linkedTransationId;
        copy.type = this.type;
        copy.anchor = this.anchor;
        copy.isSelected = this.isSelected;
        copy.isMultiSelected = this.isMultiSelected;
        copy.startX = this.startX;
        copy.startY = this.startY;
        copy.width = this.width;
        copy.height = this.height;
        copy.isLocked = this.isLocked;
        copy.rotateDegree = this.rotateDegree;
        copy.isVIP = this.isVIP;
        copy.resourceId = this.resourceId;
        copy.lineSize = this.lineSize;
        copy.lineType = this.lineType;
        copy.dashStyleIndex = this.dashStyleIndex;
        copy.platform = this.platform;
        copy.effectScale = this.effectScale;
        copy.colorFlag = this.colorFlag;
        copy.createType = this.createType;
        copy.linkedTransationStamp = this.linkedTransationStamp;
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the stored anchor as it is, even though reading it back replaces it with
        // ArtConst.ANCHOR_LINE.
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
        dest.writeInt(this.lineType);
        dest.writeFloat(this.lineSize);
        dest.writeInt(this.dashStyleIndex);
        dest.writeString(this.platform);
        dest.writeFloat(this.effectScale);
    }
}
