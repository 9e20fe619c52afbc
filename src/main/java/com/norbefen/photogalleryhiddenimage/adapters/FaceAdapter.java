/*
 * Shows a list of face images, each with a thumbnail and its file name taken from the path. The
 * constructor turns every Image_Data entry into a FileInfo of type "Image", building once a list
 * in the same order. Tapping a row passes that list and the row's position to
 * SlideShowActivity.SetArrayList and then starts that activity.
 */
package com.norbefen.photogalleryhiddenimage.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.model.Image_Data;

import java.io.File;
import java.util.ArrayList;

public class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference and read by getItemCount and binding, but arrayList
     * is built only in the constructor, so later changes here are not reflected there.
     */
    public final ArrayList<Image_Data> facearrayList;
    public final Activity activity;
    /**
     * The slideshow's list: one entry per face image, in facearrayList order.
     */
    public final ArrayList<FileInfo> arrayList = new ArrayList<>();

    public FaceAdapter(Activity activity, ArrayList<Image_Data> Face) {
        this.facearrayList = Face;
        this.activity = activity;
        // Entry i here becomes entry i of arrayList, so a row position is also a valid slideshow
        // index. For example, a face path "/x/faces/a.jpg" gives the file name "a.jpg".
        for (Image_Data face : Face) {
            File file = new File(face.getFace());
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName(file.getName());
            fileInfo.setFilePath(face.getFace());
            fileInfo.setFileType("Image");
            arrayList.add(fileInfo);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        try {
            ViewHolder holder = (ViewHolder) holder1;
            // Loads the stored path directly, with the same placeholder used while loading and on
            // error.
            Glide.with(activity).load(facearrayList.get(position).getFace()).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo)
                    .into(holder.iv_image);
            File file = new File(facearrayList.get(position).getFace());
            holder.tv_name.setText(file.getName());

            holder.itemView.setOnClickListener(v -> {
                // The slideshow receives the full list together with the tapped index, so it can
                // start at that image.
                SlideShowActivity.SetArrayList(arrayList, position);
                navigateToNextScreen();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void navigateToNextScreen() {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        // NEW_TASK is set on the Intent before it is started from the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Row count is read from the caller's list, not from arrayList.
        return facearrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ShapeableImageView iv_image;
        public final TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

}
