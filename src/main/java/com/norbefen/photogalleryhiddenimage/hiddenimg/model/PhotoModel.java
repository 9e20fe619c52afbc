package com.norbefen.photogalleryhiddenimage.hiddenimg.model;

import java.io.Serializable;

/**
 * One hidden photo found by the scan. Serializable so a folder's list can travel in an Intent.
 */
public class PhotoModel implements Serializable {

    public String pathPhoto;
    public long lastModified;
    public int size;
    public boolean isCheck;

    public PhotoModel(String pathPhoto, long lastModified, int size) {
        this.pathPhoto = pathPhoto;
        this.lastModified = lastModified;
        this.size = size;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
