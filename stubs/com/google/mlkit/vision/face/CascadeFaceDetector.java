// Part of the replacement for ML Kit's face detection (com.google.mlkit:face-detection, not served by
// any package registry reachable here): the FaceDetector that FaceDetection.getClient returns. It
// decodes the InputImage's bytes as grayscale with OpenCV (org.bytedeco opencv, on the JVM) and runs
// the frontal-face Haar cascade that the opencv jar ships.
//
// Like ML Kit's, process() returns at once and the Task completes later on a background thread
// (one thread shared by every detector, so the cascade is never used by two threads at once); the
// Task's listeners then run on the main thread unless the caller names an executor.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;
import static org.bytedeco.opencv.global.opencv_imgcodecs.IMREAD_GRAYSCALE;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imdecode;

final class CascadeFaceDetector implements FaceDetector {

    /** Runs every detection, of every detector, one at a time. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "face-detection");
        t.setDaemon(true);
        return t;
    });

    private static CascadeClassifier cascade;

    private final FaceDetectorOptions options;
    private volatile boolean closed;

    CascadeFaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    @NonNull
    @Override
    public Task<List<Face>> process(@NonNull InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed"));
        }
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                source.setResult(detect(image.encodedBytes(), options.minFaceSize));
            } catch (Exception | LinkageError e) {
                source.setException(e instanceof Exception ? (Exception) e : new IllegalStateException(e));
            }
        });
        return source.getTask();
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Faces found in the encoded image, each at least minFaceSize of the image's width wide. */
    static List<Face> detect(byte[] encoded, float minFaceSize) throws IOException {
        if (encoded == null || encoded.length == 0) {
            throw new IllegalArgumentException("The image is empty");
        }
        CascadeClassifier classifier = cascade();
        try (BytePointer data = new BytePointer(encoded);
             Mat buffer = new Mat(1, encoded.length, CV_8UC1, data);
             Mat gray = imdecode(buffer, IMREAD_GRAYSCALE);
             RectVector found = new RectVector();
             Size minSize = new Size(24, 24);
             Size maxSize = new Size()) {
            if (gray == null || gray.empty()) {
                throw new IllegalArgumentException("The image could not be decoded");
            }
            classifier.detectMultiScale(gray, found, 1.1, 5, 0, minSize, maxSize);
            int minWidth = (int) Math.ceil(minFaceSize * gray.cols());
            List<Face> faces = new ArrayList<>();
            for (long i = 0; i < found.size(); i++) {
                org.bytedeco.opencv.opencv_core.Rect r = found.get(i);
                if (r.width() >= minWidth) {
                    faces.add(new Face(new Rect(r.x(), r.y(), r.x() + r.width(), r.y() + r.height())));
                }
            }
            return Collections.unmodifiableList(faces);
        }
    }

    /** The frontal-face cascade, loaded once from the opencv jar. */
    private static synchronized CascadeClassifier cascade() throws IOException {
        if (cascade == null) {
            File xml = Loader.cacheResource("/org/bytedeco/opencv/" + Loader.getPlatform()
                    + "/share/opencv4/haarcascades/haarcascade_frontalface_default.xml");
            if (xml == null) {
                throw new IOException("The opencv jar for " + Loader.getPlatform() + " holds no face cascade");
            }
            CascadeClassifier loaded = new CascadeClassifier(xml.getAbsolutePath());
            if (loaded.empty()) {
                throw new IOException("Cannot load the face cascade from " + xml);
            }
            cascade = loaded;
        }
        return cascade;
    }
}
