package com.quadavel.print.dl.pojo.resp;

import com.quadavel.print.dl.pojo.DocCloudModel;

import java.util.List;

/**
 * One page of files in a cloud folder listing (the "pageInfo" of DocDirResp). nextPage is the
 * number of the following page; isLastPage tells whether more pages exist.
 */
public class DocCloudPageModel {

    private int nextPage;
    private boolean isLastPage;
    private List<DocCloudModel> list;

    public int getNextPage() {
        return nextPage;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    public List<DocCloudModel> getList() {
        return list;
    }
}
