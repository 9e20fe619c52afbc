/*
 * Backs a RecyclerView of photos split into day sections, where each row of view type 1 is a photo
 * and each row of type 2 is a date header taken from the next photo's creation time. A tap opens
 * the slideshow, while a long press turns on a selection mode that the static ISLongClick flag
 * tracks. The picked FileInfo objects are held in SelectionList, and each picked row shows an
 * overlay. The host then calls copyItem, cutItem, deleteItem, shareItem or unSellectAllItem, and
 * each acts on SelectionList and reports back through the PhotosFragment.Callback. SetInterface
 * must run before any row is clicked, because the click handlers call that callback without a null
 * check.
 */
package com.norbefen.photogalleryhiddenimage.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.fragments.PhotosFragment;
import com.norbefen.photogalleryhiddenimage.model.AsyncTaskDeleteFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.Constant;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so SlideShowActivity and the static UpdatePhotoArrayLitData work on the same list
     * object that this adapter displays.
     */
    public static ArrayList<FileInfo> PhotoList;
    /**
     * True while selection mode is on. In that mode a tap toggles a photo instead of opening the
     * slideshow.
     */
    public static boolean ISLongClick = false;
    public static ActionMode actionMode;
    public final Activity activity;
    public boolean IsSelectall = true;
    public ArrayList<FileInfo> SelectionList = new ArrayList<>();
    public String TAG = PhotoAdapter.class.getSimpleName();
    /**
     * When true, the next long press starts a fresh SelectionList. It is set back to true once the
     * selection empties in CreateSelectionList.
     */
    public boolean createArrayList = true;
    /**
     * Chooses whether CreateSelectionList changes the list or only the overlay. A tap sets it to
     * true and a long press sets it to false.
     */
    public boolean dragSelectionItem = false;
    public boolean tempSelectLogClick = true;
    public final SimpleDateFormat dd_MMM_yyyy = new SimpleDateFormat("dd MMM yyyy");
    public DeleteListener deleteListener;
    public PhotosFragment.Callback callbackinterface;
    public HashSet<Integer> mSelected;

    public PhotoAdapter(Activity activity, DeleteListener deleteListener) {
        this.activity = activity;
        this.deleteListener = deleteListener;
    }

    public void SetInterface(PhotosFragment.Callback callback) {
        callbackinterface = callback;
    }

    /**
     * A null or empty list is ignored, so the rows shown before stay in place.
     */
    public void Addall(ArrayList<FileInfo> photoList) {
        if (photoList != null && photoList.size() > 0) {
            PhotoList = photoList;
            notifyDataSetChanged();
        }
    }

    /**
     * Finishing the action mode and rebinding every row removes all selection overlays.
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

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a photo and 2 for a date header. It throws if PhotoList has not been set.
        return PhotoList.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is a photo, anything else is a date header
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_photo_itemview, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_header_itemview, parent, false);
            return new ItemHeaderViewHolder(view);
        }
    }

    /**
     * Also sets the fragment's static toolbar flag as a side effect, each time the count is read.
     */
    public int getSelectionCount() {
        PhotosFragment.isToolbarVisible = true;
        return SelectionList.size();
    }

    @Override
    public int getItemCount() {
        // Reports 0 until Addall has given the adapter a non-empty list.
        if (PhotoList != null && PhotoList.size() > 0) {
            return PhotoList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Rows are recycled, so the overlay must be set in every case: visible only when this
            // photo is in SelectionList.
            if (SelectionList != null && SelectionList.size() > 0) {
                if (SelectionList.contains(PhotoList.get(position))) {
                    itemViewHolder.rlt_selectionview.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.rlt_selectionview.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.rlt_selectionview.setVisibility(View.GONE);
            }

            Glide.with(activity)
                    .load(PhotoList.get(position).getFilePath())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo))
                    .into(itemViewHolder.folderImage);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ISLongClick) {
                        dragSelectionItem = true;
                        CreateSelectionList(itemViewHolder, position);
                    } else {
                        // Before the slideshow starts, it gets the whole list and the tapped index
                        // through a static setter.
                        callbackinterface.singleClick();
                        SlideShowActivity.SetArrayList(PhotoList, position);
                        navigateToNextScreen();
                    }
                }
            });


            itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Only the first long press of a selection session replaces the list. Later
                    // long presses add to the same list.
                    if (createArrayList) {
                        SelectionList = new ArrayList<>();
                        createArrayList = false;
                    }
                    ISLongClick = true;
                    CreateSelectionList(itemViewHolder, position);
                    // Clearing dragSelectionItem after the call means the next tap, which sets it
                    // again, is what adds or removes photos.
                    callbackinterface.longclick(itemViewHolder, position);
                    tempSelectLogClick = false;
                    dragSelectionItem = false;
                    return true;
                }
            });


        } else if (holder.getItemViewType() == 2) {
            ItemHeaderViewHolder itemHeaderViewHolder = (ItemHeaderViewHolder) holder;
            // Each bind formats today and yesterday again, then compares the dd MMM yyyy strings.
            // So a header for the day before the device's current date reads "Yesterday", and
            // older days show the formatted date itself.
            String dateFormat = dd_MMM_yyyy.format(PhotoList.get(position).fileCreatedTimeDate);
            Calendar calendar = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            String todayFormat = dd_MMM_yyyy.format(calendar.getTime());
            String YesterdayFormat = dd_MMM_yyyy.format(yesterday.getTime());
            if (todayFormat.equals(dateFormat)) {
                itemHeaderViewHolder.itemHeader.setText("Today");
            } else if (YesterdayFormat.equals(dateFormat)) {
                itemHeaderViewHolder.itemHeader.setText("Yesterday");
            } else {
                itemHeaderViewHolder.itemHeader.setText(dateFormat);
            }

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts SlideShowActivity in a new task. The slideshow reads its data
     * from the static list set just before this call.
     */
    public void navigateToNextScreen() {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * If the list is empty, the photo is always added. If not, a tap (dragSelectionItem true)
     * toggles membership, while a long press only sets the overlay and leaves the list as is. For
     * example, with one photo selected, tapping it removes it, the size drops to 0 and selection
     * mode ends.
     */
    public void CreateSelectionList(ItemViewHolder holder, int position) {
        try {
            if (SelectionList != null && SelectionList.size() > 0) {
                if (SelectionList.contains(PhotoList.get(position))) {
                    if (dragSelectionItem) {
                        SelectionList.remove(PhotoList.get(position));
                    }
                    holder.rlt_selectionview.setVisibility(View.GONE);
                } else {
                    if (dragSelectionItem) {
                        SelectionList.add(PhotoList.get(position));
                    }
                    holder.rlt_selectionview.setVisibility(View.VISIBLE);
                }
                callbackinterface.singleClick();

                // Selection mode ends once the last selected photo is tapped off.
                int OverCallCount = SelectionList == null ? 0 : SelectionList.size();
                // Leaving selection mode resets the flags so that the next long press starts a new
                // list, and it closes the host's menu.
                if (OverCallCount == 0) {
                    ISLongClick = false;
                    callbackinterface.singleClick();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    tempSelectLogClick = true;
                    createArrayList = true;
                    callbackinterface.closeMenu();
                }
            } else {
                SelectionList.add(PhotoList.get(position));
                holder.rlt_selectionview.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            // Any failure, such as an index outside PhotoList, is shown as a toast with the
            // exception message instead of being thrown.
            Toast.makeText(activity, exception.getMessage() + "", Toast.LENGTH_SHORT).show();
        }
    }

    public void DeleteFiles() {

        if (SelectionList != null && SelectionList.size() > 0) {

            // On Android 11 and later, deletion is handed to the DeleteListener, and the deleted
            // entries are taken out of PhotoList here without a rebind. On older versions,
            // AsyncTaskDeleteFiles gets both lists, and its callback resets the selection and
            // refreshes the rows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                deleteListener.onDelete(SelectionList);

                for (int i = 0; i < SelectionList.size(); i++) {

                    File deleteFile = new File(SelectionList.get(i).getFilePath());
                    UpdatePhotoArrayLitData(deleteFile);
                }

                return;
            } else {

                AsyncTaskDeleteFiles asyncTaskDeleteFiles = new AsyncTaskDeleteFiles(activity, new AsyncTaskDeleteFiles.FileDeleteCallback() {
                    @Override
                    public String Complete(String result) {
                        ISLongClick = false;
                        // Replacing the list gives a fresh selection. The old list object was
                        // passed to the task and stays with it.
                        SelectionList = new ArrayList<>();
                        SelectionList.clear();

                        if (actionMode != null) {
                            actionMode.finish();
                        }

                        notifyDataSetChanged();
                        return null;
                    }
                }, SelectionList, PhotoList);
                asyncTaskDeleteFiles.execute();
            }

        }
    }

    /**
     * Static so that code without an adapter instance can drop a deleted file from the shared
     * list. The match relies on FileInfo's equals, since the probe object carries only the path. A
     * null file or an empty list does nothing, and any exception is ignored.
     */
    public static void UpdatePhotoArrayLitData(File deleteFile) {
        try {
            if (deleteFile != null) {
                if (PhotoList != null && PhotoList.size() > 0) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(deleteFile.getAbsolutePath());
                    if (PhotoList.contains(fileInfo)) {
                        // A day's header is a copy of its first file, with the same path, just
                        // before it: the last match is the file itself.
                        PhotoList.remove(PhotoList.lastIndexOf(fileInfo));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resets the select-all flag, clears the selection and closes the menu, in that order.
     */
    public void unSellectAllItem() {
        IsSelectall = true;
        UnSelectAll();
        callbackinterface.closeMenu();
    }

    /**
     * Constant.type is set before copyCutFun because copyCutFun reads it to decide whether to
     * rebind.
     */
    public void copyItem() {
        Constant.type = "copy";
        copyCutFun();
    }

    public void cutItem() {

        Constant.type = "cut";
        copyCutFun();
    }

    public void deleteItem() {
        if (SelectionList != null && SelectionList.size() > 0) {
            new AlertDialog.Builder(activity)

                    .setTitle("Delete")
                    .setMessage("Are you sure want to delete it.")

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteFiles();
                            dialog.dismiss();
                            callbackinterface.closeMenu();
                        }
                    })


                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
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
     * The selected photos are appended to the shared Constant.copyPasteList, and the selection is
     * cleared. Only a copy rebinds the rows to hide the overlays. Then the gallery's ViewPager
     * moves to page 2.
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

    public void ShareMultipleImage() {
        // Every file is sent as image/jpeg, whatever its real format.
        if (SelectionList != null && SelectionList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            intent.setType("image/jpeg");

            ArrayList<Uri> files = new ArrayList<Uri>();
            for (FileInfo file : SelectionList) {
                File imageFile = new File(file.getFilePath());
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider declared for this app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(activity, (activity.getPackageName() + ".provider"), imageFile);
                files.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Select Photos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both bounds are inclusive: start 3 and end 7 touch 5 items. Adding skips header rows and
     * photos already selected, while removing does not check the view type.
     */
    public void selectRange(int start, int end, boolean isSelected) {
        int i = start;
        while (i <= end) {
            if (!isSelected) {
                SelectionList.remove(PhotoList.get(i));
            } else {
                if (getItemViewType(i) == 1 && !SelectionList.contains(PhotoList.get(i)))
                    SelectionList.add(PhotoList.get(i));
            }

            i++;
        }
        // Rebinding the touched rows makes onBindViewHolder show or hide each overlay to match the
        // list.
        int itemCount = end - start + 1;
        notifyItemRangeChanged(start, itemCount);
    }

    public HashSet<Integer> getSelection() {
        return mSelected;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView folderImage;
        public final RelativeLayout rlt_selectionview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.folderImage);
            rlt_selectionview = itemView.findViewById(R.id.rlt_selectionview);
        }
    }

    public class ItemHeaderViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout folderLayout;
        public final TextView itemHeader;


        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            folderLayout = itemView.findViewById(R.id.folder_layout);
            itemHeader = itemView.findViewById(R.id.itemHeader);
        }
    }

}
