/*
 * Shows the device's albums in a three-column grid and a horizontal strip of images that the
 * database has recorded as containing faces, and lets the user re-sort albums and paste copied or
 * cut files into a new folder. Album data arrives as a message with what 100 on the static
 * handler_photoalbum_fragment, which fills AlbumAdapter and, on the very first non-empty load,
 * starts face detection. DetectFacesAsync clears the stored faces, runs the ML Kit detector over
 * every image from database.getAllImage, saves the paths where at least one face is found, and
 * then setAdapter reloads the strip. The detector exists only between onResume and onPause or
 * onStop, so detection must be started while the fragment is resumed. Pasting depends on the
 * shared static Constant.type and Constant.copyPasteList and rewrites both the local Datalist and
 * AlbumAdapter's static map.
 */
package com.norbefen.photogalleryhiddenimage.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.adapters.AlbumAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.FaceAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.PhotoAdapter;
import com.norbefen.photogalleryhiddenimage.adapters.VideoAdapter;
import com.norbefen.photogalleryhiddenimage.constant.SharePreferenceManager;
import com.norbefen.photogalleryhiddenimage.db.Database;
import com.norbefen.photogalleryhiddenimage.model.AsynchTaskReloadFiles;
import com.norbefen.photogalleryhiddenimage.model.FileInfo;
import com.norbefen.photogalleryhiddenimage.model.Image_Data;
import com.norbefen.photogalleryhiddenimage.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Setup runs in lifecycle order: onAttach stores activity, onCreateView builds the grid and both
 * handlers, onViewCreated opens the database and builds the face strip, and onResume creates the
 * detector.
 */
public class AlbumFragment extends Fragment {

    public RecyclerView recyclerView;
    public AlbumAdapter mAdapter;
    public RelativeLayout progressLayout;
    /**
     * Static so it can be reached without a fragment reference. It is replaced on every
     * onCreateView and is bound to the main looper because it is built there.
     */
    public static Handler handler_photoalbum_fragment;
    /**
     * Any message, whatever its what value, makes the album adapter re-sort and redisplay.
     */
    public static Handler refreshHandler;
    /**
     * Read and reset in onResume, so one request prunes empty albums exactly once.
     */
    public static boolean ISRefreshAlbumList = false;
    public LinearLayout noItemFoundLayout;

