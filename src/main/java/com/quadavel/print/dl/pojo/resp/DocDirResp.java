package com.quadavel.print.dl.pojo.resp;

import com.google.gson.annotations.SerializedName;
import com.quadavel.print.dl.pojo.DocCloudModel;

import java.util.ArrayList;

/**
 * Folder listing: subfolders, files, the folder itself and paging, all mapped from the JSON names
 * given.
 */
public class DocDirResp {
    @SerializedName("labelCloudFolderResponses")
    private ArrayList<DocCloudModel> folderResponses;

    @SerializedName("labelCloudFileResponses")
    private ArrayList<DocCloudModel> fileResponses;

    @SerializedName("father")
    private DocCloudModel selfModel;

    @SerializedName("pageInfo")
    private DocCloudPageModel docPage;

    /**
     * The listed folders, each marked with setDirType so that isDir() tells them from files.
     */
    public ArrayList<DocCloudModel> getFolderResponses() {
        if (folderResponses != null) {
            for (DocCloudModel model : folderResponses) model.setDirType();
        }
        return folderResponses;
    }

    public ArrayList<DocCloudModel> getFileResponses() {
        return fileResponses;
    }

    /**
     * Each call marks the parent model with setDirType before returning it. It returns null when
     * no father was sent.
     */
    public DocCloudModel getSelfModel() {
        if (selfModel != null)
        selfModel.setDirType();
        return selfModel;
    }

    /**
     * The page of files, each marked with setFileType so that isFile() holds for them.
     */
    public DocCloudPageModel getDocPage() {
        if (docPage != null && docPage.getList() != null) {
            for (DocCloudModel model : docPage.getList()) model.setFileType();
        }
        return docPage;
    }

    @Override
    public String toString() {
        return "CloudDirResp{" +
                "folderResponses=" + folderResponses +
                ", fileResponses=" + fileResponses +
                ", selfModel=" + selfModel +
                '}';
    }
}
