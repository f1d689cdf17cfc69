/*
 * Sorts a path into a type code by the lowercased text after its last dot, once the folder check
 * is done. For each code it also answers whether the thumbnail is read from the file, whether the
 * grid highlight applies, and which drawable to show. getIconResource calls getFileTypeCode, so
 * the icon and the type always follow the same rules.
 */
package com.dallavan.filemanagerv2.utils;

import com.toryerp.filemanager.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File type codes, picked by file extension, and what each type shows.
 */
public class StorageUtils {
    public static final int TYPE_APK = 0;
    public static final int TYPE_AUDIO = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_OTHER = 5;
    private static final int TYPE_FOLDER = 6;
    public static final int TYPE_PDF = 9;
    public static final int TYPE_VIDEO = 14;
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "3gp", "webm", "avi", "mov");

    public static int getFileTypeCode(String path, boolean isFolder) {
        // Folders return before any extension is read, so a folder named x.pdf is still
        // TYPE_FOLDER.
        if (isFolder) return TYPE_FOLDER;
        // lastIndexOf gives -1 when the path has no dot, so the whole path is taken as the
        // extension and matches nothing. For /sd/Song.MP3 the text after the dot is MP3, lowered
        // to mp3, which gives TYPE_AUDIO. Locale.ROOT keeps the lowering the same under every
        // device locale.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (extension.equals("apk")) return TYPE_APK;
        if (extension.equals("pdf")) return TYPE_PDF;
        if (AUDIO_EXTENSIONS.contains(extension)) return TYPE_AUDIO;
        if (IMAGE_EXTENSIONS.contains(extension)) return TYPE_IMAGE;
        if (VIDEO_EXTENSIONS.contains(extension)) return TYPE_VIDEO;
        return TYPE_OTHER;
    }

    /**
     * Types whose thumbnail is read from the file itself.
     */
    public static boolean hasFileThumbnail(int type) {
        return type == TYPE_APK || type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    /**
     * Types drawn under the grid's highlight.
     */
    public static boolean isImageOrVideo(int type) {
        return type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    public static int getIconResource(String path, boolean isFolder) {
        switch (getFileTypeCode(path, isFolder)) {
            case TYPE_FOLDER:
                return R.drawable.ic_btn_copy_folder;
            case TYPE_AUDIO:
                return R.drawable.ic_btn_audio_2;
            case TYPE_PDF:
                return R.drawable.ic_btn_pdf_2;
            case TYPE_APK:
            // APK, image and video files share ic_img_def as their drawable.
            case TYPE_IMAGE:
            case TYPE_VIDEO:
                return R.drawable.ic_img_def;
            default:
                return R.drawable.ic_file;
        }
    }
}
