/*
 * Scans device storage for images outside the public media folders and groups them into albums,
 * one per folder. A tap on the scan button empties the static mAlbumPhoto list and starts
 * ScanAsyncTask. Its background step walks the app's external cache directories and then the
 * external storage root through checkFileOfDirectoryImage, which filters each file by
 * decodability, extension, size and isPublic. Counts reach the UI through publishProgress. At the
 * end the albums are sorted newest first, and ImageFoldersActivity opens if any were found.
 * PreviewActivity also reads RESTORE_DIR, which is set here.
 */
package com.norbefen.photogalleryhiddenimage.hiddenimg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.hiddenimg.common.Utils;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.AlbumPhoto;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ImageScanActivity extends AppCompatActivity {

    /**
     * Static, so the result outlives the task and this activity instance; each scan empties it
     * first, so albums from an earlier scan never mix with new ones.
     */
    public static final ArrayList<AlbumPhoto> mAlbumPhoto = new ArrayList<>();
    public static ImageScanActivity imageScanActivity;
    /**
     * Both stay null until initViews runs; the default RESTORE_DIR ends in a slash, so a file name
     * can be appended to it directly.
     */
    public static String PKG, RESTORE_DIR;
    public File dcim;
    public File picture;
    public File docs;
    public File movie;
    public File download;
    public LottieAnimationView scanAnim;

    public TextView show_button, number_text;
    public ScanAsyncTask mScanAsyncTask;
    public ImageView iv_back;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scan);
        imageScanActivity = this;
        findViews();
        initViews();
    }


    public final void findViews(){
        scanAnim = findViewById(R.id.scanAnim);
        show_button = findViewById(R.id.show_button);
        number_text = findViewById(R.id.number_text);
        iv_back = findViewById(R.id.iv_back);
    }

    public final void initViews(){
        PKG = getPackageName();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved "restore_path" preference wins; without one the folder is "Hidden Photo Finder"
        // under the public DCIM directory.
        RESTORE_DIR = sharedPreferences.getString("restore_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Hidden Photo Finder/");

        show_button.setOnClickListener(v -> {
            number_text.setText(getResources().getString(R.string.scanning));
            show_button.setText(getResources().getString(R.string.scanning));
            // The button stays disabled until onPostExecute enables it again, so a second tap
            // cannot start another scan that would share mAlbumPhoto.
            show_button.setEnabled(false);
            if (!mAlbumPhoto.isEmpty()) {
                mAlbumPhoto.clear();
            }
            scanAnim.setVisibility(View.VISIBLE);
            // Type 0 is the only type doInBackground acts on; any other value returns at once and
            // yields no albums.
            mScanAsyncTask = new ScanAsyncTask(0);
            mScanAsyncTask.execute();
        });


        iv_back.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    public class ScanAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Holds the accepted photos of the folder being walked; checkFileOfDirectoryImage saves
         * and restores it around each subfolder.
         */
        public final ArrayList<PhotoModel> listPhoto = new ArrayList<>();
        public final int typeScan;
        /**
         * Running count of accepted files across all folders, including files in a folder later
         * left out as the restore folder, so it can exceed the photos shown in albums.
         */
        public int number = 0;

        public ScanAsyncTask(int typeScan) {
            this.typeScan = typeScan;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            number = 0;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            scanAnim.setVisibility(View.GONE);
            show_button.setText("Scan Device");
            show_button.setEnabled(true);
            // Albums, not number, decide the outcome: a scan whose only hits were in the restore
            // folder reports no images.
            if (mAlbumPhoto.size() != 0) {

                number_text.setText(String.format("%d %s %s", number, getResources().getString(R.string.founded), getResources().getString(R.string.image)));
                number_text.setVisibility(View.INVISIBLE);
                Intent mIntent = new Intent(getApplicationContext(), ImageFoldersActivity.class);
                startActivity(mIntent);
            } else {
                number_text.setText(getResources().getString(R.string.no_image));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the running number passed to publishProgress; this runs on the UI
            // thread, so the TextView can be changed here.
            number_text.setText(String.format("%d %s", values[0], getResources().getString(R.string.image_founded)));
        }

        @Override
        public Void doInBackground(Void... arg0) {
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Only the full scan (type 0) is handled
            if (typeScan != 0) {
                return null;
            }
            try {
                getSdCardImage();
                try {
                    // The inner try keeps a failure in the storage-root walk from discarding the
                    // cache-directory albums already in mAlbumPhoto, so the sort below still runs
                    // on them.
                    checkFileOfDirectoryImage(sdCardPath, Utils
                            .getFileList(sdCardPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Comparing rhs to lhs reverses the order, so an album modified at 2000 sorts before
            // one modified at 1000.
            Collections.sort(mAlbumPhoto, (lhs, rhs) -> Long.compare(rhs.getLastModified(), lhs.getLastModified()));
            return null;
        }

        /**
         * Depth-first walk. listPhoto is shared by every recursive call: a call sets aside what
         * it holds while a subfolder is walked, and turns what it holds at the end into one album
         * for folder, then clears it.
         */
        public void checkFileOfDirectoryImage(String folder, File[] myFiles) {
            Log.e("TAG", "checkFileOfDirectoryImage: " + myFiles.length);

            // Example: folder A holds a.jpg, then subfolder B with b.jpg, then c.jpg. a goes into
            // listPhoto; before B it is cloned and cleared, B's call builds album B = [b] and
            // clears, addAll brings back [a], c is added, and album A = [a, c].
            for (int i = 0; i < myFiles.length; i++) {
                if (myFiles[i].isDirectory()) {

                    File[] tempListFiles = Utils.getFileList(myFiles[i]
                            .getPath());
                    String tempFolder = myFiles[i].getPath();

                    if (tempFolder != null) {
                        if (tempListFiles != null) {
                            // A subfolder that is empty or cannot be listed gets no recursive
                            // call, so it produces no album.
                            if (tempListFiles.length > 0) {
                                ArrayList<PhotoModel> folderPhotos = (ArrayList<PhotoModel>) listPhoto.clone();
                                listPhoto.clear();
                                checkFileOfDirectoryImage(tempFolder,
                                        tempListFiles);
                                listPhoto.addAll(folderPhotos);
                            }
                        }
                    }

                } else {
                    // Only the header is decoded, so no pixel memory is allocated; a file the
                    // decoder cannot read leaves outWidth and outHeight at -1 and is skipped.
                    BitmapFactory.Options mOptions = new BitmapFactory.Options();
                    mOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(myFiles[i].getPath(), mOptions);

                    if ((mOptions.outWidth != -1) && (mOptions.outHeight != -1)) {
                        // The extension test is case-sensitive: a decodable "photo.JPG" falls to
                        // the else branch and needs more than 50000 bytes, not 10000.
                        if (myFiles[i].getPath().endsWith(".jpg") || myFiles[i].getPath().endsWith(".jpeg") || myFiles[i].getPath().endsWith(".png") ||
                                myFiles[i].getPath().endsWith(".gif")) {
                            if (!isPublic(myFiles[i].getPath())) {
                                File file = new File(myFiles[i].getPath());
                                int size = Integer.parseInt(String.valueOf(file.length()));
                                // A 9000-byte .png is dropped here, while a 12000-byte one is
                                // kept.
                                if (size > 10000) {
                                    listPhoto.add(new PhotoModel(myFiles[i].getPath(), file.lastModified(), size));
                                    number++;
                                    publishProgress(number);
                                }
                            }
                        } else {
                            if (!isPublic(myFiles[i].getPath())) {
                                File file = new File(myFiles[i].getPath());
                                int size = Integer.parseInt(String.valueOf(file.length()));
                                // Decodable files with any other name, including one with no
                                // extension, must be larger than 50000 bytes.
                                if (size > 50000) {
                                    listPhoto.add(new PhotoModel(myFiles[i].getPath(), file.lastModified(), size));
                                    number++;
                                    publishProgress(number);
                                }
                            }

                        }
                    }

                }
            }
            if (listPhoto.size() != 0) {
                // Photos from a folder whose path contains the restore folder path from
                // Utils.getPathSave never form an album, though number already counted them.
                if (!folder.contains(Utils.getPathSave(imageScanActivity, getString(R.string.restore_folder_path_photo)))) {

                    AlbumPhoto albumPhoto = new AlbumPhoto();
                    albumPhoto.setStr_folder(folder);
                    albumPhoto.setLastModified(new File(folder).lastModified());
                    Collections.sort(listPhoto, (lhs, rhs) -> Long.compare(rhs.getLastModified(), lhs.getLastModified()));
                    // The album gets a copy because listPhoto is cleared below and then reused by
                    // the caller.
                    albumPhoto.setListPhoto((ArrayList<PhotoModel>) listPhoto.clone());
                    mAlbumPhoto.add(albumPhoto);
                }
            }
            // Clearing on every exit is what lets the caller's addAll put back only its own
            // photos.
            listPhoto.clear();

        }

        public void getSdCardImage() {
            File[] listFile = getExternalCacheDirs();
            Log.e("TAG", "getSdCardImage: " + listFile.length);
            if (listFile.length <= 0) {
                return;
            }

            for (File file : listFile) {
                if (file.exists()) {

                    try {
                        // requireNonNull turns an unlistable directory into an exception caught
                        // here, so one unreadable cache directory does not stop the loop over the
                        // others.
                        checkFileOfDirectoryImage(file.getAbsolutePath(), Objects.requireNonNull(file.listFiles()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }

    }

    /**
     * Matches by substring against five public directories, which are looked up again on each
     * call: ".../DCIM/Camera/x.jpg" counts as public, and so does ".../DCIM2/x.jpg", because its
     * text contains ".../DCIM".
     */
    public boolean isPublic(String str){
        Log.e("TAG", "isPublic: "+str );
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        movie = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return str.contains(dcim.toString()) || str.contains(picture.toString()) || str.contains(docs.toString()) || str.contains(movie.toString()) || str.contains(download.toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
