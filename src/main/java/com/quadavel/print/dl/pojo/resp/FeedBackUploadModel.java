package com.quadavel.print.dl.pojo.resp;

/**
 * Holds only the origin string returned after a feedback upload.
 */
public class FeedBackUploadModel {
    String origin;

    public String getOrigin() {
        return origin;
    }
}
