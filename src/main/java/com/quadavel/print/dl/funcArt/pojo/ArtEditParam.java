/*
 * Bundles the inputs an article editing session starts from: an ArtEditSet, an ExtraScene saying
 * whether the document is newly created or loaded, and an ExtraExcel describing a linked
 * spreadsheet, plus print and cloud holders. Each nested extra implements Parcelable so it can
 * travel on its own between Android components. Each one writes its fields to a Parcel, and its
 * Parcel constructor, which the CREATOR calls, reads them back in the same order. ArtEditParam
 * itself is not Parcelable and only holds the references given to its setters.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.quadavel.print.dl.article.pojo.ArtEditSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 美文编辑相关参数封装
 */
public class ArtEditParam {
    ArtEditSet extraSet;
    ExtraScene extraScene;
    ExtraExcel extraExcel;

    ExtraPrint extraPrint;
    ExtraCloud extraCloud;


    public void setExtraSet(ArtEditSet extraSet){
        this.extraSet = extraSet;
    }

    public void setExtraScene(ExtraScene extraScene){
        this.extraScene = extraScene;
    }

    public void setExtraExcel(ExtraExcel extraExcel){
        this.extraExcel = extraExcel;
    }

    public ArtEditSet getExtraSet(){
        return extraSet;
    }

    public ExtraScene getExtraScene(){
        return extraScene;
    }

    public ExtraExcel getExtraExcel() {
        return extraExcel;
    }

    /**
     * 美文编辑模式
     * 本地编辑(新建)模式
     * 从云文件打开文件模式
     * 从最近打开中打开文件
     */

    @IntDef({SCENE_CREATE,SCENE_DOC_LOAD,SCENE_RECENT_LOAD,SCENE_WEB_LOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Scene{}
    public static final int SCENE_CREATE = 0;
    public static final int SCENE_DOC_LOAD = 1;
    public static final int SCENE_RECENT_LOAD = 2;
    public static final int SCENE_WEB_LOAD = 3;//Web跳轉的编辑页面

    public static final class ExtraScene implements Parcelable {
        public int scene;
        public String cacheFilePath;

        /**
         * True only for SCENE_CREATE; a value outside 0..3 makes both this and isLoadFile return
         * false.
         */
        public boolean isLocalCreate(){
            return scene==SCENE_CREATE;
        }

        /**
         * Covers the three loading scenes, values 1 to 3.
         */
        public boolean isLoadFile(){
            return scene==SCENE_DOC_LOAD||scene==SCENE_RECENT_LOAD||scene==SCENE_WEB_LOAD;
        }

        /**
         * cacheFilePath stays null here until it is assigned directly; Parcel.writeString accepts
         * null, so a null path comes back as null after a round trip.
         */
        public ExtraScene(int scene) {
            this.scene = scene;
        }

        /**
         * Reads in exactly the order writeToParcel writes, the int and then the string; changing
         * the order on one side alone would shift the values.
         */
        protected ExtraScene(Parcel in) {
            scene = in.readInt();
            cacheFilePath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(scene);
            dest.writeString(cacheFilePath);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR to rebuild instances and typed
         * arrays; newArray returns an array filled with nulls.
         */
        public static final Creator<ExtraScene> CREATOR = new Creator<ExtraScene>() {
            @Override
            public ExtraScene createFromParcel(Parcel in) {
                return new ExtraScene(in);
            }

            @Override
            public ExtraScene[] newArray(int size) {
                return new ExtraScene[size];
            }
        };
    }

    public static final class ExtraExcel implements Parcelable {
        public String excelId;//这个是excel表格id
        public String excelHash;
        public String excelUrl;
        public String excelCachePath;

        /**
         * Fields are assigned by name, so the statement order does not matter; the parameter order
         * is the same as the parcel order.
         */
        public ExtraExcel(String excelId,String excelHash,String excelUrl,String excelCachePath){
            this.excelHash = excelHash;
            this.excelId = excelId;
            this.excelUrl = excelUrl;
            this.excelCachePath = excelCachePath;
        }

        /**
         * Reads the four strings in the order writeToParcel writes them, so a change to one side
         * needs the same change to the other.
         */
        protected ExtraExcel(Parcel in) {
            excelId = in.readString();
            excelHash = in.readString();
            excelUrl = in.readString();
            excelCachePath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(excelId);
            dest.writeString(excelHash);
            dest.writeString(excelUrl);
            dest.writeString(excelCachePath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExtraExcel> CREATOR = new Creator<ExtraExcel>() {
            @Override
            public ExtraExcel createFromParcel(Parcel in) {
                return new ExtraExcel(in);
            }

            @Override
            public ExtraExcel[] newArray(int size) {
                return new ExtraExcel[size];
            }
        };
    }

    public static final class ExtraPrint implements Parcelable {


        /**
         * Reads nothing, matching writeToParcel, which writes nothing, so a round trip yields a
         * new instance with no state. This protected constructor is the only one, so instances
         * come through CREATOR.
         */
        protected ExtraPrint(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<ExtraPrint> CREATOR = new Creator<ExtraPrint>() {
            @Override
            public ExtraPrint createFromParcel(Parcel in) {
                return new ExtraPrint(in);
            }

            @Override
            public ExtraPrint[] newArray(int size) {
                return new ExtraPrint[size];
            }
        };
    }

    public static final class ExtraCloud implements Parcelable {


        /**
         * As with ExtraPrint, nothing is written or read, and instances are built only from a
         * Parcel through CREATOR.
         */
        protected ExtraCloud(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<ExtraCloud> CREATOR = new Creator<ExtraCloud>() {
            @Override
            public ExtraCloud createFromParcel(Parcel in) {
                return new ExtraCloud(in);
            }

            @Override
            public ExtraCloud[] newArray(int size) {
                return new ExtraCloud[size];
            }
        };
    }
}
