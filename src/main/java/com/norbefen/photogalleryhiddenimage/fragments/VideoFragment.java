/*
 * Shows the device's videos in a four-column grid with long-press and drag multi-selection, a "N
 * selected" title, and toolbar and popup actions for delete, share, copy and cut. The list arrives
 * as a message on the static handler: a sender posts what 100 with an ArrayList of FileInfo, and
 * the handler fills the adapter and sets each row's span. Deletion goes from the adapter to
 * onDelete, which maps each file path to a MediaStore id, asks the system to confirm, and starts a
 * rescan when the user agrees. onAttach must run before onCreateView, because the saved activity
 * is used there, and the adapter has to exist before IntializeInterface can give it the click
 * callback.
 */
package com.norbefen.photogalleryhiddenimage.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectTouchListener;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectionProcessor;
import com.norbefen.photogalleryhiddenimage.model.AsynchTaskReloadFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

 /**
  * Acts as the click listener for the toolbar items and as the adapter's DeleteListener, so
  * selection, menus and deletion all go through this one fragment.
  */
 public class VideoFragment extends Fragment implements MenuItem.OnMenuItemClickListener, DeleteListener {
         /**
          * Static and read only in setUserVisibleHint; while it is true, each visibility change
          * clears the current selection and resets the action bar.
          */
         public static boolean isToolbarVisible = false;
         /**
          * Static so other code can post the loaded video list without holding this fragment;
          * IntializeHandler replaces it on every onCreateView, so messages reach the most recently
          * created view.
          */
         public static Handler handler_videos_frgament = null;
         public VideoAdapter mAdapter;
         public DragSelectTouchListener mDragSelectTouchListener;
         public ActionBar actionBar;
         public AppCompatActivity activity;
         public LinearLayout noItemFoundLayout;
         public RelativeLayout rel_ad_layout;
         public RelativeLayout progressLayout;
         public GridLayoutManager gridLayoutManager;
         public AnimatedRecyclerView recyclerviewer;
         public TextView titleTextView;

         /**
          * Takes the activity's custom title view so the selection count can be shown there as
          * well as in the action bar.
          */
         public VideoFragment(TextView titleTextView) {
            this.titleTextView = titleTextView;
        }

     /**
      * Registered as a field initializer so it exists before the fragment reaches STARTED;
      * registering later throws. Only RESULT_OK shows a toast and rescans, and a cancelled system prompt shows
      * nothing.
      */
     public ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK){
                            Toast.makeText(requireContext(), "Delete Successfully...", Toast.LENGTH_SHORT).show();
                            // Runs on the thread pool, so the reload does not wait behind other
                            // AsyncTasks on the default serial executor.
                            new AsynchTaskReloadFiles(requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                });
     @Override
        public void onDelete(ArrayList<FileInfo> pathList) {

                // Forwards the adapter's chosen files to the system delete request; the outcome
                // arrives later in deleteResultLauncher, not here.
                deleteImageAPI30(requireContext(), pathList);

        }

        /**
         * No-argument constructor the fragment framework uses to re-create the page; titleTextView
         * stays null until onCreateView looks it up.
         */
        public VideoFragment() {

        }
    // Asks the system to confirm deletion of the given videos (Android 11 and later)
    public void deleteImageAPI30(Context context, ArrayList<FileInfo> pathList) {


        ContentResolver contentResolver = context.getContentResolver();
        List<Uri> videoUris = new ArrayList<>();
        for (int i = 0; i < pathList.size(); i++) {
            Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getFilePathToMediaID(pathList.get(i).getFilePath(), requireContext()));
            videoUris.add(videoUri);
        }
        Collections.addAll(videoUris);


        // createDeleteRequest exists only from Android 11 (API 30), so on older releases this
        // method returns without deleting anything or showing a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, videoUris);
            IntentSenderRequest.Builder builder = new IntentSenderRequest.Builder(pendingIntent.getIntentSender());
            builder.setFillInIntent(null);
            builder.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0);
            IntentSenderRequest request = builder.build();
            // The system shows its own confirmation dialog, and the user's answer comes back to
            // deleteResultLauncher's callback.
            deleteResultLauncher.launch(request);

        }
    }
    // Looks up the MediaStore id of a file by its path; 0 if not found
    public long getFilePathToMediaID(String filePath, Context context) {

        long id = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        // The DATA and _ID names from MediaStore.Images are shared media columns, so matching on
        // the Files table also finds video rows.
        String selection = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};

        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs, null);

        if (cursor != null) {
            // When more than one row matches the path, the id of the last row read is returned.
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));


            }
            cursor.close();
        }
        return id;
    }
         @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fargment_video_layout, container, false);

         // Works only because onAttach has already stored the hosting activity before the view is
         // created.
         actionBar = activity.getSupportActionBar();
         // A page the system re-creates comes back through the empty constructor.
         if (titleTextView == null) {
             titleTextView = activity.findViewById(R.id.txtTitle);
         }
         Drawable cancelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_close);

         cancelIcon.setColorFilter(getResources().getColor( R.color.black), PorterDuff.Mode.MULTIPLY);
         // The toolbar menu stays hidden until a long press turns it on in the callback's
         // longclick.
         setHasOptionsMenu(false);
        // Order matters: initView creates mAdapter, and IntializeInterface skips attaching the
        // callback when mAdapter is still null.
        initView(view);
            IntializeHandler();
         IntializeInterface();
         return  view;
        }
         @Override
         public void onAttach(@NonNull Context context) {
             super.onAttach(context);
             activity = (AppCompatActivity) context;

         }

         public final void initView(View view) {

             rel_ad_layout = view.findViewById(R.id.ad_layout);
             progressLayout  = view.findViewById(R.id.progressLayout);
             noItemFoundLayout = view.findViewById(R.id.noItemFoundLayout);
             recyclerviewer = view.findViewById(R.id.recyclerviewer);
             // Four cells per row; the span lookup set in the handler lets some view types take
             // the whole row.
             gridLayoutManager = new GridLayoutManager(activity, 4);
             recyclerviewer.setLayoutManager(gridLayoutManager);
             mAdapter = new VideoAdapter(getActivity(), this);
             recyclerviewer.setAdapter(mAdapter);
             // In Simple mode the processor reports each dragged range through updateSelection,
             // which applies it to the adapter and refreshes the title from the new count.
             mDragSelectTouchListener = new DragSelectTouchListener()
                     .withSelectListener(new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {

                         @Override
                         public Set<Integer> getSelection() {
                             return mAdapter.getSelection();
                         }

                         @Override
                         public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                             mAdapter.selectRange(start, end, isSelected);
                             if (mAdapter.getSelectionCount() != 0) {
                                 actionBar.setDisplayHomeAsUpEnabled(true);
                                 // With three items selected, both the action bar and the custom
                                 // title read "3 selected".
                                 actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                                 titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                                 // The drawer icon is hidden while anything is selected, so the up
                                 // arrow acts as the way to leave selection mode.
                                 GalleryActivity.imgNavDrawer.setVisibility(View.GONE);
                             } else {
                                 actionBar.setDisplayHomeAsUpEnabled(false);
                                 GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);

                             }
                         }
                     }).withMode(DragSelectionProcessor.Mode.Simple));
             recyclerviewer.addOnItemTouchListener(mDragSelectTouchListener);
         }


         @Override
         public boolean onOptionsItemSelected(@NonNull MenuItem item) {
             // The up arrow only appears during selection, so pressing it clears every selection
             // and brings the drawer icon back; the event is still passed to super.
             if (item.getItemId() == android.R.id.home) {
                 actionBar.setDisplayHomeAsUpEnabled(false);
                 mAdapter.unSellectAllItem();
                 GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);
             }
             return super.onOptionsItemSelected(item);
         }


         @Override
         public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
             // Clearing first removes items other pages may have added to the shared activity
             // menu, so only this fragment's selection actions are shown.
             menu.clear();
             inflater.inflate(R.menu.inner_photoalbum_longpress_menu, menu);
                         MenuItem delete = menu.findItem(R.id.ic_delete);
                     delete.setOnMenuItemClickListener(this);
                  MenuItem share = menu.findItem(R.id.ic_share);
           share.setOnMenuItemClickListener(this);
             MenuItem popupMenuItem = menu.findItem(R.id.ic_popupMenu);
             // The overflow item's action view must be a LinearLayout from the menu layout,
             // because it is used as the button and as the popup's anchor.
             LinearLayout linearLayout = (LinearLayout) popupMenuItem.getActionView();

             linearLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_dot_menu));

             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             int dpValue = 30; // size in dips
             float d = requireContext().getResources().getDisplayMetrics().density;
             // Turns 30 dp into pixels and rounds to the nearest whole pixel; at density 2.0 this
             // is 30 * 2.0 + 0.5 = 60.5, stored as 60.
             int sizeInPixels = (int) (dpValue * d + .5f); // size in pixels
             params.height = sizeInPixels;
             params.width = sizeInPixels;
             linearLayout.setLayoutParams(params);


             linearLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The themed wrapper sets how the popup looks; its second menu holds the copy
                     // and cut actions.
                     PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, R.style.FullScreenNoActionBar), linearLayout);
                     MenuInflater inflater = popup.getMenuInflater();
                     inflater.inflate(R.menu.inner_photoalbum_longpress_menu1, popup.getMenu());
                     popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                         @Override
                         public boolean onMenuItemClick(MenuItem item) {

                             // Copy and cut act on the adapter's current selection; every item,
                             // known or not, is reported as handled.
                             switch (item.getItemId()) {
                                 case R.id.ic_copy:

                                         mAdapter.copyItem();

                                     return true;

                                 case R.id.ic_cut:

                                         mAdapter.cutItem();

                                     return true;


                             }
                             return true;
                         }
                     });
                     popup.show();
                 }
             });

             super.onCreateOptionsMenu(menu, inflater);
         }

         @Override
         public void onPrepareOptionsMenu(@NonNull Menu menu) {
             super.onPrepareOptionsMenu(menu);
         }
         @SuppressLint("NotifyDataSetChanged")
         public final void IntializeHandler() {
             handler_videos_frgament = new Handler(new Handler.Callback() {
                 @Override
                 public boolean handleMessage(@NonNull Message msg) {
                     // The progress overlay is hidden for any message, before its code is checked.
                     progressLayout.setVisibility(View.GONE);
                     // Only code 100 carries a list; other codes just end the loading state.
                     if (msg.what == 100) {
                         if (mAdapter != null) {
                             // Unchecked cast: the sender must put an ArrayList of FileInfo in
                             // obj, or this line throws.
                             ArrayList<FileInfo> mylist = (ArrayList<FileInfo>) msg.obj;


                             if (mylist != null && mylist.size() > 0) {
                                 noItemFoundLayout.setVisibility(View.GONE);
                                 mAdapter.Addall(mylist);
                                 // Sets each position's width in cells: view type 1 takes one cell
                                 // of the four, while types 2 and 3 take getSpanCount(), which is
                                 // 4 here, so they fill a whole row.
                                 gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                     @Override
                                     public int getSpanSize(int position) {
                                            try {
                                                int viewType = mAdapter.getItemViewType(position);
                                                if (viewType == 1) {
                                                    return 1;

                                                } else if (viewType == 2) {
                                                    return gridLayoutManager.getSpanCount();

                                                } else if (viewType == 3) {
                                                    return gridLayoutManager.getSpanCount();

                                                }
                                            } catch (Exception e) {
                                                // If the adapter cannot report a type for the
                                                // position, it is asked to redraw so the lookup can
                                                // be run again on fresh data.
                                                mAdapter.notifyDataSetChanged();
                                            }
                                         return -1;
                                     }
                                 });

                                 mAdapter.notifyDataSetChanged();
                                 // Plays the animated grid's entry animation after the new items
                                 // are laid out.
                                 recyclerviewer.scheduleLayoutAnimation();

                             } else {
                                 // A null or empty list shows the "no items" layout instead of the
                                 // grid.
                                 noItemFoundLayout.setVisibility(View.VISIBLE);
                             }
                         }
                     }
                     // Returning false lets the Handler's own handleMessage run too, which for a
                     // plain Handler does nothing.
                     return false;
                 }
             });
         }

         @Override
         public void onResume() {
             super.onResume();
             // Runs the same refresh a pager would trigger, so resuming the activity also redraws
             // the grid and hides the selection menu.
             setUserVisibleHint(true);
             setHasOptionsMenu(false);
         }

         @SuppressLint("NotifyDataSetChanged")
         @Override
         public void setUserVisibleHint(boolean isVisibleToUser) {
             super.setUserVisibleHint(isVisibleToUser);
             // The selection is cleared first, then the action bar is set from whatever count
             // remains.
             if (isToolbarVisible) {
                 setHasOptionsMenu(false);
                 if (mAdapter != null) {
                     mAdapter.unSellectAllItem();
                     if (mAdapter.getSelectionCount() != 0) {
                         // Guards against setUserVisibleHint being called before onCreateView,
                         // when actionBar or the drawer icon may still be null.
                         try {
                             actionBar.setDisplayHomeAsUpEnabled(true);
                             actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                             titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                             GalleryActivity.imgNavDrawer.setVisibility(View.GONE);

                         } catch (Exception e) {
                             Log.e("VideoFragment", "setUserVisibleHint: " + e.getMessage());

                         }
                     } else {
                         try {
                             actionBar.setDisplayHomeAsUpEnabled(false);
                             GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);

                         } catch (Exception e) {
                             Log.e("VideoFragment", "setUserVisibleHint: " + e.getMessage());
                         }

                     }
                 }
             }

             // Redraws every cell when the page becomes visible, so changes made while it was off
             // screen appear.
             if (isVisibleToUser && mAdapter != null) {
                 mAdapter.notifyDataSetChanged();
             }
         }

         public void IntializeInterface() {
             // Handed to the adapter: longclick starts a drag selection at the pressed cell and
             // shows the menu, singleClick refreshes the title after a tap changes the selection,
             // and closeMenu leaves selection mode and restores the app name.
             Callback callback = new Callback() {
                 @Override
                 public void longclick(RecyclerView.ViewHolder viewHolder, int position) {
                     // Starting the drag here lets a finger that keeps moving after the long press
                     // extend the selection across cells.
                     mDragSelectTouchListener.startDragSelection(position);
                     setHasOptionsMenu(true);
                     if (mAdapter.getSelectionCount() != 0) {
                         actionBar.setDisplayHomeAsUpEnabled(true);
                         actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                         titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                         GalleryActivity.imgNavDrawer.setVisibility(View.GONE);
                     } else {
                         actionBar.setDisplayHomeAsUpEnabled(false);
                         GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);
                     }
                 }

                 @Override
                 public void singleClick() {
                     if (mAdapter.getSelectionCount() != 0) {
                         actionBar.setDisplayHomeAsUpEnabled(true);
                         actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                         titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                         GalleryActivity.imgNavDrawer.setVisibility(View.GONE);
                     } else {
                         actionBar.setDisplayHomeAsUpEnabled(false);
                         GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);
                     }
                 }

                 @Override
                 public void closeMenu() {
                     setHasOptionsMenu(false);
                     actionBar.setDisplayHomeAsUpEnabled(false);
                     GalleryActivity.imgNavDrawer.setVisibility(View.VISIBLE);
                     // Puts back the app name in place of the "N selected" text.
                     titleTextView.setText(R.string.app_name);
                 }
             };
             if (mAdapter != null) {
                 mAdapter.SetInterface(callback);
             }
         }

     /**
      * Handles the two toolbar icons; the adapter was built with this fragment as its
      * DeleteListener, so a delete can come back through onDelete to ask the system for
      * confirmation.
      */
     @Override
     public boolean onMenuItemClick(MenuItem item){
         int id=item.getItemId();
         if(id == R.id.ic_delete){
             mAdapter.deleteItem();
             return true;
         }
         if(id == R.id.ic_share){
             mAdapter.shareItem();
             return true;
         }
         // Returning false for any other item lets the normal menu handling take over.
         return false;
     }

     /**
      * Implemented only inside IntializeInterface and handed to the adapter, which uses it to
      * report taps, long presses and the end of selection mode.
      */
     public interface Callback {
         void longclick(RecyclerView.ViewHolder viewHolder, int position);

         void singleClick();

         void closeMenu();
     }

}
