/*
 * Holds a single string field, face, with a plain getter and setter.
 */
package com.norbefen.photogalleryhiddenimage.model;

public class Image_Data  {

    public String face;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
