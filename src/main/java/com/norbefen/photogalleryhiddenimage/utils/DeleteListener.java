/*
 * Callback that passes a list of FileInfo entries to whatever handles a deletion.
 */
package com.norbefen.photogalleryhiddenimage.utils;

import com.norbefen.photogalleryhiddenimage.model.FileInfo;

import java.util.ArrayList;

public interface DeleteListener {
    void onDelete(ArrayList<FileInfo> fileInfoArrayList);

}
