/*
 * Describes a PDF size option with a title, width, height, column count and check flag, kept in
 * volatile fields behind getters and setters. It crosses an Android Parcel by writing and reading
 * those fields in one matching order. It compares through a text key built from width, height and
 * column, so the title and the check flag never affect equality.
 */
package com.quadavel.print.dl.pojo.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFCustomModel implements Parcelable {
    private volatile String title;
    private volatile int width;
    private volatile int height;
    private volatile int column;
    private volatile boolean isCheck;

    /**
     * Sets column to 1 when no column count is given.
     */
    public PDFCustomModel(String title, int width, int height, boolean isCheck) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.isCheck = isCheck;
        this.column = 1;
    }

    public PDFCustomModel(String title, int width, int height,  boolean isCheck,int column) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.isCheck = isCheck;
        this.column = column;
    }

    /**
     * Reads in writeToParcel's order and turns the stored byte back into a boolean, where any
     * nonzero byte means true.
     */
    protected PDFCustomModel(Parcel in) {
        title = in.readString();
        width = in.readInt();
        height = in.readInt();
        column = in.readInt();
        isCheck = in.readByte() != 0;
    }

    public static final Creator<PDFCustomModel> CREATOR = new Creator<PDFCustomModel>() {
        @Override
        public PDFCustomModel createFromParcel(Parcel in) {
            return new PDFCustomModel(in);
        }

        @Override
        public PDFCustomModel[] newArray(int size) {
            return new PDFCustomModel[size];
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
     * Builds the key that equals relies on: width 40, height 30 and column 1 yield "40_30_1". The
     * underscores keep 4x13 ("4_13_1") apart from 41x3 ("41_3_1").
     */
    @Override
    public String toString() {
        return "" + width + "_" + height + "_" + column;
    }

    /**
     * Only another PDFCustomModel can match; anything else, null included, returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PDFCustomModel) {
            String otherStr = obj.toString();
            String currentStr = this.toString();
            return currentStr.equals(otherStr);
        } else {
            return false;
        }
    }
}
