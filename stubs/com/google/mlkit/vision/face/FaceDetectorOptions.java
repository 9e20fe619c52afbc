// Replacement for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection, not served by any
// package registry reachable here). Only the constants and Builder calls that AlbumFragment uses.
// The detector that does the work (OpenCV's frontal-face cascade, see FaceDetection) finds face
// boxes only: the performance, landmark, classification and tracking settings are kept but change
// nothing; the minimum face size is honoured.
package com.google.mlkit.vision.face;

public final class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    final int performanceMode;
    final int landmarkMode;
    final int classificationMode;
    final float minFaceSize;
    final boolean trackingEnabled;

    private FaceDetectorOptions(Builder b) {
        this.performanceMode = b.performanceMode;
        this.landmarkMode = b.landmarkMode;
        this.classificationMode = b.classificationMode;
        this.minFaceSize = b.minFaceSize;
        this.trackingEnabled = b.trackingEnabled;
    }

    public static final class Builder {
        private int performanceMode = 1;
        private int landmarkMode = 1;
        private int classificationMode = 1;
        private float minFaceSize = 0.1f;
        private boolean trackingEnabled;

        public Builder() {
        }

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        /** Smallest face to report, as its width over the image's width (0 to 1). */
        public Builder setMinFaceSize(float minFaceSize) {
            if (!(minFaceSize >= 0f && minFaceSize <= 1f)) {
                throw new IllegalArgumentException("minFaceSize must be between 0 and 1: " + minFaceSize);
            }
            this.minFaceSize = minFaceSize;
            return this;
        }

        public Builder enableTracking() {
            this.trackingEnabled = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
