package com.norbefen.photogalleryhiddenimage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;


import com.norbefen.photogalleryhiddenimage.activities.AlbumPhotosActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.fragments.AlbumFragment;
import com.norbefen.photogalleryhiddenimage.fragments.PhotosFragment;
import com.norbefen.photogalleryhiddenimage.fragments.VideoFragment;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageScanActivity;
import com.norbefen.photogalleryhiddenimage.utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import hostmedia.HostMediaStoreProvider;

/**
 * The host's part for the start and the tests: registers the media-store stand-in, grants the
 * media permissions, runs the services the app starts (one instance per service, as Android keeps
 * it), and lets the main looper and the background work run until the screen settles.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public long lastBusy;

    public AppHost() {
        resetAppState();
        Robolectric.setupContentProvider(HostMediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The app's static state lives as long as the process: each test starts it afresh. */
    public static void resetAppState() {
        PhotoAdapter.PhotoList = null;
        PhotoAdapter.ISLongClick = false;
        PhotoAdapter.actionMode = null;
        VideoAdapter.VideoList = null;
        VideoAdapter.actionMode = null;
        AlbumAdapter.FileInfoListHasMap = null;
        AlbumAdapter.actionMode = null;
        PhotosFragment.isToolbarVisible = false;
        VideoFragment.isToolbarVisible = false;
        AlbumFragment.ISRefreshAlbumList = false;
        Constant.type = "";
        Constant.copyPasteList = new ArrayList<>();
        AlbumPhotosActivity.fileInfo = null;
        SlideShowActivity.fileInfoList = null;
        SlideShowActivity.position = 0;
        ImageScanActivity.mAlbumPhoto.clear();
    }

    /** A file under external storage, with the given bytes and last-modified time. */
    public static File file(String path, byte[] data, long lastModified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        file.setLastModified(lastModified);
        return file;
    }

    /** A real image of the given size in the given format ("jpg" or "png"). */
    public static byte[] image(String format, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width * 31L + height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Runs each service start the app asked for: the first start creates the service, later ones
     * reach the same instance. The threads a start spawns are waited for.
     */
    @SuppressWarnings("unchecked")
    public boolean runServices() throws InterruptedException {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, services.size());
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(30000);
                }
            }
            ran = true;
        }
        return ran;
    }

    /** Idles the main looper and runs started services until done holds (or 30 s pass). */
    public void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= runServices();
            if (busy) {
                lastBusy = System.currentTimeMillis();
            } else if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not settle in 30 s");
    }

    /** Settles until nothing has reached the main looper or a service for half a second. */
    public void settle() throws InterruptedException {
        lastBusy = System.currentTimeMillis();
        settle(() -> System.currentTimeMillis() - lastBusy > 500);
    }
}
