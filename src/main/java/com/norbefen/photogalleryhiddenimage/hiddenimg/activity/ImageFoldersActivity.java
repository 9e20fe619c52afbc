/*
 * Shows the photo folders from ImageScanActivity.mAlbumPhoto as a three-column grid, each cell
 * with the folder's first photo as cover, the folder name and the photo count. Tapping a cell
 * opens ImageListActivity with that folder's photo list. onCreate sets the layout, then findViews
 * builds the grid and adapter, and initViews wires the back button. It also registers a local
 * receiver for the "Deleted Paths" action, which is unregistered in onDestroy. The receiver stores
 * the deleted paths and folder name it receives in fields of the activity.
 */
package com.norbefen.photogalleryhiddenimage.hiddenimg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.AlbumPhoto;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFoldersActivity extends AppCompatActivity {
    public Context context;
    public RecyclerView recyclerView;
    public SimpleStringRecyclerViewAdapter rec_adapter;
    public ArrayList<String> deleted_images = new ArrayList<>();
    public String selected_folder;
    public ImageView iv_back;
    public final BroadcastReceiver broadcastReceiver = new broadCast();
    public HashMap<String, ArrayList<String>> list = new HashMap<>();
    public int size = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_album);
        context = this;
        findViews();
        initViews();
        // The receiver is registered only after the views exist, and the action string must match
        // the sender's action exactly or no broadcast arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("Deleted Paths"));
    }

    public final void findViews() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        iv_back = findViewById(R.id.iv_back);
        // The adapter keeps a reference to the static list rather than copying it, so that list
        // must be filled before this activity starts.
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, ImageScanActivity.mAlbumPhoto);
        recyclerView.setAdapter(rec_adapter);
        // With no folder no row binds to hide the loading panel, so it is hidden here.
        if (rec_adapter.getItemCount() == 0) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        iv_back.setOnClickListener(v -> ImageFoldersActivity.this.finish());
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps the receiver from firing into a destroyed activity and
        // from leaking it through the LocalBroadcastManager singleton.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    public class broadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The whole list is replaced, not merged; if the sender omitted the extra,
            // getStringArrayListExtra returns null and the field becomes null.
            deleted_images = intent.getStringArrayListExtra("Deleted List");
            selected_folder = intent.getStringExtra("folder_name");


        }
    }

    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<ImageFoldersActivity.SimpleStringRecyclerViewAdapter.ViewHolder> {

        public final TypedValue mTypedValue = new TypedValue();
        public final int mBackground;
        public final List<AlbumPhoto> mValues;
        public final Context mContext;

        public SimpleStringRecyclerViewAdapter(Context context, List<AlbumPhoto> items) {
            // With resolveRefs true the theme attribute resolves to a drawable resource id, read
            // out into mBackground just below.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            // A null list throws here and is reported as zero items, which lets findViews hide the
            // loading panel and leaves the grid empty.
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {

                // The label is the size of the folder's photo list, so a folder holding 12 photos
                // shows "12".
                holder.countTextView.setText("" + mValues.get(position).getListPhoto().size());

                // Only the last path segment is shown, so "/storage/emulated/0/DCIM/Camera" is
                // labelled "Camera".
                File file = new File(mValues.get(position).getStr_folder());
                String name = file.getName();
                holder.tv_type.setText(name);

                // This try is separate so that a folder with an empty photo list, where get(0)
                // throws, still gets its name, count and click listener.
                try {
                    // the first photo of the folder serves as its cover
                    Glide.with(mContext).load(mValues.get(position).getListPhoto().get(0).getPathPhoto()).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(holder.iv_view);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The listener captures this bind's position and name, so a tap always refers to
                // the folder shown when the row was bound.
                holder.itemView.setOnClickListener(v -> {

                    try {
                        Intent i = new Intent(ImageFoldersActivity.this, ImageListActivity.class);

                        // The key "position" carries the folder's whole photo list, not an index,
                        // and ImageListActivity must read it under that key.
                        i.putExtra("position", mValues.get(position).getListPhoto());
                        i.putExtra("NAME", name);
                        ImageFoldersActivity.this.startActivity(i);
                    } catch (Exception e) {
                        // Any failure to start the next screen is shown to the user as the
                        // exception text instead of crashing.
                        Toast.makeText(ImageFoldersActivity.this, "" + e, Toast.LENGTH_LONG).show();
                    }

                });
                // The loading panel is hidden on the first row that binds without an exception;
                // later binds only repeat this.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public ImageFoldersActivity.SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the item view to the grid itself.
            View view = layoutInflater.inflate(R.layout.item_image_albums, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iv_view;
            public final TextView countTextView;
            public final TextView tv_type;

            public ViewHolder(View view) {
                super(view);
                iv_view = view.findViewById(R.id.iv_view);
                countTextView = view.findViewById(R.id.folder_count);
                tv_type = view.findViewById(R.id.tv_type);


            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ImageFoldersActivity.this.finish();

    }


}
