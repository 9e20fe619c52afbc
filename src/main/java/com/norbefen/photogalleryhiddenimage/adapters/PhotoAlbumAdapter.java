/*
 * Backs a grid of an album's photos and videos, sorted newest first, where each cell either opens
 * a slide show or toggles the file in a shared selection. SelectionList is the selection that
 * binding, the tap and long-press handlers, the action-mode menu and the public menu methods all
 * read and change, and ISLongClick decides whether a tap selects or opens. Addall must supply the
 * list, and SetInterface the activity callback, before any cell is bound or tapped. Copy and cut
 * move the selection into Constant.copyPasteList and leave for the gallery pager, delete hands it
 * to the DeleteListener after a confirm dialog, and share sends it as one multiple-file intent.
 */
package com.norbefen.photogalleryhiddenimage.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.constant.Utills;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.Constant;
import com.norbefen.photogalleryhiddenimage.utils.DeleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.ViewHolder> {
    public final Activity activity;
    /**
     * True while taps toggle selection instead of opening the slide show; a long-press sets it,
     * and copy or cut, the end of the action mode, or the last item being unselected clears it.
     */
    public boolean ISLongClick = false;
    /**
     * True means the next select-all menu tap selects everything, false means it clears the
     * selection; unSellectAllItem resets it to true.
     */
    public boolean IsSelectall = true;
    public DeleteListener deleteListener;
    public ActionMode actionMode;
    /**
     * Lookups and removals use contains and remove, so entries are matched through FileInfo's
     * equals.
     */
    public ArrayList<FileInfo> SelectionList = new ArrayList<>();
    public static final String TAG = AlbumPhotosActivity.class.getSimpleName();
    public boolean createArrayList = true;
    /**
     * The caller's own list object, which Addall sorts in place and which is also handed to the
     * slide show.
     */
    public ArrayList<FileInfo> fileInfo;
    public ActionMode.Callback callback;
    public AlbumPhotosActivity.Callback callbackinterface;
    public boolean dragSelectionItem = false;
    public HashSet<Integer> mSelected;

    public PhotoAlbumAdapter(Activity activity, DeleteListener deleteListener) {

        this.activity = activity;
        this.deleteListener = deleteListener;
        // Only builds the callback; actionMode stays null here.
        IntializeOverlayActionModeView();
    }

    /**
     * A null or empty argument is ignored, so the previous list stays shown. No change is notified
     * here, so the grid reflects the new list only once the caller refreshes it.
     */
    public void Addall(ArrayList<FileInfo> fileInfo) {
        if (fileInfo != null && fileInfo.size() > 0) {
            this.fileInfo = fileInfo;
            try {
                Collections.sort(fileInfo, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
                        // Arguments are swapped to sort descending, e.g. a file created at 12:00
                        // comes before one created at 10:00.
                        return fileInfo2.getFileCreatedTimeDate().compareTo(fileInfo1.getFileCreatedTimeDate());
                    }
                });
            } catch (Exception e) {
                // A failing comparison, such as a null date, is only logged; the list is still
                // kept.
                Log.e(TAG, "Addall: " + e.getMessage());
            }
        }
    }

    /**
     * Replaces SelectionList with a new list holding every file and redraws all cells so each
     * shows its overlay.
     */
    public void SelectAll() {
        if (fileInfo != null && fileInfo.size() > 0) {
            SelectionList = new ArrayList<>();
            SelectionList.clear();
            SelectionList.addAll(fileInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new empty list and finishes any action mode, whose onDestroyActionMode then
     * clears ISLongClick.
     */
    public void UnSelectAll() {
        if (SelectionList != null) {

            SelectionList = new ArrayList<>();
            SelectionList.clear();
            if (actionMode != null)
                actionMode.finish();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_images, viewGroup, false));
    }

    /**
     * Needs to be set before the first tap, since the click and selection paths call it without a
     * null check.
     */
    public void SetInterface(AlbumPhotosActivity.Callback callback) {
        this.callbackinterface = callback;

    }

    public int getSelectionCount() {
        return SelectionList.size();
    }

    @Override
    public int getItemCount() {

        // Reports 0 both before Addall has supplied a list and for an empty one.
        if (fileInfo != null && fileInfo.size() > 0) {
            return fileInfo.size();
        } else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The overlay is set on every bind so that a recycled view does not keep the previous
        // file's selection state.
        if (SelectionList != null && SelectionList.size() > 0 && SelectionList.contains(fileInfo.get(position))) {
            viewHolder.rlt_selectionview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlt_selectionview.setVisibility(View.GONE);
        }

        // The check is case-sensitive, so a name like CLIP.MP4 gets no video icon.
        if (!(new File(fileInfo.get(position).getFilePath()).getName().endsWith(".mp4") || new File(fileInfo.get(position).getFilePath()).getName().endsWith(".3gp") || new File(fileInfo.get(position).getFilePath()).getName().endsWith(".mkv"))) {
            viewHolder.videoIcon.setVisibility(View.GONE);
        } else {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.empty_photo);

        // The same drawable serves as placeholder while loading and as the image on failure.
        Glide.with(activity).load(fileInfo.get(position).getFilePath()).apply(requestOptions.error(R.drawable.empty_photo)).into(viewHolder.folderImage);

        // The click listener reads this tag rather than the captured position, so it acts on the
        // position from the latest bind.
        viewHolder.folderLayout.setTag(position);
        viewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           final int position = (int) view.getTag();


                                                           if (ISLongClick) {
                                                               dragSelectionItem = true;
                                                               CreateSelectionList(viewHolder, position);
                                                           } else {
                                                               // SetArrayList has to run before
                                                               // navigateToNextScreen, because the slide show gets
                                                               // the list and index through that static call rather
                                                               // than through the intent.
                                                               callbackinterface.singleClick();
                                                               SlideShowActivity.SetArrayList(fileInfo, position);
                                                               navigateToNextScreen();
                                                           }

                                                       }
                                                   }
        );
        // A long-press starts the album view's drag selection at this file, as on the Photos page.
        viewHolder.folderLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ISLongClick = true;
                ((AlbumPhotosActivity) activity).mDragSelectTouchListener.startDragSelection((int) view.getTag());
                return true;
            }
        });

    }

    public void navigateToNextScreen() {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        // The new-task flag lets the start work with any Activity context handed to the adapter.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * If nothing is selected yet, the tapped item becomes the first selection. Otherwise the item
     * is toggled, and selection mode ends once the last item is toggled off.
     */
    public void CreateSelectionList(ViewHolder viewHolder, int position) {

        try {

            if (SelectionList != null && SelectionList.size() > 0) {
                if (SelectionList.contains(fileInfo.get(position))) {
                    // The click path sets dragSelectionItem before calling here; only when it is
                    // set is SelectionList itself changed, while the overlay is toggled either
                    // way.
                    if (dragSelectionItem) {
                        SelectionList.remove(fileInfo.get(position));
                    }
                    viewHolder.rlt_selectionview.setVisibility(View.GONE);
                } else {
                    if (dragSelectionItem) {
                        SelectionList.add(fileInfo.get(position));
                    }
                    viewHolder.rlt_selectionview.setVisibility(View.VISIBLE);
                }

                // Called on each toggle but not for the first selection in the else branch.
                callbackinterface.singleClick();
                // Example: with only A selected, tapping A removes it, the size drops to 0, and
                // selection mode ends so the next tap opens the slide show.
                if (SelectionList != null && SelectionList.size() == 0) {
                    ISLongClick = false;
                    actionMode.finish();
                    createArrayList = true;
                }
            } else {

                SelectionList.add(fileInfo.get(position));
                viewHolder.rlt_selectionview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception, including an out-of-range position, is only logged and the tap is
            // dropped.
            Log.e(TAG, "CreateSelectionList: " + e.getMessage());
        }

    }

    public void DeleteFiles() {
        if (SelectionList != null && SelectionList.size() > 0) {

            // Hands the live SelectionList to the listener; clearing the selection and refreshing
            // the grid happen outside this method.
            deleteListener.onDelete(SelectionList);
        }
    }


    public void IntializeOverlayActionModeView() {

        callback = new ActionModeCallback();
    }

    /**
     * Besides clearing the selection, resets the select-all toggle so the next select-all selects
     * everything.
     */
    public void unSellectAllItem() {
        IsSelectall = true;
        UnSelectAll();
        callbackinterface.closeMenu();
    }

    public void copyItem() {
        // copyCutFun reads Constant.type, so it must be set before the call.
        Constant.type = "copy";
        copyCutFun();
    }

    public void cutItem() {
        Constant.type = "cut";
        copyCutFun();
    }

    public void deleteItem() {
        if (SelectionList != null && SelectionList.size() > 0) {
            // Nothing is deleted until Yes; after deleting, the Yes path also closes the
            // activity's menu.
            new AlertDialog.Builder(activity)
                    .setTitle("Delete")
                    .setMessage("Are you sure want to delete it.")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            DeleteFiles();
                            dialog.dismiss();
                            callbackinterface.closeMenu();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            Toast.makeText(activity, "Select Photo for delete.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the share intent from the current selection first, since unSellectAllItem then
     * empties SelectionList.
     */
    public void shareItem() {
        ShareMultipleImage();
        unSellectAllItem();
        callbackinterface.closeMenu();
    }

    public void copyCutFun() {
        ISLongClick = false;
        // The selection is copied into a fresh list before SelectionList is cleared, so the clear
        // leaves the pasted entries intact.
        Constant.copyPasteList = new ArrayList<>();
        Constant.copyPasteList.addAll(SelectionList);
        SelectionList.clear();
        // Only a copy redraws the grid to drop the selection overlays.
        if (Constant.type.equalsIgnoreCase("copy")) {
            notifyDataSetChanged();
        }
        // Switches the gallery's static pager to page index 2 before this activity is finished.
        GalleryActivity.viewPager.setCurrentItem(2);
        activity.finish();
    }

    public void ShareMultipleImage() {

        try {
            if (SelectionList != null && SelectionList.size() > 0) {


                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                // Photos alone are sent as image/jpeg; with a video among them, as any type.
                share.setType("image/jpeg");
                ArrayList<Uri> files = new ArrayList<Uri>();

                for (FileInfo selected : SelectionList) {
                    File file = new File(selected.getFilePath());
                    if (Utills.IsImage(file) == 1) {
                        share.setType("*/*");
                    }
                    // The authority is the package name plus ".provider" and has to match a
                    // declared FileProvider. getUriForFile throws for files outside its configured
                    // paths, and the catch below tells the user.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

                    files.add(uri);
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                // Sent without a chooser; if no app can take it, the exception is caught below and
                // the failure toast is shown.
                activity.startActivity(share);
            } else {
                Toast.makeText(activity, "Select Photos", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Fail to share, please try again...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both bounds are inclusive and must lie within fileInfo. For example, start 3 and end 5 touch
     * items 3, 4 and 5 and notify a count of 3. Adds skip an entry already selected, and remove
     * drops only the first match.
     */
    public void selectRange(int start, int end, boolean selected) {
        // A range with end below start runs no iteration.
        for (int i = start; i <= end; i++) {
            if (selected) {
                if (!SelectionList.contains(fileInfo.get(i)))
                    SelectionList.add(fileInfo.get(i));
            } else {
                SelectionList.remove(fileInfo.get(i));
            }
        }
        // Rebinding the range lets onBindViewHolder redraw each overlay from the updated
        // SelectionList.
        notifyItemRangeChanged(start, end - start + 1);
    }

    public HashSet<Integer> getSelection() {
        return mSelected;
    }

    /**
     * Supplies the long-press menu of copy, cut, delete, select-all and share, all working on
     * SelectionList through the adapter's methods.
     */
    class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.inner_photoalbum_longpress_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.ic_copy:
                    Constant.type = "copy";
                    copyCutFun();
                    return true;
                case R.id.ic_cut:
                    Constant.type = "cut";
                    copyCutFun();
                    return true;
                case R.id.ic_delete:


                    if (SelectionList != null && SelectionList.size() > 0) {
                        new AlertDialog.Builder(activity)
                                .setTitle("Delete")
                                .setMessage("Are you sure want to delete it.")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    // Unlike deleteItem, this path does not close the activity's
                                    // menu after deleting.
                                    public void onClick(DialogInterface dialog, int which) {


                                        DeleteFiles();
                                        dialog.dismiss();
                                    }
                                })

                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        Toast.makeText(activity, "Select Photo for delete.", Toast.LENGTH_SHORT).show();

                    }

                    return true;
                case R.id.ic_selectall:

                    // The icon shows what the next tap will do; e.g. after selecting all it
                    // becomes the select-all-white icon and IsSelectall is false, so the next tap
                    // unselects.
                    if (IsSelectall) {
                        IsSelectall = false;
                        item.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_selectall_white));
                        SelectAll();
                    } else {
                        IsSelectall = true;
                        item.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_unselectall_white));
                        // UnSelectAll also finishes this action mode, so clearing the selection
                        // closes the menu.
                        UnSelectAll();
                    }

                    return true;
                case R.id.ic_share:
                    ShareMultipleImage();
                    return true;
                default:
                    // Returning false leaves unknown items to other handlers.
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ISLongClick = false;
            actionMode = null;

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView folderImage;
        public final RelativeLayout folderLayout;
        public final RelativeLayout rlt_selectionview;
        public final RelativeLayout videoIcon;

        /**
         * Views are looked up once per holder from the item_album_images layout and reused on
         * every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            folderLayout = itemView.findViewById(R.id.folder_layout);
            folderImage = itemView.findViewById(R.id.folderImage);
            rlt_selectionview = itemView.findViewById(R.id.rlt_selectionview);
            videoIcon = itemView.findViewById(R.id.videoIcon);


        }


    }


}
