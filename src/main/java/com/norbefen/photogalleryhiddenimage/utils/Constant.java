/*
 * Keeps mutable static state shared app-wide: an unhide flag, a type string and a copy-paste list
 * of files.
 */
package com.norbefen.photogalleryhiddenimage.utils;

import com.norbefen.photogalleryhiddenimage.model.FileInfo;

import java.util.ArrayList;

public class Constant {

    public static boolean Unhide=false;
    public static String type = "";
    public static ArrayList<FileInfo> copyPasteList = new ArrayList<>();

}
