/*
 * Holds one entry of a cloud document listing, either a file or a folder, filled from JSON through
 * Gson field names and passed between Android components as a Parcelable. Server fields and
 * per-item local screen state (selection, count, formatted date, cache path) live side by side in
 * the same object. ftype and vipFunc are stored as ints and read back through boolean helpers. The
 * Parcel constructor and writeToParcel define one fixed field order that must stay in step.
 */
package com.quadavel.print.dl.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quadavel.print.dl.pojo.resp.DocExtraInfo;

public class DocCloudModel implements Parcelable {
    int id;
    int ftype;

    /**
     * The JSON key "type" lands in src, not in ftype; only ftype decides file versus folder.
     */
    @SerializedName("type")
    int src;
    @SerializedName("folderId")
    int folderId;
    String folderName;
    int sequence;
    int level;
    /**
     * Filled from the JSON key "fatherId".
     */
    @SerializedName("fatherId")
    int parentUpFolderId;
    long createTime;
    long updateTime;
    String img;
    String name;
    String file;
    /**
     * Stored as an int flag that isVipFunc and setVipFunc convert to and from a boolean.
     */
    int vipFunc;
    int width;
    int height;

    long addTime;
    String fileName;
    String filePath;
    String ossFilePath;
    String ossFileUrl;
    String ext;
    String hashValue;

    /**
     * Fields prefixed local hold per-item screen state such as selection, a count, display strings
     * and a cached file path, and are changed through the setters below.
     */
    boolean localSelected;
    int localCount;
    String localFormatDate;
    String localMoreName;
    /**
     * volatile, so a path written on one thread is seen by readers on other threads without
     * locking.
     */
    volatile String localCacheFilePath;
    boolean localLoadImage;

    /**
     * Gson accepts either "dbFile" or "labelCloudDbFile" for this field; if both keys appear, the
     * one read last wins.
     */
    @SerializedName(value = "dbFile", alternate = {"labelCloudDbFile"})
    DocExtraInfo dbFile;

    public DocCloudModel() {
    }

    /**
     * Builds a model that only knows a local cache path; id stays 0, so under equals it matches
     * nothing but itself.
     */
    public DocCloudModel(String localCacheFilePath) {
        this.localCacheFilePath = localCacheFilePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getParentUpFolderId() {
        return parentUpFolderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public DocExtraInfo getDbFile() {
        return dbFile;
    }

    public void setDbFile(DocExtraInfo dbFile) {
        this.dbFile = dbFile;
    }

    /**
     * Example: vipFunc 1 gives true; 0 or 2 give false.
     */
    public boolean isVipFunc() {
        return vipFunc == 1;
    }

    /**
     * Writes 1 or 0, so a later isVipFunc returns the same boolean.
     */
    public void setVipFunc(boolean vipFunc) {
        this.vipFunc = vipFunc ? 1 : 0;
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

    public long getAddTime() {
        return addTime;
    }

    /**
     * ftype 1 means file and 2 means folder; any other value, such as the default 0, makes both
     * isFile and isDir false.
     */
    public boolean isFile() {
        return ftype == 1;
    }

    public boolean isDir() {
        return ftype == 2;
    }

    /**
     * This setter and setDirType overwrite the same field, so a model is never both a file and a
     * folder.
     */
    public void setFileType() {
        this.ftype = 1;
    }

    public void setDirType() {
        this.ftype = 2;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExt() {
        return ext;
    }

    public String getOssFileUrl() {
        return ossFileUrl;
    }

    /**
     * A model equals itself, and two models are equal when both carry the same positive id.
     * Distinct models with id 0 or below (local files) are never equal. hashCode is not
     * overridden to match this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DocCloudModel) {
            int ref = ((DocCloudModel) obj).id;
            return obj == this || (id > 0 && ref == id);
        }
        return false;
    }

    public boolean isLocalSelected() {
        return localSelected;
    }

    public void setLocalSelected(boolean localSelected) {
        this.localSelected = localSelected;
    }

    public int getLocalCount() {
        return localCount;
    }

    public void setLocalCount(int localCount) {
        this.localCount = localCount;
    }

    public boolean isLocalLoadImage() {
        return localLoadImage;
    }

    public void setLocalLoadImage(boolean localLoadImage) {
        this.localLoadImage = localLoadImage;
    }

    public String getLocalMoreName() {
        return localMoreName;
    }

    public void setLocalMoreName(String localMoreName) {
        this.localMoreName = localMoreName;
    }

    public String getLocalFormatDate() {
        return localFormatDate;
    }

    public void setLocalFormatDate(String localFormatDate) {
        this.localFormatDate = localFormatDate;
    }

    public String getLocalCacheFilePath() {
        return localCacheFilePath;
    }

    public void setLocalCacheFilePath(String localCacheFilePath) {
        this.localCacheFilePath = localCacheFilePath;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and typed arrays from a Parcel;
     * createFromParcel hands off to the protected Parcel constructor.
     */
    public static final Creator<DocCloudModel> CREATOR = new Creator<DocCloudModel>() {
        @Override
        public DocCloudModel createFromParcel(Parcel source) {
            return new DocCloudModel(source);
        }

        @Override
        public DocCloudModel[] newArray(int size) {
            return new DocCloudModel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read and corrupts the object.
     */
    protected DocCloudModel(Parcel in) {
        id = in.readInt();
        ftype = in.readInt();
        folderName = in.readString();
        sequence = in.readInt();
        level = in.readInt();
        parentUpFolderId = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        img = in.readString();
        name = in.readString();
        file = in.readString();
        src = in.readInt();
        folderId = in.readInt();
        vipFunc = in.readInt();
        width = in.readInt();
        height = in.readInt();
        addTime = in.readLong();
        fileName = in.readString();
        filePath = in.readString();
        ossFilePath = in.readString();
        ossFileUrl = in.readString();
        ext = in.readString();
        hashValue = in.readString();
        // The boolean travels as one byte; any nonzero byte reads back as true.
        localSelected = in.readByte() != 0;
        localCount = in.readInt();
        localFormatDate = in.readString();
        localMoreName = in.readString();
        localCacheFilePath = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor; change both together.
        dest.writeInt(id);
        dest.writeInt(ftype);
        dest.writeString(folderName);
        dest.writeInt(sequence);
        dest.writeInt(level);
        dest.writeInt(parentUpFolderId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(img);
        dest.writeString(name);
        dest.writeString(file);
        dest.writeInt(src);
        dest.writeInt(folderId);
        dest.writeInt(vipFunc);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(addTime);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(ossFilePath);
        dest.writeString(ossFileUrl);
        dest.writeString(ext);
        dest.writeString(hashValue);
        dest.writeByte((byte) (localSelected ? 1 : 0));
        dest.writeInt(localCount);
        dest.writeString(localFormatDate);
        dest.writeString(localMoreName);
        dest.writeString(localCacheFilePath);
    }
}
