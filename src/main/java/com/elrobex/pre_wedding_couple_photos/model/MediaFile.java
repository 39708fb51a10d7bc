/*
 * A mutable bean filled through setters. Per CommonUtilTest, CommonUtil.toJsonList turns each one
 * into a JSON object whose id is empty and whose image and fileURL both hold the file URL.
 */
package com.elrobex.pre_wedding_couple_photos.model;

import java.io.File;

/**
 * One file found in the app's download folder.
 */
public class MediaFile {

    private String fileName;
    private String fileURL;
    private File file;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
