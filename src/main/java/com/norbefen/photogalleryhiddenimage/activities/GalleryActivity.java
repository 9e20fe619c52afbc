/*
 * Builds the gallery's main screen: a toolbar whose drawer button opens a drawer with a
 * hidden-photo-finder entry, a three-page pager linked to tabs, and a request for media read
 * permission. When that request comes back granted, onRequestPermissionsResult starts
 * AsynchTaskReloadFiles on the thread pool. The pager's pages are made once, when its adapter is
 * made, and they capture txtTitle at that point, so the views have to be looked up before the
 * adapter is created.
 */
package com.norbefen.photogalleryhiddenimage.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.fragments.AlbumFragment;
import com.norbefen.photogalleryhiddenimage.fragments.PhotosFragment;
import com.norbefen.photogalleryhiddenimage.fragments.VideoFragment;
import com.norbefen.photogalleryhiddenimage.hiddenimg.activity.ImageScanActivity;
import com.norbefen.photogalleryhiddenimage.model.AsynchTaskReloadFiles;

/**
 * The launcher: a toolbar with the drawer button and a title, and a pager with the pages Photos,
 * Videos and Albums (index 0, 1, 2). The drawer's one entry opens the hidden photo finder.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Static so the fragments can hide the drawer button while something is selected and the
     * adapters can move the pager to the Albums page after a copy or cut.
     */
    public static ImageView imgNavDrawer;
    /**
     * Static, and each onCreate overwrites it, so it always points at the pager of the most
     * recently created GalleryActivity.
     */
    public static ViewPager viewPager;

    /**
     * Request code that onRequestPermissionsResult matches on; results that carry any other code
     * are ignored.
     */
    public static final int REQUEST_READ_MEDIA = 101;

    public DrawerLayout drawerLayout;
    public TextView txtTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's built-in title is turned off, and txtTitle, which the Photos and Videos
        // pages are given, takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Has to be set before the adapter is built at the setAdapter call, because the pages
        // array captures txtTitle when it is constructed; if it were set later, those pages would
        // get null.
        txtTitle = findViewById(R.id.txtTitle);
        drawerLayout = findViewById(R.id.drawerLayout);
        imgNavDrawer = findViewById(R.id.imgNavDrawer);
        imgNavDrawer.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.txtHiddenFinder).setOnClickListener(v -> {
            // The drawer is closed before the finder starts, so it is already shut when the user
            // comes back.
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(GalleryActivity.this, ImageScanActivity.class));
        });

        viewPager = findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps all of them attached at once, even when a page is
        // two steps away from the current one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Each tab takes its label from GalleryPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // On API 33 and above, images and videos each need their own permission; on lower versions
        // one storage permission covers both.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only the first entry is checked, so on API 33 and above a granted image permission skips
        // the request for both permissions. When permission is already granted, no reload is
        // started here.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_MEDIA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides the outcome; an empty grantResults array, as a cancelled
        // request returns, does nothing.
        if (requestCode == REQUEST_READ_MEDIA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new AsynchTaskReloadFiles(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Keeps the old behaviour that calls setUserVisibleHint, which all three pages rely on.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {

        /**
         * The three fragments are made once, together with the adapter; getItem hands back these
         * same instances rather than making new ones.
         */
        public final Fragment[] pages = {new PhotosFragment(txtTitle), new VideoFragment(txtTitle), new AlbumFragment()};
        /**
         * Matched to pages by index: entry 0 labels Photos, 1 Videos and 2 Albums.
         */
        public final int[] titles = {R.string.tab_photos, R.string.tab_videos, R.string.tab_albums};

        public GalleryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Calls getString on the enclosing activity, so the label comes from its resources.
            return getString(titles[position]);
        }
    }
}
