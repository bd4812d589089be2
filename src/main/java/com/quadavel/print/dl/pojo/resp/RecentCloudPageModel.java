package com.quadavel.print.dl.pojo.resp;

import com.quadavel.print.dl.pojo.RecentCloudModel;

import java.util.List;

/**
 * One page of the recently used labels shown on the home screen.
 */
public class RecentCloudPageModel {

    private List<RecentCloudModel> list;

    public List<RecentCloudModel> getList() {
        return list;
    }
}
