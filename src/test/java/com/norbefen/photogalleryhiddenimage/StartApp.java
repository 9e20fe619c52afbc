/*
 * Copies a chosen folder tree into the host's external storage, starts the gallery activity under
 * Robolectric, and prints what each screen shows once the host has settled. It prints the title,
 * the photo and video pages, then the album grid and face list after the face progress bar hides.
 * Each item is printed through bind, which uses the app's own adapter to build its view, and
 * texts, which gathers the text that view shows. It reads static state of GalleryActivity,
 * PhotoAdapter and VideoAdapter, so it must run after setup and settle.
 */
package com.norbefen.photogalleryhiddenimage;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * The start: runs the app in its host as a user starts it, on the files of a folder named with
 * -Dfolder (copied into the host's external storage, keeping their folder names), and prints what
 * the screen shows once the scan is done: mvn -q test -Pstart -Dfolder=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("folder", "");
        // A missing property or one that names no directory prints usage and returns, so the test
        // passes without starting the app.
        if (folder.isEmpty() || !new File(folder).isDirectory()) {
            System.out.println("Name a folder of images and videos: mvn -q test -Pstart -Dfolder=/path/to/folder");
            return;
        }
        // The copy runs before the activity is built, so the files are already in place for the
        // app's first scan.
        copy(new File(folder).toPath(), Environment.getExternalStorageDirectory().toPath());

        AppHost host = new AppHost();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();

        System.out.println("== " + ((TextView) activity.findViewById(R.id.txtTitle)).getText());
        RecyclerView[] pages = {
                GalleryActivity.viewPager.getChildAt(0).findViewById(R.id.recyclerviewer),
                GalleryActivity.viewPager.getChildAt(1).findViewById(R.id.recyclerviewer)};
        // Index by page: 0 is photos, 1 is videos. Item i of a page is read from lists[page] at i,
        // up to that adapter's count.
        ArrayList<?>[] lists = {PhotoAdapter.PhotoList, VideoAdapter.VideoList};
        for (int page = 0; page < 2; page++) {
            System.out.println("== " + GalleryActivity.viewPager.getAdapter().getPageTitle(page));
            RecyclerView.Adapter adapter = pages[page].getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                FileInfo item = (FileInfo) lists[page].get(i);
                // Items of view type 2 print the texts of their bound view. All others print their
                // file name indented by two spaces.
                System.out.println(item.getViewType() == 2 ? texts(bind(pages[page], i)) : "  " + item.getFileName());
            }
        }
        View albums = GalleryActivity.viewPager.getChildAt(2);
        // Waits until the album page's face progress bar is no longer visible before reading the
        // albums and faces.
        host.settle(() -> albums.findViewById(R.id.pb_face).getVisibility() != View.VISIBLE);
        System.out.println("== " + GalleryActivity.viewPager.getAdapter().getPageTitle(2));
        RecyclerView albumGrid = albums.findViewById(R.id.recycler_view);
        for (int i = 0; i < albumGrid.getAdapter().getItemCount(); i++) {
            System.out.println("  " + texts(bind(albumGrid, i)));
        }
        System.out.println("== Faces");
        RecyclerView faces = albums.findViewById(R.id.rv_faces);
        // When the no-face text is shown, it is printed in place of the face list.
        if (albums.findViewById(R.id.tv_no_face).getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) albums.findViewById(R.id.tv_no_face)).getText());
        } else {
            for (int i = 0; i < faces.getAdapter().getItemCount(); i++) {
                System.out.println("  " + texts(bind(faces, i)));
            }
        }
    }

    /** The item's view at that position, bound by the app's own adapter. */
    @SuppressWarnings("unchecked")
    public static View bind(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A fresh holder is built for the item's view type, so any position can be bound, whether
        // or not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            // A hidden TextView gives "", which its parent then skips.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty()) {
                    // Non-empty child texts are joined by single spaces. For example, children
                    // "a", a hidden view and "b" give "a b".
                    text.append(text.length() > 0 ? " " : "").append(child);
                }
            }
        }
        return text.toString();
    }

    public static void copy(Path from, Path to) throws IOException {
        // The walk yields the start folder first, which resolves to the target itself. It yields
        // each directory before its contents, so folders exist before files are copied into them.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // Replacing lets the start run again over earlier copies. Copying attributes
                    // keeps the files' modification times.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }
}
