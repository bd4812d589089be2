/*
 * Serializable record of one stored file: ids for the file, team and enterprise, names and paths
 * both local and remote, extension, size and hash. Only the team and enterprise ids have setters,
 * and the team id is read back through getFatherId.
 */
package com.quadavel.print.dl.pojo.resp;

import java.io.Serializable;

public class DocExtraInfo implements Serializable {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly as well as through the accessors.
     */
    int id;
    int teamId;
    int enterpriseId;
    String fileName;
    String filePath;
    String ossFilePath;
    String ossFileUrl;
    String ext;
    double size;
    String hashValue;

    public DocExtraInfo() {
    }

    /**
     * Sets only the id; numbers stay 0 and strings stay null until assigned elsewhere.
     */
    public DocExtraInfo(int id) {
        this.id = id;
    }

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

    public double getSize() {
        return size;
    }

    public String getHashValue() {
        return hashValue;
    }

    /**
     * Returns teamId; no separate father field exists.
     */
    public int getFatherId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
