/*
 * Bundles the settings for a PDF job: a render flag, a PDFCustomModel size, crop, style, dither,
 * scale, rotation, offsets, a page range and a print count. Every field is public and volatile, so
 * each single read or write is seen across threads, but several fields are not updated together as
 * one unit. Instances cross an Android Parcel in a fixed field order and can be copied with
 * deepClone.
 */
package com.quadavel.print.dl.pojo.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public class RxPdfParamChangeEvent implements Parcelable {

    public volatile boolean render;
    public volatile PDFCustomModel sizeModel;

    public volatile int crop;
    public volatile int style;
    public volatile int dither;

    public volatile int scale;
    public volatile int rotate;

    public volatile int offsetX;
    public volatile int offsetY;

    public volatile int rangeMin;
    public volatile int rangeStart;
    public volatile int rangeEnd;
    public volatile int rangeMax;
    public volatile int printCount;

    /**
     * Starts from set defaults; sizeModel stays null, and rangeMin and rangeMax stay 0 because
     * they are not assigned here.
     */
    public RxPdfParamChangeEvent() {
        render = false;
        crop = 10;
        style = 1;
        dither = 100;
        scale = 1;
        rotate = 0;
        offsetX = 0;
        offsetY = 0;
        rangeStart = 1;
        rangeEnd = 1;
        printCount = 1;
    }

    protected RxPdfParamChangeEvent(Parcel in) {
        render = in.readByte() != 0;
        // Reads the nested size model with PDFCustomModel's class loader; a null model written by
        // writeParcelable comes back as null.
        sizeModel = in.readParcelable(PDFCustomModel.class.getClassLoader());
        crop = in.readInt();
        style = in.readInt();
        dither = in.readInt();
        scale = in.readInt();
        rotate = in.readInt();
        offsetX = in.readInt();
        offsetY = in.readInt();
        rangeMin = in.readInt();
        rangeStart = in.readInt();
        rangeEnd = in.readInt();
        rangeMax = in.readInt();
        printCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (render ? 1 : 0));
        dest.writeParcelable(sizeModel, flags);
        dest.writeInt(crop);
        dest.writeInt(style);
        dest.writeInt(dither);
        dest.writeInt(scale);
        dest.writeInt(rotate);
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeInt(rangeMin);
        dest.writeInt(rangeStart);
        dest.writeInt(rangeEnd);
        dest.writeInt(rangeMax);
        dest.writeInt(printCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RxPdfParamChangeEvent> CREATOR = new Creator<RxPdfParamChangeEvent>() {
        @Override
        public RxPdfParamChangeEvent createFromParcel(Parcel in) {
            return new RxPdfParamChangeEvent(in);
        }

        @Override
        public RxPdfParamChangeEvent[] newArray(int size) {
            return new RxPdfParamChangeEvent[size];
        }
    };

    /**
     * Copies every field and builds a fresh PDFCustomModel from the source's getters, so later
     * setters on either size model leave the other alone. Because every field is overwritten after
     * the default constructor runs, none of the defaults survive. sizeModel must be non-null,
     * since its getters are called unconditionally.
     */
    public RxPdfParamChangeEvent deepClone() {
        RxPdfParamChangeEvent copy = new RxPdfParamChangeEvent();
        copy.render = this.render;
        copy.sizeModel = new PDFCustomModel(this.sizeModel.getTitle(), this.sizeModel.getWidth(), this.sizeModel.getHeight(), this.sizeModel.isCheck(), this.sizeModel.getColumn());
        copy.crop = this.crop;
        copy.style = this.style;
        copy.dither = this.dither;
        copy.scale = this.scale;
        copy.rotate = this.rotate;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.rangeMin = this.rangeMin;
        copy.rangeStart = this.rangeStart;
        copy.rangeEnd = this.rangeEnd;
        copy.rangeMax = this.rangeMax;
        copy.printCount = this.printCount;
        return copy;
    }
}
