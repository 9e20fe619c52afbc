/*
 * Deletes a list of selected files on a background thread while a progress dialog shows, then
 * reports back through a callback. For each file whose disk delete succeeds, it removes the
 * matching MediaStore row for an image or a video. It then posts to the main thread the removal of
 * that entry from the caller's list, from the static photo or video list, and from the static
 * per-folder album map. Entries are matched by path alone through FileInfo.equals. Run it with
 * execute() from the main thread so that onPreExecute and onPostExecute can touch the dialog.
 */
package com.norbefen.photogalleryhiddenimage.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.Utills;

import java.io.File;
import java.util.ArrayList;

public class AsyncTaskDeleteFiles extends AsyncTask<Void, Void,Void> {
    public ArrayList<FileInfo> selectionList;
    public Activity activity;
    public ProgressDialog progressDialog;
    public final FileDeleteCallback fileDeleteCallback;
    public final ArrayList<FileInfo> filedetailArray;
    /**
     * Receives a fixed status text once the task ends; the value it returns is ignored here.
     */
    public interface FileDeleteCallback{
        String Complete(String Msg);
    }


    /**
     * selectionList holds the files to delete; filedetailArray is the on-screen list from which
     * each deleted entry is removed.
     */
    public AsyncTaskDeleteFiles(Activity activity, FileDeleteCallback fileDeleteCallback, ArrayList<FileInfo> selectionList, ArrayList<FileInfo> filedetailArray) {
        this.activity = activity;
        this.fileDeleteCallback=fileDeleteCallback;

        this.selectionList = selectionList;
        this.filedetailArray = filedetailArray;
    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");

        // The dialog is only shown while the activity is still alive, since a window shown on a
        // finishing activity can fail.
        if (!activity.isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }
    @Override
    public Void doInBackground(Void... params)
    {
        // A null or empty selection skips all work, but onPostExecute still runs and reports
        // success.
        if (selectionList!=null && selectionList.size()>0)
        {
            for (int i=0;i<selectionList.size();i++)
            {
                // Only a file that File.delete actually removes gets its MediaStore row and list
                // entries cleared; a failed delete leaves everything as it was and is not
                // reported.
                if (new File(selectionList.get(i).getFilePath()).delete())
                {
                    // The match depends on FileInfo.equals, which compares only filePath. The lists
                    // back what is on screen, so they change on the main thread.
                    FileInfo deleted = selectionList.get(i);
                    activity.runOnUiThread(() -> filedetailArray.remove(deleted));
                    File file=new File(selectionList.get(i).getFilePath());

                    // A result of 0 from Utills.IsImage takes the images branch; any other value
                    // is treated as a video.
                    if (Utills.IsImage(file)==0)
                    {
                        try {
                            // Deletes the MediaStore row whose _data column equals the absolute
                            // path; an error is logged and the loop goes on, because the file
                            // itself is already gone.
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{new File(selectionList.get(i).getFilePath()).getAbsolutePath()});
                        }catch (Exception ee)
                        {
                            Log.e("AsyncTaskDeleteFiles", "doInBackground: "+ee.getMessage() );
                        }
                        activity.runOnUiThread(() -> UpdatePhotoArrayLitData(file));
                    }else {
                        try
                        {
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{new File(selectionList.get(i).getFilePath()).getAbsolutePath()});
                        }catch (Exception ee)
                        {
                            Log.e("AsyncTaskDeleteFiles", "doInBackground: "+ee.getMessage() );
                        }

                        activity.runOnUiThread(() -> UpdateVideoArrayLitData(file));

                    }
                    // The album map is keyed by the deleted entry's parentDirectory, so that value
                    // must match the key used when the map was filled.
                    activity.runOnUiThread(() -> UpdateAlbumArrayLitData(file,deleted.getParentDirectory()));
                }
            }
        }

        return null;
    }



    @Override
    public void onPostExecute(Void s) {
        super.onPostExecute(s);



        if (!activity.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }

        if (fileDeleteCallback!=null)
        {
            // The message is the same whatever number of files were actually deleted, including
            // none.
            fileDeleteCallback.Complete("Delete Successfully");
        }
    }




//    FileInfo === Album
    public void UpdateAlbumArrayLitData(File file,String path)
    {
            if (file != null) {
                try {
                    // A probe FileInfo with only the path set is enough, because equals looks at
                    // filePath alone; a null list stored under the key throws, and the exception
                    // is caught and logged.
                    FileInfo info = new FileInfo();
                    info.setFilePath(file.getAbsolutePath());
                    if (AlbumAdapter.FileInfoListHasMap.containsKey(path))
                    {
                        ArrayList<FileInfo> Local = AlbumAdapter.FileInfoListHasMap.get(path);
                        if (Local.contains(info))
                        {
                            Local.remove(info);
                        }

                    }
                } catch (Exception e) {

                    Log.e("AsyncTaskDeleteFiles", "UpdateAlbumArrayLitData: "+e.getMessage() );
                }
            }

    }



//    FileInfo === Photo
    public void UpdatePhotoArrayLitData(File file)
    {

            if (file != null) {
                try {
                    // Nothing happens when the static photo list is null or empty; otherwise the
                    // first entry with the same path is removed.
                    if (PhotoAdapter.PhotoList != null && PhotoAdapter.PhotoList.size() > 0) {

                        FileInfo info = new FileInfo();
                        info.setFilePath(file.getAbsolutePath());
                        if (PhotoAdapter.PhotoList.contains(info)) {
                            PhotoAdapter.PhotoList.remove(info);
                        }
                    }
                } catch (Exception e) {

                    Log.e("AsyncTaskDeleteFiles", "UpdatePhotoArrayLitData: "+e.getMessage() );
                }

            }

    }


//    FileInfo === Video
    public final void UpdateVideoArrayLitData(File file)
    {
            if (file != null) {
                try {
                    if (VideoAdapter.VideoList != null && VideoAdapter.VideoList.size() > 0) {

                        FileInfo info = new FileInfo();
                        info.setFilePath(file.getAbsolutePath());

                        // Uses the same path-only match as for photos, against the static video
                        // list.
                        if (VideoAdapter.VideoList.contains(info)) {
                            VideoAdapter.VideoList.remove(info);
                        }
                    }
                } catch (Exception e) {

                    Log.e("AsyncTaskDeleteFiles", "UpdateVideoArrayLitData: "+e.getMessage() );
                }

            }

    }






}
