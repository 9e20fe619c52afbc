/*
 * Shows the files of one album, held in the static fileInfo list that SaveArrayList must fill
 * before the activity starts, in a PhotoAlbumAdapter grid with tap and drag selection. Selection
 * changes come through the drag handler and the Callback given to the adapter. They switch the
 * toolbar between the folder name and an "N selected" count, and show or hide the delete, share
 * and dot-menu items. Cut and copy mark items in the adapter; the paste item, shown while
 * Constant.type is "copy" or "cut", runs CopyPasteAsync, which moves or copies
 * Constant.copyPasteList into this album's folder and updates the shared photo, video and album
 * lists. Deletion goes through a system MediaStore delete request; its result removes the items
 * and starts AsynchTaskReloadFiles.
 */
package com.norbefen.photogalleryhiddenimage.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.Utills;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectTouchListener;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectionProcessor;
import com.norbefen.photogalleryhiddenimage.model.AsynchTaskReloadFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.Constant;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Implements DeleteListener, whose onDelete hands the files to deleteImageAPI30, and
 * OnMenuItemClickListener for the delete and share toolbar items.
 */
public class AlbumPhotosActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener, DeleteListener {
    /**
     * Custom toolbar TextView that shows the album folder name, or "N selected" while items are
     * selected, because the action bar's own title is hidden.
     */
    public TextView  titleToolbar;
    public Toolbar toolbar;
    /**
     * Assigned in onPrepareOptionsMenu; the selection handlers below use them, so they stay null
     * until the menu has been prepared.
     */
    public MenuItem pasteItemMenu;
    public MenuItem menuDelete, menuShare,popupMenu;
    /**
     * The album's entries, shared statically: SaveArrayList sets it before launch, a paste appends
     * to it and a confirmed delete removes from it. When it is null or empty, onResume closes the
     * activity.
     */
    public static ArrayList<FileInfo> fileInfo;
    public AnimatedRecyclerView recyclerView;
    public static LinearLayout noItemFoundLayout;
    public PhotoAlbumAdapter mAdapter;
    /**
     * Holds the last MediaStore URI built by deleteImageAPI30.
     */
    public Uri Uri_one;
    public DragSelectTouchListener mDragSelectTouchListener;
    /**
     * The source album's list, taken from AlbumAdapter.FileInfoListHasMap during a paste; a cut
     * removes the moved entries from it.
     */
    public static ArrayList<FileInfo> tempFileInfo;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Any other result, such as the user declining, leaves the list and
                            // the selection as they were.
                            if (result.getResultCode() == RESULT_OK) {
                                // Image was deleted: it leaves this album, the selection ends and
                                // a rescan updates the pages.
                                Toast.makeText(AlbumPhotosActivity.this, "Delete Successfully...", Toast.LENGTH_SHORT).show();
                                // Removes, by equals, every entry the adapter holds in
                                // SelectionList; the reload task then rebuilds the lists from
                                // storage.
                                fileInfo.removeAll(mAdapter.SelectionList);
                                mAdapter.unSellectAllItem();
                                new AsynchTaskReloadFiles(AlbumPhotosActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });

    @Override
    public void onDelete(ArrayList<FileInfo> fileInfo) {
        deleteImageAPI30(this, fileInfo);
    }

