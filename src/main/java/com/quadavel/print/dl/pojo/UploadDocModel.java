/*
 * Public fields carry values set by callers. origin, snap and size have only getters, so only code
 * in this package or reflection can fill them.
 */
package com.quadavel.print.dl.pojo;

public class UploadDocModel {
    public String fileUrl;
    public String thumbUrl;
    public String cloudExcelId;
    public String targetLabelId;
    public String ddlName;
    public int ddlWidth;
    public int ddlHeight;
    public double fileByteSize;
    public int targetCloudId;

    String origin;
    String snap;
    double size;

    public String getOrigin() {
        return origin;
    }

    public String getSnap() {
        return snap;
    }

    public double getSize() {
        return size;
    }
}
