/*
 * Maps one directory listing response: the subfolders, the files, the current folder itself and
 * paging data. The SerializedName annotations tie each field to a differently named JSON key.
 */
package com.quadavel.print.dl.pojo.resp;

import com.google.gson.annotations.SerializedName;
import com.quadavel.print.dl.pojo.DocCloudModel;

import java.util.ArrayList;

public class DocDirResp {
    /**
     * The JSON keys differ from the field names, so renaming a field is safe, but changing an
     * annotation value is not.
     */
    @SerializedName("labelCloudFolderResponses")
    private ArrayList<DocCloudModel> folderResponses;

    @SerializedName("labelCloudFileResponses")
    private ArrayList<DocCloudModel> fileResponses;

    @SerializedName("father")
    private DocCloudModel selfModel;

    @SerializedName("pageInfo")
    private DocCloudPageModel docPage;

    public ArrayList<DocCloudModel> getFolderResponses() {
        return folderResponses;
    }

    public ArrayList<DocCloudModel> getFileResponses() {
        return fileResponses;
    }

    /**
     * Each call runs setDirType on the stored folder object before returning it, so the same
     * instance is changed in place every time. A null father entry is returned as null without
     * error.
     */
    public DocCloudModel getSelfModel() {
        if (selfModel != null)
        selfModel.setDirType();
        return selfModel;
    }

    public DocCloudPageModel getDocPage() {
        return docPage;
    }

    /**
     * Only the folder, file and self entries are printed; the paging data is left out.
     */
    @Override
    public String toString() {
        return "CloudDirResp{" +
                "folderResponses=" + folderResponses +
                ", fileResponses=" + fileResponses +
                ", selfModel=" + selfModel +
                '}';
    }
}
