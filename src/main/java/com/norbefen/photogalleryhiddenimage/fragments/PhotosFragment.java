/*
 * Shows every image in a four-column grid and lets the user select, delete, share, copy or cut
 * them. A foreground service is started with the action "Allphotos", and a static Handler then
 * receives a Message with what 100 whose list fills the adapter or reveals the empty layout. A
 * long press starts drag selection, and each selection change from DragSelectionProcessor or from
 * the adapter's Callback updates the action bar, the title text and the activity's nav drawer icon
 * from the adapter's selection count. Delete comes back through onDelete, which maps each file
 * path to a MediaStore id and, on Android 11 and later, asks for system confirmation; a confirmed
 * delete starts a reload task.
 */
package com.norbefen.photogalleryhiddenimage.fragments;

import static com.norbefen.photogalleryhiddenimage.activities.GalleryActivity.imgNavDrawer;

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
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectTouchListener;
import com.norbefen.photogalleryhiddenimage.draglistener.DragSelectionProcessor;
import com.norbefen.photogalleryhiddenimage.model.AsynchTaskReloadFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.services.PhotoAlbumService;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class PhotosFragment extends Fragment implements MenuItem.OnMenuItemClickListener, DeleteListener {
    /**
     * Static flag read in setUserVisibleHint; when it is true, showing the page clears the
     * selection and hides the options menu.
     */
    public static boolean isToolbarVisible = false;
    public final String TAG = "PhotosFragement";
    public LinearLayout noItemFoundLayout;
    public AppCompatActivity activity;

    public TextView titleTextView;
    public GridLayoutManager gridLayoutManager;
    public AnimatedRecyclerView recyclerviewer;

    public PhotoAdapter mAdapter;
    public DragSelectTouchListener mDragSelectTouchListener;
    /**
     * Static so code holding no reference to this fragment can post to it; each Intializehandler
     * call replaces it, so only the most recently created view gets messages.
     */
    public static Handler handler_photos_frgament = null;
    /**
     * Holds the last list received with message 100, the same list handed to the adapter's Addall.
     */
    public ArrayList<FileInfo> Datalist;

    public ActionBar actionBar;


    public PhotosFragment() {
    }

    /**
     * Only this constructor sets titleTextView; with the empty one, onCreateView finds it.
     */
    public PhotosFragment(TextView textView) {
        this.titleTextView = textView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws; onCreateView needs it for
        // the support action bar and for findViewById.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fargment_photo_layout, container, false);
        // Cached for every selection callback, which call it without a null check, so the host
        // must provide a support action bar.
        actionBar = activity.getSupportActionBar();
        // A page the system re-creates comes back through the empty constructor.
        if (titleTextView == null) {
            titleTextView = activity.findViewById(R.id.txtTitle);
        }
        Drawable cancelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_close);
        cancelIcon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

        // The options menu stays hidden until a long press turns it on.
        setHasOptionsMenu(false);
        // initView must run first: the handler's callback uses mAdapter and gridLayoutManager, and
        // IntializeInterface attaches its Callback only when mAdapter exists.
        initView(view);
        Intializehandler();
        IntializeInterface();

        return view;
    }


    public RelativeLayout rel_ad_layout, progressLayout;

    public final void initView(View view) {
        rel_ad_layout = view.findViewById(R.id.ad_layout);
        progressLayout = view.findViewById(R.id.progressLayout);
        noItemFoundLayout = view.findViewById(R.id.noItemFoundLayout);

        recyclerviewer = view.findViewById(R.id.recyclerviewer);
        // Four columns; the span lookup installed when data arrives lets some view types fill a
        // whole row.
        gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerviewer.setLayoutManager(gridLayoutManager);

        mAdapter = new PhotoAdapter(getActivity(), this);
        recyclerviewer.setAdapter(mAdapter);
        // In Simple mode the processor reports ranges of adapter positions. If selectRange(2, 5,
        // true) leaves four items selected, the action bar and the title both read "4 selected". A
        // count of zero restores the drawer icon and hides the up arrow.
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
                            actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                            titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                            imgNavDrawer.setVisibility(View.GONE);
                        } else {
                            actionBar.setDisplayHomeAsUpEnabled(false);
                            imgNavDrawer.setVisibility(View.VISIBLE);
                        }
                    }
                }).withMode(DragSelectionProcessor.Mode.Simple));
        recyclerviewer.addOnItemTouchListener(mDragSelectTouchListener);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow works as cancel for a selection: it clears every selection and brings back
        // the drawer icon before the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            mAdapter.unSellectAllItem();
            imgNavDrawer.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // Delete and share are routed to this fragment's onMenuItemClick; the third item opens its
        // own popup below.
        inflater.inflate(R.menu.inner_photoalbum_longpress_menu, menu);
        menu.findItem(R.id.ic_delete).setOnMenuItemClickListener(this);
        menu.findItem(R.id.ic_share).setOnMenuItemClickListener(this);

        // The action view of ic_popupMenu must be a LinearLayout, or this cast throws.
        LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.ic_popupMenu).getActionView();
        linearLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_dot_menu));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dimensionInDp = 30;
        float density = requireContext().getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels with rounding: at density 2.75, 30 × 2.75 = 82.5, plus 0.5
        // gives 83.0, so the dot button is 83 px square.
        int dimensionInPixel = (int) (dimensionInDp * density + 0.5f);
        layoutParams.height = dimensionInPixel;
        layoutParams.width = dimensionInPixel;

        linearLayout.setLayoutParams(layoutParams);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme wrapper styles the popup, which is anchored to the dot button.
                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(activity, R.style.FullScreenNoActionBar), linearLayout);
                popupMenu.getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu1, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(@NonNull MenuItem item) {
                        // Copy and cut act on the adapter's current selection; any item, matched
                        // or not, is reported as handled.
                        switch (item.getItemId()) {
                            case R.id.ic_copy:
                                mAdapter.copyItem();
                                break;
                            case R.id.ic_cut:
                                mAdapter.cutItem();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * new Handler without a Looper binds to the calling thread, here the main thread from
     * onCreateView, so messages update views safely. The service starts only after the handler is
     * installed, so a reply cannot arrive before it exists.
     */
    public final void Intializehandler() {
        handler_photos_frgament = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                // The progress layout is hidden for any message, but only what 100 carries a file
                // list.
                progressLayout.setVisibility(View.GONE);
                if (message.what == 100 && mAdapter != null) {
                    Datalist = (ArrayList<FileInfo>) message.obj;
                    if (Datalist != null && Datalist.size() > 0) {
                        noItemFoundLayout.setVisibility(View.GONE);
                        mAdapter.Addall(Datalist);

                        // View type 1 takes one cell of the four, types 2 and 3 take the full span
                        // count. Any other type, or an exception while reading it, returns -1
                        // after a refresh and a log entry.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                try {
                                    int i = mAdapter.getItemViewType(position);
                                    if (i == 1) {
                                        return 1;
                                    } else if (i == 2) {
                                        return gridLayoutManager.getSpanCount();
                                    } else if (i == 3) {
                                        return gridLayoutManager.getSpanCount();
                                    } else {
                                        return -1;
                                    }
                                } catch (Exception e) {
                                    mAdapter.notifyDataSetChanged();
                                    Log.d(TAG, "getSpanSize: Exception " + e.getMessage());
                                }
                                return -1;
                            }
                        });


                        // A full refresh, then the layout animation replays over the newly loaded
                        // grid.
                        mAdapter.notifyDataSetChanged();
                        recyclerviewer.scheduleLayoutAnimation();
                    } else {
                        noItemFoundLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets Handler go on to its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }
        });
        // From Android 8 a service started this way must call startForeground soon after, or the
        // system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, PhotoAlbumService.class).putExtra("action", "Allphotos"));
        } else {
            activity.startService(new Intent(activity, PhotoAlbumService.class).putExtra("action", "Allphotos"));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rerunning the visible-hint logic on each resume resets selection state if the flag is
        // set, hides the menu and refreshes the grid.
        setUserVisibleHint(true);
        setHasOptionsMenu(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The selection is cleared before the count is checked, so the branch reflects whatever
        // the adapter keeps after unSellectAllItem.
        if (isToolbarVisible) {
            setHasOptionsMenu(false);
            // A pager may call this before onCreateView has built the adapter, hence the null
            // check.
            if (mAdapter != null) {
                mAdapter.unSellectAllItem();
                if (mAdapter.getSelectionCount() != 0) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // A failure while setting either title is logged, and the drawer icon is still
                    // hidden.
                    try {
                        actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                        titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                    } catch (Exception e) {
                        Log.e(TAG, "setUserVisibleHint: " + e.getMessage());
                    }
                    imgNavDrawer.setVisibility(View.GONE);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    imgNavDrawer.setVisibility(View.VISIBLE);
                }
            }

        }
        if (isVisibleToUser && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the Callback the adapter uses to report touches; it does nothing if initView has not
     * created the adapter yet.
     */
    public void IntializeInterface() {
        Callback callback = new Callback() {
            @Override
            public void longclick(RecyclerView.ViewHolder vh, int pos) {
                // Starts drag selection at the pressed position, so the selection processor's
                // updateSelection runs. Then the menu is shown and the bar follows the resulting
                // count.
                mDragSelectTouchListener.startDragSelection(pos);
                setHasOptionsMenu(true);
                if (mAdapter.getSelectionCount() != 0) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                    titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                    imgNavDrawer.setVisibility(View.GONE);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    imgNavDrawer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void singleClick() {
                // Re-reads the count after a tap and applies the same bar rules as the drag
                // callback.
                if (mAdapter.getSelectionCount() != 0) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(String.format("%s selected", mAdapter.getSelectionCount()));
                    titleTextView.setText(String.format("%s selected", mAdapter.getSelectionCount()));
                    imgNavDrawer.setVisibility(View.GONE);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    imgNavDrawer.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void closeMenu() {
                // Unlike the zero-count branches elsewhere, this also resets the title text to the
                // app name.
                setHasOptionsMenu(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                imgNavDrawer.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.app_name);

            }
        };
        if (mAdapter != null) {
            mAdapter.SetInterface(callback);
        }
    }


    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // Both actions use the adapter's current selection; true marks the click as handled.
        switch (item.getItemId()) {
            case R.id.ic_delete:
                mAdapter.deleteItem();
                return true;
            case R.id.ic_share:
                mAdapter.shareItem();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDelete(ArrayList<FileInfo> selectionFileInfo) {
        Log.e(TAG, "onDelete: " + selectionFileInfo);
        // requireContext throws if the fragment is no longer attached when the adapter reports a
        // delete.
        deleteImageAPI30(requireContext(), selectionFileInfo);
    }

    /**
     * Each path is looked up on its own. A path with no MediaStore row gives id 0, so its URI ends
     * in 0. Below Android 11 the list is built but no request is made.
     */
    public void deleteImageAPI30(@NonNull Context context, ArrayList<FileInfo> selectionFileInfo) {
        final ContentResolver contentResolver = context.getContentResolver();
        ArrayList<Uri> listurri = new ArrayList<>();
        for (int i = 0; i < selectionFileInfo.size(); i++) {
            listurri.add(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), getFilePathToMediaID(selectionFileInfo.get(i).getFilePath(), requireContext())));
        }
        Collections.addAll(listurri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The system shows its own confirmation for all the URIs together, and the answer
            // arrives in deleteResultLauncher's callback.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, listurri);
            IntentSenderRequest build = new IntentSenderRequest.Builder(pendingIntent.getIntentSender())
                    .setFillInIntent(null)
                    .setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0)
                    .build();

            deleteResultLauncher.launch(build);
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it reaches the CREATED state, as registerForActivityResult requires.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A toast shows only when the user confirms, and a rescan updates the
                            // pages and albums. A cancelled dialog returns silently.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Toast.makeText(requireContext(), "Delete Successfully...", Toast.LENGTH_SHORT).show();
                                // The reload runs on the shared thread pool, not on the main
                                // thread.
                                new AsynchTaskReloadFiles(requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });

    /**
     * Queries the external files table for rows whose DATA column equals the path exactly. If
     * several rows match, the last one read wins; with none, or with a null cursor, 0 is returned.
     * The cursor is closed after the loop.
     */
    public long getFilePathToMediaID(String filePath, Context context) {
        long id = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID};
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id column is read as a string and parsed; a non-numeric value would throw
                // NumberFormatException.
                @SuppressLint("Range") String idFromCursor = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                id = Long.parseLong(idFromCursor);
            }
            cursor.close();
        }
        return id;
    }


    /**
     * Events the adapter sends back so the fragment can keep the action bar and the menu in step
     * with the selection.
     */
    public interface Callback {
        void longclick(RecyclerView.ViewHolder vh, int pos);

        void singleClick();

        void closeMenu();
    }
}
