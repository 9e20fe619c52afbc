/*
 * Asks PhotoAlbumService to run its "Allphotos" action, starting it from the task's background
 * thread; the pre- and post-execute steps add nothing beyond the base class.
 */
package com.norbefen.photogalleryhiddenimage.model;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.norbefen.photogalleryhiddenimage.services.PhotoAlbumService;

public class AsynchTaskReloadFiles extends AsyncTask<Void, Void,Void> {
    public final Activity activity;
    public AsynchTaskReloadFiles(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public Void doInBackground(Void... params) {

        // From Android 8.0 (API 26) a background app must use startForegroundService, and the
        // platform then expects the service to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, PhotoAlbumService.class)
                    .putExtra("action", "Allphotos"));
        } else {
            activity.startService(new Intent(activity, PhotoAlbumService.class)
                    .putExtra("action", "Allphotos"));
        }
        return null;
    }

    @Override
    public void onPostExecute(Void s) {
        super.onPostExecute(s);

    }

}
