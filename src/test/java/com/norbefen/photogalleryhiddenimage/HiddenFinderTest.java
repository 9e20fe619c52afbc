/*
 * Runs the hidden photo finder end to end and pins down its rules. ImageScanActivity walks storage
 * and keeps its result in the static ImageScanActivity.mAlbumPhoto. ImageFoldersActivity,
 * ImageListActivity and PreviewActivity then read that result to list, restore or delete images,
 * and later steps in a test depend on an earlier scan. Restored copies go to "Hidden Photo Finder"
 * under DCIM. The scan skips the public folders and that restore folder, and it only counts
 * decodable images over a size floor, which the test files sit just under and just over. A fresh
 * AppHost and strict bitmap decoding before each test make a non-image undecodable, as on a
 * device.
 */
package com.norbefen.photogalleryhiddenimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageFoldersActivity;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageListActivity;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageScanActivity;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.PreviewActivity;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.AlbumPhoto;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import hostmedia.HostMediaDeleteActivity;

/** Job 10, the hidden photo finder, and the rules of what it finds and how it restores. */
@RunWith(RobolectricTestRunner.class)
public class HiddenFinderTest {

    AppHost host;
    /**
     * Captured once per test, so all relative file times in that test share one anchor.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        host = new AppHost();
        // As a device decodes: a file that is no image has no size.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void findRestoreAndDeleteHiddenPhotos() throws Exception {
        // Sizes are chosen against the scan's floors. a (20 000) and b (12 000) are found,
        // small.jpg (5 000) is not, the extensionless PNG (60 000) is found, and list.txt has no
        // image inside. cam.jpg lies in DCIM, which is skipped, so 3 images are found.
        File a = AppHost.file(".hidden/a.jpg", image("jpg", 20_000), now - 9000);
        File b = AppHost.file(".hidden/b.jpg", image("jpg", 12_000), now - 8000);
        File png = AppHost.file("Android/data/x/photo", image("png", 60_000), now - 7000);
        AppHost.file(".hidden/small.jpg", image("jpg", 5_000), now);
        AppHost.file("notes/list.txt", new byte[60_000], now);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Files.write(new File(dcim, "cam.jpg").toPath(), image("jpg", 20_000));
        // The folder times are set so that x (now-30 000) lists before .hidden (now-60 000), as
        // the cell checks below expect.
        a.getParentFile().setLastModified(now - 60_000);
        png.getParentFile().setLastModified(now - 30_000);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        host.settle();
        gallery.findViewById(R.id.imgNavDrawer).performClick();
        gallery.findViewById(R.id.txtHiddenFinder).performClick();
        ImageScanActivity scan = open(ImageScanActivity.class, gallery);
        Intent folders = scan(scan);
        assertEquals("3 hidden images found", ((TextView) scan.findViewById(R.id.number_text)).getText().toString());
        ImageFoldersActivity folderList = Robolectric.buildActivity(ImageFoldersActivity.class, folders).setup().get();
        RecyclerView cells = folderList.findViewById(R.id.recyclerview);
        // Cell text is the folder name and its image count.
        assertEquals("x 1", StartApp.texts(item(cells, 0)));
        assertEquals(".hidden 2", StartApp.texts(item(cells, 1)));

        // The nameless PNG: select all, restore; then its preview deletes it.
        item(cells, 0).performClick();
        ImageListActivity xList = open(ImageListActivity.class, folderList);
        // Select-all must tick the single cell's checkbox.
        xList.findViewById(R.id.iv_select_all).performClick();
        assertTrue(((CheckBox) item(xList.findViewById(R.id.recyclerview), 0).findViewById(R.id.check_img)).isChecked());
        xList.findViewById(R.id.restore_btn).performClick();
        yes();
        // Restore runs in the background, and the progress dialog closing marks its end.
        host.settle(() -> !xList.progressDialog.isShowing());
        assertEquals("Restored successfully by Gallery", ShadowToast.getTextOfLatestToast());
        File restored = new File(dcim, "Hidden Photo Finder");
        // The restored copy is byte-identical and gains a .png suffix from its PNG header, since
        // the source had no extension.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(restored, "photo.png").toPath()));
        item(xList.findViewById(R.id.recyclerview), 0).performClick();
        PreviewActivity preview = open(PreviewActivity.class, xList);
        preview.findViewById(R.id.delete_btn).performClick();
        yes();
        host.settle(() -> !preview.progressDialog.isShowing());
        // Deleting from the preview removes the original, and the preview then closes.
        assertFalse(png.exists());
        assertTrue(preview.isFinishing());
        // What cannot be removed (a folder that holds a file) is said so, and its preview stays.
        AppHost.file("h/stuck.jpg/x", image("jpg", 20_000), now);
        // The preview is opened directly with the path in the PATH extra. "stuck.jpg" is a folder
        // holding x, so removing it fails.
        PreviewActivity stuck = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("PATH", path("h/stuck.jpg"))).setup().get();
        stuck.findViewById(R.id.delete_btn).performClick();
        yes();
        host.settle(() -> !stuck.progressDialog.isShowing());
        assertEquals("Unable to delete the image", ShadowToast.getTextOfLatestToast());
        assertFalse(stuck.isFinishing());

        // .hidden: a preview restores one picture; select all and delete through the system's request.
        item(cells, 1).performClick();
        ImageListActivity hidden = open(ImageListActivity.class, folderList);
        RecyclerView grid = hidden.findViewById(R.id.recyclerview);
        // Position 1 is a, since b (now-8000) is newer than a (now-9000) and is listed first.
        item(grid, 1).performClick();
        PreviewActivity previewA = open(PreviewActivity.class, hidden);
        previewA.findViewById(R.id.restore_btn).performClick();
        yes();
        host.settle(() -> !previewA.progressDialog.isShowing());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(restored, "a.jpg").toPath()));
        hidden.findViewById(R.id.iv_select_all).performClick();
        for (int i = 0; i < 2; i++) {
            assertTrue(((CheckBox) item(grid, i).findViewById(R.id.check_img)).isChecked());
        }
        hidden.findViewById(R.id.delete_btn).performClick();
        yes();
        // A multi-select delete starts an activity for result instead of deleting at once. The
        // test runs that activity and feeds its result code and Intent back to the list.
        ShadowActivity.IntentForResult started = shadowOf(hidden).getNextStartedActivityForResult();
        HostMediaDeleteActivity confirm = Robolectric.buildActivity(HostMediaDeleteActivity.class, started.intent).setup().get();
        shadowOf(hidden).receiveResult(started.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // Both files are gone only after the result is delivered, and the list then finishes.
        assertFalse(a.exists() || b.exists());
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void scanFindsOnlyImagesOverTheFloorsOutsideThePublicAndRestoreFolders() throws Exception {
        // Public folders inside external storage, as on a device, so the scan walks them too.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // These sit exactly on the floors (10 000 for a named file, 50 000 for an extensionless
        // one) and are not counted, and text.jpg is not decodable.
        AppHost.file("h/at.jpg", image("jpg", 10_000), now);
        AppHost.file("h/at", image("png", 50_000), now);
        AppHost.file("h/text.jpg", new byte[60_000], now);
        for (String folder : new String[]{"DCIM/Camera", "Pictures", "Documents", "Movies", "Download", "DCIM/Hidden Photo Finder"}) {
            AppHost.file(folder + "/p.jpg", image("jpg", 20_000), now);
        }
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        // With nothing found, no activity is started, so getNextStartedActivity returns null.
        assertNull(scan(scan));
        assertEquals("No hidden image found", ((TextView) scan.findViewById(R.id.number_text)).getText().toString());
        // Opened with nothing to show, the folders screen still hides its loading panel.
        ImageFoldersActivity none = Robolectric.buildActivity(ImageFoldersActivity.class).setup().get();
        assertEquals(View.GONE, none.findViewById(R.id.loadingPanel).getVisibility());

        // Each of these is one byte over its floor. named.png passes at 30 000 because a named
        // file only needs to exceed 10 000.
        AppHost.file("h/over.jpg", image("jpg", 10_001), now - 1000);
        AppHost.file("h/over", image("png", 50_001), now);
        AppHost.file("h/named.png", image("png", 30_000), now - 500);
        assertEquals(ImageFoldersActivity.class.getName(), scan(scan).getComponent().getClassName());
        // All three are in h, so they form one album, listed newest first: over (now), named.png
        // (now-500), over.jpg (now-1000).
        assertEquals(1, ImageScanActivity.mAlbumPhoto.size());
        assertEquals(Arrays.asList(path("h/over"), path("h/named.png"), path("h/over.jpg")),
                paths(ImageScanActivity.mAlbumPhoto.get(0).getListPhoto()));
    }

    @Test
    public void scanKeepsEachFoldersImagesInItsOwnAlbum() throws Exception {
        // Names and making order vary, so some folder lists an image before its subfolder.
        for (int i = 0; i < 8; i++) {
            String[] files = {"f" + i + "/a" + i + ".jpg", "f" + i + "/s" + i + "/b.jpg"};
            // i % 2 alternates which of the two files is written first, varying each folder's
            // listing order.
            AppHost.file(files[i % 2], image("jpg", 20_000), now);
            AppHost.file(files[1 - i % 2], image("jpg", 20_000), now);
        }
        scan(Robolectric.buildActivity(ImageScanActivity.class).setup().get());
        int found = 0;
        for (AlbumPhoto album : ImageScanActivity.mAlbumPhoto) {
            for (PhotoModel photo : album.getListPhoto()) {
                // Each photo's parent folder must equal its album's folder, so a subfolder's image
                // never lands in its parent's album.
                assertEquals(album.getStr_folder(), new File(photo.getPathPhoto()).getParent());
                found++;
            }
        }
        // 8 folders × 2 images each.
        assertEquals(16, found);
    }

    @Test
    public void restoreAddsAnExtensionFromTheHeaderOnlyToANamelessFile() throws Exception {
        // pic (JPEG) and anim (GIF) have no extension and old.bak has one. After restore only pic
        // becomes pic.jpg, while old.bak and anim keep their names.
        AppHost.file("h/pic", image("jpg", 60_000), now);
        AppHost.file("h/old.bak", image("png", 60_000), now - 1000);
        AppHost.file("h/anim", image("gif", 60_000), now - 2000);
        scan(Robolectric.buildActivity(ImageScanActivity.class).setup().get());
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                new Intent().putExtra("position", ImageScanActivity.mAlbumPhoto.get(0).getListPhoto())).setup().get();
        list.findViewById(R.id.iv_select_all).performClick();
        list.findViewById(R.id.restore_btn).performClick();
        yes();
        host.settle(() -> !list.progressDialog.isShowing());
        File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Hidden Photo Finder");
        String[] names = restored.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("anim", "old.bak", "pic.jpg"), Arrays.asList(names));

        // Removing the restored copy first lets the preview's single restore be checked on its
        // own, and it again produces pic.jpg.
        new File(restored, "pic.jpg").delete();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("PATH", path("h/pic"))).setup().get();
        preview.findViewById(R.id.restore_btn).performClick();
        yes();
        host.settle(() -> !preview.progressDialog.isShowing());
        assertTrue(new File(restored, "pic.jpg").exists());
    }

    /** Real image bytes of that format, padded with zeros after the image to exactly size bytes. */
    static byte[] image(String format, int size) throws Exception {
        // copyOf pads with zeros, so the file is exactly size bytes while its start still decodes
        // as a 40×40 image. The size, not the picture, decides which floor a file meets.
        byte[] image = AppHost.image(format, 40, 40);
        return Arrays.copyOf(image, size);
    }

