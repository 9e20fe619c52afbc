/*
 * Drives the gallery screen under Robolectric and checks what its three pages, drawer and album
 * sort show. files() seeds media with chosen modification times, start() builds GalleryActivity
 * and waits for the host to settle, and the other helpers read the rows by binding each position
 * through StartApp. page() and the static adapter lists (PhotoAdapter.PhotoList,
 * VideoAdapter.VideoList, AlbumAdapter.FileInfoListHasMap) are static state, so the helpers only
 * read correctly after start() has built an activity. grant() replays the permission callback so
 * the app reloads and scans again, which is how the tests check that a second scan adds no
 * duplicates.
 */
package com.norbefen.photogalleryhiddenimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.Utills;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageScanActivity;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.services.PhotoAlbumService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Jobs 1-4: the start, the Photos and Videos pages, the Albums page and its sort. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagesTest {

    /** Camera: three JPEGs (one of yesterday) and an empty one; Trips: two PNGs; Clips: two MP4s. */
    static void files() throws Exception {
        // All times are relative to now, so c1 (now-1000), t1 (now-2000) and c2 (now-3000) fall on
        // today and list newest first as c1, t1, c2. empty.jpg is the newest file but has zero
        // bytes, and it appears on neither the Photos page nor in the Camera count of 3.
        long now = System.currentTimeMillis();
        // One calendar day back, so c3 gets the Yesterday header rather than Today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // These fixed days are neither today nor yesterday, so their headers show the formatted
        // date text instead of a day word. Calendar.set keeps the current seconds, which does not
        // affect the day.
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 5, 12, 0);
        Calendar january = Calendar.getInstance();
        january.set(2025, Calendar.JANUARY, 1, 12, 0);
        AppHost.file("DCIM/Camera/c1.jpg", AppHost.image("jpg", 40, 30), now - 1000);
        AppHost.file("DCIM/Camera/c2.jpg", AppHost.image("jpg", 30, 40), now - 3000);
        AppHost.file("DCIM/Camera/c3.jpg", AppHost.image("jpg", 20, 20), yesterday.getTimeInMillis());
        AppHost.file("DCIM/Camera/empty.jpg", new byte[0], now);
        AppHost.file("Pictures/Trips/t1.png", AppHost.image("png", 32, 24), now - 2000);
        AppHost.file("Pictures/Trips/t2.png", AppHost.image("png", 24, 32), march.getTimeInMillis());
        // The videos are plain zero bytes of different lengths, and the Videos page lists them by
        // their times alone.
        AppHost.file("Movies/Clips/v1.mp4", new byte[3000], now - 1500);
        AppHost.file("Movies/Clips/v2.mp4", new byte[5000], january.getTimeInMillis());
    }

    /**
     * setup() runs create through resume. settle() then waits for the scan work that the start
     * kicked off.
     */
    static GalleryActivity start(AppHost host) throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        return activity;
    }

    /**
     * Index 0 is Photos, 1 is Videos and 2 is Albums, matching the tab order checked below.
     * viewPager is static, so it points at the most recently created activity.
     */
    static View page(int index) {
        return GalleryActivity.viewPager.getChildAt(index);
    }

    /** The user allows what the app asked for; the app's reload scans again. */
    static void grant(AppHost host, GalleryActivity activity) throws Exception {
        // Reads the app's last permission request, which must include READ_MEDIA_IMAGES.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // The application's permissions are granted before the callback is called, so any
        // permission check made by the reload sees them granted.
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        // Makes AsyncTask work run on the calling thread, so the reload's tasks finish inside
        // onRequestPermissionsResult.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both results are reported as granted, matching the two media permissions denied at the
        // start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The reload has to start the scan service again; runServices runs it and must report that
        // it did.
        assertTrue(host.runServices());
        host.settle();
    }

    /** A page's rows as shown: header text or file name, each with its span in the grid of four. */
    static List<String> rows(int index, List<FileInfo> list) {
        RecyclerView grid = page(index).findViewById(R.id.recyclerviewer);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            String row = list.get(i).getViewType() == 2 ? StartApp.texts(StartApp.bind(grid, i)) : list.get(i).getFileName();
            rows.add(row + "/" + layout.getSpanSizeLookup().getSpanSize(i));
        }
        return rows;
    }

    /**
     * Each album cell's texts joined, such as "Camera 3" for the folder name and its file count.
     */
    static List<String> albums() {
        RecyclerView grid = page(2).findViewById(R.id.recycler_view);
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            albums.add(StartApp.texts(StartApp.bind(grid, i)));
        }
        return albums;
    }

    /** Taps iv_sort, checks the given buttons, taps Apply; answers what the dialog showed checked. */
    static String sort(int... buttons) {
        // Opens the sort dialog from the Albums page.
        page(2).findViewById(R.id.iv_sort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = "";
        // The checked buttons are read before any click, so the returned string is the choice the
        // app restored from its previous save. This is how the last call proves the sort is
        // remembered.
        for (int id : new int[]{R.id.rbName, R.id.rbNoMedia, R.id.rbAsc, R.id.rbDesc}) {
            RadioButton button = dialog.findViewById(id);
            shown += button.isChecked() ? button.getText() + " " : "";
        }
        for (int id : buttons) {
            dialog.findViewById(id).performClick();
        }
        // Taps Apply. Idling the main looper runs the work the tap posted, so the album list is
        // reordered before the caller reads it.
        dialog.findViewById(R.id.tvSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.trim();
    }

    @Test
    public void startAsksPermissionShowsPagesAndDrawerAndScansAgainOnceGranted() throws Exception {
        files();
        AppHost host = new AppHost();
        // With both media permissions denied the first scan sees nothing, and the later grant has
        // to trigger a second scan.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GalleryActivity activity = start(host);

        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(0, GalleryActivity.viewPager.getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Photos Videos Albums", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The scan ran in the foreground, on a channel that exists, with an icon.
        PhotoAlbumService service = (PhotoAlbumService) host.services.get(PhotoAlbumService.class).get();
        // getLastForegroundNotification is only set if the service called startForeground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(host.app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertNotNull(notification.getSmallIcon());

        // Once the user grants the permission the app scans again: each file still shows once.
        grant(host, activity);
        // 8 rows = 3 day headers + 5 non-empty images, and 4 = 2 headers + 2 videos. A second scan
        // that appended to the old lists would give more rows.
        assertEquals(8, rows(0, PhotoAdapter.PhotoList).size());
        assertEquals(4, rows(1, VideoAdapter.VideoList).size());
        assertEquals(Arrays.asList("Camera 3", "Clips 2", "Trips 2"), albums());
        // A later scan fills a new map: the one the Albums page shows is not changed under it.
        HashMap<String, ArrayList<FileInfo>> shown = AlbumAdapter.FileInfoListHasMap;
        AppHost.file("DCIM/Camera/c4.jpg", AppHost.image("jpg", 20, 20), System.currentTimeMillis());
        activity.startService(new Intent(activity, PhotoAlbumService.class).putExtra("action", "Allphotos"));
        assertTrue(host.runServices());
        // The map captured before the new scan still holds 3 Camera files, although c4 now exists
        // on disk.
        assertEquals(3, shown.get("Camera").size());
        host.settle();
        // After settling, the page shows the new map with c4 counted.
        assertEquals(Arrays.asList("Camera 4", "Clips 2", "Trips 2"), albums());

        // The drawer button slides the drawer open (the host draws no frames: play them), and
        // its entry opens the hidden photo finder.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        GalleryActivity.imgNavDrawer.performClick();
        // 30 frames of 20 ms play 600 ms of the slide, and computeScroll advances the drawer's
        // scroller on each frame.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.txtHiddenFinder).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), next.getComponent().getClassName());
        // Only checks that the started finder activity sets up without throwing.
        Robolectric.buildActivity(ImageScanActivity.class, next).setup();
    }

    @Test
    public void photosPageListsNonEmptyImagesNewestFirstUnderDayHeadersFourToARow() throws Exception {
        files();
        AppHost host = new AppHost();
        start(host);
        // Headers span the full row of 4 and pictures span 1. t1.png sits between the two Camera
        // pictures because the order follows time, not folder.
        assertEquals(Arrays.asList("Today/4", "c1.jpg/1", "t1.png/1", "c2.jpg/1", "Yesterday/4", "c3.jpg/1",
                "05 Mar 2024/4", "t2.png/1"), rows(0, PhotoAdapter.PhotoList));
    }

    @Test
    public void videosPageListsVideosNewestFirstUnderDayHeaders() throws Exception {
        files();
        AppHost host = new AppHost();
        start(host);
        assertEquals(Arrays.asList("Today/4", "v1.mp4/1", "01 Jan 2025/4", "v2.mp4/1"), rows(1, VideoAdapter.VideoList));
    }

    @Test
    public void noMediaShowsTheNoItemLayoutsUntilTheGrantedScanFindsSome() throws Exception {
        // Before the permission is granted a device's media store shows the app nothing.
        AppHost host = new AppHost();
        // Denied before start, so every page should show its no-item layout.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GalleryActivity activity = start(host);
        for (int index = 0; index < 3; index++) {
            assertEquals(View.VISIBLE, page(index).findViewById(R.id.noItemFoundLayout).getVisibility());
        }

        // Files are written only after the first empty scan, so only the scan that grant()
        // triggers can find them.
        files();
        grant(host, activity);
        assertEquals(Arrays.asList("Camera 3", "Clips 2", "Trips 2"), albums());
        for (int index = 0; index < 3; index++) {
            assertEquals(View.GONE, page(index).findViewById(R.id.noItemFoundLayout).getVisibility());
        }
    }

    @Test
    public void albumsShowCountsAndCoversThreeToARowAndTheSortIsRemembered() throws Exception {
        files();
        AppHost host = new AppHost();
        start(host);
        RecyclerView grid = page(2).findViewById(R.id.recycler_view);
        // Albums use 3 columns, unlike the 4 used by the media pages.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Camera 3", "Clips 2", "Trips 2"), albums());
        // Each cell gets a cover decoded from a file (the placeholder is not a bitmap).
        assertEquals(3, grid.getChildCount());
        // Covers load asynchronously, so the test waits until every cell's image is a
        // BitmapDrawable.
        host.settle(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.folderImage)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });

        // The first open shows Name Ascending checked. Choosing the size button (rbNoMedia) orders
        // by file count, and the tie between Clips and Trips stays in name order.
        assertEquals("Name Ascending", sort(R.id.rbNoMedia));
        assertEquals(Arrays.asList("Clips 2", "Trips 2", "Camera 3"), albums());
        // The second open shows the saved Size Ascending. Name descending then gives Trips, Clips,
        // Camera.
        assertEquals("Size Ascending", sort(R.id.rbName, R.id.rbDesc));
        assertEquals(Arrays.asList("Trips 2", "Clips 2", "Camera 3"), albums());
        // With no clicks, the dialog shows the name-descending choice applied just before.
        assertEquals("Name Descending", sort());
    }

    @Test
    public void fileKindsComeFromTheExtensionInAnyCase() {
        // IsImage answers 0 for an image, 1 for a video and 2 for anything else. It goes by the
        // last extension of the file's own name, ignoring case, so a.mp4.webp is an image and a
        // dot in the folder (/s.jpg/README) does not count.
        assertEquals(0, Utills.IsImage(new File("/s/a.JPG")));
        assertEquals(0, Utills.IsImage(new File("/s/a.mp4.webp")));
        assertEquals(1, Utills.IsImage(new File("/s/clip.Mkv")));
        assertEquals(2, Utills.IsImage(new File("/s/notes.txt")));
        assertEquals(2, Utills.IsImage(new File("/s.jpg/README")));
        assertTrue(Utills.IsImageType("PNG"));
        assertFalse(Utills.IsImageType("mp4"));
        assertFalse(Utills.IsImageType(null));
    }

    @Test
    public void albumsSortByNumberOfFilesNumericallyKeepingTiesInOrder() {
        // The activity is built but not set up; it only serves as the adapter's Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HashMap<String, ArrayList<FileInfo>> map = new HashMap<>();
        // With counts 3, 10, 7, 3, a numeric ascending sort gives A0, A3, A2, A1, whereas
        // comparing them as text would put 10 before 3. In both directions the tied A0 and A3 keep
        // A0 first rather than being reversed.
        int[] counts = {3, 10, 7, 3};
        for (int i = 0; i < counts.length; i++) {
            map.put("A" + i, new ArrayList<>(Collections.nCopies(counts[i], new FileInfo())));
        }
        AlbumAdapter adapter = new AlbumAdapter(activity);
        adapter.Addall(map);
        adapter.SetSortingArrayName("Ascending", "Size");
        assertEquals(Arrays.asList("A0", "A3", "A2", "A1"), Arrays.asList(adapter.FolderNameList));
        adapter.SetSortingArrayName("Descending", "Size");
        assertEquals(Arrays.asList("A1", "A2", "A0", "A3"), Arrays.asList(adapter.FolderNameList));
    }
}
