/*
 * Holds an uploaded photo's id, file names with and without extension, size, type text, original
 * name, pixel dimensions and folder name, with getters only.
 */
package com.quadavel.print.dl.pojo.resp;

public class UploadPhotoModel {
    private int id;
    private String noExtFileName;
    private String fileName;
    /**
     * Kept as a String, so callers must parse it themselves to do any arithmetic on it.
     */
    private String fileSize;
    private String mine;
    private String oldName;
    private int width;
    /**
     * Plain ints, so missing dimensions read as 0.
     */
    private int height;
    private String dirName;


    public int getId() {
        return id;
    }

    public String getNoExtFileName() {
        return noExtFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getMine() {
        return mine;
    }

    public String getOldName() {
        return oldName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDirName() {
        return dirName;
    }
}