    public MenuItem newFolderItemMenu;
    public Activity activity;
    public Activity context;
    /**
     * Album name to file list. It stays null until the first what-100 message and is also written
     * by CopyPasteAsync.
     */
    public HashMap<String, ArrayList<FileInfo>> Datalist = null;
    public RelativeLayout rel_ad_layout;
    public TextView tv_no_face;
    public ProgressBar pb_face;
    public ArrayList<Image_Data> facearrayList = new ArrayList<>();
    public ArrayList<Image_Data> arrayList = new ArrayList<>();
    public Database database;
    public RecyclerView rv_face;
    /**
     * Null before the first onResume. It is closed in onPause and onStop and rebuilt on each
     * resume.
     */
    public FaceDetector detector;
    public FaceAdapter faceAdapter;
    public Button btn_detect;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fargment_photoalbum_layout, container, false);
        setHasOptionsMenu(true);
        // Kept so setAdapter can call runOnUiThread later on.
        context = requireActivity();
        initView(view);
        Intializehandler();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before setAdapter at the end of this method, which queries it straight away.
        database = new Database(requireActivity());


        rel_ad_layout = view.findViewById(R.id.ad_layout);
        pb_face = view.findViewById(R.id.pb_face);
        tv_no_face = view.findViewById(R.id.tv_no_face);
        btn_detect = view.findViewById(R.id.btn_detect);

        btn_detect.setOnClickListener(v -> {
            // The image list is re-read from the database on every press, so images added since
            // the last run are scanned too.
            arrayList = database.getAllImage();
            new DetectFacesAsync(arrayList).execute();
        });
        rv_face = view.findViewById(R.id.rv_faces);
        rv_face.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        // Also called from onResume, so the strip loads twice when the fragment is first shown.
        setAdapter();
        view.findViewById(R.id.iv_sort).setOnClickListener(v -> sortingDialog());

    }

    /**
     * Re-reads the recognized-face rows and swaps in a new FaceAdapter. When there are none it
     * shows the no-face text and leaves the progress bar alone, which DetectFacesAsync hides
     * itself. runOnUiThread runs at once when already on the main thread.
     */
    public void setAdapter() {
        tv_no_face.setVisibility(View.GONE);
        context.runOnUiThread(() -> {
            facearrayList = database.getAllRecognization();

            if (facearrayList.size() != 0) {
                pb_face.setVisibility(View.GONE);
                tv_no_face.setVisibility(View.GONE);
                faceAdapter = new FaceAdapter(context, facearrayList);
                rv_face.setAdapter(faceAdapter);
            } else {
                tv_no_face.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Used for dialogs and preferences. onAttach runs before onCreateView, so it is set before
        // any menu or dialog code uses it.
        activity = (Activity) context;

    }


    public final void Intializehandler() {

        // The progress layout is hidden for any message, but only what 100 changes the list. For
        // example, a map holding "Camera" with 3 files hides the no-item layout and loads the
        // grid, while an empty map shows the no-item layout.
        handler_photoalbum_fragment = new Handler(new Handler.Callback() {
            @SuppressLint("ResourceType")
            @Override
            public boolean handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                if (msg.what == 100) {
                    if (mAdapter != null) {
                        // Unchecked cast: obj must be a HashMap<String, ArrayList<FileInfo>> or
                        // this throws ClassCastException.
                        Datalist = (HashMap<String, ArrayList<FileInfo>>) msg.obj;

                        if (Datalist != null && Datalist.size() > 0) {
                            noItemFoundLayout.setVisibility(View.GONE);
                            mAdapter.Addall(Datalist);
                            mAdapter.notifyDataSetChanged();
                            SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                            // The default is false, so detection runs on the first non-empty load
                            // after install. Storing true stops it from running on later loads.
                            if (!runCheck.getBoolean("firstTime", false)) {
                                arrayList=database.getAllImage();
                                new DetectFacesAsync(arrayList).execute();
                                SharedPreferences.Editor edit = runCheck.edit();
                                edit.putBoolean("firstTime", true);
                                edit.apply();
                            }
                        }else {
                            noItemFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // The detector is rebuilt in onResume, so any detection started afterwards uses a fresh
        // client.
        detector.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        detector.close();
    }

    public final void initView(View view) {
        // Built before mAdapter is assigned below, but messages are handled later on the looper,
        // by which time the adapter exists.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                mAdapter.ShowBySortingData();
                return false;
            }
        });
        progressLayout = view.findViewById(R.id.progressLayout);
        noItemFoundLayout = view.findViewById(R.id.noItemFoundLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Three album tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
        mAdapter = new AlbumAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        try {
            // The new-folder item shows while a copy or cut waits to be pasted. If a menu item is
            // missing, findItem returns null and the resulting exception is caught here.
            newFolderItemMenu = menu.findItem(R.id.ic_folder);
            newFolderItemMenu.setVisible(Constant.type.equals("copy") || Constant.type.equals("cut"));
            // Does the same as the detect button, rescanning every image in the database.
            menu.findItem(R.id.ic_face).setOnMenuItemClickListener(menuItem -> {
                arrayList = database.getAllImage();
                new DetectFacesAsync(arrayList).execute();
                return false;
            });
            // Opens a dialog that creates a new folder and pastes the pending copy or cut into it.
            newFolderItemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    @SuppressLint("ResourceType") final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_new_folder);
                    final EditText editText = dialog.findViewById(R.id.newFolderName);

                    dialog.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The name is trimmed, so input made only of spaces counts as empty
                            // and only a toast is shown.
                            if (editText.getText().toString().trim().length() > 0) {
                                // The folder is placed directly under the external storage root.
                                // If the name already exists, an error shows on the field and the
                                // dialog stays open.
                                File file = new File(Environment.getExternalStorageDirectory(), editText.getText().toString().trim());
                                if (file.exists()) {
                                    editText.setError("Already Exist!");
                                } else {
                                    // The folder is created before the paste task starts, and its
                                    // File is the task's only argument, files[0].
                                    file.mkdirs();
                                    dialog.dismiss();
                                    new CopyPasteAsync().execute(file);
                                }
                            } else {
                                Toast.makeText(activity, "Please enter folder name..!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    // Returning false leaves the click unconsumed, so normal options-item handling
                    // still runs.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint({"ResourceType", "WrongConstant"})
    public void sortingDialog() {
        Dialog dialogGridDetails = new Dialog(activity);
        dialogGridDetails.setContentView(R.layout.dialog_sorting);
        // Held in one-element arrays so the anonymous listeners below can change them. The
        // defaults are "Name" and "Ascending" when nothing has been saved.
        String[] filterValue = {SharePreferenceManager.GetStringData(activity, "Filter", "Name")};
        String[] sortvalue = {SharePreferenceManager.GetStringData(activity, "Asc", "Ascending")};
        RadioGroup rbFilter = dialogGridDetails.findViewById(R.id.rgFilter);
        RadioButton rbName = dialogGridDetails.findViewById(R.id.rbName);
        RadioButton rbSize = dialogGridDetails.findViewById(R.id.rbNoMedia);

        RadioGroup rbSortby = dialogGridDetails.findViewById(R.id.rgSort);
        RadioButton rbAscending = dialogGridDetails.findViewById(R.id.rbAsc);
        RadioButton rbDescending = dialogGridDetails.findViewById(R.id.rbDesc);
        TextView tvSelect = dialogGridDetails.findViewById(R.id.tvSelect);
        // Both groups get a default check, which the saved values below then override.
        rbSize.setChecked(true);
        rbAscending.setChecked(true);
        // Any saved filter other than "Name" selects the second button.
        if (filterValue[0].equals("Name")) {
            rbName.setChecked(true);
            rbName.setTextColor(Color.parseColor("#0084ff"));
            rbName.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
        } else {
            rbSize.setChecked(true);
            rbSize.setTextColor(Color.parseColor("#0084ff"));
            rbSize.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
        }
        if (sortvalue[0].equals("Ascending")) {
            rbAscending.setChecked(true);
            rbAscending.setTextColor(Color.parseColor("#0084ff"));
            rbAscending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
        } else {
            rbDescending.setChecked(true);
            rbDescending.setTextColor(Color.parseColor("#0084ff"));
            rbDescending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
        }
        rbFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Resolves the checked button through the group. Blue (#0084ff) marks the selected
                // option and grey (#817f7f) the other.
                RadioButton checkedRadioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));
                checkedRadioButton.setChecked(true);
                if (rbName.isChecked()) {
                    rbName.setTextColor(Color.parseColor("#0084ff"));
                    rbName.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
                    rbSize.setTextColor(Color.parseColor("#817f7f"));
                    rbSize.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#817f7f")));
                } else {
                    rbName.setTextColor(Color.parseColor("#817f7f"));
                    rbName.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#817f7f")));
                    rbSize.setTextColor(Color.parseColor("#0084ff"));
                    rbSize.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
                }

                // Stores the button's visible label, so the test against "Name" above matches only
                // if the layout's label reads exactly "Name".
                filterValue[0] = checkedRadioButton.getText().toString();
            }
        });

        rbSortby.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton checkedRadioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));
                checkedRadioButton.setChecked(true);
                if (rbAscending.isChecked()) {
                    rbAscending.setTextColor(Color.parseColor("#0084ff"));
                    rbAscending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
                    rbDescending.setTextColor(Color.parseColor("#817f7f"));
                    rbDescending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#817f7f")));
                } else {
                    rbAscending.setTextColor(Color.parseColor("#817f7f"));
                    rbAscending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#817f7f")));
                    rbDescending.setTextColor(Color.parseColor("#0084ff"));
                    rbDescending.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0084ff")));
                }

                sortvalue[0] = checkedRadioButton.getText().toString();
            }
        });
        // Choices are saved only when Select is pressed and the adapter exists. Closing the dialog
        // any other way discards them, because they live only in the arrays.
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    SharePreferenceManager.SaveStringData(activity, "Filter", filterValue[0]);
                    SharePreferenceManager.SaveStringData(activity, "Asc", sortvalue[0]);
                    mAdapter.ShowBySortingData();
                }

                dialogGridDetails.dismiss();
            }
        });
        dialogGridDetails.show();
    }

    // Display an options menu for the fragment.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items are not duplicated when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.photoalbum_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accurate mode with all landmarks and classifications. Faces whose width is under 15% of
        // the image width are ignored.
        detector = FaceDetection.getClient(
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setMinFaceSize(0.15f)
                        .enableTracking()
                        .build());
        setAdapter();
        // The flag is cleared before pruning so one request is handled only once.
        if (ISRefreshAlbumList) {
            ISRefreshAlbumList = false;
            RemoveNullAlbumFromList();
        }

        // Once the menu has been prepared, resuming makes the new-folder item visible.
        // onPrepareOptionsMenu applies the copy or cut rule again the next time the menu is
        // prepared.
        if (newFolderItemMenu != null) {
            if (Constant.type.equals("copy")) {
            } else if (Constant.type.equals("cut")) {

            }
            newFolderItemMenu.setVisible(true);
        }
        if (mAdapter != null) {
            mAdapter.ShowBySortingData();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each time the fragment becomes visible, empty albums are dropped before the grid is redrawn.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            RemoveNullAlbumFromList();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops albums whose file list is empty and re-sorts the adapter only if the map had entries.
     * For example, {"A": 2 files, "B": 0 files} leaves only "A". A null list makes size() throw,
     * which the catch logs.
     */
    public void RemoveNullAlbumFromList() {
        try {
            if (Datalist != null && Datalist.size() > 0) {
                Iterator<Map.Entry<String, ArrayList<FileInfo>>> it = Datalist.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ArrayList<FileInfo>> pair = it.next();
                    if (pair.getValue().size() <= 0) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that Datalist.remove would cause during iteration.
                        it.remove();
                    }
                }
                if (mAdapter != null)
                    mAdapter.ShowBySortingData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans a snapshot of image rows for faces off the main thread, one image at a time, and
     * reloads the face strip when finished.
     */
    public class DetectFacesAsync extends AsyncTask<String, String, String> {
        public final ArrayList<Image_Data> arrayList;

        private DetectFacesAsync(ArrayList<Image_Data> arrayList) {
            this.arrayList = arrayList;
        }


        @Override
        public void onPreExecute() {
            // All previous face rows are deleted first, so the strip shows only what this run
            // finds.
            database.deleteFace();
            pb_face.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String resp = "";
            try {
                for (int i = 0; i < arrayList.size(); i++) {
                    // A final copy of i so the success listener can read it.
                    final int index = i;

                    // detector.process returns a Task at once; it is awaited below, so the success
                    // listeners that call database.addFace (posted to the main thread) run before
                    // onPostExecute calls setAdapter. The try wraps the whole loop, so one path
                    // that FileProvider cannot map stops the remaining images from being queued.
                    Task<List<Face>> result = detector
                            .process(InputImage.fromFilePath(requireActivity(), FileProvider.getUriForFile(
                                    requireActivity(), requireActivity().getPackageName() + ".provider",
                                    new File(arrayList.get(i).getFace()))))
                            .addOnSuccessListener(
                                    faces -> {
                                        if (faces.size() != 0) {
                                            database.addFace(arrayList.get(index).getFace());
                                        }
                                    })
                            .addOnFailureListener(
                                    e -> {
                                        e.printStackTrace();
                                    })
                            .addOnCompleteListener(task -> {
                                System.gc();
                            });
                    Log.e("TAG", "doInBackground: " + result);
                    try {
                        // Tasks.await blocks this background thread until this image is done. It
                        // throws if called on the main thread, so it must stay in doInBackground.
                        Tasks.await(result);
                    } catch (Exception e) {
                        // A failed image is already logged by the failure listener.
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = "";
            }
            // Always returns an empty string, and onPostExecute does not use it.
            return resp;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPreExecute();
            // Resets the button label and hides the progress bar before the strip is reloaded from
            // the database.
            btn_detect.setText("Detect Faces");
            pb_face.setVisibility(View.GONE);
            setAdapter();

        }
    }

    /**
     * Copies or moves every entry in Constant.copyPasteList into the new folder, drops entries
     * that fail, and records the results in Datalist as the source album and the new album.
     */
    public class CopyPasteAsync extends AsyncTask<File, File, Void> {

        public ProgressDialog dialog;
        public ArrayList<FileInfo> tempDetialInfo;
        public String folderName;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The source album name is the directory name of the first queued file's parent; for
            // /x/Camera/a.jpg it is "Camera". copyPasteList must not be empty or get(0) throws.
            folderName = new File(new File(Constant.copyPasteList.get(0).filePath).getParent()).getName();

            dialog = new ProgressDialog(activity);
            // Not cancelable, so the user cannot leave while files are being written.
            dialog.setCancelable(false);
            dialog.setMessage("Please Wait...");
            dialog.show();


        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dialog.dismiss();
            // Clearing the shared state means the next menu preparation hides the new-folder item.
            Constant.copyPasteList.clear();
            Constant.type = "";
            // Datalist already holds the updated albums from doInBackground, so it must have been
            // non-null when the paste started.
            mAdapter.Addall(Datalist);
            mAdapter.notifyDataSetChanged();
            newFolderItemMenu.setVisible(false);
            // A fresh file reload runs on the shared thread pool.
            new AsynchTaskReloadFiles(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public Void doInBackground(File... files) {

            // The source album's list from AlbumAdapter's static map; moved entries are removed
            // from it in place.
            tempDetialInfo = AlbumAdapter.FileInfoListHasMap.get(folderName);

            for (int i = 0; i < Constant.copyPasteList.size(); i++) {

                File fileFrom = new File(Constant.copyPasteList.get(i).filePath);

                // The target keeps the source file's name inside the new folder.
                File fileTo = new File(files[0], new File(Constant.copyPasteList.get(i).filePath).getName());
                // Any type other than "copy", ignoring case, takes the move branch.
                if (Constant.type.equalsIgnoreCase("copy")) {

                    //copy file
                    try (FileInputStream in = new FileInputStream(fileFrom);
                         FileOutputStream out = new FileOutputStream(fileTo)) {
                        // Bytes are copied in 1024-byte chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        // The extension check ignores case, so a name like "CLIP.MP4" is added to
                        // VideoAdapter.VideoList.
                        if (new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".mp4")
                                || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".3gp")
                                || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".avi")
                                || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".wmv")
                                || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".flv")
                                || new File(Constant.copyPasteList.get(i).getFilePath()).getName().toLowerCase().endsWith(".mkv")) {

                            // The queued entry is replaced by a new FileInfo built from it,
                            // pointed at the new path and folder, and added to the shared video
                            // list.
                            Constant.copyPasteList.set(i, new FileInfo(Constant.copyPasteList.get(i)));
                            Constant.copyPasteList.get(i).setFilePath(fileTo.getPath());
                            Constant.copyPasteList.get(i).setParentDirectory(fileTo.getParentFile().getName());
                            Constant.copyPasteList.get(i).setParentDirectoryPath(fileTo.getParent());
                            VideoAdapter.VideoList.add(Constant.copyPasteList.get(i));

                        } else {

                            // Files without one of the listed video extensions go to the shared
                            // photo list.
                            Constant.copyPasteList.set(i, new FileInfo(Constant.copyPasteList.get(i)));
                            Constant.copyPasteList.get(i).setFilePath(fileTo.getPath());
                            Constant.copyPasteList.get(i).setParentDirectory(fileTo.getParentFile().getName());
                            Constant.copyPasteList.get(i).setParentDirectoryPath(fileTo.getParent());
                            PhotoAdapter.PhotoList.add(Constant.copyPasteList.get(i));

                        }

                    } catch (Exception e) {
                        // A file that was not copied is not pasted.
                        Constant.copyPasteList.remove(i--);
                    }
                } else {
                    //move file; a file that could not be moved stays in its album
                    if (!fileFrom.renameTo(fileTo)) {
                        // The i-- offsets the loop's i++, so the item shifted into slot i is not
                        // skipped. With [a, b, c], if b fails at i = 1, the next pass reads c at
                        // index 1.
                        Constant.copyPasteList.remove(i--);
                        continue;
                    }
                    // Only a successful move takes the file out of the source album.
                    tempDetialInfo.remove(Constant.copyPasteList.get(i));

                    // Unlike the copy branch, the same entry object is updated in place with its
                    // new location.
                    Constant.copyPasteList.get(i).setFilePath(fileTo.getAbsolutePath());
                    Constant.copyPasteList.get(i).setParentDirectoryPath(fileTo.getParent());
                    Constant.copyPasteList.get(i).setParentDirectory(fileTo.getParentFile().getName());
                }
            }


            // Both entries store new lists so that clearing copyPasteList in onPostExecute does
            // not empty the new album.
            Datalist.put(folderName, new ArrayList<>(tempDetialInfo));
            Datalist.put(files[0].getName(), new ArrayList<>(Constant.copyPasteList));
            return null;
        }
    }
}
