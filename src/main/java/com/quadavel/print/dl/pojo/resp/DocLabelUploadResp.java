package com.quadavel.print.dl.pojo.resp;

/**
 * Answer of v1/cloud/fileLabels/addSingle.json: the label record the server created.
 */
public class DocLabelUploadResp {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int id;

        public int getId() {
            return id;
        }
    }
}
