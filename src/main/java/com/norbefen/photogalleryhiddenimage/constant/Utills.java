/*
 * Sorts a file into image, video or other by taking the text after its last dot, lowercasing it
 * with the ROOT locale and looking it up in two fixed lists. IsImageType looks up a bare extension
 * in the image list only, and gives false for null.
 */
package com.norbefen.photogalleryhiddenimage.constant;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells images and videos apart by extension. IsImage gives 0 for an image, 1 for a video and 2
 * for anything else.
 */
public class Utills {

    public static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    public static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "avi", "wmv", "flv", "mkv");

    public static int IsImage(File file) {
        String name = file.getName();
        // With no dot in the name, lastIndexOf returns -1, so the whole name becomes the
        // extension. Examples: "a.JPG" gives "jpg" and returns 0; "b.tar.gz" gives "gz" and
        // returns 2.
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return 0;
        } else if (VIDEO_EXTENSIONS.contains(extension)) {
            return 1;
        }
        return 2;
    }

    public static boolean IsImageType(String fileType) {
        return fileType != null && IMAGE_EXTENSIONS.contains(fileType.toLowerCase(Locale.ROOT));
    }
}
