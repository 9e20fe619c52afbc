/*
 * Shows one row per album, where an album is a key of a map from album name to its FileInfo list.
 * Each row shows the name, the file count and a thumbnail of the album's first file. Addall copies
 * the map's keys into FolderNameList and sorts them by the saved preferences, and row positions
 * index that array to find each album in the map. A tap either toggles the album in SelectionList
 * or hands its list to AlbumPhotosActivity and opens it. SelectionList is shared by row binding,
 * CreateSelectionList, select-all and the action mode callback, which clears it when the mode
 * ends.
 */
package com.norbefen.photogalleryhiddenimage.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.constant.SharePreferenceManager;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.model.SizeSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance. CreateSelectionList and UnSelectAll
     * finish it, and onDestroyActionMode sets it back to null.
     */
    public static ActionMode actionMode;
    public final Activity activity;
    /**
     * While true, row taps toggle selection instead of opening the album. It goes back to false
     * when the selection empties or the action mode is destroyed.
     */
    public boolean ISLongClick = false;
    public ActionMode.Callback callback;
    /**
     * True means the next select-all menu tap selects everything; each tap flips it.
     */
    public boolean IsSelectall = true;
    /**
     * Holds album names (map keys), not positions, so a selection still points at the same albums
     * after the array is re-sorted.
     */
    public ArrayList<String> SelectionList = new ArrayList<>();
    /**
     * Static and written through this in Addall, so every instance reads whichever map was added
     * last.
     */
    public static HashMap<String, ArrayList<FileInfo>> FileInfoListHasMap = null;
    /**
     * Display order of the map's keys: position i shows the album named FolderNameList[i].
     */
    public String[] FolderNameList;

    public AlbumAdapter(Activity activity) {
        this.activity = activity;

        IntializeOverlayActionModeView();
    }

    /**
     * A null or empty map is ignored: the previous data stays and no rebind happens.
     */
    public void Addall(HashMap<String, ArrayList<FileInfo>> listHashMap) {
        if (listHashMap != null && listHashMap.size() > 0) {
            this.FileInfoListHasMap = listHashMap;
            // HashMap key order is unspecified, so the array is sorted at once by
            // ShowBySortingData.
            FolderNameList = FileInfoListHasMap.keySet().toArray(new String[FileInfoListHasMap.size()]);
            ShowBySortingData();
        }
    }

    /**
     * When no preference is stored, albums sort by name, ascending.
     */
    public void ShowBySortingData() {
        String Filter = SharePreferenceManager.GetStringData(activity, "Filter", "Name");
        String Asc = SharePreferenceManager.GetStringData(activity, "Asc", "Ascending");
        SetSortingArrayName(Asc, Filter);
    }

    /**
     * The first argument is the direction and the second is the filter, which is the reverse of
     * the order ShowBySortingData reads them in.
     */
    public final void SetSortingArrayName(String sortingby, String SORTING_BASED_ON) {
        if (FolderNameList != null && FolderNameList.length > 0) {
            try {
                if (SORTING_BASED_ON.equalsIgnoreCase("Name")) {
                    if (sortingby.equalsIgnoreCase("Ascending")) {
                        try {
                            // String.compareTo compares UTF-16 code units, so it is
                            // case-sensitive. For example, "Zoo" sorts before "apple" because 'Z'
                            // (90) is less than 'a' (97).
                            Arrays.sort(FolderNameList, (lhs, rhs) -> lhs.compareTo(rhs));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Arrays.sort(FolderNameList, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Reverse natural order, so "b" comes before "a".
                                return Collections.reverseOrder().compare(lhs, rhs);
                            }
                        });
                    }

                    // The early return keeps a name sort from also running the size sort below.
                    notifyDataSetChanged();
                    return;
                }
            } catch (Exception exception) {
                // If anything in the name branch throws, control goes on to the size sort below.
                exception.printStackTrace();
            }
            try {
                // Any other filter sorts albums by their number of files
                if (FileInfoListHasMap != null && FileInfoListHasMap.size() > 0) {
                    // Each name is paired with its file count so the names can be sorted by count.
                    // For example, {A:3, B:1, C:5} gives B, A, C ascending and C, A, B descending.
                    // Collections.sort is stable, so albums with equal counts keep their current
                    // relative order.
                    ArrayList<SizeSorting> sizeSortingArrayList = new ArrayList<>();
                    for (String s : FolderNameList) {
                        SizeSorting sizeSorting = new SizeSorting();
                        sizeSorting.setName(s);
                        sizeSorting.setSize(FileInfoListHasMap.get(s).size());
                        sizeSortingArrayList.add(sizeSorting);
                    }
                    Collections.sort(sizeSortingArrayList, (obj1, obj2) -> compareBySize(sortingby, obj1, obj2));

                    for (int i = 0; i < sizeSortingArrayList.size(); i++) {
                        // The list holds exactly one entry per array slot, so writing it back in
                        // place overwrites every name.
                        FolderNameList[i] = sizeSortingArrayList.get(i).getName();
                    }

                }
                // Runs even when the map is empty, so the list still refreshes.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("AlbumAdapter", "SetSortingArrayName: " + e.getMessage());
            }

        }
    }

    /**
     * Descending just swaps the arguments. Any value other than "Ascending" (ignoring case) counts
     * as descending.
     */
    public static int compareBySize(String sortingby, SizeSorting obj1, SizeSorting obj2) {
        if (sortingby.equalsIgnoreCase("Ascending"))
            return Integer.compare(obj1.getSize(), obj2.getSize());
        else
            return Integer.compare(obj2.getSize(), obj1.getSize());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached, because RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public int getItemCount() {
        // Addall built FolderNameList from this map's keys, so this count matches that array's
        // length.
        if (FileInfoListHasMap != null && FileInfoListHasMap.size() > 0)
            return FileInfoListHasMap.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        try {
            ViewHolder holder = (ViewHolder) holder1;
            // Guards against a position beyond the array, for example while the map and the array
            // disagree in size.
            if (FolderNameList != null && FolderNameList.length > position) {
                String FolderName = FolderNameList[position];

                // Selected rows show the overlay and return early. Every other row falls through
                // to the binding below.
                if (SelectionList != null && SelectionList.size() > 0) {
                    if (SelectionList.contains(FolderNameList[position])) {
                        holder.rlt_selectionview.setVisibility(View.VISIBLE);

                        holder.tvFolderName.setText(FolderName);
                        // Shows the count as a plain integer, such as "12" for an album of 12
                        // files.
                        holder.tvFolderTotal.setText(String.format("%d", FileInfoListHasMap.get(FolderName).size()));

                        // The first file in the album's list is its thumbnail, and the placeholder
                        // covers both loading and a failed load.
                        Glide.with(activity)
                                .load(FileInfoListHasMap.get(FolderName).get(0).getFilePath())
                                .apply(new RequestOptions().placeholder(R.drawable.empty_photo)
                                        .error(R.drawable.empty_photo))
                                .into(holder.folderImage);

                        // The lambda captures the position from bind time, so CreateSelectionList
                        // toggles the name at that index.
                        holder.itemView.setOnClickListener(v -> {
                            if (ISLongClick) {
                                CreateSelectionList(holder, position);
                            } else {
                                // The album's list goes to AlbumPhotosActivity.SaveArrayList
                                // before the screen starts, because the Intent built in
                                // navigateToNextScreen carries no extras.
                                AlbumPhotosActivity.SaveArrayList(FileInfoListHasMap.get(FolderName));
                                navigateToNextScreen();
                            }
                        });
                        return;
                    }
                }
                // Recycled holders may still show the overlay from an earlier selected album, so
                // it is hidden explicitly here.
                holder.rlt_selectionview.setVisibility(View.GONE);

                holder.tvFolderName.setText(FolderName);
                holder.tvFolderTotal.setText(String.format("%d", FileInfoListHasMap.get(FolderName).size()));

                Glide.with(activity)
                        .load(FileInfoListHasMap.get(FolderName).get(0).getFilePath())
                        .apply(new RequestOptions().placeholder(R.drawable.empty_photo)
                                .error(R.drawable.empty_photo))
                        .into(holder.folderImage);

                holder.itemView.setOnClickListener(v -> {
                    if (ISLongClick) {
                        CreateSelectionList(holder, position);
                    } else {
                        AlbumPhotosActivity.SaveArrayList(FileInfoListHasMap.get(FolderName));
                        navigateToNextScreen();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts AlbumPhotosActivity with a bare Intent; the data went ahead through SaveArrayList.
     */
    public void navigateToNextScreen() {
        Intent intent = new Intent(activity, AlbumPhotosActivity.class);
        activity.startActivity(intent);
    }

    /**
     * With a non-empty selection, this toggles the tapped album. Once the last album is toggled
     * off it finishes the action mode, which runs onDestroyActionMode and rebinds every row. With
     * an empty selection, it only adds the tapped album.
     */
    public final void CreateSelectionList(ViewHolder holder, int position) {
        try {
            if (SelectionList != null && SelectionList.size() > 0) {
                if (SelectionList.contains(FolderNameList[position])) {
                    SelectionList.remove(FolderNameList[position]);
                    holder.rlt_selectionview.setVisibility(View.GONE);
                } else {
                    SelectionList.add(FolderNameList[position]);
                    holder.rlt_selectionview.setVisibility(View.VISIBLE);
                }
                if (SelectionList.size() == 0) {
                    ISLongClick = false;
                    // Emptying the selection leaves long-click mode and ends the action mode, and
                    // its destroy callback rebinds every row.
                    actionMode.finish();
                }
            } else {
                // The first pick only shows its own row's overlay and does not rebind the others.
                SelectionList.add(FolderNameList[position]);

                holder.rlt_selectionview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void IntializeOverlayActionModeView() {
        // One callback is created per adapter; it supplies the menu and resets the selection state
        // when the mode ends.
        callback = new ActionModeCallback();
    }

    public void SelectAll() {
        if (FolderNameList != null && FolderNameList.length > 0) {
            // A fresh list replaces the old one instead of changing it, so no album name can
            // appear twice.
            SelectionList = new ArrayList<>();
            SelectionList.clear();
            SelectionList.addAll(Arrays.asList(FolderNameList));
            notifyDataSetChanged();
        }
    }

    /**
     * Finishing the action mode also runs onDestroyActionMode, which clears the selection again
     * and rebinds.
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

    /**
     * Looks each row's views up once, when the row is inflated, so binding reads fields instead of
     * searching the layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout folderLayout;
        public final ImageView folderImage;
        public final TextView tvFolderName;
        public final TextView tvFolderTotal;
        public final RelativeLayout rlt_selectionview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            folderLayout = itemView.findViewById(R.id.folder_layout);
            folderImage = itemView.findViewById(R.id.folderImage);
            tvFolderName = itemView.findViewById(R.id.tv_folderName);
            tvFolderTotal = itemView.findViewById(R.id.tv_folderTotal);
            rlt_selectionview = itemView.findViewById(R.id.rlt_selectionview);
        }
    }

    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.photoalbum_longpress_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.ic_selectall:
                    // Alternate taps select all and unselect all, swapping the menu icon each
                    // time. The unselect path also finishes the action mode.
                    if (IsSelectall == true) {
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
                    // With nothing selected, a toast asks the user to pick an album instead of
                    // opening the dialog.
                    if (SelectionList != null && SelectionList.size() > 0) {
                        // Both buttons only dismiss the dialog
                        new AlertDialog.Builder(activity)
                                .setTitle("Delete")
                                .setMessage("Are you sure want to delete it.")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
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
                        Toast.makeText(activity, "Select Album for delete.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    // Unhandled menu items return false so other handlers can process them.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode resets the selection, long-click mode and the static reference, then
            // rebinds every row so all overlays hide.
            SelectionList = new ArrayList<>();
            ISLongClick = false;
            actionMode = null;
            notifyDataSetChanged();
        }
    }

}
