/*
 * Wraps one page of print history, with the page metadata and item list in a nested Data object.
 * The outer getters reach into that object and return null when it is missing, so callers check
 * for null instead of catching an exception. Only the page number, page count and list are
 * exposed; the other paging fields are held but have no getters.
 */
package com.quadavel.print.dl.pojo.resp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrintHistoryPageModel {

    /**
     * Null when the response had no data block; every outer getter checks this first.
     */
    private Data data;

    /**
     * Returns Integer so a missing data block or page number can be told apart from page 0.
     */
    public Integer getPageNum() {
        return data == null ? null : data.pageNum;
    }

    /**
     * Returns the "pages" value, the total number of pages. For example, if pageNum is 2 and pages
     * is 5, this gives 5 and getPageNum gives 2.
     */
    public Integer getPagePax() {
        return data == null ? null : data.pages;
    }

    /**
     * Returns the raw item list, which may be null when data or its list is missing.
     */
    public List<Item> getData() {
        return data == null ? null : data.list;
    }

    /**
     * Each field carries its own name in SerializedName, so renaming a field here does not change
     * which JSON key it reads.
     */
    public static class Data {
        @SerializedName("pageNum")
        private Integer pageNum;
        @SerializedName("pageSize")
        private Integer pageSize;
        @SerializedName("size")
        private Integer size;
        @SerializedName("startRow")
        private Integer startRow;
        @SerializedName("endRow")
        private Integer endRow;
        @SerializedName("total")
        private Integer total;
        @SerializedName("pages")
        private Integer pages;
        @SerializedName("prePage")
        private Integer prePage;
        @SerializedName("nextPage")
        private Integer nextPage;
        @SerializedName("list")
        private List<Item> list;
        @SerializedName("isFirstPage")
        private Boolean isFirstPage;
        @SerializedName("isLastPage")
        private Boolean isLastPage;
        @SerializedName("hasPreviousPage")
        private Boolean hasPreviousPage;
        @SerializedName("hasNextPage")
        private Boolean hasNextPage;
        @SerializedName("lastPage")
        private Integer lastPage;
        @SerializedName("firstPage")
        private Integer firstPage;
    }

    /**
     * One history record: the model and copy count printed, folder and cloud ids, name, file
     * paths, image, size, time and device text.
     */
    public static class Item {
        private String printModel;
        private int printCount;

        private int labelFolderId;
        /**
         * Boxed, so a record without a cloud id gives null.
         */
        private Integer cloudId;
        private String name;
        private String file;
        private String dbFile;
        private String img;
        /**
         * Plain ints, so missing sizes read as 0.
         */
        private int width;
        private int height;
        /**
         * Boxed and returned as is, so getCreateTime can return null.
         */
        private Long createTime;
        private String equipDesc;

        public String getPrintModel() {
            return printModel;
        }

        public int getPrintCount() {
            return printCount;
        }

        public String getEquipDesc() {
            return equipDesc;
        }

        public int getLabelFolderId() {
            return labelFolderId;
        }

        public Integer getCloudId() {
            return cloudId;
        }

        public String getName() {
            return name;
        }

        public String getFile() {
            return file;
        }

        public String getDbFile() {
            return dbFile;
        }

        public String getImg() {
            return img;
        }

        public Long getCreateTime() {
            return createTime;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
