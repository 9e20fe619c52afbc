// Replacement for ML Kit's FaceDetector (com.google.mlkit:face-detection, not served by any package
// registry reachable here): the two calls AlbumFragment makes. FaceDetection.getClient makes one.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface FaceDetector {

    /**
     * Detects faces in the image. The Task completes later, off the calling thread; its listeners
     * run on the main thread unless given an executor. Once the detector is closed, the Task fails
     * with an IllegalStateException; an image that cannot be decoded fails it with an
     * IllegalArgumentException.
     */
    @NonNull
    Task<List<Face>> process(@NonNull InputImage image);

    /** Releases the detector; later process calls fail. Closing twice is harmless. */
    void close();
}
