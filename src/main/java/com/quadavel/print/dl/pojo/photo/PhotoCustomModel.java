/*
 * Describes a photo size option with a title, width, height, column count and check flag, kept in
 * volatile fields behind getters and setters. Parcel writing and reading share one field order,
 * with the flag stored as a byte. Equality goes through toString, so two instances match when
 * width, height and column agree, whatever their titles or check flags.
 */
package com.quadavel.print.dl.pojo.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoCustomModel implements Parcelable {
    private volatile String title;
    private volatile int width;
    private volatile int height;
    private volatile int column;
    private volatile boolean isCheck;

    /**
     * Sets column to 1 when the caller omits it.
     */
    public PhotoCustomModel(String title, int width, int height, boolean isCheck) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.isCheck = isCheck;
        this.column = 1;
    }

    public PhotoCustomModel(String title, int width, int height, boolean isCheck, int column) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.isCheck = isCheck;
        this.column = column;
    }

    /**
     * Must mirror writeToParcel field for field; the last byte becomes true for any nonzero value.
     */
    protected PhotoCustomModel(Parcel in) {
        title = in.readString();
        width = in.readInt();
        height = in.readInt();
        column = in.readInt();
        isCheck = in.readByte() != 0;
    }

    public static final Creator<PhotoCustomModel> CREATOR = new Creator<PhotoCustomModel>() {
        @Override
        public PhotoCustomModel createFromParcel(Parcel in) {
            return new PhotoCustomModel(in);
        }

        @Override
        public PhotoCustomModel[] newArray(int size) {
            return new PhotoCustomModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(column);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    /**
     * Joins width, height and column with underscores, so 60, 40 and 2 give "60_40_2". The
     * separators keep 1x23 ("1_23_1") distinct from 12x3 ("12_3_1").
     */
    @Override
    public String toString() {
        return "" + width + "_" + height + "_" + column;
    }

    /**
     * Returns false for null or for any object that is not a PhotoCustomModel, and that includes a
     * PDFCustomModel with the same numbers.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhotoCustomModel) {
            String otherStr = obj.toString();
            String currentStr = this.toString();
            return currentStr.equals(otherStr);
        } else {
            return false;
        }
    }
}
