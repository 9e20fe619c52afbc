// Replacement for ML Kit's InputImage (com.google.mlkit:vision-common), used with the face-detection
// replacement in com.google.mlkit.vision.face. The real vision-common InputImage is served here, but
// fromFilePath decodes the file into a Bitmap and hands that on, and under the host's default
// (legacy) graphics a decoded Bitmap holds no pixels, so nothing could be detected in it. This
// replacement therefore keeps the image's encoded bytes, read through the content resolver, and
// leaves the decoding to the detector. Written from AlbumFragment's one call.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InputImage {

    private final byte[] encoded;

    private InputImage(byte[] encoded) {
        this.encoded = encoded;
    }

    /**
     * Reads the whole file that the Uri names (content://, file:// or android.resource://) through
     * the context's content resolver.
     *
     * @throws IOException when the Uri cannot be opened or read
     */
    @NonNull
    public static InputImage fromFilePath(@NonNull Context context, @NonNull Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new InputImage(out.toByteArray());
        }
    }

    /**
     * The file's encoded bytes (JPEG, PNG, ...), not a copy: for the face-detection replacement.
     * Not part of ML Kit's API.
     */
    public byte[] encodedBytes() {
        return encoded;
    }
}
