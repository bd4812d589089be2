/*
 * Bundles the settings for a photo job: a render flag, a PhotoCustomModel size, and a list of
 * DocCloudModel photos with a current and maximum page. It also holds a crop-refresh flag and the
 * crop, style, dither, scale, rotation, offset, range and print-count values. All fields are
 * public and volatile, so single reads and writes are visible across threads, while groups of them
 * are not changed atomically. The class moves through an Android Parcel in one fixed field order
 * and copies itself through deepClone.
 */
package com.quadavel.print.dl.pojo.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.pdf.PDFCustomModel;

import java.util.ArrayList;

public class RxPhotoParamChangeEvent implements Parcelable {

    public volatile boolean render;
    public volatile PhotoCustomModel sizeModel;
    public volatile ArrayList<DocCloudModel> photoList;
    public volatile int currentPage;
    public volatile int maxPage;

    public volatile boolean cropRefresh;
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
     * Sets page 1 of 1 and the other defaults; sizeModel and photoList stay null, and rangeMin and
     * rangeMax stay 0.
     */
    public RxPhotoParamChangeEvent() {
        render = false;
        currentPage = 1;
        maxPage = 1;
        cropRefresh = false;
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

    protected RxPhotoParamChangeEvent(Parcel in) {
        render = in.readByte() != 0;
        sizeModel = in.readParcelable(PDFCustomModel.class.getClassLoader());
        // Rebuilds the photo list with DocCloudModel.CREATOR, matching writeTypedList on the write
        // side; a list written as null is read back as null.
        photoList = in.createTypedArrayList(DocCloudModel.CREATOR);
        currentPage = in.readInt();
        maxPage = in.readInt();
        cropRefresh = in.readByte() != 0;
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

    public static final Creator<RxPhotoParamChangeEvent> CREATOR = new Creator<RxPhotoParamChangeEvent>() {
        @Override
        public RxPhotoParamChangeEvent createFromParcel(Parcel in) {
            return new RxPhotoParamChangeEvent(in);
        }

        @Override
        public RxPhotoParamChangeEvent[] newArray(int size) {
            return new RxPhotoParamChangeEvent[size];
        }
    };

    /**
     * Builds a new PhotoCustomModel from the source's getters, but the photo list copy is shallow:
     * the new ArrayList holds the same DocCloudModel objects. Adding or removing items stays
     * separate between the two lists, while changes inside an item show in both. Both sizeModel
     * and photoList must be non-null, since the code dereferences them.
     */
    public RxPhotoParamChangeEvent deepClone() {
        RxPhotoParamChangeEvent copy = new RxPhotoParamChangeEvent();
        copy.render = this.render;
        copy.sizeModel = new PhotoCustomModel(this.sizeModel.getTitle(), this.sizeModel.getWidth(), this.sizeModel.getHeight(), this.sizeModel.isCheck(), this.sizeModel.getColumn());
        copy.photoList = new ArrayList<>(this.photoList);
        copy.currentPage = this.currentPage;
        copy.maxPage = this.maxPage;
        copy.cropRefresh = this.cropRefresh;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, including the two booleans
     * stored as bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (render ? 1 : 0));
        dest.writeParcelable(sizeModel, flags);
        dest.writeTypedList(photoList);
        dest.writeInt(currentPage);
        dest.writeInt(maxPage);
        dest.writeByte((byte) (cropRefresh ? 1 : 0));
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
}
