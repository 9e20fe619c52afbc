// Replacement for ML Kit's FaceDetection entry point (com.google.mlkit:face-detection, not served by
// any package registry reachable here). The detecting is real: it is handed to OpenCV on the JVM
// (org.bytedeco opencv), whose frontal-face Haar cascade runs on the image's bytes decoded as
// grayscale. Written from AlbumFragment's calls.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

public final class FaceDetection {

    private FaceDetection() {
    }

    /** A new detector with the given options. */
    @NonNull
    public static FaceDetector getClient(@NonNull FaceDetectorOptions options) {
        return new CascadeFaceDetector(options);
    }
}
