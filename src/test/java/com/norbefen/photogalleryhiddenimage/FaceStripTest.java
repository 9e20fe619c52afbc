package com.norbefen.photogalleryhiddenimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norbefen.photogalleryhiddenimage.activities.GalleryActivity;
import com.norbefen.photogalleryhiddenimage.activities.SlideShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 9: the face strip on the Albums page. */
@RunWith(RobolectricTestRunner.class)
public class FaceStripTest {

    /**
     * The first scan runs detection by itself (past an unreadable image) and the strip lists the
     * face picture alone; tapping it opens the slideshow at it; back from there, the menu item
     * detects again; a later start does not, and the button finds a face added since.
     */
    @Test
    public void firstScanButtonAndMenuFillTheStrip() throws Exception {
        AppHost host = new AppHost();
        long now = System.currentTimeMillis();
        AppHost.file("DCIM/Camera/face.jpg", face(), now - 3000);
        AppHost.file("DCIM/Camera/noise.jpg", AppHost.image("jpg", 120, 90), now - 2000);
        AppHost.file("Pictures/Trips/noise.png", AppHost.image("png", 64, 64), now - 1500);
        AppHost.file("DCIM/Camera/broken.jpg", new byte[0], now - 1000);
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity.viewPager.setCurrentItem(2);
        View albums = settleStrip(host);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("firstTime", false));
        assertEquals(Arrays.asList("face.jpg"), strip(albums));

        StartApp.bind(albums.findViewById(R.id.rv_faces), 0).performClick();
        Intent started = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), started.getComponent().getClassName());
        gallery.pause().stop();
        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, started).setup().get();
        assertEquals("face.jpg", slides.getSupportActionBar().getTitle().toString());
        assertEquals(1, slides.viewPager.getAdapter().getCount()); // each face once, however often bound
        slides.finish();
        gallery.restart().start().resume();
        host.settle();

        Toolbar toolbar = gallery.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.ic_face, 0);
        assertEquals(View.VISIBLE, albums.findViewById(R.id.pb_face).getVisibility());
        assertEquals(Arrays.asList("face.jpg"), strip(settleStrip(host)));

        gallery.pause().stop().destroy();
        AppHost.file("Pictures/Trips/me.jpg", face(), now - 500);
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        albums = settleStrip(host);
        assertEquals(Arrays.asList("face.jpg"), strip(albums));
        albums.findViewById(R.id.btn_detect).performClick();
        List<String> shown = strip(settleStrip(host));
        Collections.sort(shown);
        assertEquals(Arrays.asList("face.jpg", "me.jpg"), shown);
    }

    /** With no face anywhere, the first scan's run ends with the no-face text. */
    @Test
    public void noFaceShowsTheText() throws Exception {
        AppHost host = new AppHost();
        AppHost.file("DCIM/Camera/noise.jpg", AppHost.image("jpg", 120, 90), System.currentTimeMillis());
        AppHost.file("Pictures/Trips/noise.png", AppHost.image("png", 64, 64), System.currentTimeMillis());
        Robolectric.buildActivity(GalleryActivity.class).setup();
        View albums = settleStrip(host);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("firstTime", false));
        assertEquals(Arrays.asList("No face found"), strip(albums));
    }

    static byte[] face() throws Exception {
        try (InputStream in = FaceStripTest.class.getResourceAsStream("/face.jpg")) {
            return in.readAllBytes();
        }
    }

    /** The Albums page once the scan and any detection run have ended. */
    static View settleStrip(AppHost host) throws InterruptedException {
        View albums = GalleryActivity.viewPager.getChildAt(2);
        host.settle(() -> albums.findViewById(R.id.pb_face).getVisibility() != View.VISIBLE
                && PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("firstTime", false));
        return albums;
    }

    /** What the strip shows: the no-face text if visible, then the names of its pictures. */
    static List<String> strip(View albums) {
        List<String> shown = new ArrayList<>();
        TextView noFace = albums.findViewById(R.id.tv_no_face);
        if (noFace.getVisibility() == View.VISIBLE) shown.add(noFace.getText().toString());
        RecyclerView faces = albums.findViewById(R.id.rv_faces);
        for (int i = 0; faces.getAdapter() != null && i < faces.getAdapter().getItemCount(); i++) {
            shown.add(StartApp.texts(StartApp.bind(faces, i)));
        }
        return shown;
    }
}
