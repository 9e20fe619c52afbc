/*
 * Runs a background media scan for each start command and hands the results to three fragments
 * through their static handlers. onStartCommand starts a worker thread that first waits for the
 * previous scan, may put the service in the foreground, and then reads the "action" extra; only
 * "Allphotos" leads to any work. getListFiles queries the MediaStore, stores some files in the
 * Database and groups files by the name of their parent folder, using FileDetails to turn each
 * File into a FileInfo. The grouped map is sent to the Albums page first. A date-sorted flat list
 * is then split into a photo list and a video list, each with day header rows, and each is sent to
 * its own page.
 */
package com.norbefen.photogalleryhiddenimage.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.constant.Utills;
import com.norbefen.photogalleryhiddenimage.db.Database;
import com.norbefen.photogalleryhiddenimage.fragments.AlbumFragment;
import com.norbefen.photogalleryhiddenimage.fragments.PhotosFragment;
import com.norbefen.photogalleryhiddenimage.fragments.VideoFragment;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhotoAlbumService extends Service {
    public String rootPath;

    /**
     * Mixed rows: header rows (view type 2) and photo rows (view type 1), rebuilt by each
     * Allphotos scan and then sent to the Photos page.
     */
    public ArrayList<FileInfo> PhotoList = new ArrayList<>();
    /**
     * Same layout as PhotoList, but for every file whose type Utills.IsImageType rejects.
     */
    public ArrayList<FileInfo> VideoList = new ArrayList<>();
    /**
     * Maps a folder name to the files in it; getListFiles fills this field and returns it, so the
     * Albums page receives this same object.
     */
    public HashMap<String, ArrayList<FileInfo>> hasmapathlist = new HashMap<>();
    /**
     * A field rather than a local, so it keeps its value from one start command to the next.
     */
    public String action;
    /**
     * Replaced on every start command, before the new thread starts; getListFiles reads this field
     * only when the scan actually runs.
     */
    public Database database;
    /**
     * The most recently started scan thread; the next start command reads it to know which thread
     * to wait for.
     */
    public Thread scan;

    /**
     * Formats to day level, so two files from the same day share one header whatever their times;
     * only scan threads use it, and they run one after another.
     */
    public final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Binding is refused by returning null, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the main thread for every start request, so all scanning is moved to a new thread
     * and this method returns at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        database = new Database(PhotoAlbumService.this);
        // Captured before scan is overwritten, so the new thread joins its real predecessor rather
        // than itself.
        final Thread previous = scan;
        scan = new Thread(new Runnable() {
            @Override
            public void run() {
                // Scans run one at a time: each waits for the one started before it.
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait gives up this scan before any list or message is
                    // touched.
                    return;
                }
                // On API 26 and up the service is put in the foreground before scanning starts,
                // on its channel, which is created first. The notification has an empty title
                // and empty text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "com.norbefen.photogalleryhiddenimage.ANDROID";
                    getSystemService(NotificationManager.class).createNotificationChannel(
                            new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

                    NotificationCompat.Builder notification = new NotificationCompat.Builder(PhotoAlbumService.this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_scan_placeholder)
                            .setContentTitle("")
                            .setContentText("");


                    // The id stays 1 on every scan, so repeated scans reuse one notification.
                    startForeground(1, notification.build());
                }


                try {
                    // If the intent is null, the exception is printed and action keeps what the
                    // previous start stored; if that is null as well, the outer catch logs the
                    // NullPointerException.
                    action = intent.getStringExtra("action");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    ArrayList<FileInfo> dataList = new ArrayList<>();

                    // Case is ignored; any other action value skips all scanning.
                    if (action.equalsIgnoreCase("Allphotos")) {
                        // Each scan fills new lists, so a file shows once however often it runs.
                        PhotoList = new ArrayList<>();
                        VideoList = new ArrayList<>();
                        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        HashMap<String, ArrayList<FileInfo>> m = getListFiles();
                        // The albums message goes out before the flat lists are built, and it
                        // carries the same map object that hasmapathlist holds.
                        Message msg_albumfragment = new Message();
                        msg_albumfragment.what = 100;
                        msg_albumfragment.obj = m;
                        AlbumFragment.handler_photoalbum_fragment.sendMessage(msg_albumfragment);
                        for (Map.Entry<String, ArrayList<FileInfo>> entry : m.entrySet()) {
                            ArrayList<FileInfo> value = entry.getValue();
                            dataList.addAll(value);

                        }
                        // newest first
                        Collections.sort(dataList, new Comparator<FileInfo>() {
                            @Override
                            public int compare(FileInfo o1, FileInfo o2) {

                                // Arguments are reversed to give descending order;
                                // Collections.sort is stable, so rows with equal times keep their
                                // map order.
                                return o2.getFileCreatedTimeDate().compareTo(o1.getFileCreatedTimeDate());

                            }

                        });

                        ArrayList<String> dateList = new ArrayList<String>();

                        // Because dataList is newest first, two photos from one day and one from
                        // the day before give header, photo, photo, header, photo.
                        for (int j = 0; j < dataList.size(); j++) {
                            if (Utills.IsImageType(dataList.get(j).getFileType())) {
                                // The header row is a separate FileInfo built from the first photo
                                // of that day, so setting view type 2 on it does not affect that
                                // photo's own row.
                                FileInfo tagmodel = new FileInfo(dataList.get(j));
                                if (!dateList.contains(simpleDateFormat.format(tagmodel.getFileCreatedTimeDate()))) {
                                    dateList.add(simpleDateFormat.format(tagmodel.getFileCreatedTimeDate()));
                                    tagmodel.setViewType(2);
                                    PhotoList.add(tagmodel);
                                }
                                FileInfo model = new FileInfo(dataList.get(j));
                                model.setViewType(1);
                                PhotoList.add(model);
                            }
                        }

                        Message msg_photofragment = new Message();
                        msg_photofragment.what = 100;
                        msg_photofragment.obj = PhotoList;
                        PhotosFragment.handler_photos_frgament.sendMessage(msg_photofragment);

                        ArrayList<String> dateList1 = new ArrayList<String>();

                        // Same pass with its own list of days, so a day that has both photos and
                        // videos gets a header in each list.
                        for (int j = 0; j < dataList.size(); j++) {
                            if (!Utills.IsImageType(dataList.get(j).getFileType())) {
                                FileInfo tagmodel = new FileInfo(dataList.get(j));
                                if (!dateList1.contains(simpleDateFormat.format(tagmodel.getFileCreatedTimeDate()))) {
                                    dateList1.add(simpleDateFormat.format(tagmodel.getFileCreatedTimeDate()));
                                    tagmodel.setViewType(2);
                                    VideoList.add(tagmodel);
                                }
                                FileInfo model = new FileInfo(dataList.get(j));
                                model.setViewType(1);
                                VideoList.add(model);
                            }
                        }

                        Message msg_videofragment = new Message();
                        msg_videofragment.what = 100;
                        msg_videofragment.obj = VideoList;
                        VideoFragment.handler_videos_frgament.sendMessage(msg_videofragment);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // DETACH ends the foreground state but leaves the notification
                            // showing.
                            stopForeground(STOP_FOREGROUND_DETACH);
                        }

                    }

                } catch (Exception e) {

                    // This also catches a null action and any failure in getListFiles; messages
                    // sent before the failure have already reached their pages.
                    Log.e("TAG", "run:1 " + e.getLocalizedMessage());
                }

            }
        });
        scan.start();
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queries external MediaStore rows of media type image or video and groups them by parent
     * folder name. Each scan fills a new map, so the one the Albums page holds is not changed
     * under it; the field itself is returned.
     */
    public final HashMap<String, ArrayList<FileInfo>> getListFiles() {
        Uri collection = MediaStore.Files.getContentUri("external");
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE
        };
        // Only image and video rows of the Files table match; the DATE_ADDED order is replaced
        // later, when onStartCommand re-sorts by last-modified time.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String[] selectionArgs = null; // there is no ? in selection so null here
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor filecursor = PhotoAlbumService.this.getContentResolver().query(collection,

                projection, selection, selectionArgs, sortOrder);
        // When the query returns null, nothing is scanned and the map from the last scan is
        // returned unchanged.
        if (filecursor != null) try {
            hasmapathlist = new HashMap<>();
            while (filecursor.moveToNext()) {
                String path = filecursor.getString(filecursor
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(path);

                if (!file.isDirectory()) {

                    File parentDir = new File(file.getParent());

                    // Files with IsImage 0 are stored in the database even when they are empty and
                    // so left out of the map below.
                    if (Utills.IsImage(file) == 0) {
                        database.addImage(file.getAbsolutePath());
                    }

                    // Only non-empty files for which IsImage returns 0 or 1 are grouped; any other
                    // result is skipped.
                    if (file.length() > 0 && Utills.IsImage(file) == 0) {
                        // The key is the folder name alone, so /a/Camera and /b/Camera end up in
                        // one group.
                        if (hasmapathlist.containsKey(parentDir.getName())) {

                            ArrayList<FileInfo> filelist = hasmapathlist.get(parentDir.getName());
                            filelist.add(FileDetails(file));
                            hasmapathlist.put(parentDir.getName(), filelist);
                        } else {

                            ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                            filelist.add(FileDetails(file));
                            hasmapathlist.put(parentDir.getName(), filelist);
                        }
                    } else if (file.length() > 0 && Utills.IsImage(file) == 1) {
                        if (hasmapathlist.containsKey(parentDir.getName())) {

                            ArrayList<FileInfo> filelist = hasmapathlist.get(parentDir.getName());
                            filelist.add(FileDetails(file));
                            hasmapathlist.put(parentDir.getName(), filelist);
                        } else {

                            ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                            filelist.add(FileDetails(file));
                            hasmapathlist.put(parentDir.getName(), filelist);
                        }
                    }
                } else {
                    if (file.isHidden() == false) {
                        getListFiles();
                    }
                }

            }
        } finally {
            // The cursor is closed even when a row throws.
            filecursor.close();
        }
        return hasmapathlist;
    }

    /**
     * Builds the FileInfo from the file on disk, not from the cursor row.
     */
    public static FileInfo FileDetails(File file) {
        FileInfo modelphoto = new FileInfo();
        modelphoto.setFileName(file.getName());
        modelphoto.setFilePath(file.getAbsolutePath());
        File parentDir = new File(file.getParent());
        modelphoto.setParentDirectory(parentDir.getName());
        modelphoto.setParentDirectoryPath(parentDir.getPath());

        try {
            File f = new File(file.getPath());
            // Counts whole 1024-byte kilobytes, truncated, and switches to whole megabytes at 1024
            // KB: 5,000,000 bytes gives 4882 KB and then 4 MB, and anything under 1024 bytes shows
            // 0 KB.
            long getfileSize = f.length() / 1024;
            String fsize;
            if (getfileSize >= 1024) {
                getfileSize /= 1024;
                fsize = getfileSize + " MB";
            } else {
                fsize = getfileSize + " KB";

            }
            modelphoto.setFileSize(fsize);
            // Both time fields use the last-modified time, which drives sort order and day
            // headers; a file missing from disk gets 0, the epoch.
            modelphoto.setFileCreatedTime(new Date(f.lastModified()).toString());
            modelphoto.setFileCreatedTimeDate(new Date(f.lastModified()));

        } catch (Exception e) {
            // Only the size is set in this case; both time setters are skipped.
            modelphoto.setFileSize("unknown");
        }

        String name = file.toString();
        int dot = name.lastIndexOf(".");
        // Takes everything after the last dot in the whole path, so IMG_1.JPG gives JPG, and a
        // path with no dot gives back the whole path.
        String fileExtension = name.substring(dot + 1);

        modelphoto.setFileType(fileExtension);
        return modelphoto;

    }


}
