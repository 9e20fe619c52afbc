/*
 * Shows one image and lets the user delete it or copy it into the restore folder. The path comes
 * in the "PATH" intent extra, and Glide loads it. Each button asks for confirmation in a dialog,
 * then runs DeleteFile or RestoreBackground. Each task's onPreExecute shows the shared
 * progressDialog; its onPostExecute shows a result toast and dismisses that dialog. Restoring
 * copies through copyDirectory into ImageScanActivity.RESTORE_DIR, so ImageScanActivity must have
 * set that folder first. A successful delete closes the screen; a restore leaves it open.
 */
package com.norbefen.photogalleryhiddenimage.hiddenimg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.hiddenimg.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PreviewActivity extends AppCompatActivity {
    public ImageView iv_preview;
    public String ImagePATH;
    /**
     * Whichever task starts creates a new dialog here, and that task's onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Registered while fields are initialised, because registerForActivityResult must be called
     * before the activity reaches the started state.
     */
    public final ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Log.e("TAG", ": "+result.getResultCode() );
                // Any result other than RESULT_OK leaves the activity open with no message.
                if (result.getResultCode()==RESULT_OK){
                    Toast.makeText(PreviewActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();

                    finish();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        iv_preview = findViewById(R.id.iv_preview);
        try {
            ImagePATH = getIntent().getStringExtra("PATH");
            Glide.with(this).load(ImagePATH).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(iv_preview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // ImagePATH is read when the button is tapped, not when the listener is set.
        findViewById(R.id.delete_btn).setOnClickListener(v -> deleteImage(ImagePATH));
        findViewById(R.id.restore_btn).setOnClickListener(v -> {

            new AlertDialog.Builder(PreviewActivity.this)
                    .setTitle("Restore")
                    .setMessage("Are you sure, you want to restore it? \nRestored images will store in Hidden Photo Finder folder")
                    .setPositiveButton("Yes", (dialog, which) -> {

                        dialog.dismiss();
                        new RestoreBackground(ImagePATH).execute();

                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });
    }

    public final void deleteImage(String ImagePATH) {
        new AlertDialog.Builder(PreviewActivity.this)
                .setTitle("Delete")
                .setMessage("Are you sure want to delete it?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    new DeleteFile(ImagePATH).execute();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        
    }


    public class DeleteFile extends AsyncTask<Void, Void, Boolean> {

        public final String imagePATH;
        /**
         * Built once in the constructor, so each attempt in delete() and the final exists() check
         * use the same path.
         */
        public final File file;

        public DeleteFile(String imagePATH) {
            this.imagePATH = imagePATH;
            file = new File(imagePATH);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return delete();
        }

        /**
         * Tries a plain delete, then a delete through the canonical path, then, for a file in the
         * app's private files directory, Context.deleteFile, which only reaches that directory by
         * name. Returns whether the file still exists, so true means every attempt failed.
         */
        public boolean delete() {
            file.delete();
            if (file.exists()) {
                try {
                    // Retries on the canonical form of the path, with links and "." or ".." parts
                    // resolved.
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // File.equals compares path strings, so a parent written differently from
                // getFilesDir() does not match and deleteFile is not tried.
                if (file.exists() && getApplicationContext().getFilesDir().equals(file.getParentFile())) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
            return file.exists();
        }

        @Override
        public void onPostExecute(Boolean delete) {
            super.onPostExecute(delete);
            // The file is deleted directly on every version, so the message comes here; delete is
            // true when the file is still there, and then the preview stays open.
            Toast.makeText(PreviewActivity.this, getString(delete ? R.string.delete_failed : R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            if (!delete) {
                finish();
            }

            // Dismissing still works after finish() above, because finish only schedules the end
            // of the activity.
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewActivity.this);
            progressDialog.setMessage("Deleting Image...");
            progressDialog.show();
        }
    }


    public class RestoreBackground extends AsyncTask<Void, Void, Void> {

        public final String imagePATH;
        /**
         * Set only after copyDirectory returns without throwing and the scan broadcast has been
         * sent; onPostExecute uses it to pick the message.
         */
        public boolean restored;

        public RestoreBackground(String imagePATH) {
            this.imagePATH = imagePATH;
        }

        @Override
        public Void doInBackground(Void... voids) {
            return restore();
        }

        public Void restore() {
            // This broadcast asks the media scanner to index the copied file, so gallery apps can
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // An exception while building the target, outside the inner try, is swallowed with no
            // log, and restored stays false, so the failure toast appears.
            try {
                String[] s = imagePATH.split("/");
                File file = new File(imagePATH);
                String extension = "";
                // Only a name without a dot gets an extension, chosen by Utils.isJPEG and then
                // Utils.isPNG. "IMG_1" found to be JPEG becomes "IMG_1.jpg", while ".thumb"
                // already has a dot and keeps its name. If neither check matches, nothing is
                // added.
                if (!s[s.length - 1].contains("."))
                    if (Utils.isJPEG(file)) {
                        extension = ".jpg";
                    } else if (Utils.isPNG(file)) {
                        extension = ".png";
                    }
                // RESTORE_DIR is joined by plain concatenation, so it must end with a separator; a
                // file of the same name already there is overwritten by the copy.
                File out = new File(ImageScanActivity.RESTORE_DIR + s[s.length - 1] + extension);
                try {
                    copyDirectory(file, out);
                    intent.setData(Uri.fromFile(out));
                    sendBroadcast(intent);
                    publishProgress();
                    restored = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The success text is the "successfully" string followed directly by the app name,
            // with no separator added here.
            Toast.makeText(PreviewActivity.this, restored ? getString(R.string.successfully) + getResources().getString(R.string.app_name) : getString(R.string.restore_failed), Toast.LENGTH_LONG).show();

            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewActivity.this);
            progressDialog.setMessage("Please wait Photo Will Restore");
            progressDialog.show();
        }
    }


    /**
     * Recursive: a directory is mirrored child by child, and for a file any missing parent
     * directories are created first. If a directory cannot be created, that branch is abandoned
     * after logging. A file that cannot be read or written throws, and both streams are closed.
     */
    public void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                if (!target.mkdirs()) {
                    try {
                        throw new IOException("Cannot create dir " + target.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            String[] children = source.list();
            for (String aChildren : children) {
                // Each child is copied under the same name inside target, so the tree keeps its
                // shape.
                copyDirectory(new File(source, aChildren), new File(target, aChildren));
            }
        } else {
            File parent = target.getParentFile();
            if (parent != null) {
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        try {
                            throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
            // The source is opened first, so one that cannot be opened leaves no empty target.
            try (InputStream inputStream = new FileInputStream(source);
                 OutputStream output = new FileOutputStream(target)) {
                // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];
                // Transfer bytes from in to out
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
