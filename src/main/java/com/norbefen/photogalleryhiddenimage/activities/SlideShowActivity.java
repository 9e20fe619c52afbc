/*
 * Shows a list of image and video files in a full-screen pager. The list and start index come in
 * through the static SetArrayList before the screen opens. The toolbar and bottom bar offer crop,
 * share, rename, "Set As", details, delete and a timed slideshow. The pager adapter, the delete
 * task and the actions all read that one static list, so every change to it happens on the main
 * thread and is followed by a pager refresh. The page effect and slide interval are kept as int
 * preferences through SharePreferenceManager and read again on each launch. Deletion runs in an
 * inner AsyncTask that also prunes the static lists of the photo, video and album adapters, then
 * calls back to refresh the pager or close the screen.
 */
package com.norbefen.photogalleryhiddenimage.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.SharePreferenceManager;
import com.norbefen.photogalleryhiddenimage.constant.Utills;
import com.norbefen.photogalleryhiddenimage.model.AsyncTaskDeleteFiles.FileDeleteCallback;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.transition.AlphaPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.CubePageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.DefaultPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.FadePageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.FlipPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.RotatePageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.SlowBackgroundTransformer;
import com.norbefen.photogalleryhiddenimage.transition.StackPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.ZoomCenterPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.ZoomFadePageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.ZoomPageTransformer;
import com.norbefen.photogalleryhiddenimage.transition.ZoomStackPageTransformer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click listener: the bottom-bar items, the details panel's OK text and
 * the rename dialog's three buttons all route to onClick.
 */
