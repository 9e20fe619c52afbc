package com.norbefen.photogalleryhiddenimage.hiddenimg.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the hidden photo finder.
 */
public class Utils {

    /**
     * The folder's entries, or null where it can't be listed.
     */
    public static File[] getFileList(String path) {
        return new File(path).listFiles();
    }

    /**
     * The restore folder: folderName under the public DCIM folder, as ImageScanActivity.RESTORE_DIR
     * names it by default.
     */
    public static String getPathSave(Context context, String folderName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderName).getPath();
    }

    public static boolean isJPEG(File file) {
        return startsWith(file, new int[]{0xFF, 0xD8, 0xFF});
    }

    public static boolean isPNG(File file) {
        return startsWith(file, new int[]{0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A});
    }

    private static boolean startsWith(File file, int[] signature) {
        try (InputStream in = new FileInputStream(file)) {
            for (int b : signature) {
                if (in.read() != b) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
