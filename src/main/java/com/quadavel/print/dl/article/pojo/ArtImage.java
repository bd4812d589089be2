/*
 * Image element model that adds local and cloud image paths, a fit flag, a dither value and
 * scratch touch state to the shared ArtDefault.Obj fields. Instances travel between Android
 * components as Parcelables: the Parcel constructor reads the inherited header and then the image
 * fields in the same sequence that writeToParcel emits them. deepCopy duplicates them field by
 * field. The deprecated adjustment values still go into the parcel and the copy.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtImage extends ArtDefault.Obj implements Parcelable
{
    public String bitmapLocalPath;
    public String bitmapCloudUrl;
    public float ratio;
    public int iconId;
    public boolean isFitXY;
    /**
     * A new image starts with ditherValue 0, and the value is carried through both the parcel and
     * deepCopy.
     */
    public int ditherValue = 0;
    @Deprecated
    public int colorMode;
    @Deprecated
    public int shakeValue;
    @Deprecated
    public int brightValue;
    @Deprecated
    public int contrastValue;
    @Deprecated
    public int saturValue;

    /**
     * temp
     */
    public int tempAnchorX;
    public int tempAnchorY;
    public int tempTouchChainFlag = -1;
    public int touchDownX;
    public int touchDownY;
    public int lastX;
    public int lastY;
    public long touch1stStamp;
    public long touch2ndStamp;

    /**
     * Leaves every field at its declared default; deepCopy starts from this and then overwrites
     * the persisted fields.
     */
    public ArtImage()
    {
    }

    /**
     * Reads the sixteen inherited values first, in the fixed order shared with ArtLine and
     * ArtQrCode, then the image-specific values. Adding or moving a field here needs the same
     * change at the same position in writeToParcel, or every later value is misread.
     */
    protected ArtImage(Parcel in)
    {
        super();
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

        this.ditherValue = in.readInt();
        this.isFitXY = in.readByte() != 0;
        this.bitmapLocalPath = in.readString();
        this.bitmapCloudUrl = in.readString();
        this.colorMode = in.readInt();
        this.shakeValue = in.readInt();
        this.brightValue = in.readInt();
        this.contrastValue = in.readInt();
        this.saturValue = in.readInt();
    }

    @Override
    public boolean containsVIP()
    {
        // For images, VIP status depends only on the icon check below.
        return containsVIPIcon();
    }

    @Override
    public boolean containsVIPIcon()
    {
        // Both parts must hold: an image with isVIP true but resourceId 0 returns false.
        return this.isVIP && this.resourceId > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the inherited header first and then the image fields; the Parcel constructor
        // reads back in this same sequence.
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

        dest.writeInt(this.ditherValue);
        dest.writeInt(this.isFitXY ? 1 : 0);
        dest.writeString(this.bitmapLocalPath);
        dest.writeString(this.bitmapCloudUrl);
        dest.writeInt(this.colorMode);
        dest.writeInt(this.shakeValue);
        dest.writeInt(this.brightValue);
        dest.writeInt(this.contrastValue);
        dest.writeInt(this.saturValue);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Used by the Android framework to rebuild ArtImage instances and arrays from a parcel.
     */
    public static final Creator<ArtImage> CREATOR = new Creator<ArtImage>()
    {
        @Override
        public ArtImage createFromParcel(Parcel in)
        {
            return new ArtImage(in);
        }

        @Override
        public ArtImage[] newArray(int size)
        {
            return new ArtImage[size];
        }
    };

    @Override
    public ArtImage deepCopy()
    {
        // Copies every persisted field by assignment. The two path strings become shared
        // references, which neither object can alter because Java strings are immutable, and the
        // scratch touch fields keep their defaults.
        ArtImage copy = new ArtImage();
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

        copy.ditherValue = this.ditherValue;
        copy.isFitXY = this.isFitXY;
        copy.bitmapLocalPath = this.bitmapLocalPath;
        copy.bitmapCloudUrl = this.bitmapCloudUrl;
        copy.colorMode = this.colorMode;
        copy.shakeValue = this.shakeValue;
        copy.brightValue = this.brightValue;
        copy.contrastValue = this.contrastValue;
        copy.saturValue = this.saturValue;
        return copy;
    }
}
