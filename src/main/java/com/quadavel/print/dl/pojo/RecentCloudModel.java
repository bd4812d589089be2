/*
 * Holds one recent cloud entry: ids, a title, image and file strings, a size, a vip flag and a
 * DocExtraInfo, all read-only through getters. vipFunc comes back as the raw int, whereas
 * DocCloudModel maps 1 to true.
 */
package com.quadavel.print.dl.pojo;

import com.quadavel.print.dl.pojo.resp.DocExtraInfo;

public class RecentCloudModel {
    int id;
    int cloudId;
    int cloudLabelFolderId;
    String title;
    String img;
    String file;

    int width;
    int height;

    int vipFunc;
    DocExtraInfo dbFile;

    public int getId() {
        return id;
    }

    public int getCloudId() {
        return cloudId;
    }

    public int getCloudLabelFolderId() {
        return cloudLabelFolderId;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getFile() {
        return file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVipFunc() {
        return vipFunc;
    }

    public DocExtraInfo getDbFile() {
        return dbFile;
    }
}
