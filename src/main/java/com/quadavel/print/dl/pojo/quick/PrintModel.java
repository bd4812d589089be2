/*
 * Groups a list of label print entries with a status and a label string, and makes them Parcelable
 * so they can pass between Android components. The constructor that takes a Parcel and
 * writeToParcel have to read and write the same fields in the same order, or the fields come back
 * shifted.
 */
package com.quadavel.print.dl.pojo.quick;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrintModel implements Parcelable {
    private List<LabelPrintModel> list;
    private String status;
    private String label;

    public PrintModel() {
    }

    /**
     * The read order must match writeToParcel: first the typed list, then status, then label.
     */
    protected PrintModel(Parcel in) {
        list = in.createTypedArrayList(LabelPrintModel.CREATOR);
        status = in.readString();
        label = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PrintModel> CREATOR = new Creator<PrintModel>() {
        @Override
        public PrintModel createFromParcel(Parcel in) {
            return new PrintModel(in);
        }

        @Override
        public PrintModel[] newArray(int size) {
            return new PrintModel[size];
        }
    };

    public List<LabelPrintModel> getList() {
        return list;
    }

    public void setList(List<LabelPrintModel> list) {
        this.list = list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first as a typed list, using LabelPrintModel's own parceling.
        dest.writeTypedList(list);
        dest.writeString(status);
        dest.writeString(label);
    }

    @Override
    public String toString() {
        return "PrintModel{" +
                "list=" + list +
                ", status='" + status + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
