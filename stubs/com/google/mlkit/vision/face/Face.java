// Replacement for ML Kit's Face (com.google.mlkit:face-detection, not served by any package registry
// reachable here). AlbumFragment only counts the faces found, so a Face carries just the box where
// the detector found it (in image pixels), shown by toString.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public final class Face {

    private final Rect box;

    Face(Rect box) {
        this.box = box;
    }

    @Override
    public String toString() {
        return "Face" + box.toShortString();
    }
}