    /**
     * Turns each path into a content URI: getFilePathToMediaID finds the MediaStore row id, and
     * the file type picks the image or video collection. A path with no row gets id 0, so its URI
     * ends in /0.
     */
    public void deleteImageAPI30(Context context, ArrayList<FileInfo> list) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<Uri> arrayList = new ArrayList<>();
        long id = 0;
        for (int i = 0; i < list.size(); i++) {
            id = getFilePathToMediaID(list.get(i).getFilePath(), this);
            File file = new File(list.get(i).getFilePath());
            // A result of 0 from Utills.IsImage selects the images collection; any other value
            // selects the video collection.
            if (Utills.IsImage(file) == 0) {
                Uri_one = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id);
            } else {
                Uri_one = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);
            }
            arrayList.add(Uri_one);
        }
        Collections.addAll(arrayList);

        // The system asks the user to confirm the deletion
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // createDeleteRequest builds one system confirmation for all the URIs together; the
            // outcome arrives in deleteResultLauncher's callback.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, arrayList);
            IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(pendingIntent.getIntentSender())
                    .setFillInIntent(null)
                    .setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0)
                    .build();
            deleteResultLauncher.launch(intentSenderRequest);
        }


    }

    @SuppressLint("Range")
    public long getFilePathToMediaID(String filePath, Context context) {
        long id = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Audio.Media.DATA;
        String[] selectionArgs = {filePath};
        String[] projection = {MediaStore.Audio.Media._ID};
        // The path is a bound argument to "_data=?", so characters in it need no escaping.
        Cursor cursor = cr.query(uri, projection, selection + "=?", selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Stores a reference to the caller's list, not a copy, so later changes made by either side
     * are seen by both.
     */
    public static void SaveArrayList(ArrayList<FileInfo> fileInfos) {
        fileInfo=fileInfos;

    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_albam);
        // initView must run first: it creates mAdapter, and IntializeInterface hands the callback
        // only to an existing adapter.
        initView();
        IntializeInterface();

    }

    public final void initView() {
        // Any exception here is printed and swallowed, so a failure partway through leaves the
        // later views and listeners unset.
        try {
            toolbar = findViewById(R.id.toolbar);
            titleToolbar = toolbar.findViewById(R.id.titleToolbar);
            // The title is the name of the first file's parent folder: for
            // /storage/emulated/0/Pictures/Trip/a.jpg it is "Trip".
            if (fileInfo != null && fileInfo.size() > 0) {
                File file = new File(fileInfo.get(0).filePath);
                titleToolbar.setText(new File(file.getParent()).getName());

            }
            setSupportActionBar(toolbar);
            // The built-in title is hidden, which is why the selection count is also written to
            // titleToolbar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            noItemFoundLayout = findViewById(R.id.noItemFoundLayout);
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setAdapter(mAdapter = new PhotoAlbumAdapter(AlbumPhotosActivity.this, AlbumPhotosActivity.this));
            mAdapter.Addall(fileInfo);
            mAdapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();

            // In Simple mode, each drag range is passed to updateSelection with its target state,
            // and the adapter applies it with selectRange.
            DragSelectionProcessor dragSelectionProcessor = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
                @Override
                public Set<Integer> getSelection() {
                    return mAdapter.getSelection();
                }

                @Override
                public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                    mAdapter.selectRange(start, end, isSelected);
                    if (mAdapter.getSelectionCount() != 0) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                        titleToolbar.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                        menuDelete.setVisible(true);
                        menuShare.setVisible(true);
                        popupMenu.setVisible(true);

                    } else {
                        if (fileInfo != null && fileInfo.size() > 0) {
                            File file = new File(fileInfo.get(0).filePath);
                            titleToolbar.setText(new File(file.getParent()).getName());

                        }
                        menuDelete.setVisible(false);
                        menuShare.setVisible(false);
                        popupMenu.setVisible(false);
                    }
                }
            }).withMode(DragSelectionProcessor.Mode.Simple);
            mDragSelectTouchListener = new DragSelectTouchListener().withSelectListener(dragSelectionProcessor);
            recyclerView.addOnItemTouchListener(mDragSelectTouchListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated creation from stacking a second paste item on the menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_paste,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The paste item is shown only while a copy or cut is pending in Constant.type; otherwise
        // it stays hidden with a listener that does nothing. Both branches then set up the same
        // delete, share and dot-menu items.
        pasteItemMenu=menu.findItem(R.id.paste);
        if (Constant.type.equals("copy")||Constant.type.equals("cut")){
            pasteItemMenu.setVisible(true);
            pasteItemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @SuppressLint("WrongThread")
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A null or empty clipboard list makes paste do nothing.
                    if (Constant.copyPasteList!=null && Constant.copyPasteList.size()>0){
                        new CopyPasteAsync().execute();
                    }
                    return false;
                }
            });
            getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu, menu);
            menuDelete = menu.findItem(R.id.ic_delete);
            menuDelete.setOnMenuItemClickListener(this);
            menuShare = menu.findItem(R.id.ic_share);
            menuShare.setOnMenuItemClickListener(this);
            popupMenu = menu.findItem(R.id.ic_popupMenu);
            // The dot item uses a LinearLayout action view, so its clicks go to the view listener
            // below rather than to onMenuItemClick.
            LinearLayout dotMenuView  = (LinearLayout) popupMenu.getActionView();
            dotMenuView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_menu));
            // Size the dot menu to a 30dp square
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int desiredSizeDp = 30;
            float scale = getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 30 × 2.75
            // = 82.5, plus 0.5 gives 83 px.
            int desiredSizePx = (int) (desiredSizeDp * scale + 0.5f);
            layoutParams.height = desiredSizePx;
            layoutParams.width = desiredSizePx;
            dotMenuView.setLayoutParams(layoutParams);
            dotMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The popup offers cut and copy; they only mark items in the adapter, and the
                    // files are written later through the paste item.
                    PopupMenu popup = new PopupMenu(new ContextThemeWrapper(AlbumPhotosActivity.this, R.style.FullScreenNoActionBar), dotMenuView);
                    popup.getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu1, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("NonConstantResourceId")
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.ic_cut: {
                                    mAdapter.cutItem();
                                }
                                return true;
                                case R.id.ic_copy: {
                                    mAdapter.copyItem();
                                }
                                return true;
                                default:

                                    // Every popup item, known or not, reports the click as
                                    // handled.
                                    return true;
                            }
                        }
                    });
                    popup.show();
                }
            });

            // The action items start hidden; the selection handlers show them once something is
            // selected.
            menuDelete.setVisible(false);
            menuShare.setVisible(false);
            popupMenu.setVisible(false);
            return super.onPrepareOptionsMenu(menu);
        }
        pasteItemMenu.setVisible(false);
        pasteItemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });
        getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu, menu);
        menuDelete = menu.findItem(R.id.ic_delete);
        menuDelete.setOnMenuItemClickListener(this);
        menuShare = menu.findItem(R.id.ic_share);
        menuShare.setOnMenuItemClickListener(this);
        popupMenu = menu.findItem(R.id.ic_popupMenu);
        LinearLayout dotMenuView  = (LinearLayout) popupMenu.getActionView();
        dotMenuView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_menu));
        // Size the dot menu to a 30dp square
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int desiredSizeDp = 30;
        float scale = getResources().getDisplayMetrics().density;
        int desiredSizePx = (int) (desiredSizeDp * scale + 0.5f);
        layoutParams.height = desiredSizePx;
        layoutParams.width = desiredSizePx;
        dotMenuView.setLayoutParams(layoutParams);
        dotMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(AlbumPhotosActivity.this, R.style.FullScreenNoActionBar), dotMenuView);
                popup.getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu1, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.ic_cut: {
                               mAdapter.cutItem();

                            }
                            return true;
                            case R.id.ic_copy: {
                                mAdapter.copyItem();
                            }
                            return true;
                            default:

                                return true;
                        }
                    }
                });
                popup.show();
            }
        });

        menuDelete.setVisible(false);
        menuShare.setVisible(false);
        popupMenu.setVisible(false);
        return super.onPrepareOptionsMenu(menu);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only delete and share are handled here; other items return false, so normal menu
        // handling continues.
        switch (item.getItemId()) {



            case R.id.ic_delete: {
                // The adapter runs the deletion for its current selection.
                mAdapter.deleteItem();
            }
            return true;
            case R.id.ic_share: {
                mAdapter.shareItem();
            }
            return true;

            default:

                return false;
        }
    }


    /**
     * Lets the adapter report tap selection changes: singleClick after a toggle, closeMenu to
     * leave selection mode.
     */
    public interface Callback {
        void singleClick();
        void closeMenu();
    }

    /**
     * Initializes the interface used to show the menu items while items are selected
     */
    public void IntializeInterface() {
        // On a non-zero count, singleClick only rewrites the titles and does not change the action
        // items' visibility; at zero it restores the folder name and calls closeMenu.
        Callback callback = new Callback() {
            @Override
            public void singleClick() {
                if (mAdapter.getSelectionCount() != 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                    titleToolbar.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                } else {
                    if (fileInfo != null && fileInfo.size() > 0) {
                        File file = new File(fileInfo.get(0).filePath);
                        titleToolbar.setText(new File(file.getParent()).getName());

                    }
                    closeMenu();
                }

            }

            @Override
            public void closeMenu() {
                menuDelete.setVisible(false);
                menuShare.setVisible(false);
                popupMenu.setVisible(false);
                if (fileInfo != null && fileInfo.size() > 0) {
                    File file = new File(fileInfo.get(0).filePath);
                    titleToolbar.setText(new File(file.getParent()).getName());

                }
            }
        };
        // If initView failed before creating the adapter, no callback is installed.
        if (mAdapter != null) {
            mAdapter.SetInterface(callback);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid each time the activity returns, since the shared list may have
        // changed; with no entries left there is nothing to show, so the activity closes.
        if (fileInfo != null && fileInfo.size() > 0) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            finish();
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }
    public void BackScreen() {
        finish();
    }
    /**
     * Pastes Constant.copyPasteList into this album's folder off the main thread, then merges the
     * pasted entries into the shown list. Constant.type chooses between a byte copy and a rename.
     */
    public class CopyPasteAsync extends AsyncTask<File, File, File> {

        public ProgressDialog dialog;
        /**
         * The destination of the last file handled; onPostExecute uses it for the scan broadcast.
         */
        public File fileTo;
        /**
         * Name of the folder holding the first clipboard file, used as the source album's key in
         * AlbumAdapter.FileInfoListHasMap.
         */
        public String folderName;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Only the first clipboard entry is read: for
                // /storage/emulated/0/DCIM/Camera/a.jpg the name is "Camera".
                folderName=new File(new File(Constant.copyPasteList.get(0).filePath).getParent()).getName();
                dialog = new ProgressDialog(AlbumPhotosActivity.this);
                // Not cancelable, so the user cannot act on the album while files are being
                // written.
                dialog.setCancelable(false);
                dialog.setMessage("Please Wait...");
                dialog.show();
            } catch (Exception exception) {
            exception.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(File result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // previousSize must be read before addAll, because the pasted entries then sit at
            // indices previousSize and up. With 5 entries and 2 pasted, they are at 5 and 6.
            int previousSize = fileInfo.size();
            // addAll copies the references, so clearing the clipboard list below leaves fileInfo
            // intact; the append has to come before that clear.
            fileInfo.addAll(Constant.copyPasteList);
            // Reporting the old range as removed, the whole new list as inserted, then a full
            // change makes the grid rebuild with the pasted items at the end.
            mAdapter.notifyItemRangeRemoved(0, previousSize);
            mAdapter.notifyItemRangeInserted(0, fileInfo.size());
            mAdapter.notifyDataSetChanged();
            pasteItemMenu.setVisible(false);
            // Resetting the clipboard and Constant.type to "" makes the next onPrepareOptionsMenu
            // hide the paste item.
            Constant.copyPasteList.clear();
            Constant.copyPasteList=new ArrayList<>();
            Constant.type="";
            // A rescan rebuilds the shared lists from storage after these in-memory updates.
            new AsynchTaskReloadFiles(AlbumPhotosActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            try {


                // Every pasted file, at the end of fileInfo now, is reported to the media store.
                String[] pasted = new String[fileInfo.size() - previousSize];
                for (int i = 0; i < pasted.length; i++) {
                    pasted[i] = fileInfo.get(previousSize + i).getFilePath();
                }
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The broadcast covers only fileTo, the last destination; scanFile below receives
                // every pasted path.
                mediaScanIntent.setData(Uri.fromFile(fileTo));
                MediaScannerConnection.scanFile(AlbumPhotosActivity.this, pasted, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                sendBroadcast(mediaScanIntent);
            }catch (Exception e){
                e.printStackTrace();
            }



        }

        @Override
        public File doInBackground(File... files) {
            // Null if no album is stored under folderName.
            tempFileInfo=AlbumAdapter.FileInfoListHasMap.get(folderName);
            // Works on a fresh list, so removing entries during the loop does not change the list
            // object other holders of the old reference see; the FileInfo objects inside are still
            // shared.
            Constant.copyPasteList=new ArrayList<FileInfo>(Constant.copyPasteList);
            for (int i=0;i<Constant.copyPasteList.size();i++) {
                File fileFrom = new File(Constant.copyPasteList.get(i).filePath);
                // The destination is the folder of this album's first file, with the source file
                // name kept. A copy truncates and overwrites any existing file of that name, so a
                // file pasted into its own album is left out: it is already there.
                fileTo=new File(new File(fileInfo.get(0).filePath).getParent(),new File(Constant.copyPasteList.get(i).filePath).getName());
                if (fileTo.equals(fileFrom)) {
                    // remove(i--) keeps the index on the element that shifted into slot i: with
                    // [a, b, c] and a dropped at i = 0, the next pass handles b at 0.
                    Constant.copyPasteList.remove(i--);
                    continue;
                }
                Log.e("TAG", "doInBackground:0 "+Constant.type );
                // equalsIgnoreCase also accepts "Copy"; any type other than copy is handled as a
                // move by rename.
                if (Constant.type.equalsIgnoreCase("copy")) {
                    Log.e("TAG", fileTo+" doInBackground:01 "+fileFrom );
                    try (FileInputStream inStream = new FileInputStream(fileFrom);
                         FileOutputStream outStream = new FileOutputStream(fileTo)) {
                        // Streams in 1024-byte chunks until read returns -1; both streams close
                        // when the try block ends, even on failure.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, length);
                        }
                        outStream.flush();
                    } catch (Exception e1) {
                        Log.e("TAG", "doInBackground: "+e1.getMessage() );
                        // A file that was not copied is not pasted.
                        Constant.copyPasteList.remove(i--);
                        continue;
                    }
                    // The check ignores case: "clip.MP4" is added to the video list.
                    if (new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".mp4")
                            || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".3gp")
                            ||  new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".mkv")) {

                        // The pasted entry is a new FileInfo pointing at the destination, so the
                        // source album keeps its own entry for the original file.
                        FileInfo fileInfoObject=new FileInfo(Constant.copyPasteList.get(i));
                        fileInfoObject.setFilePath(fileTo.getPath());
                        fileInfoObject.setParentDirectory(fileTo.getParentFile().getName());
                        fileInfoObject.setParentDirectoryPath(fileTo.getParent());
                        Constant.copyPasteList.set(i,fileInfoObject);
                        // Copies are also appended at once to the shared video or photo list.
                        VideoAdapter.VideoList.add(Constant.copyPasteList.get(i));
                    } else {

                        FileInfo fileInfoObject=new FileInfo(Constant.copyPasteList.get(i));
                        fileInfoObject.setFilePath(fileTo.getPath());
                        fileInfoObject.setParentDirectory(fileTo.getParentFile().getName());
                        fileInfoObject.setParentDirectoryPath(fileTo.getParent());
                        Constant.copyPasteList.set(i,fileInfoObject);

                        PhotoAdapter.PhotoList.add(Constant.copyPasteList.get(i));
                    }
                } else {
                    // For a move, the existing entries are updated in place. An entry not found in
                    // tempFileInfo keeps its old path, and a file that could not be moved is not
                    // pasted.
                    if (!fileFrom.renameTo(fileTo)) {
                        Constant.copyPasteList.remove(i--);
                        continue;
                    }
                    Log.e("TAG", "doInBackground:1 "+ tempFileInfo.indexOf(Constant.copyPasteList.get(i)));
                    // Matching uses indexOf, so it relies on FileInfo.equals finding the same
                    // entry.
                    if (tempFileInfo.indexOf(Constant.copyPasteList.get(i))>-1){
                        tempFileInfo.remove(tempFileInfo.indexOf(Constant.copyPasteList.get(i)));
                        // These setters change the shared FileInfo object, so the same instance
                        // carries the new path wherever it is referenced.
                        Constant.copyPasteList.get(i).setFilePath(fileTo.getAbsolutePath());
                        Constant.copyPasteList.get(i).setParentDirectoryPath(fileTo.getParent());
                        Constant.copyPasteList.get(i).setParentDirectory(fileTo.getParentFile().getName());

                    }
                }
            }
            // After a cut, the source album's list, now without the moved entries, is stored back
            // under its folder name. A copy returns null and a cut returns the last destination;
            // onPostExecute uses neither value.
            if (Constant.type.equalsIgnoreCase("cut")){
                AlbumAdapter.FileInfoListHasMap.put(folderName,tempFileInfo);
            }else {
                return null;
                }
            return fileTo;
        }

    }

}
