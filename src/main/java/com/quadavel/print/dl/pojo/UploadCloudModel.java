/*
 * Mutable bag of public fields describing one uploaded file: name, paths, hash, remote URL, target
 * id and size.
 */
package com.quadavel.print.dl.pojo;

public class UploadCloudModel {
    public String ext;
    public String fileMD5String;
    public String fileName;
    public String filePath;
    public String ossFilePath;
    public int targetCloudId;
    public String ossFileUrl;
    public double fileByteSize;
}
