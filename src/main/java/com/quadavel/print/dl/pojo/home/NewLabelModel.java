/*
 * Holds a label's width, height, row, shape and labelBg string, and moves them through an Android
 * Parcel by writing and reading the five fields in one fixed order.
 */
package com.quadavel.print.dl.pojo.home;

import android.os.Parcel;
import android.os.Parcelable;

public class NewLabelModel implements Parcelable {

    private int width;
    private int height;
    private int row;
    private int shape;
    private String labelBg;


    public NewLabelModel() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either side would
     * shift every later value.
     */
    protected NewLabelModel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        row = in.readInt();
        shape = in.readInt();
        labelBg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(row);
        dest.writeInt(shape);
        dest.writeString(labelBg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<NewLabelModel> CREATOR = new Creator<NewLabelModel>() {
        @Override
        public NewLabelModel createFromParcel(Parcel in) {
            return new NewLabelModel(in);
        }

        @Override
        public NewLabelModel[] newArray(int size) {
            return new NewLabelModel[size];
        }
    };
}
