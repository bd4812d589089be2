/*
 * Pairs an operation label with a time value; run does nothing.
 */
package com.quadavel.print.dl.article.pojo;

public class ArtStampBlock implements Runnable {
    //时间戳和操作标记
    public String operation;
    public long time;
    @Override
    public void run() {}
}
