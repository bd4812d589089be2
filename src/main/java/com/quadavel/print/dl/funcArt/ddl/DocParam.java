/*
 * Groups shared constants for documents: format version strings, source-platform tags, integer
 * type codes and integer view-type codes. The class only holds values, and nothing here checks or
 * converts them.
 */
package com.quadavel.print.dl.funcArt.ddl;

public class DocParam {

    /**
     * Version strings are in dotted form, and a comparison of them as plain strings is only an
     * equality test.
     */
    public static final String VERSION_V310 = "3.1.0";
    public static final String VERSION_V320 = "3.2.0";
    public static final String VERSION_V323 = "3.2.3";
    public static final String VERSION_V324 = "3.2.4";
    public static final String VERSION_V325 = "3.2.5";
    public static final String VERSION_V328 = "3.2.8";

    public static final String SOURCE_PLATFORM_PC = "pc";
    public static final String SOURCE_PLATFORM_IOS = "ios";
    public static final String SOURCE_PLATFORM_ANDROID = "android";

    /**
     * TYPE_ codes run from 0 to 4, with no gap in the sequence.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EXCEL = 1;

    public static final int TYPE_STEP = 2;
    public static final int TYPE_DATE = 3;//日期格式
    public static final int TYPE_TIME = 4;


    /**
     * VIEW_TYPE_ codes run from 0 to 13, and 0 marks a type that is not recognised.
     */
    public static final int VIEW_TYPE_UNKNOW = 0;
    public static final int VIEW_TYPE_LINE = 1;
    public static final int VIEW_TYPE_RECT = 2;
    public static final int VIEW_TYPE_OVAL = 3;
    public static final int VIEW_TYPE_TRIANGLE = 4;
    public static final int VIEW_TYPE_TEXT = 5;
    public static final int VIEW_TYPE_IMAGE = 6;
    public static final int VIEW_TYPE_BARCODE = 7;
    public static final int VIEW_TYPE_QRCODE = 8;
    public static final int VIEW_TYPE_RICH_TEXT = 9;
    public static final int VIEW_TYPE_ICON = 10;
    public static final int VIEW_TYPE_COMPOSITE = 11;
    public static final int VIEW_TYPE_TABLE = 12;//表格
    public static final int VIEW_TYPE_ARC = 13;//圆弧

}
