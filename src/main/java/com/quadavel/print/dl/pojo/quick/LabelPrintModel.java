package com.quadavel.print.dl.pojo.quick;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadavel.print.dl.pojo.DocCloudModel;

/**
 * One label waiting in a quick print job: the cloud document to render and how many copies of it
 * to print.
 */
public class LabelPrintModel implements Parcelable {
    private DocCloudModel doc;
    private int copies;

    public LabelPrintModel(DocCloudModel doc, int copies) {
        this.doc = doc;
        this.copies = copies;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: doc, copies.
     */
    protected LabelPrintModel(Parcel in) {
        doc = in.readParcelable(DocCloudModel.class.getClassLoader());
        copies = in.readInt();
    }

    public static final Creator<LabelPrintModel> CREATOR = new Creator<LabelPrintModel>() {
        @Override
        public LabelPrintModel createFromParcel(Parcel in) {
            return new LabelPrintModel(in);
        }

        @Override
        public LabelPrintModel[] newArray(int size) {
            return new LabelPrintModel[size];
        }
    };

    public DocCloudModel getDoc() {
        return doc;
    }

    public int getCopies() {
        return copies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(doc, flags);
        dest.writeInt(copies);
    }

    @Override
    public String toString() {
        return "LabelPrintModel{" +
                "doc=" + (doc == null ? null : doc.getName()) +
                ", copies=" + copies +
                '}';
    }
}
