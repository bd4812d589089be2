/*
 * Holds the record of one cloud document, with its id, owner, name, description, file and image
 * paths, size, device and add time. It exposes getters only, so nothing in the class writes the
 * private fields.
 */
package com.quadavel.print.dl.pojo.resp;

public class DocCloudUpdateResp {
    private int id;

    private int userId;
    private String name;
    private String filedesc;


    private String file;
    private String img;
    /**
     * The device and the add time are typed as Object, so whatever value the fields hold is
     * returned without any conversion.
     */
    private Object equip;
    private double width;
    private double height;
    private Object addTime;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getFiledesc() {
        return filedesc;
    }

    public String getFile() {
        return file;
    }

    public String getImg() {
        return img;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public Object getAddTime() {
        return addTime;
    }

    public Object getEquip() {
        return equip;
    }


}
