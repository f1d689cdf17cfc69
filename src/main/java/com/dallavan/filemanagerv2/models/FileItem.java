package com.dallavan.filemanagerv2.models;

import android.os.Environment;

import com.dallavan.filemanagerv2.utils.DateFormatter;
import com.dallavan.filemanagerv2.utils.StorageUtils;

import java.io.File;

/**
 * A row of a folder's view: a file or subfolder, or an ad item that holds no file.
 */
public class FileItem {
    /**
     * Two-digit month and day, four-digit year, and 12-hour time with AM or PM, in the device
     * locale.
     */
    private static final String DATE_PATTERN = "MM dd, yyyy hh:mm a";
    private String path;
    private boolean isFolder;
    private boolean isAd;
    private int fileType;
    private long time;
    private long size;
    /**
     * Null until setSizeText is called, because the constructor never fills it.
     */
    private String sizeText;
    private String date;
    private String description;
    public boolean isSelected;

    /**
     * Reads the file's state once, so later changes on disk aren't seen. A missing file gets 0 for
     * time and size.
     */
    public FileItem(File file) {
        path = file.getPath();
        isFolder = file.isDirectory();
        fileType = StorageUtils.getFileTypeCode(path, isFolder);
        time = file.lastModified();
        size = file.length();
        date = DateFormatter.format(time, DATE_PATTERN);
        description = file.getName();
    }

    /**
     * An ad item's path stays null, so isRemovable and the file getters mustn't be used on it.
     */
    private FileItem() {
        isAd = true;
    }

    public static FileItem createAd() {
        return new FileItem();
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isFolder() {
        return isFolder;
    }

    /**
     * Whether the file lies on removable storage, such as an SD card.
     */
    public boolean isRemovable() {
        try {
            return Environment.isExternalStorageRemovable(new File(path));
        } catch (IllegalArgumentException e) {
            // The path is on no storage device that the system knows.
            return false;
        }
    }

    /**
     * The file's type code, from StorageUtils.
     */
    public int getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