public class SlideShowActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The list the pager shows. The adapter keeps this same reference, so removals and
     * replacements made here appear after notifyDataSetChanged or setViewPagerAdapter. It is null
     * until SetArrayList is called.
     */
    public static ArrayList<FileInfo> fileInfoList;
    /**
     * Index of the page last selected. SetArrayList sets it, onPageSelected updates it, and it
     * serves as the delete target and as the page the slideshow returns to when it stops.
     */
    public static int position = 0;
    public ViewPager viewPager;
    /**
     * Created only in slideShow, so it stays null until a slideshow has been started at least
     * once.
     */
    public Handler handler;
    /**
     * The slideshow step, kept as a field so that a tap on a page and the back button can remove
     * it from handler.
     */
    public Runnable timeCounter;
    public MyPagerAdapter pagerAdapter;
    public Dialog dialogRename, transitionTimeDialog;
    public Toolbar toolbar;
    public EditText etRename;
    /**
     * True while the toolbar and bottom menu are hidden; a tap on a page flips it and shows or
     * hides both bars to match.
     */
    public boolean isImageFitToScreen;

    /**
     * Set true once a delete task is started and back to false in its callback, so a second
     * confirmation before the first delete ends starts no new task.
     */
    public boolean ISDeletCompelete = false;
    public LinearLayout linearLayoutDetailView;
    public TextView tvName, tvPath, tvSize, tvCreatedOn;
    public TextView tvOk;
    /**
     * File name put into the rename box when the dialog opened; renaming to this same name is
     * refused before any file is touched.
     */
    public String oldMediaName;
    public LinearLayout linearLayoutBottomMenu;
    /**
     * True while the timed slideshow runs; the step checks it on each run and takes its stop
     * branch once it is false.
     */
    public boolean isslideshow = false;

    /**
     * Must run before the activity starts, because onCreate builds the adapter and sets the
     * current item from these two statics. Example: SetArrayList(list, 3) opens on the fourth file
     * of list.
     */
    public static void SetArrayList(ArrayList<FileInfo> fileInfoArrayList, int index)
    {
        fileInfoList = fileInfoArrayList;
        position = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView, whose findViewById calls all read from it.
        super.setContentView(R.layout.activity_slide_show);
        initView();
    }

    /**
     * The adapter is attached and the current item set before the title is applied, because the
     * title reads viewPager.getCurrentItem and would otherwise point at page 0.
     */
    public final void initView()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        LinearLayout linearLayoutCrop = findViewById(R.id.linearLayoutCrop);
        LinearLayout linearLayoutSlideShow = findViewById(R.id.linearLayoutSlideShow);
        LinearLayout linearLayoutShare = findViewById(R.id.linearLayoutShare);
         linearLayoutBottomMenu = findViewById(R.id.linearLayoutBottomMenu);
        linearLayoutDetailView = findViewById(R.id.linearLayoutDetailView);
        tvName = findViewById(R.id.tvName);
        tvPath = findViewById(R.id.tvPath);
        tvSize = findViewById(R.id.tvSize);
        tvCreatedOn = findViewById(R.id.tvCreatedOn);
        tvOk = findViewById(R.id.tvOk);
        setViewPagerAdapter();
        // Effect ids 0 to 12 follow the order of the items array in selectSlideEffect, so this
        // switch, that array and the switch there must change together. Any other stored value
        // leaves the pager's own default.
        int slidEffectID = SharePreferenceManager.GetIntData(this, "slide_effect", 0);


        switch (slidEffectID) {
            case 0: viewPager.setPageTransformer(true, new DefaultPageTransformer());
                break;
            case 1:viewPager.setPageTransformer(true, new AlphaPageTransformer());
                break;
            case 2: viewPager.setPageTransformer(true, new CubePageTransformer());
                break;
            case 3: viewPager.setPageTransformer(true, new FadePageTransformer());
                break;
            case 4: viewPager.setPageTransformer(true, new FlipPageTransformer());
                break;
            case 5: viewPager.setPageTransformer(true, new RotatePageTransformer());
                break;
            case 6: viewPager.setPageTransformer(true, new SlowBackgroundTransformer());
                break;
            case 7: viewPager.setPageTransformer(true, new StackPageTransformer());
                break;
            case 8: viewPager.setPageTransformer(true, new ZoomPageTransformer());
                break;
            case 9: viewPager.setPageTransformer(true, new ZoomCenterPageTransformer());
                break;
            case 10: viewPager.setPageTransformer(true, new ZoomFadePageTransformer());
                break;
            case 11: viewPager.setPageTransformer(true, new ZoomStackPageTransformer());
                break;
            // Only the scale transform passes false for reverse drawing order; every other effect
            // asks the pager to draw its pages in reverse.
            case 12: viewPager.setPageTransformer(false, scaleTransition);
                break;
            default:
                break;
        }






        try
        {
            // Throws on a null or empty list; the exception is only printed and the title stays as
            // it was.
            getSupportActionBar().setTitle(fileInfoList.get(viewPager.getCurrentItem()).getFileName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int pos)
            {
                // Keeps the static position in step with the visible page; the delete action and
                // the slideshow's stop branch both read it.
                position = pos;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Runs on each scroll state change, including the return to idle, so the title and
                // the details panel follow the page after a swipe or a setCurrentItem.
                getDetails();
            }
        });
        linearLayoutCrop.setOnClickListener(this);
        linearLayoutSlideShow.setOnClickListener(this);
        linearLayoutShare.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    public void setViewPagerAdapter()
    {
         // Passes the shared list itself, so later changes to fileInfoList reach the adapter.
         // setCurrentItem then restores the page at position. Also called after a rename to
         // rebuild all pages.
         pagerAdapter = new MyPagerAdapter(SlideShowActivity.this, fileInfoList);
        if (viewPager != null)
        {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Reads the entry at the pager's current page, not the static position, and fills the title
     * and the four details rows. Any failure, such as a null list or a bad index, is only logged.
     */
    public void getDetails()
    {
        try
        {
            tvName.setText(Html.fromHtml("<b>Name : </b>" + fileInfoList.get(viewPager.getCurrentItem()).getFileName()));
            getSupportActionBar().setTitle(fileInfoList.get(viewPager.getCurrentItem()).getFileName());
            tvPath.setText(Html.fromHtml("<b>Path : </b>" + fileInfoList.get(viewPager.getCurrentItem()).getFilePath()));
            tvCreatedOn.setText(Html.fromHtml("<b>Last modified on : </b>" + fileInfoList.get(viewPager.getCurrentItem()).getFileCreatedTime()));
            tvSize.setText(Html.fromHtml("<b>Size : </b>" + fileInfoList.get(viewPager.getCurrentItem()).getFileSize()));
        }
        catch (Exception e)
        {
            Log.e("SlideShowActivity", "getDetails: " + e.getMessage());
        }

    }

    public void selectSlideEffect()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select sliding effect");
        // The stored effect is preselected, so the list opens with the current choice checked; an
        // unset value gives 0, the default transition.
        int checkItem = SharePreferenceManager.GetIntData(this, "slide_effect", 0);

        CharSequence[] items = new CharSequence[]{"Default transition",
                "Alpha transition",
                "Cube transition",
                "Fade transition",
                "Flip transition",
                "Rotate transition",
                "Slow background transition",
                "Stack transition",
                "Zoom transition",
                "Zoom center transition",
                "Zoom fade transition",
                "Zoom stack transition",
                "Scale page transition"};

        // A pick applies its transformer at once and stores its index under "slide_effect", the
        // key initView reads on the next launch. The dialog closes on any pick.
        builder.setSingleChoiceItems(items, checkItem, (dialog, which) -> {
            switch (which)
            {
                case 0:
                    viewPager.setPageTransformer(true, new DefaultPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 0);
                    break;

                case 1:
                    viewPager.setPageTransformer(true, new AlphaPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 1);
                    break;

                case 2:
                    viewPager.setPageTransformer(true, new CubePageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 2);
                    break;

                case 3:
                    viewPager.setPageTransformer(true, new FadePageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 3);
                    break;

                case 4:
                    viewPager.setPageTransformer(true, new FlipPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 4);
                    break;

                case 5:
                    viewPager.setPageTransformer(true, new RotatePageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 5);
                    break;

                case 6:
                    viewPager.setPageTransformer(true, new SlowBackgroundTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 6);
                    break;

                case 7:
                    viewPager.setPageTransformer(true, new StackPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 7);
                    break;

                case 8:
                    viewPager.setPageTransformer(true, new ZoomPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 8);
                    break;

                case 9:
                    viewPager.setPageTransformer(true, new ZoomCenterPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 9);
                    break;

                case 10:
                    viewPager.setPageTransformer(true, new ZoomFadePageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 10);
                    break;

                case 11:
                    viewPager.setPageTransformer(true, new ZoomStackPageTransformer());
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 11);
                    break;

                case 12:
                    viewPager.setPageTransformer(false, scaleTransition);
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_effect", 12);
                    break;

            }

            dialog.dismiss();
        });

        AlertDialog customAlertDialog = builder.create();
        customAlertDialog.show();

    }

    public final ViewPager.PageTransformer scaleTransition = (view, position) ->
    {
        // Pages are scaled by their distance from the center. Position 0 gives 0.5 + |0 - 1| / 2 =
        // 1.0, position 0.5 gives 0.75, and position ±1 gives 0.5. The lambda's position is the
        // page offset and hides the static field of the same name.
        float scale = 0.5f + Math.abs(Math.abs(position) - 1) / 2;
        view.setScaleX(scale);
        view.setScaleY(scale);
    };

    /**
     * Dialog that picks the slide interval. Apply hides both bars and starts the slideshow from
     * the current page. Each radio change is saved at once, so Cancel closes the dialog without
     * undoing a pick.
     */
    public void setSlideTimerDialog()
    {
        transitionTimeDialog = new Dialog(this);
        transitionTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        transitionTimeDialog.setContentView(R.layout.dialog_transform_time);
        transitionTimeDialog.setCancelable(false);
        RadioGroup radioGroup = transitionTimeDialog.findViewById(R.id.rgTime);
        RadioButton Second1, Second2, Second3, Second4, Second5;
        Second1 = transitionTimeDialog.findViewById(R.id.rd1s);
        Second2 = transitionTimeDialog.findViewById(R.id.rd2s);
        Second3 = transitionTimeDialog.findViewById(R.id.rd3s);
        Second4 = transitionTimeDialog.findViewById(R.id.rd4s);
        Second5 = transitionTimeDialog.findViewById(R.id.rd5s);
        TextView tvApply = transitionTimeDialog.findViewById(R.id.tvApply);
        TextView tvCancel = transitionTimeDialog.findViewById(R.id.tvCancel);

        // A value of 0 means none was ever stored: 1000 ms is saved as the default, but no radio
        // button is checked. A stored value outside 1000 to 5000 in steps of 1000 also leaves all
        // five unchecked.
        int transformTime = SharePreferenceManager.GetIntData(this, "slide_transform_time", 0);
        if (transformTime == 0)
        {
            SharePreferenceManager.SaveIntgData(this, "slide_transform_time", 1000);
        }
        else
        {
            switch (transformTime)
            {
                case 1000:
                    Second1.setChecked(true);
                    break;

                case 2000:
                    Second2.setChecked(true);
                    break;

                case 3000:
                    Second3.setChecked(true);
                    break;

                case 4000:
                    Second4.setChecked(true);
                    break;

                case 5000:
                    Second5.setChecked(true);
                    break;
            }
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) ->
        {
            // The checked button is found among the group's own children, so the buttons must be
            // direct children of rgTime. The switch then matches the button's text, so these
            // strings must equal the layout's labels exactly; any other label saves nothing.
            RadioButton radioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));
            radioButton.setChecked(true);
            switch (radioButton.getText().toString())
            {
                case "1 Second":
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_transform_time", 1000);
                    break;

                case "2 Second":
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_transform_time", 2000);
                    break;

                case "3 Second":
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_transform_time", 3000);
                    break;

                case "4 Second":
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_transform_time", 4000);
                    break;

                case "5 Second":
                    SharePreferenceManager.SaveIntgData(SlideShowActivity.this, "slide_transform_time", 5000);
                    break;
            }

        });

        tvApply.setOnClickListener(view ->
        {
            transitionTimeDialog.dismiss();
            // Set before slideShow so the step's first run sees the show as active.
            // isImageFitToScreen is set true so that the next tap brings the bars back and stops
            // the show.
            isslideshow = true;
            linearLayoutBottomMenu.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            isImageFitToScreen = true;
            slideShow(viewPager.getCurrentItem());

        });
        tvCancel.setOnClickListener(view ->
        {
            transitionTimeDialog.dismiss();
        });

        transitionTimeDialog.show();
    }

    /**
     * Advances the pager one page per stored interval, from slide to the last page, then stops.
     * The index lives in a one-element array because the anonymous Runnable can only capture
     * effectively final locals. Example with three files from page 0: page 0 shows after 200 ms,
     * then pages 1 and 2 one interval apart; on page 2 the flag clears and one more run takes the
     * stop branch.
     */
    public void slideShow(int slide)
    {
        handler = new Handler();
        final int[] currentIndex = {slide}; //Initial Position

        timeCounter = new Runnable()
        {
            @Override
            public void run()
            {
               // A tap on a page, or reaching the last page, clears the flag, so the next run
               // lands in the else branch.
               if (isslideshow)
                {
                    viewPager.setCurrentItem(currentIndex[0]);
                    // Checked after setCurrentItem; with a null list nothing more is posted and
                    // the show simply ends.
                    if (fileInfoList == null)
                    {
                        return;
                    }

                    if (currentIndex[0] == fileInfoList.size() - 1)
                    {
                        // Last item reached: schedule one more run that stops the slideshow
                        isslideshow = false;
                        // The interval is read again on each step from the key the timer dialog
                        // writes, so it stays the one chosen before Apply.
                        handler.postDelayed(this, SharePreferenceManager.GetIntData(SlideShowActivity.this, "slide_transform_time", 0));
                        currentIndex[0]++;
                    }
                    else
                    {
                        handler.postDelayed(this, SharePreferenceManager.GetIntData(SlideShowActivity.this, "slide_transform_time", 0));
                        currentIndex[0]++;
                    }
                }
                else
                {
                    isslideshow = false;
                    handler.removeCallbacks(timeCounter);
                    // Returns to the page last selected through onPageSelected, which after a full
                    // run is the last page.
                    viewPager.setCurrentItem(position);
                }
            }
        };
        handler.postDelayed(timeCounter, 200);
    }

    /**
     * Makes the view visible, then slides it up from one view height below its place over 500 ms.
     * fillAfter keeps it at the end position once the animation stops.
     */
    public void slideUp(View view)
    {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
    /**
     * Only animates downward by the view's height; visibility is left to the caller, as in the
     * tvOk case of onClick.
     */
    public void slideDown(View view)
    {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvOk:
                slideDown(linearLayoutDetailView);
                if (linearLayoutDetailView.getVisibility() == View.VISIBLE)
                {
                    linearLayoutDetailView.setVisibility(View.GONE);
                }
                // OK is disabled here and enabled again by the details action, so it only reacts
                // while the panel is up.
                tvOk.setClickable(false);
                tvOk.setEnabled(false);
                break;

            case R.id.linearLayoutCrop:
                // Crop output goes to a folder named after the app under the public DCIM
                // directory; mkdirs creates it on first use.
                final String destinationPath =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator
                                + getResources().getString(R.string.app_name)
                                + File.separator;
                File destinationFolder = new File(destinationPath);
                if (!destinationFolder.exists())
                {
                    destinationFolder.mkdirs();
                }

                Calendar c = Calendar.getInstance();
                                // The millisecond time stamp in the name, as in image<millis>.png,
                                // gives each crop its own file.
                                Uri destinationUri = Uri.fromFile(new File(destinationFolder, "image" + c.getTimeInMillis() + ".png"));
                try
                {
                    // An IsImage result of 0 is treated as an image here, as in the other checks
                    // in this file; anything else counts as video and is refused. UCrop reports
                    // back through onActivityResult.
                    if (Utills.IsImage(new File(fileInfoList.get(viewPager.getCurrentItem()).getFilePath())) == 0)
                    {
                        UCrop.of(Uri.fromFile(new File(fileInfoList.get(viewPager.getCurrentItem()).getFilePath())), destinationUri).start(SlideShowActivity.this);
                    }
                    else
                    {
                        Toast.makeText(SlideShowActivity.this, "Unable to edit video, please use with image.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    Log.e("SlideShowActivity", "onClick: " + e.getMessage());
                }
                break;

            case R.id.linearLayoutSlideShow:
                setSlideTimerDialog();
                break;

            // The rename dialog's cancel text and close icon both only dismiss it.
            case R.id.tvRenameCancel:
            case R.id.ivRenameClose:
                dialogRename.dismiss();
                break;

            case R.id.tvRename:
                // The path is split at the last '/': "/sdcard/DCIM/a.jpg" gives the name "a.jpg"
                // and the folder "/sdcard/DCIM/", trailing slash included, so folder plus new name
                // forms the new path. If that folder does not exist, nothing happens and the
                // dialog stays open.
                String changeFileName = etRename.getText().toString();
                String crt_file_path = fileInfoList.get(viewPager.getCurrentItem()).getFilePath();
                String fileNameOnly = crt_file_path.substring(crt_file_path.lastIndexOf("/") + 1);
                String filePathOnly = crt_file_path.substring(0, crt_file_path.lastIndexOf("/") + 1);
                File file = new File(filePathOnly);
                if (file.exists())
                {
                    File from = new File(file, fileNameOnly);
                    File to = new File(file, changeFileName);
                    // Compared with the name shown when the dialog opened; the check returns
                    // before any file is touched.
                    if (changeFileName.equals(oldMediaName))
                    {
                        Toast.makeText(SlideShowActivity.this, "Name looking same, please change the name and try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (from.renameTo(to))
                    {
                        ContentValues values = new ContentValues();
                        if (Utills.IsImage(new File(fileInfoList.get(viewPager.getCurrentItem()).getFilePath())) == 0)
                        {
                            values.put(MediaStore.Images.Media.DATA, filePathOnly + changeFileName);
                            values.put(MediaStore.Images.Media.TITLE, changeFileName);
                            // The media store row is found by its old path in the DATA column.
                            // That path still matches the list entry because the list is only
                            // replaced after this update.
                            getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DATA + "=?", new String[]{fileInfoList.get(viewPager.getCurrentItem()).getFilePath()});
                        }
                        else
                        {
                            values.put(MediaStore.Video.Media.DATA, filePathOnly + changeFileName);
                            values.put(MediaStore.Video.Media.TITLE, changeFileName);
                            getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + "=?", new String[]{fileInfoList.get(viewPager.getCurrentItem()).getFilePath()});
                        }
                        // A new entry replaces the old one at the current index. It carries over
                        // size, parent folder, folder path and type; only path, name and the
                        // modified time, read from the renamed file, change.
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.filePath = filePathOnly + changeFileName;
                        fileInfo.fileName = changeFileName;
                        fileInfo.fileSize = fileInfoList.get(viewPager.getCurrentItem()).getFileSize();
                        Date lastModDate = new Date(to.lastModified());
                        fileInfo.fileCreatedTime = lastModDate.toString();
                        fileInfo.fileCreatedTimeDate = lastModDate;
                        fileInfo.parentDirectory = fileInfoList.get(viewPager.getCurrentItem()).getParentDirectory();
                        fileInfo.parentDirectoryPath = fileInfoList.get(viewPager.getCurrentItem()).getParentDirectoryPath();
                        fileInfo.fileType = fileInfoList.get(viewPager.getCurrentItem()).getFileType();
                        fileInfoList.set(viewPager.getCurrentItem(), fileInfo);
                        // Rebuilds the pages so the renamed entry is loaded, refreshes the title
                        // and details, and passes the list to AlbumPhotosActivity.SaveArrayList.
                        setViewPagerAdapter();
                        getDetails();
                        AlbumPhotosActivity.SaveArrayList(fileInfoList);
                        dialogRename.dismiss();
                        Toast.makeText(SlideShowActivity.this, "Media file renamed.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(SlideShowActivity.this, "Media file failed to rename.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.linearLayoutShare:
                try
                {

                    // Sends only the current file, as a one-item EXTRA_STREAM list. The
                    // FileProvider authority is the package name plus ".provider", and the read
                    // grant lets the receiving app open the content URI.
                    if (fileInfoList != null && fileInfoList.size() > 0)
                    {
                        String filePath = fileInfoList.get(viewPager.getCurrentItem()).getFilePath();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.setType("*/*");
                        ArrayList<Uri> files = new ArrayList<Uri>();
                        File file2 = new File(filePath);
                        Uri fileUri = FileProvider.getUriForFile(
                                this,
                                getPackageName() + ".provider",
                                file2);
                        files.add(fileUri);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }

                }
                catch (Exception e)
                {
                    Log.e("SlideShowActivity", "onClick: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Builds the rename dialog with the current file name prefilled and recorded in oldMediaName;
     * its three buttons report to onClick. The window is resized after show, so the dialog spans
     * the screen width and sits centered.
     */
    public void setRenameDialog()
    {
        try
        {
            dialogRename = new Dialog(SlideShowActivity.this);
            dialogRename.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogRename.setContentView(R.layout.dialog_rename);
            dialogRename.setCancelable(true);
            etRename = dialogRename.findViewById(R.id.etRename);
            String crt_file_path = fileInfoList.get(viewPager.getCurrentItem()).getFilePath();
            etRename.setText(crt_file_path.substring(crt_file_path.lastIndexOf("/") + 1));
            oldMediaName = etRename.getText().toString();
            TextView tvCancel = dialogRename.findViewById(R.id.tvRenameCancel);
            TextView tvRename = dialogRename.findViewById(R.id.tvRename);
            ImageView ivClose = dialogRename.findViewById(R.id.ivRenameClose);
            tvCancel.setOnClickListener(this);
            tvRename.setOnClickListener(this);
            ivClose.setOnClickListener(this);
            dialogRename.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialogRename.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialogRename.getWindow().setAttributes(layoutParams);

        }
        catch (Exception e)
        {
            Log.e("SlideShowActivity", "setRenameDialog: " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        Button slide = (Button) menu.findItem(R.id.actionSliderEffects).getActionView();

        Button setWallpaper = (Button) menu.findItem(R.id.actionWallpaper).getActionView();

        Button rename = (Button) menu.findItem(R.id.actionRename).getActionView();

        Button detail = (Button) menu.findItem(R.id.actionDetails).getActionView();

        // Renaming is offered only below API level 30; from that level on, the rename item is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            menu.findItem(R.id.actionRename).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.actionRename).setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.actionSliderEffects:
                selectSlideEffect();
                break;

            case R.id.actionWallpaper:
                try
                {
                    // Offers the file to apps that accept ACTION_ATTACH_DATA, through a "Set As"
                    // chooser with request code 200. Nothing happens if the file no longer exists.
                    String crt_file_path = fileInfoList.get(viewPager.getCurrentItem()).getFilePath();

                    File imgFile = new File(crt_file_path);

                    if (imgFile.exists())
                    {
                        new BitmapDrawable(BitmapFactory.decodeFile(crt_file_path));
                        try
                        {
                            File file = new File(crt_file_path);
                            Uri fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            String mimeType = "image/*";
                            intent.setDataAndType(fileUri, mimeType);
                            intent.putExtra("mimeType", mimeType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);

                        }
                        catch (Exception e)
                        {
                            Toast.makeText(this, "Fail to set wallpaper, please try again...!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case R.id.actionRename:
                setRenameDialog();
                break;

            case R.id.actionDetails:
                // The panel is filled before it slides up, and OK is enabled once the panel is
                // visible.
                getDetails();
                slideUp(linearLayoutDetailView);
                if (linearLayoutDetailView.getVisibility() == View.VISIBLE)
                {

                    tvOk.setClickable(true);
                    tvOk.setEnabled(true);
                }
                break;

            case R.id.ic_delete:

                // The delete target is the page at position, not getCurrentItem; the two agree
                // once onPageSelected has fired for the visible page.
                new AlertDialog.Builder(SlideShowActivity.this)
                        .setTitle("Delete")
                        .setMessage("Are you sure want to delete it?")
                        .setPositiveButton("Yes", (dialog, which)
                                -> {

                            try
                            {
                                if (fileInfoList != null && fileInfoList.size() > 0)
                                {
                                    if (position < fileInfoList.size())
                                    {
                                        // The task takes a list of targets; here it always holds
                                        // the one file on screen.
                                        ArrayList<FileInfo> selectionlist = new ArrayList<FileInfo>();
                                        selectionlist.add(fileInfoList.get(position));
                                        if (!ISDeletCompelete)
                                        {
                                            // Complete arrives from onPostExecute on the main
                                            // thread. The list removals that doInBackground posted
                                            // to the main thread are queued ahead of it, so the
                                            // list size already reflects the delete.
                                            new AsyncTaskDeleteFiles(SlideShowActivity.this, new FileDeleteCallback()
                                            {
                                                @Override
                                                public String Complete(String completeMessage)
                                                {
                                                    if (pagerAdapter == null)
                                                    {
                                                        return null;
                                                    }
                                                    Toast.makeText(SlideShowActivity.this, "Delete Successfully.", Toast.LENGTH_SHORT).show();
                                                    runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {

                                                            // An empty list closes the screen. Otherwise,
                                                            // because the adapter reports POSITION_NONE,
                                                            // notifyDataSetChanged rebuilds every page.
                                                            if (fileInfoList.size() > 0)
                                                            {
                                                                pagerAdapter.notifyDataSetChanged();
                                                                getDetails();
                                                            }
                                                            else
                                                            {
                                                                finish();
                                                            }
                                                            ISDeletCompelete = false;

                                                        }
                                                    });
                                                    return null;
                                                }
                                            }, selectionlist, fileInfoList).execute();
                                            // Set right after execute; the callback's main-thread
                                            // block sets it back to false when the delete ends.
                                            ISDeletCompelete = true;
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        })
                        .setNegativeButton("No", (dialogInterface, i)
                                -> dialogInterface.dismiss()).show();

                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Deletes the chosen files off the main thread behind a progress dialog, then calls
     * fileDeleteCallback. filedetailArray is the list the pager shows, and it is only changed
     * through posts to the main thread.
     */
    public class AsyncTaskDeleteFiles extends AsyncTask<Void, Void, Void>
    {
        public final ArrayList<FileInfo> filedetailArray;
        public final Activity activity;
        public final FileDeleteCallback fileDeleteCallback;
        public ProgressDialog progressDialog;
        public ArrayList<FileInfo> selectionList;

        public AsyncTaskDeleteFiles(
                Activity activity,
                FileDeleteCallback fileDeleteCallback,
                ArrayList<FileInfo> selectionList,
                ArrayList<FileInfo> filedetailArray)
        {
            this.activity = activity;
            this.fileDeleteCallback = fileDeleteCallback;
            this.selectionList = selectionList;
            this.filedetailArray = filedetailArray;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            if (!activity.isFinishing() && progressDialog != null)
            {
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... params)
        {
            // A null or empty selection skips the loop, but onPostExecute still runs and the
            // callback still reports success.
            if (selectionList != null && selectionList.size() > 0)
            {
                for (int i = 0; i < selectionList.size(); i++)
                {
                    File file = new File(selectionList.get(i).getFilePath());
                    // Only a file actually deleted from storage is removed from the lists and from
                    // MediaStore. A failed delete leaves its entry and page in place. The lists
                    // back what is on screen, so they change on the main thread.
                    if (file.delete())
                    {
                        FileInfo deleted = selectionList.get(i);
                        // deleted and file are captured because the loop index is not effectively
                        // final. The removal passes the same object that sits in the shared list.
                        activity.runOnUiThread(() -> filedetailArray.remove(deleted));
                        if (Utills.IsImage(file) == 0)
                        {
                            try
                            {
                                // The media store row is matched on the absolute path in the DATA
                                // column. A failure here is logged and does not stop the
                                // adapter-list updates that follow.
                                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{new File(selectionList.get(i).getFilePath()).getAbsolutePath()});
                            }
                            catch (Exception e)
                            {
                                Log.e("AsyncTaskDeleteFiles", "doInBackground: " + e.getMessage());
                            }
                            activity.runOnUiThread(() -> UpdatePhotoArrayLitData(file));
                        }
                        else
                        {
                            try
                            {
                                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{new File(selectionList.get(i).getFilePath()).getAbsolutePath()});
                            }
                            catch (Exception e)
                            {
                                Log.e("AsyncTaskDeleteFiles", "doInBackground: " + e.getMessage());
                            }
                            activity.runOnUiThread(() -> UpdateVideoArrayLitData(file));

                        }
                        // Album lists are keyed by the deleted entry's parent directory value.
                        activity.runOnUiThread(() -> UpdateAlbumArrayLitData(file, deleted.getParentDirectory()));
                    }
                }
                selectionList = new ArrayList<FileInfo>();
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void values)
        {
            super.onPostExecute(values);
            // The dialog is dismissed only while the activity is not finishing.
            if (!activity.isFinishing() && progressDialog != null)
            {
                progressDialog.dismiss();
            }
            if (fileDeleteCallback != null)
            {
                // Called whether or not each file was deleted, always with the same message.
                fileDeleteCallback.Complete("Delete Successfully");
            }
        }

        /**
         * Removes the file from AlbumAdapter's static list for its folder. The lookup uses a new
         * FileInfo holding only the path, so it finds the entry only as far as FileInfo's equality
         * compares paths. A missing folder key or entry leaves the map unchanged.
         */
        public void UpdateAlbumArrayLitData(File file, String ParentDirectory)
        {
            if (file != null)
            {
                try
                {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(file.getAbsolutePath());
                    if (AlbumAdapter.FileInfoListHasMap.containsKey(ParentDirectory))
                    {
                        ArrayList<FileInfo> FileInfoList = AlbumAdapter.FileInfoListHasMap.get(ParentDirectory);
                        if (FileInfoList.contains(fileInfo))
                        {
                            FileInfoList.remove(fileInfo);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("AsyncTaskDeleteFiles", "UpdateAlbumArrayLitData: " + e.getMessage());
                }

            }
        }

        /**
         * Same path-only lookup against PhotoAdapter's static list; a null or empty list returns
         * at once.
         */
        public void UpdatePhotoArrayLitData(File file)
        {
            if (file != null)
            {
                try
                {
                    if (PhotoAdapter.PhotoList == null || PhotoAdapter.PhotoList.size() <= 0)
                    {
                        return;
                    }
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(file.getAbsolutePath());
                    if (PhotoAdapter.PhotoList.contains(fileInfo))
                    {
                        // A day's header is a copy of its first file, with the same path, just
                        // before it: the last match is the file itself.
                        PhotoAdapter.PhotoList.remove(PhotoAdapter.PhotoList.lastIndexOf(fileInfo));
                    }
                }
                catch (Exception e)
                {
                    Log.e("AsyncTaskDeleteFiles", "UpdatePhotoArrayLitData: " + e.getMessage());
                }
            }
        }

        /**
         * Video counterpart of the photo update: removes the last match from VideoAdapter's static
         * list.
         */
        public final void UpdateVideoArrayLitData(File file)
        {
            if (file != null)
            {
                try
                {
                    if (VideoAdapter.VideoList == null || VideoAdapter.VideoList.size() <= 0)
                    {
                        return;
                    }
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(file.getAbsolutePath());
                    if (VideoAdapter.VideoList.contains(fileInfo))
                    {
                        VideoAdapter.VideoList.remove(VideoAdapter.VideoList.lastIndexOf(fileInfo));

                    }
                }
                catch (Exception e)
                {
                    Log.e("AsyncTaskDeleteFiles", "UpdateVideoArrayLitData: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop shows the saved message. A UCrop error from any request shows the
        // failure toast, and other results, such as the "Set As" chooser's code 200, do nothing.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP)
        {
           UCrop.getOutput(data);
            Toast.makeText(SlideShowActivity.this, "Image edited and store in " + getString(R.string.folder_name) + " folder.", Toast.LENGTH_SHORT).show();
        }
        else if (resultCode == UCrop.RESULT_ERROR)
        {
            Toast.makeText(SlideShowActivity.this, "Image edit fail, please try again...!", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds every page on return, because getItemPosition reports POSITION_NONE, so files
        // changed while another screen was on top show up.
        if (pagerAdapter != null)
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds each page from FileListData: a zoomable GestureImageView for images, or a thumbnail
     * with a play control for videos. Each page is a plain view that also serves as its own key.
     */
    public class MyPagerAdapter extends PagerAdapter
    {
        public final Context context;
        public final ArrayList<FileInfo> FileListData;

        private MyPagerAdapter(Context context, ArrayList<FileInfo> fileList)
        {
            this.context = context;
            this.FileListData = fileList;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which is how
         * deletes and renames show up at once.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            // A null or empty list yields zero pages.
            if (FileListData != null && FileListData.size() > 0)
            {
                return FileListData.size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * The position parameter hides the static field and is the index of the page being built;
         * the play listener captures it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View itemView = LayoutInflater.from(SlideShowActivity.this).inflate(R.layout.layout_pager, container, false);
            GestureImageView imgDisplay = itemView.findViewById(R.id.imgDisplay);
            ImageView ivImage = itemView.findViewById(R.id.ivImage);
            RelativeLayout rlVideo = itemView.findViewById(R.id.rlVideo);
            ImageView ivPlay = itemView.findViewById(R.id.ivPlay);
            if (FileListData != null)
            {
                if (Utills.IsImage(new File(FileListData.get(position).getFilePath())) == 0)
                {
                    imgDisplay.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    // Images zoom up to 6x, double tap zooms to 3x, and pan and rotation are
                    // enabled, with rotation restricted.
                    imgDisplay.getController().getSettings().setMaxZoom(6f)
                            .setDoubleTapZoom(3f)
                            .setPanEnabled(true)
                            .setZoomEnabled(true)
                            .setDoubleTapEnabled(true)
                            .setRotationEnabled(true)
                            .setRestrictRotation(true);
                    // Glide loads straight from the file path; the same placeholder is shown while
                    // loading and on a load error.
                    Glide.with(context).load(FileListData.get(position).getFilePath())
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .into(imgDisplay);
                    // A tap toggles both bars. Bringing them back also stops a running slideshow.
                    imgDisplay.setOnClickListener(view ->
                    {

                        if (isImageFitToScreen)
                        {
                            toolbar.setVisibility(View.VISIBLE);
                            linearLayoutBottomMenu.setVisibility(View.VISIBLE);
                            isImageFitToScreen = false;
                            if (isslideshow)
                            {
                                isslideshow = false;
                                // handler exists here because isslideshow is set only by Apply,
                                // which calls slideShow right after.
                                handler.removeCallbacks(timeCounter);
                            }
                        }
                        else
                        {
                            linearLayoutBottomMenu.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                            isImageFitToScreen = true;
                        }
                    });
                }
                else
                {
                    imgDisplay.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    rlVideo.setVisibility(View.VISIBLE);

                    Log.e("SlideShowActivity", FileListData.get(position).getFilePath());
                    // For a video, Glide loads a frame from the file into ivImage as the page's
                    // thumbnail.
                    Glide.with(context).load(FileListData.get(position).getFilePath())
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .into(ivImage);
                    ivImage.setOnClickListener(view ->
                    {
                        if (isImageFitToScreen)
                        {
                            toolbar.setVisibility(View.VISIBLE);
                            linearLayoutBottomMenu.setVisibility(View.VISIBLE);
                            isImageFitToScreen = false;
                            if (isslideshow)
                            {
                                isslideshow = false;
                                handler.removeCallbacks(timeCounter);
                            }
                        }
                        else
                        {
                            linearLayoutBottomMenu.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                            isImageFitToScreen = true;
                        }
                    });

                }
            }
            // Set on every page. It opens the file in an external player through a FileProvider
            // URI with a read grant, and only logs when no app handles video.
            ivPlay.setOnClickListener(view ->
            {
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(FileListData.get(position).getFilePath()));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    Log.w("SlideShowActivity", "instantiateItem: " + ex.getMessage());
                }
            });
            // The inflated view is both added to the container and returned as the page key, which
            // is what isViewFromObject compares.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }

    public void BackScreen()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // A running show stops with the screen.
        if (handler != null)
        {
            handler.removeCallbacks(timeCounter);
        }
        // handler exists only once a slideshow has started. Removing timeCounter keeps a pending
        // step from moving the pager after the screen is left.
        super.onBackPressed();
        // BackScreen calls finish after the default back handling.
        BackScreen();
    }
}
