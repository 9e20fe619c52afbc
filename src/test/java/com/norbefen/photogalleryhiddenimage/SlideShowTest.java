/*
 * Robolectric tests for SlideShowActivity, opened by tapping a cell on the Photos or Videos page
 * or in an album, or built directly after the file list is set with SetArrayList. Each test
 * creates its files with AppHost, builds one GalleryActivity through start() and reuses it, and
 * builds the slideshow from the intent the tap recorded. Swipes are fake drags, and time passes in
 * 20 ms looper steps each followed by computeScroll, so the pager's scroll animation plays as it
 * would on screen. The tests check the title, the detail panel, the intents for share, set-as,
 * crop and play, the page effect and interval stored in preferences, the timed slideshow, deletion
 * on a background thread, and rename. Static lists such as SlideShowActivity.fileInfoList,
 * PhotoAdapter.PhotoList and AlbumAdapter.FileInfoListHasMap are read directly to check that every
 * screen dropped or renamed the file.
 */
package com.norbefen.photogalleryhiddenimage;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.SharePreferenceManager;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.services.PhotoAlbumService;
import com.norbefen.photogalleryhiddenimage.transition.CubePageTransformer;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 6: the slideshow, opened from the Photos and Videos pages and from an album. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

    /**
     * JUnit makes a new instance for each test method, so each test has its own host, time and
     * gallery.
     */
    final AppHost host = new AppHost();
    final long now = System.currentTimeMillis();
    GalleryActivity gallery;

    GalleryActivity start() throws InterruptedException {
        // Built on the first call only; later calls, such as opening a second slideshow, start
        // from the same gallery activity.
        if (gallery == null) {
            gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            host.settle();
        }
        return gallery;
    }

    /** Taps the cell at position on the Photos (0) or Videos (1) page. */
    SlideShowActivity startAndTap(int page, int position) throws InterruptedException {
        return tap(start(), GalleryActivity.viewPager.getChildAt(page).findViewById(R.id.recyclerviewer), position);
    }

    /** Taps the cell at position and builds the slideshow it starts. */
    SlideShowActivity tap(Activity from, RecyclerView grid, int position) throws InterruptedException {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the start instead of launching it; the recorded intent is checked,
        // then used to build the slideshow so its extras reach it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), started.getComponent().getClassName());
        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, started).setup().get();
        host.settle();
        return show;
    }

    static String title(SlideShowActivity show) {
        return show.getSupportActionBar().getTitle().toString();
    }

    /** Lets ms pass, playing the pager's scroll frames. */
    static void pass(ViewPager pager, long ms) {
        // One step is 20 ms of due messages and then one scroll frame; steps are counted up to ms,
        // so 1000 gives 50 steps and 2100 gives 105.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, MILLISECONDS);
            pager.computeScroll();
        }
    }

    /** The page on screen. */
    static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll position fills the viewport; while a
            // scroll is still moving, none may match and the search fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    static Object effect(SlideShowActivity show) throws Exception {
        // ViewPager keeps its page transformer in the private field mPageTransformer and has no
        // getter for it, so the test reads the field by reflection.
        Field field = ViewPager.class.getDeclaredField("mPageTransformer");
        field.setAccessible(true);
        return field.get(show.viewPager);
    }

    Uri provided(File file) {
        // The authority, package name plus ".provider", must match the app's FileProvider for this
        // to give the same content Uri the app puts in its intents.
        return FileProvider.getUriForFile(host.app, host.app.getPackageName() + ".provider", file);
    }

    @Test
    public void photoSlideshowSwipesAndShowsDetailsSharesSetsAsAndCrops() throws Exception {
        File a = AppHost.file("DCIM/Trips/a.jpg", AppHost.image("jpg", 40, 30), now - 2000);
        AppHost.file("DCIM/Trips/b.png", AppHost.image("png", 30, 40), now - 1000);
        SlideShowActivity show = startAndTap(0, 1); // [header, b.png, a.jpg]
        ViewPager pager = show.viewPager;
        assertEquals("b.png", title(show));
        pager.beginFakeDrag();
        // A drag of 80 percent of the width to the left goes to the next page, then a second of
        // scroll frames lets it settle.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        pass(pager, 1000);
        assertEquals("a.jpg", title(show));

        shadowOf(show).clickMenuItem(R.id.actionDetails);
        View panel = show.findViewById(R.id.linearLayoutDetailView);
        // The size is whole kilobytes by integer division; a file of 1500 bytes shows as 1 KB.
        assertEquals("Details Name : a.jpg Path : " + a.getAbsolutePath() + " Size : " + a.length() / 1024
                + " KB Last modified on : " + new Date(a.lastModified()) + " OK", StartApp.texts(panel));
        show.findViewById(R.id.tvOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        show.findViewById(R.id.linearLayoutShare).performClick();
        Intent share = shadowOf(show).getNextStartedActivity();
        // Sharing from the slideshow uses ACTION_SEND_MULTIPLE even for one file, with the
        // FileProvider Uri as the only stream.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(List.of(provided(a)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        shadowOf(show).clickMenuItem(R.id.actionWallpaper);
        // The set-as intent is wrapped in another one; the ACTION_ATTACH_DATA intent is read from
        // its EXTRA_INTENT.
        Intent setAs = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(provided(a), setAs.getData());
        assertEquals("image/*", setAs.getType());

        show.findViewById(R.id.linearLayoutCrop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(show).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // Crop receives the plain file Uri, not a content Uri, and must write into a Gallery
        // folder under the public DCIM directory.
        assertEquals(Uri.fromFile(a), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gallery"),
                new File(out.getPath()).getParentFile());
        // The crop result is handed back as if UCrop succeeded, with the same output Uri, so the
        // activity shows its saved message.
        shadowOf(show).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals("Image edited and store in Gallery folder.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenEffectStaysAndTimedSlideshowTurnsPagesUntilTappedOrLast() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            // Each file is dated its letter's char code in seconds before now: a is 97 s, b 98 s
            // and c 99 s earlier, so a is newest and the order is header, a, b, c.
            AppHost.file("DCIM/Trips/" + name + ".jpg", AppHost.image("jpg", 20, 20), now - name.charAt(0) * 1000L);
        }
        SlideShowActivity show = startAndTap(0, 1); // [header, a, b, c]
        shadowOf(show).clickMenuItem(R.id.actionSliderEffects);
        AlertDialog effects = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(13, effects.getListView().getAdapter().getCount());
        // The third entry of the 13 is the cube effect, and it is still applied after the
        // slideshow is closed and opened again, so the choice was stored.
        shadowOf(effects.getListView()).performItemClick(2);
        assertTrue(effect(show) instanceof CubePageTransformer);
        show.finish();
        show = startAndTap(0, 1);
        assertTrue(effect(show) instanceof CubePageTransformer);

        ViewPager pager = show.viewPager;
        show.findViewById(R.id.linearLayoutSlideShow).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // With 2 s chosen and applied, the toolbar and bottom menu hide while pages turn.
        timer.findViewById(R.id.rd2s).performClick();
        timer.findViewById(R.id.tvApply).performClick();
        assertEquals(View.GONE, show.toolbar.getVisibility());
        assertEquals(View.GONE, show.linearLayoutBottomMenu.getVisibility());
        // Checking at 2100 ms and again 200 ms later fixes when the first turn lands: a turn that
        // comes earlier or later than that window fails one of the two checks.
        pass(pager, 2100);
        assertEquals(1, pager.getCurrentItem());
        pass(pager, 200);
        assertEquals(2, pager.getCurrentItem());
        // A tap on the shown image stops the slideshow and brings the toolbar and bottom menu
        // back, so five more seconds turn no page.
        shown(pager).findViewById(R.id.imgDisplay).performClick();
        assertEquals(View.VISIBLE, show.toolbar.getVisibility());
        assertEquals(View.VISIBLE, show.linearLayoutBottomMenu.getVisibility());
        pass(pager, 5000);
        assertEquals(2, pager.getCurrentItem());

        show.findViewById(R.id.linearLayoutSlideShow).performClick();
        timer = ShadowDialog.getLatestDialog();
        // The dialog opens with the stored interval already checked, so applying it again starts a
        // 2 s slideshow.
        assertTrue(((RadioButton) timer.findViewById(R.id.rd2s)).isChecked());
        timer.findViewById(R.id.tvApply).performClick();
        pass(pager, 2300);
        assertEquals(3, pager.getCurrentItem());
        pass(pager, 5000);
        // Page 3 is c, the last; the slideshow stops there and clears its flag instead of wrapping
        // round.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(show.isslideshow);
    }

    @Test
    public void videoSlideshowPlaysAndRefusesToCrop() throws Exception {
        File v = AppHost.file("Movies/Clips/v.mp4", new byte[100], now);
        SlideShowActivity show = startAndTap(1, 1); // [header, v.mp4]
        assertEquals("v.mp4", title(show));
        // A video page hides the image view and shows a play button instead.
        assertEquals(View.GONE, shown(show.viewPager).findViewById(R.id.imgDisplay).getVisibility());
        shown(show.viewPager).findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(provided(v), play.getData());

        show.findViewById(R.id.linearLayoutCrop).performClick();
        assertEquals("Unable to edit video, please use with image.", ShadowToast.getTextOfLatestToast());
        // Crop refuses a video with a toast and starts nothing.
        assertNull(shadowOf(show).getNextStartedActivity());
    }

    /** Whether the list holds the file itself (view type 1, not a date header). */
    static boolean listed(List<FileInfo> list, File file) {
        for (FileInfo info : list) {
            // Only view type 1 entries are compared, so a date header never counts as the file.
            if (info.getViewType() == 1 && info.getFilePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deletingFromAnAlbumSlideshowRemovesEachFileEverywhereAndTheLastClosesBothScreens() throws Exception {
        // Dated now, 1 s and 2 s earlier, the album lists v, c, a newest first, so the cell at 1
        // opens c.jpg.
        File v = AppHost.file("DCIM/Trips/v.mp4", new byte[100], now);
        File c = AppHost.file("DCIM/Trips/c.jpg", AppHost.image("jpg", 20, 20), now - 1000);
        File a = AppHost.file("DCIM/Trips/a.jpg", AppHost.image("jpg", 30, 20), now - 2000);
        ActivityController<AlbumPhotosActivity> album = AlbumViewTest.openAlbum(start(), "Trips");
        SlideShowActivity show = tap(album.get(), album.get().findViewById(R.id.recycler_view), 1);
        assertEquals("c.jpg", title(show));
        // Deleting c first moves the pager to a, deleting a moves it to v, and the last delete
        // removes v with its title still on screen.
        File[] order = {c, a, v};
        for (int i = 0; i < order.length; i++) {
            shadowOf(show).clickMenuItem(R.id.ic_delete);
            host.settle(); // the user sees the question
            List<Runnable> tasks = new ArrayList<>();
            // Collecting the AsyncTask's work instead of running it lets the delete run on a real
            // second thread, as it would on a device.
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Clearing the override lets later tasks run the usual way again.
            ShadowPausedAsyncTask.overrideExecutor(null);
            Thread delete = new Thread(tasks.get(0));
            delete.start();
            delete.join();
            // Right after the background work ends the shared list is still 3 minus i long; it
            // shrinks only when the main looper settles.
            assertEquals(3 - i, SlideShowActivity.fileInfoList.size()); // the pager's list changes on the main thread
            host.settle();
            assertEquals("Delete Successfully.", ShadowToast.getTextOfLatestToast());
            assertFalse(order[i].exists());
            // After settling the pager holds one page fewer: 2, 1, then 0.
            assertEquals(2 - i, show.viewPager.getAdapter().getCount());
            assertEquals(new String[]{"a.jpg", "v.mp4", "v.mp4"}[i], title(show));
            assertFalse(listed(PhotoAdapter.PhotoList, order[i]));
            assertFalse(listed(VideoAdapter.VideoList, order[i]));
            assertFalse(listed(AlbumAdapter.FileInfoListHasMap.get("Trips"), order[i]));
        }
        assertTrue(show.isFinishing());
        // Once the last file is gone the slideshow finishes, and the album screen finishes when it
        // resumes with its folder empty.
        album.pause().resume();
        assertTrue(album.get().isFinishing());
    }

    @Test
    public void renameFromItsDialogRenamesTheFileAndPageAndRefusesTheSameName() throws Exception {
        File a = AppHost.file("DCIM/Trips/a.jpg", AppHost.image("jpg", 20, 20), now);
        SlideShowActivity show = startAndTap(0, 1);
        assertFalse(show.toolbar.getMenu().findItem(R.id.actionRename).isVisible()); // API 30+
        shadowOf(show).clickMenuItem(R.id.actionRename); // what the item runs below API 30
        Dialog rename = ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.etRename);
        assertEquals("a.jpg", name.getText().toString());
        // Confirming the unchanged name only raises a toast; the dialog stays open and the file
        // keeps its name.
        rename.findViewById(R.id.tvRename).performClick();
        assertEquals("Name looking same, please change the name and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        assertTrue(a.exists());

        name.setText("trip.jpg");
        rename.findViewById(R.id.tvRename).performClick();
        File trip = new File(a.getParentFile(), "trip.jpg");
        assertFalse(a.exists());
        assertTrue(trip.exists());
        assertFalse(rename.isShowing());
        assertEquals("Media file renamed.", ShadowToast.getTextOfLatestToast());
        assertEquals("trip.jpg", title(show));
        assertEquals(trip.getAbsolutePath(), SlideShowActivity.fileInfoList.get(1).getFilePath());
        // The renamed entry takes both the new path and the new file's modification time, so the
        // list keeps no stale date.
        assertEquals(trip.lastModified(), SlideShowActivity.fileInfoList.get(1).getFileCreatedTimeDate().getTime());
    }

    /** A slideshow over one image, handed over as the grids hand it. */
    SlideShowActivity open() throws Exception {
        File a = AppHost.file("DCIM/Trips/a.jpg", AppHost.image("jpg", 20, 20), now);
        // SlideShowActivity is built with no intent; it reads the list and start position set on
        // it here beforehand.
        SlideShowActivity.SetArrayList(new ArrayList<>(List.of(PhotoAlbumService.FileDetails(a))), 0);
        return Robolectric.buildActivity(SlideShowActivity.class).setup().get();
    }

    @Test
    public void eachEffectTheDialogAppliesIsTheOneItsSavedIdRestores() throws Exception {
        SlideShowActivity show = open();
        Set<Class<?>> effects = new HashSet<>();
        // For each of the 13 dialog entries, the chosen index is stored under "slide_effect", and
        // a freshly built slideshow must restore the same transformer class from it.
        for (int id = 0; id < 13; id++) {
            show.selectSlideEffect();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(id);
            assertEquals(id, SharePreferenceManager.GetIntData(show, "slide_effect", -1));
            Class<?> applied = effect(show).getClass();
            effects.add(applied);
            assertEquals("id " + id, applied, effect(Robolectric.buildActivity(SlideShowActivity.class).setup().get()).getClass());
        }
        // 13 distinct classes: no two entries apply the same effect.
        assertEquals(13, effects.size());
    }

    @Test
    public void intervalDialogStoresOneToFiveSecondsAndChecksTheStoredOne() throws Exception {
        SlideShowActivity show = open();
        int[] buttons = {R.id.rd1s, R.id.rd2s, R.id.rd3s, R.id.rd4s, R.id.rd5s};
        show.setSlideTimerDialog();
        Dialog timer = ShadowDialog.getLatestDialog();
        for (int button : buttons) {
            // No interval shows as checked before the user picks one.
            assertFalse(((RadioButton) timer.findViewById(button)).isChecked());
        }
        // Reading with a default of 0 and getting 1000 shows a 1 s interval is already stored
        // before any button is clicked.
        assertEquals(1000, SharePreferenceManager.GetIntData(show, "slide_transform_time", 0));
        for (int step = 1; step <= 5; step++) {
            // Button step stores step times 1000 ms, from 1000 to 5000; Cancel closes the dialog
            // but keeps that value, and reopening shows it checked.
            timer.findViewById(buttons[step - 1]).performClick();
            assertEquals(step * 1000, SharePreferenceManager.GetIntData(show, "slide_transform_time", 0));
            timer.findViewById(R.id.tvCancel).performClick();
            assertFalse(timer.isShowing());
            show.setSlideTimerDialog();
            timer = ShadowDialog.getLatestDialog();
            assertTrue(((RadioButton) timer.findViewById(buttons[step - 1])).isChecked());
        }
    }
}
