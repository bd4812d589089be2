/*
 * Maps an upload response into the uploaded file record and the account's cloud space figures,
 * each in a nested static class. The getters replace missing numeric values with zero, so callers
 * get primitives without having to check for null.
 */
package com.quadavel.print.dl.pojo.resp;

import com.google.gson.annotations.SerializedName;

public class DocUploadResp {
    private CloudFileModel result;

    public CloudFileModel getResult() {
        return result;
    }

    public CloudInfo getSpace() {
        return space;
    }

    /**
     * Declared after its getter; field order has no effect on how it is read.
     */
    private CloudInfo space;

    public static class CloudFileModel {
        private int id;

        /**
         * Gson fills this field from either "fileName" or "name", so both response shapes are
         * accepted.
         */
        @SerializedName(value = "fileName", alternate = {"name"})
        private String fileName;

        /**
         * Gson fills this field from either "filePath" or "file".
         */
        @SerializedName(value = "filePath", alternate = {"file"})
        private String filePath;


        private String ossFilePath;
        private String ossFileUrl;
        private String ext;
        /**
         * Boxed, so a missing key leaves the field null rather than zero.
         */
        private Double size;
        private Long createTime;

        public int getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getOssFilePath() {
            return ossFilePath;
        }

        public String getOssFileUrl() {
            return ossFileUrl;
        }

        public String getExt() {
            return ext;
        }

        /**
         * Unboxes with a default: when size is null this returns 0.0, and when it is 12.5 it
         * returns 12.5.
         */
        public double getSize() {
            return size == null ? 0 : size;
        }

        /**
         * Returns 0L when the field is null, so callers never get a null Long from here.
         */
        public Long getCreateTime() {
            return createTime == null ? 0L : createTime;
        }

    }

    public static class CloudInfo {
        /**
         * The JSON keys "total" and "count" map to the capacity and the amount used;
         * getCloudSpaceCount returns the amount used.
         */
        @SerializedName("total")
        int cloudSpaceMax;
        @SerializedName("count")
        int cloudSpaceUse;
        Integer vipFuncNum;
        VipInfo vipInfo;

        public int getCloudSpaceMax() {
            return cloudSpaceMax;
        }

        public int getCloudSpaceCount() {
            return cloudSpaceUse;
        }

        /**
         * A missing vipFuncNum gives 0.
         */
        public int getVipFuncNum() {
            return vipFuncNum == null ? 0 : vipFuncNum;
        }

        public VipInfo getVipInfo() {
            return vipInfo;
        }
    }
}
