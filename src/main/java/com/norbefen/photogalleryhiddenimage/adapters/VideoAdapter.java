/*
 * Drives a RecyclerView grid that mixes video thumbnails (view type 1) with date header rows (view
 * type 2) taken from one shared static list, and runs a multi-select mode on top of it. A long
 * press starts selection and reports to the fragment callback, later taps toggle entries in
 * SelectionList while ISLongClick is set, and a plain tap hands the list and position to
 * SlideShowActivity and launches it. The action-mode callback and the public copy, cut, delete and
 * share methods all act on SelectionList. Share builds content URIs, copy and cut move entries
 * into Constant.copyPasteList and switch the pager, and delete goes through a listener or a
 * background task depending on the OS version. SetInterface must be called before any tap, because
 * the click handlers call callbackinterface without a null check.
 */
package com.norbefen.photogalleryhiddenimage.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.fragments.VideoFragment;
import com.norbefen.photogalleryhiddenimage.model.AsyncTaskDeleteFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.Constant;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance shares it. It holds headers and videos in display order.
     * Addall replaces the reference rather than copying, and getItemCount reports 0 while it is
     * null.
     */
    public static ArrayList<FileInfo> VideoList;

    public final Activity activity;
    public final SimpleDateFormat dd_MMM_yyyy;
    public VideoFragment.Callback callbackinterface;
    /**
     * Static and shared across instances. Every finish call checks it for null first, and
     * onDestroyActionMode resets it to null.
     */
    public static ActionMode actionMode;
    public ActionMode.Callback callback;
    /**
     * While true, a tap on a video toggles its selection instead of opening the slide show.
     */
    public boolean ISLongClick = false;
    /**
     * Tells the select-all menu item what its next press does: true selects everything, false
     * clears the selection.
     */
    public boolean IsSelectall = true;
    public ArrayList<FileInfo> SelectionList = new ArrayList<>();
    /**
     * When true, the next long press starts from a fresh SelectionList. It is re-armed once the
     * selection becomes empty.
     */
    public boolean createArrayList = true;
    /**
     * A tap sets this and a long press clears it. CreateSelectionList changes membership of an
     * already non-empty selection only when it is set.
     */
    public boolean dragSelectionItem = false;
    public HashSet<Integer> mSelected;
    public DeleteListener deleteListener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView folderImage;
        public final RelativeLayout rlt_selectionview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.folderImage);
            rlt_selectionview = itemView.findViewById(R.id.rlt_selectionview);
        }
    }

    public static class ItemHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemHeader;

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            itemHeader = itemView.findViewById(R.id.itemHeader);
        }
    }

    /**
     * The action-mode callback is built once here. The date pattern uses the default locale and
     * also drives the Today/Yesterday comparison in onBindViewHolder.
     */
    public VideoAdapter(Activity activity, final DeleteListener deleteListener) {
        this.activity = activity;
        this.deleteListener = deleteListener;
        IntializeOverlayActionModeView();
        dd_MMM_yyyy = new SimpleDateFormat("dd MMM yyyy");
    }

    /**
     * A null or empty list is ignored, so the previous contents keep showing.
     */
    public void Addall(ArrayList<FileInfo> videoList) {
        if (videoList != null && videoList.size() > 0) {
            VideoList = videoList;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces SelectionList with a new list instead of mutating the old one. The full rebind then
     * redraws every selection overlay.
     */
    public void SelectAll() {
        if (VideoList != null && VideoList.size() > 0) {
            SelectionList = new ArrayList<>();
            SelectionList.clear();
            // Date headers (view type 2) are not files, so only the videos are selected.
            for (FileInfo info : VideoList) {
                if (info.getViewType() == 1) {
                    SelectionList.add(info);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finishing the action mode also triggers onDestroyActionMode, which clears ISLongClick.
     */
    public void UnSelectAll() {
        if (SelectionList != null) {
            SelectionList = new ArrayList<>();
            SelectionList.clear();
            if (actionMode != null) {
                actionMode.finish();
            }
            notifyDataSetChanged();
        }
    }

    public void SetInterface(VideoFragment.Callback callback) {
        callbackinterface = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the viewType stored on each FileInfo. onCreateViewHolder treats 1 as a video and
        // any other value as a header.
        return VideoList.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_video_itemview, viewGroup, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_header_itemview, viewGroup, false);
            return new ItemHeaderViewHolder(view);
        }
    }

    /**
     * Has a side effect: every call sets VideoFragment.isToolbarVisible to true before returning
     * the count.
     */
    public int getSelectionCount() {
        VideoFragment.isToolbarVisible = true;
        return SelectionList.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder.getItemViewType() == 1) {

            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Membership is decided by contains, so FileInfo equality decides which row shows as
            // selected. The else branch is needed because holders are recycled and may still carry
            // a visible overlay.
            if (SelectionList != null && SelectionList.size() > 0 && SelectionList.contains(VideoList.get(position))) {
                itemViewHolder.rlt_selectionview.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.rlt_selectionview.setVisibility(View.GONE);
            }

            // Glide loads straight from the file path. It shows empty_photo while loading and on
            // failure, and caches both the source and the transformed results on disk.
            Glide.with(activity)
                    .load(VideoList.get(position).getFilePath())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo))
                    .into(itemViewHolder.folderImage);


            // The position is the one captured at bind time. SlideShowActivity receives the list
            // through its static setter before the activity starts, so that order matters.
            itemViewHolder.itemView.setOnClickListener(v -> {
                if (ISLongClick) {
                    dragSelectionItem = true;
                    CreateSelectionList(itemViewHolder, position);
                } else {
                    callbackinterface.singleClick();
                    SlideShowActivity.SetArrayList(VideoList, position);
                    navigateToNextScreen();
                }
            });

            // Returning true consumes the event, so no click fires after the long press.
            // dragSelectionItem is cleared after CreateSelectionList runs, so the tap-driven
            // toggle rule applies only to later taps.
            itemViewHolder.itemView.setOnLongClickListener(view -> {
                if (createArrayList) {
                    SelectionList = new ArrayList<>();
                    SelectionList.clear();
                    createArrayList = false;
                }
                CreateSelectionList(itemViewHolder, position);
                ISLongClick = true;
                dragSelectionItem = false;
                VideoFragment.isToolbarVisible = false;
                callbackinterface.longclick(itemViewHolder, position);
                return true;
            });

        } else if (holder.getItemViewType() == 2) {

            ItemHeaderViewHolder itemHeaderViewHolder = (ItemHeaderViewHolder) holder;

            // Headers format the creation date of their own FileInfo.
            String currentDate = dd_MMM_yyyy.format(VideoList.get(position).fileCreatedTimeDate);

            Calendar today = Calendar.getInstance();

            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);

            // Both sides are compared as formatted day strings, so the time of day is ignored. For
            // example, a file created at 23:59 the day before formats to the same string as
            // yesterday and is labelled "Yesterday".
            if (dd_MMM_yyyy.format(today.getTime()).equals(currentDate)) {
                itemHeaderViewHolder.itemHeader.setText("Today");
            } else if (dd_MMM_yyyy.format(yesterday.getTime()).equals(currentDate)) {
                itemHeaderViewHolder.itemHeader.setText("Yesterday");
            } else {
                itemHeaderViewHolder.itemHeader.setText(currentDate);
            }
        }
    }

    public void navigateToNextScreen() {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The first selected entry is always added. After that, an entry is toggled only when
     * dragSelectionItem is set. Once the last entry is toggled off, selection mode ends: the
     * action mode finishes, createArrayList is re-armed and the menu closes. Any exception is
     * logged.
     */
    public void CreateSelectionList(ItemViewHolder holder, int position) {
        try {
            if (SelectionList == null || SelectionList.size() <= 0) {
                SelectionList.add(VideoList.get(position));
                holder.rlt_selectionview.setVisibility(View.VISIBLE);
            } else {
                if (SelectionList.contains(VideoList.get(position))) {
                    if (dragSelectionItem)
                        SelectionList.remove(VideoList.get(position));
                    holder.rlt_selectionview.setVisibility(View.GONE);
                } else {
                    if (dragSelectionItem)
                        SelectionList.add(VideoList.get(position));
                    holder.rlt_selectionview.setVisibility(View.VISIBLE);
                }
                // The fragment is notified after every toggle, and again below when the selection
                // empties.
                callbackinterface.singleClick();

                if (SelectionList != null && SelectionList.size() == 0) {
                    ISLongClick = false;
                    callbackinterface.singleClick();

                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    createArrayList = true;
                    callbackinterface.closeMenu();
                }
            }
        } catch (Exception e) {
            Log.e("VideoAdapter", "CreateSelectionList: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // Safe before Addall has supplied a list.
        if (VideoList != null && VideoList.size() > 0) {
            return VideoList.size();
        } else {
            return 0;
        }
    }

    public void DeleteFiles() {
        if (SelectionList != null && SelectionList.size() > 0) {
            // On Android R and above, deletion is handed to deleteListener with the current
            // selection. The matching entries are then removed from VideoList right away by path,
            // and this branch itself neither clears SelectionList nor notifies the adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                deleteListener.onDelete(SelectionList);
                for (int i = 0; i < SelectionList.size(); i++) {
                    File file = new File(SelectionList.get(i).getFilePath());
                    UpdateVideoArrayLitData(file);
                }
            } else {
                // Below R, AsyncTaskDeleteFiles receives both lists. Its completion lambda ends
                // selection mode, drops the selection and refreshes the whole grid, returning null
                // as the callback's result.
                new AsyncTaskDeleteFiles(activity, response -> {
                    ISLongClick = false;
                    SelectionList = new ArrayList<>();
                    SelectionList.clear();
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    notifyDataSetChanged();

                    return null;
                }, SelectionList, VideoList).execute();
            }
        }
    }

    public final void UpdateVideoArrayLitData(File file) {
        try {
            if (file != null && VideoList != null && VideoList.size() > 0) {
                // The probe FileInfo carries only the absolute path. contains and lastIndexOf
                // therefore match whatever FileInfo's equals compares, and only the last matching
                // entry is removed.
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFilePath(file.getAbsolutePath());
                if (VideoList.contains(fileInfo)) {
                    VideoList.remove(VideoList.lastIndexOf(fileInfo));
                }
            }
        } catch (Exception e) {
            Log.e("VideoAdapter", "UpdateVideoArrayLitData: " + e.getMessage());
        }
    }

    public void IntializeOverlayActionModeView() {
        // onPrepareActionMode returns false, so the menu inflated in onCreateActionMode is never
        // refreshed afterwards.
        callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu, menu);
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ic_share:
                        ShareMultipleImage();
                        return true;
                    case R.id.ic_selectall:
                        // The icon is swapped on each press, so consecutive presses alternate
                        // between SelectAll and UnSelectAll.
                        if (IsSelectall) {
                            IsSelectall = false;
                            item.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_selectall_white));
                            SelectAll();
                        } else {
                            IsSelectall = true;
                            item.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_unselectall_white));
                            UnSelectAll();
                        }
                        return true;

                    case R.id.ic_delete:
                        // Deletion asks for confirmation first. With nothing selected, only a
                        // toast is shown.
                        if (SelectionList != null && SelectionList.size() > 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Delete")
                                    .setMessage("Are you sure want to delete it.")
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        DeleteFiles();
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                                    .show();

                        } else {
                            Toast.makeText(activity, "Select Photo for delete.", Toast.LENGTH_SHORT).show();
                        }

                        return true;

                    case R.id.ic_copy:
                        // Constant.type must be set before copyCutFun, which reads it to decide
                        // whether to refresh.
                        Constant.type = "copy";
                        copyCutFun();
                        return true;

                    case R.id.ic_cut:
                        Constant.type = "cut";
                        copyCutFun();

                        return true;

                    default:
                        return false;

                }
            }

            // Runs however the mode ends. It leaves selection mode, clears the selection and drops
            // the static reference.
            public void onDestroyActionMode(ActionMode mode) {
                ISLongClick = false;
                UnSelectAll();
                actionMode = null;
            }
        };
    }

    /**
     * Resets IsSelectall so the next select-all press selects rather than clears, then asks the
     * fragment to close its menu.
     */
    public void unSellectAllItem() {
        IsSelectall = true;
        UnSelectAll();
        callbackinterface.closeMenu();
    }

    public void copyItem() {
        Constant.type = "copy";
        copyCutFun();
    }

    public void cutItem() {
        Constant.type = "cut";
        copyCutFun();
    }

    /**
     * Same confirm-then-delete flow as the action-mode delete item, but it also closes the
     * fragment's menu after deleting.
     */
    public void deleteItem() {
        if (SelectionList != null && SelectionList.size() > 0) {
            new AlertDialog.Builder(activity)
                    .setTitle("Delete")
                    .setMessage("Are you sure want to delete it.")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        DeleteFiles();
                        dialog.dismiss();
                        callbackinterface.closeMenu();
                    })
                    .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                    .show();

        } else {
            Toast.makeText(activity, "Select Photo for delete.", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareItem() {
        ShareMultipleImage();
        callbackinterface.closeMenu();
    }

    /**
     * Appends to Constant.copyPasteList rather than replacing it, then clears SelectionList in
     * place. Only a copy refreshes the grid, so after a cut the overlays stay until the next bind.
     * The pager then switches to page index 2.
     */
    public void copyCutFun() {
        ISLongClick = false;
        Constant.copyPasteList.addAll(SelectionList);
        SelectionList.clear();
        if (Constant.type.equalsIgnoreCase("copy")) {
            notifyDataSetChanged();
        }
        GalleryActivity.viewPager.setCurrentItem(2);
    }

    /**
     * Each selected file is turned into a content URI through FileProvider with the authority
     * packageName + ".provider". FileProvider.getUriForFile throws IllegalArgumentException for a
     * file outside the provider's configured paths.
     */
    public void ShareMultipleImage() {
        if (SelectionList != null && SelectionList.size() > 0) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);

            // Set subject that will be shared
            share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            share.setType("video/*");

            ArrayList<Uri> files = new ArrayList<>();

            for (FileInfo fileInfo : SelectionList) {
                File file = new File(fileInfo.getFilePath());
                Uri fileUri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".provider",
                        file);
                files.add(fileUri);
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            activity.startActivity(share);
        } else {
            Toast.makeText(activity, "Select Photos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both ends are inclusive and start must not exceed end. For example, 3..6 touches 4 rows and
     * notifies a range of 4. Adding skips header rows and videos already selected, while removing
     * applies to every row in the range.
     */
    public void selectRange(int start, int end, boolean isSelected) {
        for (int i = start; i <= end; i++) {
            if (!isSelected) {
                SelectionList.remove(VideoList.get(i));
            } else {
                // getItemViewType reads VideoList, so start and end must be valid indexes into it.
                int itemType = getItemViewType(i);
                if (itemType == 1 && !SelectionList.contains(VideoList.get(i)))
                    SelectionList.add(VideoList.get(i));
            }
        }
        // Notifies the whole inclusive range, headers included.
        notifyItemRangeChanged(start, end - start + 1);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public HashSet<Integer> getSelection() {
        return mSelected;
    }
}
