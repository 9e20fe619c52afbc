/*
 * Robolectric tests that take a copy or cut through to a paste: a cut pasted into a newly named
 * folder from the Albums page, a copy pasted into another album, and a copy pasted back into the
 * album it came from. Each test writes real files under external storage, builds GalleryActivity
 * and waits with host.settle(). It then selects with the long-press helpers imported from
 * SelectionTest and picks copy or cut from the More popup. Afterwards it checks the disk, the
 * media scanner's saved paths, the album labels on the Albums page and that the Photos page lists
 * each file once. The helpers read static state such as GalleryActivity.viewPager and
 * PhotoAdapter.PhotoList, so they only work after an activity is set up.
 */
package com.norbefen.photogalleryhiddenimage;

import static com.norbefen.photogalleryhiddenimage.SelectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 8: paste after a copy or cut, into a new folder (Albums page) or into an album. */
@RunWith(RobolectricTestRunner.class)
public class PasteTest {

    /**
     * Reads the label of every album cell on pager page 2 (Albums) by asking StartApp.bind for
     * each adapter position in turn, so the result follows the adapter's order; the assertions
     * below expect labels of the form name, space, file count, such as "Trip 2".
     */
    static List<String> albums() {
        RecyclerView grid = GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            texts.add(StartApp.texts(StartApp.bind(grid, i)));
        }
        return texts;
    }

    /** The Photos page lists each of count files once. */
    static void photosOnce(int count) {
        HashSet<String> paths = new HashSet<>();
        for (FileInfo info : PhotoAdapter.PhotoList) {
            // Date headers (view type 2) pass without being counted; a file path already in the
            // set makes add return false, so a duplicated row fails here even if the total
            // happened to match.
            assertTrue(info.getViewType() == 2 || paths.add(info.getFilePath()));
        }
        assertEquals(count, paths.size());
    }

    @Test
    public void cutThenNewFolderMovesTheFilesIntoIt() throws Exception {
        AppHost host = new AppHost();
        File[] photos = files("DCIM/Camera", "jpg", 3);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        // All files are of today, so position 0 is the day header; pressing 1 and dragging over 2
        // selects p0 and p1, the two newest photos.
        press(page(0), 1, 2);
        // Popup index 1 is cut; choosing it moves the pager to the Albums page (index 2), where
        // the new-folder item then shows.
        popup(activity, 1);
        assertEquals(2, GalleryActivity.viewPager.getCurrentItem());
        assertTrue(shown(activity, R.id.ic_folder));

        menu(activity, R.id.ic_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.newFolderName);
        // An empty name only raises a toast, a name that already exists at the storage root
        // ("DCIM") sets an error on the field, and only a fresh name goes through, so the same
        // dialog is reused for all three clicks.
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals("Please enter folder name..!", ShadowToast.getTextOfLatestToast());
        name.setText("DCIM");
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals("Already Exist!", name.getError().toString());
        name.setText("Trip");
        dialog.findViewById(R.id.tvDone).performClick();
        host.settle();

        File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
        assertEquals(2, trip.list().length);
        assertFalse(photos[0].exists() || photos[1].exists());
        // Camera drops from 3 files to 1 and the new folder holds the 2 that were cut.
        assertTrue(albums().contains("Trip 2") && albums().contains("Camera 1"));
        photosOnce(3);
        // Rebuilding the menu after the paste must hide the new-folder item, which shows the
        // pending cut was cleared.
        activity.invalidateOptionsMenu();
        idle();
        assertFalse(shown(activity, R.id.ic_folder));
    }

    @Test
    public void copyThenAlbumPasteCopiesIntoThatAlbum() throws Exception {
        AppHost host = new AppHost();
        File photo = files("DCIM/Camera", "jpg", 1)[0];
        // A png in Pictures/Trips makes a second album, "Trips 1", beside "Camera 1"; trips is
        // that folder.
        File trips = AppHost.file("Pictures/Trips/t.png", AppHost.image("png", 20, 20), 0).getParentFile();
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        host.settle();
        press(page(0), 1);
        popup(gallery, 0);
        RecyclerView grid = GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view);
        // Tapping the album cell only records a started intent; the gallery is paused and stopped,
        // then AlbumPhotosActivity is built from that intent by hand, as the user would leave one
        // screen for the other.
        grid.findViewHolderForAdapterPosition(albums().indexOf("Trips 1")).itemView.performClick();
        controller.pause().stop();
        ActivityController<AlbumPhotosActivity> album = Robolectric.buildActivity(AlbumPhotosActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        assertTrue(shown(album.get(), R.id.paste));

        menu(album.get(), R.id.paste);
        host.settle();
        // A copy keeps the source and writes a file of the same name, p0.jpg, into the target
        // folder.
        assertTrue(photo.exists() && new File(trips, "p0.jpg").exists());
        assertEquals(Set.of(new File(trips, "p0.jpg").getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // Two cells: the album's own t.png and the pasted p0.jpg.
        assertEquals(2, ((RecyclerView) album.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(shown(album.get(), R.id.paste));
        album.pause().stop().destroy();
        // Bringing the gallery back and settling lets the Albums page recount: Trips now 2, Camera
        // still 1.
        controller.restart().resume();
        host.settle();
        assertTrue(albums().contains("Trips 2") && albums().contains("Camera 1"));
        // Three distinct paths: p0 in Camera, its copy in Trips and t.png.
        photosOnce(3);
    }

    @Test
    public void copyPastedIntoItsOwnAlbumLeavesTheFileAsItWas() throws Exception {
        AppHost host = new AppHost();
        File photo = files("DCIM/Camera", "jpg", 1)[0];
        long size = photo.length();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        press(page(0), 1);
        popup(gallery, 0);
        AlbumPhotosActivity album = AlbumViewTest.openAlbum(gallery, "Camera").get();
        menu(album, R.id.paste);
        host.settle();
        // Pasting a file onto its own path must leave its length unchanged, so the copy did not
        // truncate or rewrite it.
        assertEquals(size, photo.length());
        // Still one cell: no second row was added for the same file.
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