    static String path(String relPath) {
        // Built on the same storage root as AppHost.file, so these paths equal the scan's
        // getPathPhoto values.
        return new File(Environment.getExternalStorageDirectory(), relPath).getPath();
    }

    static ArrayList<String> paths(ArrayList<PhotoModel> photos) {
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoModel photo : photos) {
            paths.add(photo.getPathPhoto());
        }
        return paths;
    }

    /** Taps Scan and waits for the scan to end; the activity it opened, if any. */
    Intent scan(ImageScanActivity scan) throws Exception {
        scan.findViewById(R.id.show_button).performClick();
        // The scan disables show_button while it runs, so its return to enabled marks the end.
        host.settle(() -> scan.show_button.isEnabled());
        return shadowOf(scan).getNextStartedActivity();
    }

    /** The activity that from started, built from the Intent it started. */
    <T extends Activity> T open(Class<T> type, Activity from) {
        // Fails if the last started activity is of another type, then builds and sets up that
        // exact Intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The grid's laid-out cell at that position. */
    static View item(RecyclerView grid, int position) {
        // The grid is measured and laid out at a fixed 1080×1920 so its children exist without
        // drawing. getChildAt then matches the adapter position while the list is scrolled to the
        // top.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position);
    }

    /** Agrees to the confirm dialog that is showing. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, such as starting the background work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
