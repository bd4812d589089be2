/*
 * Describes an app update offer, read from JSON where "description" fills content and "filePath"
 * fills fileUrl, and passed between Android components as a Parcelable. isForce derives its answer
 * from enable and updateType. The Parcel constructor and writeToParcel share one field order that
 * must stay in step.
 */
package com.quadavel.print.dl.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpgradeModel implements Parcelable {

    private boolean enable;

    /**
     * updateType 3 together with enable marks a forced update in isForce; no other value is
     * interpreted here.
     */
    private int updateType;
    private boolean force;

    private String version;
    /**
     * 版本更新的相关内容
     */
    @SerializedName("description")
    private String content;
    /**
     * 新版本下载地址
     */
    @SerializedName("filePath")
    private String fileUrl;

    public boolean isEnable() {
        return enable;
    }

    /**
     * Example: enable true with updateType 3 gives true; enable false with updateType 3, or enable
     * true with updateType 2, gives false. The force field set by setForce does not enter this
     * result.
     */
    public boolean isForce() {
        return enable && updateType == 3;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Reads in the same order writeToParcel writes; both booleans travel as single bytes, with
     * nonzero meaning true.
     */
    protected UpgradeModel(Parcel in) {
        enable = in.readByte() != 0;
        updateType = in.readInt();
        force = in.readByte() != 0;
        version = in.readString();
        content = in.readString();
        fileUrl = in.readString();
    }

    public static final Creator<UpgradeModel> CREATOR = new Creator<UpgradeModel>() {
        @Override
        public UpgradeModel createFromParcel(Parcel in) {
            return new UpgradeModel(in);
        }

        @Override
        public UpgradeModel[] newArray(int size) {
            return new UpgradeModel[size];
        }
    };

    /**
     * 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(updateType);
        dest.writeByte((byte) (force ? 1 : 0));
        dest.writeString(version);
        dest.writeString(content);
        dest.writeString(fileUrl);
    }
}
