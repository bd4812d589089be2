/*
 * Holds an uploaded file's extension, name, local and remote paths, remote URL, size and hash,
 * read only through getters.
 */
package com.quadavel.print.dl.pojo.resp;

public class UploadFileModel {
    private String ext;
    private String fileName;
    private String filePath;
    private String ossFilePath;
    private String ossFileUrl;
    /**
     * Primitive double, so a missing size reads as 0.0.
     */
    private double size;
    private String hashValue;

    public String getExt() {
        return ext;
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

    public double getSize() {
        return size;
    }

    public String getHashValue() {
        return hashValue;
    }
}
