/*
 * Defines string constants that the comments describe as storage folder names, and groups every
 * one of them except ROOT_USER into the Range annotation so that Android lint can check a String
 * argument against that list at build time.
 */
package com.quadavel.universal.annotation;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DirRange {

    /**
     * Not listed in Range, so a parameter annotated with Range does not accept this value.
     */
    public static final String ROOT_USER = "0";   //当前用户入口

    /**
     * 应用配置
     */
    public static final String CACHE_CONFIG = "cfg";

    /**
     * 应用依赖资源数据
     * 1.广告图片
     * 2.第三方依赖下载
     */
    public static final String CACHE_INFO = "";
    public static final String CACHE_ADV = "cache_adv";     //缓存广告页
    public static final String CACHE_DOWNLOAD = "cache_download";   //缓存下载的依赖文件
    public static final String CACHE_FONT = "cache_font";           //缓存字体文件
    public static final String CACHE_PDF = "cache_pdf";           //缓存PDF文件

    /**
     * 文件临时夹层
     */
    public static final String TEMP_LOG = "temp_log";           //日志临时存储位置
    public static final String TEMP_IMG = "temp_img";           //应用图片临时存储位置
    public static final String TEMP_FONT = "temp_font";         //应用字体文件临时存储位置
    public static final String TEMP_TEMPLATE = "temp_template";         //模板文件的临时存储位置
    public static final String TEMP_PDF = "temp_pdf";           //PDF文件的临时存储位置
    public static final String TEMP_DRAW = "temp_draw";         //绘制存储的临时存储位置
    public static final String TEMP_EXCEL = "temp_excel";      //Excel 文件的临时存储夹层
    public static final String TEMP_CRASH = "temp_crash";       //Crash临时存储的文件地址

    /**
     * base dir [根目录位置]
     */
    @StringDef({
            // Range is kept only in source, so the check happens at build time and nothing of it
            // is seen at run time; a new folder constant must also be added to this list to be
            // accepted.
            CACHE_INFO,
            CACHE_DOWNLOAD,
            CACHE_FONT,
            CACHE_ADV,
            CACHE_PDF,
            CACHE_CONFIG,

            TEMP_LOG,
            TEMP_IMG,
            TEMP_FONT,
            TEMP_TEMPLATE,
            TEMP_PDF,
            TEMP_DRAW,
            TEMP_EXCEL,
            TEMP_CRASH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Range {

    }
}
