package com.quadavel.print.dl.pojo.resp;

/**
 * Saved fill-print (v1/member/fullPrint/template/fetchConfig.json) template setting. templateType 1 means a cloud label is set as the template; id, name,
 * img (thumbnail URL), file (label file URL) and the size in mm then describe that label.
 */
public class InflateRecordResp {

    private int templateType;
    private String id;
    private String name;
    private String img;
    private String file;
    private int width;
    private int height;

    public int getTemplateType() {
        return templateType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
}
