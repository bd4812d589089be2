/*
 * Carries a thumbnail file path and a list of child thumbnails, each with a path, top and left
 * offsets and a color flag; run() does nothing.
 */
package com.quadavel.print.dl.util;

import java.util.ArrayList;

public class SnapShotRunnable implements Runnable {

    private String singleThumbFilePath;
    private ArrayList<ChildThumb> smallThumbList;


    /**
     * Created lazily on first call and returned by reference, so callers add entries directly to
     * this list.
     */
    public ArrayList<ChildThumb> getSmallThumbList() {
        if (smallThumbList == null) {
            smallThumbList = new ArrayList<ChildThumb>();
        }
        return smallThumbList;
    }

    public String getFilePathThumb() {
        return singleThumbFilePath;
    }

    public void setFilePathThumb(String path) {
        this.singleThumbFilePath = path;
    }

    @Override
    public void run() {

    }

    public static class ChildThumb {
        public String path;
        public int top;
        public int left;
        public int colorFlag;
    }
}
