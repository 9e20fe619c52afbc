package com.norbefen.photogalleryhiddenimage.model;

/**
 * An album name with its number of files, for sorting albums by size.
 */
public class SizeSorting {

    public String name;
    public int size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
