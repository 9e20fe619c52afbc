/*
 * Places three Trips files with different dates and one file in another folder, opens the gallery
 * and lets it settle, then opens Trips from the Albums page. It checks the title, that only the
 * three Trips files are listed, newest first, that only the video shows a badge, and that Up
 * closes the screen.
 */
package com.norbefen.photogalleryhiddenimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the album view, opened from the Albums page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

    /** Taps the album named name on the Albums page and builds the screen it starts. */
    static ActivityController<AlbumPhotosActivity> openAlbum(GalleryActivity gallery, String name) {
        // Assumes the pager's third child view belongs to the Albums page; the pager's offscreen
        // limit keeps all three pages attached.
        RecyclerView albums = GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view);
        for (int i = 0; i < albums.getChildCount(); i++) {
            // Matching on the name followed by a space keeps "Trips" from matching an album such
            // as "TripsOld". Every matching row is clicked.
            if (StartApp.texts(albums.getChildAt(i)).startsWith(name + " ")) {
                albums.getChildAt(i).performClick();
            }
        }
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // AlbumPhotosActivity itself from that intent.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumPhotosActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumPhotosActivity.class, started).setup();
    }

    @Test
    public void albumShowsItsFilesNewestFirstWithVideoBadgesAndUpCloses() throws Exception {
        AppHost host = new AppHost();
        long now = System.currentTimeMillis();
        // The three files are dated three days ago, one day ago and now, which gives the expected
        // order c, b, a.
        AppHost.file("DCIM/Trips/a_old.jpg", AppHost.image("jpg", 40, 30), now - 3 * 86400000L);
        AppHost.file("DCIM/Trips/b_clip.mp4", new byte[100], now - 86400000L);
        AppHost.file("DCIM/Trips/c_new.png", AppHost.image("png", 30, 40), now);
        // Sits in a different folder, so it must not appear in Trips; that is why the expected
        // count is 3.
        AppHost.file("Pictures/Other/x.jpg", AppHost.image("jpg", 20, 20), now);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();

        AlbumPhotosActivity album = openAlbum(gallery, "Trips").get();
        host.settle();
        assertEquals("Trips", ((TextView) album.findViewById(R.id.titleToolbar)).getText().toString());
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getChildCount());
        String[] names = {"c_new.png", "b_clip.mp4", "a_old.jpg"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], AlbumPhotosActivity.fileInfo.get(i).getFileName());
            boolean badge = grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.videoIcon).getVisibility() == View.VISIBLE;
            // Only index 1, the mp4 file, should show the video badge; the file name is used as
            // the failure message.
            assertEquals(names[i], i == 1, badge);
        }

        assertFalse(album.isFinishing());
        // android.R.id.home is the toolbar's Up button.
        shadowOf(album).clickMenuItem(android.R.id.home);
        assertTrue(album.isFinishing());
    }
}
