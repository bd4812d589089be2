/*
 * Holds a set of label print settings, mixing string and int values, as a Parcelable bean with
 * plain getters and setters. Instances travel between Android components through CREATOR and the
 * Parcel constructor, which read the twelve fields back in the same order writeToParcel writes
 * them. toString prints every field on one line for logging.
 */
package com.quadavel.print.dl.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelCommonModel implements Parcelable {

    /**
     * The String fields are stored and parceled as given; nothing here parses or checks them, and
     * a null passes through Parcel.writeString and readString unchanged.
     */
    private String size;
    private int fineness;
    private int style;
    private int ratio;
    private int scale;
    private String deviceStatus;
    private int direction;
    /**
     * horOff and verOff are plain ints with no range check, so negative values are stored and
     * parceled unchanged.
     */
    private int horOff;
    private int verOff;
    private String startRange;
    private String endRange;
    private String print;

    /**
     * Mirror of writeToParcel: each read must match the type and position of the matching write,
     * or every later field is read from the wrong bytes.
     */
    protected LabelCommonModel(Parcel in) {
        size = in.readString();
        fineness = in.readInt();
        style = in.readInt();
        ratio = in.readInt();
        scale = in.readInt();
        deviceStatus = in.readString();
        direction = in.readInt();
        horOff = in.readInt();
        verOff = in.readInt();
        startRange = in.readString();
        endRange = in.readString();
        print = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one instance and newArray to size a typed array
     * when unparcelling arrays or lists of this type.
     */
    public static final Creator<LabelCommonModel> CREATOR = new Creator<LabelCommonModel>() {
        @Override
        public LabelCommonModel createFromParcel(Parcel in) {
            return new LabelCommonModel(in);
        }

        @Override
        public LabelCommonModel[] newArray(int size) {
            return new LabelCommonModel[size];
        }
    };

    /**
     * Leaves ints at 0 and strings null, for callers that fill the object through the setters.
     */
    public LabelCommonModel() {
    }

    public int describeContents() {
        // 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the layout the Parcel constructor reads back; change both
        // together.
        dest.writeString(size);
        dest.writeInt(fineness);
        dest.writeInt(style);
        dest.writeInt(ratio);
        dest.writeInt(scale);
        dest.writeString(deviceStatus);
        dest.writeInt(direction);
        dest.writeInt(horOff);
        dest.writeInt(verOff);
        dest.writeString(startRange);
        dest.writeString(endRange);
        dest.writeString(print);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so a null shows as 'null' and stands apart
        // from the int values.
        return "LabelCommonModel{" +
                "size='" + size + '\'' +
                ", fineness=" + fineness +
                ", style=" + style +
                ", ratio=" + ratio +
                ", scale=" + scale +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", direction=" + direction +
                ", horOff=" + horOff +
                ", verOff=" + verOff +
                ", startRange='" + startRange + '\'' +
                ", endRange='" + endRange + '\'' +
                ", print='" + print + '\'' +
                '}';
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getFineness() {
        return fineness;
    }

    public void setFineness(int fineness) {
        this.fineness = fineness;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getHorOff() {
        return horOff;
    }

    public void setHorOff(int horOff) {
        this.horOff = horOff;
    }

    public int getVerOff() {
        return verOff;
    }

    public void setVerOff(int verOff) {
        this.verOff = verOff;
    }

    public String getStartRange() {
        return startRange;
    }

    public void setStartRange(String startRange) {
        this.startRange = startRange;
    }

    public String getEndRange() {
        return endRange;
    }

    public void setEndRange(String endRange) {
        this.endRange = endRange;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }
}
