/*
 * Robolectric tests for multi-selection on the Photos and Videos pages and inside an album, with
 * the delete, share, copy and cut that act on it, plus the static helpers that PasteTest imports.
 * The helpers fake user input: press() sends real touch events and lets the paused main looper run
 * past the long-press timeout between the down and the moves, tap() and menu() click, popup()
 * picks from the More popup, and delete() walks the confirm dialog and the system's delete
 * request. The tests then check the selection title, which toolbar items show, the files on disk,
 * adapter counts and the clipboard kept in the static fields of Constant. Every helper drives the
 * main looper and reads static views such as GalleryActivity.viewPager, so they must run on the
 * test thread after an activity is set up.
 */
package com.norbefen.photogalleryhiddenimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hostmedia.HostMediaDeleteActivity;

/** Jobs 7 and 11: selecting with long-press and drag, then delete, share, copy and cut. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /** n files named like folder/p0.ext, p1.ext, ..., newest first, all of today. */
    static File[] files(String folder, String ext, int n) throws Exception {
        // Each file is dated i seconds before now, so p0 is the newest and sorts first; mp4 files
        // get 64 zero bytes while other extensions get a 20 by 20 image from AppHost.image.
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = AppHost.file(folder + "/p" + i + "." + ext, ext.equals("mp4") ? new byte[64]
                    : AppHost.image(ext, 20, 20), System.currentTimeMillis() - i * 1000);
        }
        return files;
    }

    /** Runs what is due, and the next frames (layout after a change of the grid). */
    static void idle() {
        // Advancing the paused looper clock by 100 ms runs messages posted with a short delay,
        // such as layout passes and animation frames, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void touch(RecyclerView rv, long down, int action, int position) {
        // Fails with a NullPointerException if the position has no laid-out view holder, so the
        // target cell must be on screen.
        View v = rv.findViewHolderForAdapterPosition(position).itemView;
        // Every event of one gesture passes the same down time, so the RecyclerView treats them as
        // one gesture; x and y are the cell's centre in the RecyclerView's own coordinates, since
        // getLeft and getTop are relative to the parent.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0));
    }

    /** A finger held on the item until the long-press fires, moved over the others, lifted. */
    static void press(RecyclerView rv, int at, int... dragOver) {
        idle();
        long down = SystemClock.uptimeMillis();
        touch(rv, down, MotionEvent.ACTION_DOWN, at);
        // Waiting the long-press timeout plus 50 ms makes sure the long-press callback posted on
        // ACTION_DOWN has run before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Moves go in the order given, so a drag that turns back, such as 3, 4, 7, 1, passes
        // beyond the start and then before it.
        for (int p : dragOver) {
            touch(rv, down, MotionEvent.ACTION_MOVE, p);
        }
        // The finger lifts over the last cell it was moved to, or over the pressed cell when there
        // was no drag, so the up adds no jump to another cell.
        touch(rv, down, MotionEvent.ACTION_UP, dragOver.length > 0 ? dragOver[dragOver.length - 1] : at);
        idle();
    }

    /** A tap on the item: while selecting, it adds or removes the file. */
    static void tap(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static MenuItem item(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static boolean shown(Activity activity, int id) {
        // False rather than a NullPointerException when the current menu has no item with that id.
        return item(activity, id) != null && item(activity, id).isVisible();
    }

    /** The More button's popup: 0 copy, 1 cut. */
    static void popup(Activity activity, int index) {
        item(activity, R.id.ic_popupMenu).getActionView().performClick();
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, 0);
        idle();
    }

    /** Delete, "Yes", then the system's request, which the user agrees to (the app pauses meanwhile). */
    static void delete(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // Order matters: the "Yes" click makes the app start the system's delete request for a
        // result, which is read back at once.
        menu(activity, R.id.ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The app is paused before the request's screen is built, as it would be while the system
        // asks the user.
        controller.pause();
        Activity confirm = Robolectric.buildActivity(HostMediaDeleteActivity.class, started.intent).setup().get();
        // The request screen's result code is handed back to the app with no data, then the app
        // resumes so it handles the outcome as after a real return.
        shadowOf(activity).receiveResult(started.intent, shadowOf(confirm).getResultCode(), null);
        controller.resume();
        idle();
    }

    static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Apart from the day headers, the page's list names only files still on disk. */
    static void listsOnlyExistingFiles(List<FileInfo> list) {
        for (FileInfo info : list) {
            assertTrue(info.getViewType() == 2 || new File(info.getFilePath()).exists());
        }
    }

    static RecyclerView page(int index) {
        // The Photos (0) and Videos (1) pages use the view id recyclerviewer, unlike the Albums
        // page, which uses recycler_view.
        return GalleryActivity.viewPager.getChildAt(index).findViewById(R.id.recyclerviewer);
    }

    @Test
    public void photosPageSelectsThenDeletesSharesAndCopies() throws Exception {
        AppHost host = new AppHost();
        File[] photos = files("DCIM/Camera", "jpg", 6);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        host.settle();
        RecyclerView grid = page(0);

        // Six photos plus one day header make seven cells; position 1 is p0.
        press(grid, 1);
        assertEquals("1 selected", title(activity, R.id.txtTitle));
        assertEquals(View.GONE, GalleryActivity.imgNavDrawer.getVisibility());
        tap(grid, 2);
        assertEquals("2 selected", title(activity, R.id.txtTitle));
        tap(grid, 1);
        assertEquals("1 selected", title(activity, R.id.txtTitle));
        tap(grid, 2); // the last one off ends the selection
        assertEquals("Gallery", title(activity, R.id.txtTitle));
        press(grid, 1, 2, 3, 4);
        assertEquals("4 selected", title(activity, R.id.txtTitle));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child; clicking it ends the selection without
        // removing any files.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // up
            }
        }
        idle();
        assertEquals(0, ((PhotoAdapter) grid.getAdapter()).SelectionList.size());
        assertEquals(View.VISIBLE, GalleryActivity.imgNavDrawer.getVisibility());
        assertEquals("Gallery", title(activity, R.id.txtTitle));
        assertFalse(shown(activity, R.id.ic_delete));

        press(grid, 1, 2);
        menu(activity, R.id.ic_share);
        // The share intent carries one stream Uri for each of the two selected photos.
        ArrayList<Uri> shared = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        // The app goes to the share screen and back before the next selection.
        controller.pause().resume();

        press(grid, 1, 2);
        delete(controller);
        assertEquals("Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertFalse(photos[0].exists() || photos[1].exists());
        // Deleting p0 and p1 leaves the header and four photos, five cells, and the Camera album
        // settles at 4.
        assertEquals(5, grid.getAdapter().getItemCount());
        listsOnlyExistingFiles(PhotoAdapter.PhotoList);
        host.settle();
        assertEquals("Camera 4", StartApp.texts(StartApp.bind(GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view), 0)));

        // After the delete, position 1 holds p2, so the copied entry is photos[2].
        press(grid, 1);
        popup(activity, 0);
        assertEquals(2, GalleryActivity.viewPager.getCurrentItem());
        assertEquals("copy", Constant.type);
        assertEquals(photos[2].getPath(), Constant.copyPasteList.get(0).getFilePath());
    }

    @Test
    public void videosPageCountsEachVideoOnceAndDeletesThroughTheSystem() throws Exception {
        AppHost host = new AppHost();
        // Four videos give cells header, v0, v1, v2, v3.
        File[] videos = files("Movies/Clips", "mp4", 4);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        host.settle();
        GalleryActivity.viewPager.setCurrentItem(1);
        press(page(1), 1);
        assertEquals("1 selected", title(controller.get(), R.id.txtTitle));
        tap(page(1), 2);
        assertEquals("2 selected", title(controller.get(), R.id.txtTitle));
        // A press on position 1 dragged to 3 selects v0 to v2 whatever was selected before; the
        // count is 3, not 3 plus the 2 from the taps.
        press(page(1), 1, 2, 3);
        assertEquals("3 selected", title(controller.get(), R.id.txtTitle));
        delete(controller);
        assertFalse(videos[0].exists() || videos[2].exists());
        listsOnlyExistingFiles(VideoAdapter.VideoList);
        host.settle();
        // Three of four videos deleted leaves "Clips 1".
        assertEquals("Clips 1", StartApp.texts(StartApp.bind(GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view), 0)));
        press(page(1), 1);
        menu(controller.get(), R.id.ic_share);
        assertEquals("video/*", shadowOf(controller.get()).getNextStartedActivity().getType());
    }

    @Test
    public void pagesTheSystemRecreatesStillShowTheSelection() throws Exception {
        AppHost host = new AppHost();
        files("DCIM/Camera", "jpg", 2);
        files("Movies/Clips", "mp4", 2);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        host.settle();
        // Recreating the activity rebuilds its pages, and the settle lets them load again before
        // the presses.
        controller.recreate();
        host.settle();
        press(page(0), 1);
        assertEquals("1 selected", title(controller.get(), R.id.txtTitle));
        GalleryActivity.viewPager.setCurrentItem(1);
        press(page(1), 2);
        // The count after a press on the Videos page is 1, as after the press on Photos; it does
        // not add the two pages together.
        assertEquals("1 selected", title(controller.get(), R.id.txtTitle));
    }

    @Test
    public void draggingBackPastTheStartUnselectsAfterItAndSelectsBefore() throws Exception {
        AppHost host = new AppHost();
        files("DCIM/Camera", "jpg", 8);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        // With header at 0 and eight photos, the drag starts at 3, goes forward to 7, then back to
        // 1; the cells after the start (4 to 7) are dropped and 1 to 3 stay selected, three in
        // all.
        press(page(0), 3, 4, 7, 1);
        assertEquals("3 selected", title(activity, R.id.txtTitle));
        // subList(1, 4) is positions 1, 2 and 3 of the Photos list, the range from the drag's end
        // back to its start.
        assertTrue(((PhotoAdapter) page(0).getAdapter()).SelectionList.containsAll(PhotoAdapter.PhotoList.subList(1, 4)));
    }

    @Test
    public void albumViewLongPressStartsSelectionThenDeletesAndCuts() throws Exception {
        AppHost host = new AppHost();
        File[] photos = files("DCIM/Camera", "jpg", 4);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        RecyclerView albums = GalleryActivity.viewPager.getChildAt(2).findViewById(R.id.recycler_view);
        // Position 0 is the only album, Camera, holding the four photos; the album grid has no
        // date header, so position 0 is p0.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<AlbumPhotosActivity> controller = Robolectric.buildActivity(AlbumPhotosActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        AlbumPhotosActivity album = controller.get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);

        press(grid, 0);
        assertEquals("1 selected", title(album, R.id.titleToolbar));
        assertTrue(shown(album, R.id.ic_delete) && shown(album, R.id.ic_share) && shown(album, R.id.ic_popupMenu));
        tap(grid, 1);
        assertEquals("2 selected", title(album, R.id.titleToolbar));
        tap(grid, 1);
        assertEquals("1 selected", title(album, R.id.titleToolbar));
        // Dragging from 0 to 1 selects both; the selection from before is not counted twice.
        press(grid, 0, 1);
        press(grid, 1); // a long-press on a file already selected counts it once
        assertEquals("2 selected", title(album, R.id.titleToolbar));
        delete(controller);
        assertEquals("Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertFalse(photos[0].exists() || photos[1].exists());
        // Deleting p0 and p1 leaves two cells, and the title returns to the album name once
        // nothing is selected.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Camera", title(album, R.id.titleToolbar));
        assertNull(((Toolbar) album.findViewById(R.id.toolbar)).getTitle()); // titleToolbar is the only title
        host.settle();
        assertEquals("Camera 2", StartApp.texts(StartApp.bind(albums, 0)));

        // The album is opened again, so position 0 is now p2, the file the cut takes.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        album = Robolectric.buildActivity(AlbumPhotosActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        press(album.findViewById(R.id.recycler_view), 0);
        popup(album, 1);
        // Choosing cut closes the album screen and turns the gallery to its Albums page.
        assertTrue(album.isFinishing());
        assertEquals(2, GalleryActivity.viewPager.getCurrentItem());
        assertEquals("cut", Constant.type);
        assertEquals(photos[2].getPath(), Constant.copyPasteList.get(0).getFilePath());
    }
}
