/*
 * Holds one folder entry: its name, a last-modified time and the list of photos in it, as public
 * fields with plain getters and setters and no checks.
 */
package com.norbefen.photogalleryhiddenimage.hiddenimg.model;

import java.util.ArrayList;

public class AlbumPhoto {

    public long lastModified;

    public String str_folder;

    /**
     * Stays null until setListPhoto is called, and the getter hands back this same list object.
     */
    public ArrayList<PhotoModel> listPhoto;

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getStr_folder() {
        return str_folder;
    }

    public void setStr_folder(String str_folder) {
        this.str_folder = str_folder;
    }

    public ArrayList<PhotoModel> getListPhoto() {
        return listPhoto;
    }

    public void setListPhoto(ArrayList<PhotoModel> listPhoto) {
        this.listPhoto = listPhoto;
    }
}
