/*
 * Shows a three-column grid of photos passed in through the intent, and lets the user check single
 * items or all of them, then restore or delete the checked files. Check taps and select-all fill
 * selected_path and selected_position. The delete and restore handlers read those lists, and the
 * background tasks clear them when they finish. Restore copies each file into
 * ImageScanActivity.RESTORE_DIR on a background task. Delete goes through a MediaStore delete
 * request on API 30 and up, and through one file-deleting task per path below that. Leaving
 * through the home menu broadcasts the paths handed to those tasks.
 */
package com.norbefen.photogalleryhiddenimage.hiddenimg.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norbefen.photogalleryhiddenimage.R;
import com.norbefen.photogalleryhiddenimage.hiddenimg.common.Utils;
import com.norbefen.photogalleryhiddenimage.hiddenimg.model.PhotoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageListActivity extends  AppCompatActivity{

	public ProgressDialog progressDialog;
	public SimpleStringRecyclerViewAdapter rec_adapter;
	public ImageView delete_btn,restore_btn,iv_select_all;
	public ConstraintLayout btn_layout;
	public RecyclerView recyclerView;
	public ImageView back_btn;
	public FrameLayout loading_layout;

	/**
	 * Set true when a delete task finishes and false on every checkbox tap; the home menu clears
	 * selected_path only while it is false.
	 */
	public boolean clicked = false;

	public boolean restoring;
	public String folder_name;
	/**
	 * Running counts for one restore pass; onPostExecute resets both to 0.
	 */
	public int count_copied = 0, count_error = 0;

	public final ArrayList<String> folder = new ArrayList<>();
	/**
	 * Image count taken when the screen opens; the restore task uses it to recompute count_error.
	 */
	public int folder_size = 0;

	/**
	 * Registered as a field initializer because result launchers must be registered before the
	 * activity is started. A RESULT_OK from the system delete confirmation shows a toast and
	 * closes the screen; any other result leaves it open.
	 */
	public final ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					Log.e("TAG", ": " + result.getResultCode());
					if (result.getResultCode() ==  RESULT_OK){
						Toast.makeText(ImageListActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
						finish();
					}
				}
			});
	/**
	 * A separate copy of the intent's list, so removing entries here leaves the adapter's mValues
	 * unchanged; both hold the same PhotoModel objects.
	 */
	public  final ArrayList<PhotoModel> images = new ArrayList<>();
	public  int progress = 0;

	/**
	 * Paths handed to the per-file delete tasks below API 30, accumulated for the home-menu
	 * broadcast.
	 */
	public final ArrayList<String> saved_selected_path=new ArrayList<>();
	/**
	 * Checked paths, paired with selected_position, which holds adapter positions in tap order
	 * until the delete handler sorts it.
	 */
	public final ArrayList<String> selected_path=new ArrayList<>();
	public final ArrayList<Integer> selected_position=new ArrayList<>();
	public Context context;

	public ImageListActivity() {
		new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up views, and initViews relies on the
		// fields that findViews fills.
		setContentView(R.layout.activity_image_list);
		context=this;
		findViews();
		initViews();
	}

	/**
	 * Binds the view fields and keeps the action buttons hidden until something is checked.
	 */
	public final void findViews() {
		iv_select_all=findViewById(R.id.iv_select_all);
		back_btn = findViewById(R.id.iv_back);
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		delete_btn= findViewById(R.id.delete_btn);
		restore_btn= findViewById(R.id.restore_btn);
		btn_layout= findViewById(R.id.btn_layout);
		btn_layout.setVisibility(View.GONE);
		loading_layout= findViewById(R.id.loading_layout);
		recyclerView= findViewById(R.id.recyclerview);

	}

	/**
	 * Title errors are only printed. The "position" extra must hold a non-null list, or the loop
	 * below throws.
	 */
	public final void initViews() {try {

			((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("NAME"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		recyclerView.setLayoutManager(new GridLayoutManager(this,3));
		List<PhotoModel> photoList = (List<PhotoModel>) getIntent().getSerializableExtra("position");
		for (int i=0;i<photoList.size();i++)
		{
			images.add(photoList.get(i));
		}

		rec_adapter = new SimpleStringRecyclerViewAdapter(this,photoList);
		folder_size = images.size();
		// With no items, onBindViewHolder never runs and never hides the loading panel, so it is
		// hidden here.
		if (images.size()==0)
		{
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			Toast.makeText(this, R.string.no_image, Toast.LENGTH_LONG).show();
		}
		recyclerView.setAdapter(rec_adapter);

		delete_btn.setOnClickListener(new deleteClick());
		restore_btn.setOnClickListener(new restoreClick());

		iv_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Everything gets selected unless everything already is; then all is cleared.
				if (selected_path.size()!=images.size()) {
					// Cyan tint marks the all-selected state. The lists are rebuilt from scratch,
					// so positions are exactly 0 to n-1; with 5 images and 2 checked, the sizes
					// differ, so all 5 become checked, and a second tap clears them.
					iv_select_all.setImageTintList(ColorStateList.valueOf(Color.CYAN));
					selected_path.clear();
					selected_position.clear();
					for (int i=0;i<images.size();i++)
					{
						rec_adapter.mValues.get(i).setIsCheck(true);
						selected_path.add(images.get(i).getPathPhoto());
						selected_position.add(i);
					}
					rec_adapter.notifyDataSetChanged();
					btn_layout.setVisibility(View.VISIBLE);
				} else {
					iv_select_all.setImageTintList(ColorStateList.valueOf(Color.BLACK));
					selected_path.clear();
					selected_position.clear();
					for (int i=0;i<images.size();i++)
					{
						rec_adapter.mValues.get(i).setIsCheck(false);
					}
					rec_adapter.notifyDataSetChanged();
					btn_layout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Asks for confirmation, then deletes the checked files by the route that suits the platform
	 * level.
	 */
	public class deleteClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			new AlertDialog.Builder(ImageListActivity.this).setTitle("Delete").setMessage("Are you sure want to delete it?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The index arithmetic below needs ascending positions, because each
							// removal shifts later items down by one. For positions [4, 1] sorted
							// to [1, 4], it removes index 1-0=1, then 4-1=3, which is the former
							// index 4.
							Collections.sort(selected_position);

							try{
								Log.e("TAG", "onClick: "+selected_path );
								// On API 30 and up, deletion is one MediaStore request for all
								// paths, and the per-file loop is skipped.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
									delete(deleteResultLauncher, selected_path);
									return;
								}
								int count=0;
								for (String temp_delete : selected_path) {
									// One task is started per selected path, and each task shows
									// its own ProgressDialog. Below API 30, the first task that
									// deletes its file finishes the activity.
									new DeleteFile(temp_delete).execute();
									folder.remove(temp_delete);
									images.remove(selected_position.get(count).intValue()-count);
									saved_selected_path.add(temp_delete);
									count++;
								}
							}catch (Exception e){
								e.printStackTrace();
							}

						}
					}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();

		}
	}

	/**
	 * Asks for confirmation, shows the loading overlay and starts the background copy.
	 */
	public class restoreClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			new AlertDialog.Builder(ImageListActivity.this).setTitle("Restore").setMessage("Are you sure, you want to restore it? \n" + "Restored images will store in Hidden Photo Finder folder")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							restoring = true;
							loading_layout.setVisibility(View.VISIBLE);
							new RestoreBackground().execute();

						}
					}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();

		}
	}

	/**
	 * Copies every checked file off the UI thread, then reports the outcome and unchecks all
	 * items.
	 */
	public class RestoreBackground extends AsyncTask<Void, Void, Void>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageListActivity.this);
			progressDialog.setMessage("Please wait Photo Will Restore");
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... strings) {
			return restore();
		}

		/**
		 * The target name is the source's last path segment plus a detected extension. For
		 * example, an extensionless JPEG named abc becomes RESTORE_DIR + "abc.jpg", while pic.png
		 * keeps its name. The name is appended to RESTORE_DIR with no separator added.
		 */
		public Void restore(){
			Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			try {
				for (String restore_path : selected_path) {
					String[] temp = restore_path.split("/");
					File restore_file = new File(restore_path);
					String ext = "";
					// files without an extension get one from their content
					if (!temp[temp.length - 1].contains(".")) {
						if (Utils.isJPEG(restore_file)) {
							ext = ".jpg";
						} else if (Utils.isPNG(restore_file)) {
							ext = ".png";
						} else {
							ext = "";
						}
					}
					File file_copy = new File(ImageScanActivity.RESTORE_DIR + temp[temp.length - 1] + ext);
					// A file that fails adds to count_error and the loop moves on to the next
					// path.
					try {
						copyDirectory(restore_file, file_copy);
						// The scan broadcast makes the copy visible to the media store; the same
						// intent is reused with new data for each file.
						scan_intent.setData(Uri.fromFile(file_copy));
						sendBroadcast(scan_intent);
						count_copied++;
						// Integer percent of the selection, so 3 of 4 copied gives 75;
						// publishProgress reaches onProgressUpdate, which only calls super.
						progress = (count_copied * 100) / selected_path.size();
						publishProgress();
					} catch (Exception e) {
						count_error++;
						e.printStackTrace();
					}
				}
			}catch (Exception e){

			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success is judged only by count_copied equalling the selection size, so with 4
			// selected and 3 copied, the failure message shows. Counters reset afterwards so the
			// next restore starts from zero.
			count_error = folder_size - count_copied;
			Toast.makeText(ImageListActivity.this, count_copied==selected_path.size() ? getString(R.string.successfully) + getResources().getString(R.string.app_name) : getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
			selected_path.clear();
			progress = count_copied = count_error = 0;
			btn_layout.setVisibility(View.GONE);
			// Unchecking goes through the models so that rebinding redraws every checkbox as
			// unchecked.
			for (int i=0;i<images.size();i++)
			{
				rec_adapter.mValues.get(i).setIsCheck(false);
			}
			rec_adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}

		@Override
		public void onProgressUpdate(Void[] values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Copies a directory tree recursively, or a single file. If a needed directory cannot be
	 * created, it logs and returns without copying anything. A file that cannot be read or written
	 * throws, so the caller counts it as an error; both streams are closed either way.
	 */
	public void copyDirectory(File sourceDirectory, File targetDirectory) throws IOException {

		if (sourceDirectory.isDirectory()) {

			if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
				try {
					throw new IOException("Cannot create dir " + targetDirectory.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}

			String[] children = sourceDirectory.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceDirectory, children[i]), new File(targetDirectory, children[i]));
			}
		} else {

			File parent = targetDirectory.getParentFile();

			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				try {
					throw new IOException("Cannot create dir " + parent.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}

			// The source is opened first, so one that cannot be opened leaves no empty target.
			try (FileInputStream in = new FileInputStream(sourceDirectory);
				 FileOutputStream out = new FileOutputStream(targetDirectory)) {

				// Copies in 1 KB chunks until read returns 0 or -1 at end of stream.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}

	/**
	 * Deletes one file off the UI thread; one instance is started per selected path.
	 */
	public class DeleteFile extends AsyncTask<Void,Void,Boolean>{

		public final String imagePATH;
		public final File file;
		// Each task keeps its own dialog, as one task is started per selected path.
		public ProgressDialog progressDialog;

		public DeleteFile(String imagePATH) {
			this.imagePATH=imagePATH;
			file = new File(imagePATH);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageListActivity.this);
			progressDialog.setMessage("Deleting Image...");
			progressDialog.show();
		}

		@Override
		public Boolean doInBackground(Void... voids) {
			return delete();
		}

		/**
		 * Tries a plain delete, then a delete through the canonical path, then Context.deleteFile,
		 * each only if the file still exists. Returns whether it remains, so true means failure.
		 */
		public boolean delete()
		{
			file.delete();
			if(file.exists()) {
				try {
					file.getCanonicalFile().delete();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (file.exists() && getApplicationContext().getFilesDir().equals(file.getParentFile())) {
					// Context.deleteFile only looks in the app's private files directory, by bare
					// file name, so it is tried only for a file there.
					getApplicationContext().deleteFile(file.getName());
				}
			}
			return file.exists();
		}

		@Override
		public void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Marks that a delete ran, so the home menu keeps selected_path as it is.
			clicked = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				// aBoolean is true when the file is still there; the list then stays open.
				Toast.makeText(ImageListActivity.this, getString(aBoolean ? R.string.delete_failed : R.string.successfully_deleted), Toast.LENGTH_LONG).show();
				if (!aBoolean) {
					finish();
				}
			}
			// The selection lists and button bar are reset whether or not the file went away.
			rec_adapter.notifyDataSetChanged();
			selected_path.clear();
			selected_position.clear();
			btn_layout.setVisibility(View.GONE);
			progressDialog.dismiss();

		}
	}

	/**
	 * The home button sends the paths collected in saved_selected_path and folder_name as a local
	 * broadcast with action "Deleted Paths", then closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (!clicked) {
					selected_path.clear();
				}
				Intent intent = new Intent("Deleted Paths");
				intent.putExtra("Deleted List", saved_selected_path);
				intent.putExtra("folder_name", folder_name);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Binds the PhotoModel list from the intent. Check state lives in each model, so it survives
	 * view recycling and is shared with images.
	 */
	public class SimpleStringRecyclerViewAdapter
			extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
		public final TypedValue mTypedValue = new TypedValue();
		public final int mBackground;
		public final List<PhotoModel> mValues;
		public final Context mContext;
		public SimpleStringRecyclerViewAdapter(Context context, List<PhotoModel> items) {
			// Resolves the theme's selectable background into a resource id.
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mBackground = mTypedValue.resourceId;
			mValues = items;
			mContext = context;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_image, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			try {
				// State is set from the model before the listeners are attached, so a recycled
				// view never shows a previous item's check.
				holder.check_img.setChecked(mValues.get(position).getIsCheck());
				Glide
						.with(mContext)

						.load(mValues.get(position).getPathPhoto())
						.placeholder(R.drawable.empty_photo)
						.error(R.drawable.empty_photo)
						.into(holder.mImageView);

				// The listener captures the bind-time position; notifyDataSetChanged rebinds and
				// refreshes it.
				holder.check_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mValues.get(position).getIsCheck()) {
							mValues.get(position).setIsCheck(false);
							holder.check_img.setChecked(false);
							selected_path.remove(mValues.get(position).getPathPhoto());
							// Integer.valueOf makes remove drop the matching value, not the
							// element at that index.
							selected_position.remove(Integer.valueOf(position));
						}
						else
						{
							mValues.get(position).setIsCheck(true);
							holder.check_img.setChecked(true);
							selected_path.add(mValues.get(position).getPathPhoto());
							selected_position.add(Integer.valueOf(position));
						}
						// Any toggle shows the action buttons and marks the selection as changed
						// since the last delete.
						btn_layout.setVisibility(View.VISIBLE);
						clicked = false;
					}
				});
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ImageListActivity.this, PreviewActivity.class);
						intent.putExtra("PATH",mValues.get(position).getPathPhoto());
						startActivity(intent);
					}
				});
				// The first bound item hides the loading panel.
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero items.
			try {
				return mValues.size();
			}catch (NullPointerException e){
				return 0;
			}
		}

		/**
		 * Holds the thumbnail and checkbox of one grid cell.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView mImageView;
			public final CheckBox check_img;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mImageView = view.findViewById(R.id.image);
				check_img = view.findViewById(R.id.check_img);
			}


		}

	}

	/**
	 * Maps each path to its MediaStore id and builds content URIs under external images. It then
	 * starts the system confirmation dialog, and its result arrives in deleteResultLauncher. A
	 * path with no media row maps to id 0.
	 */
	public void delete(ActivityResultLauncher<IntentSenderRequest> launcher, ArrayList<String> filesToDelete) {

		ContentResolver contentResolver = context.getContentResolver();

		ArrayList<Uri> uriList = new ArrayList<>();

		for (int i = 0; i < filesToDelete.size(); i++) {
			uriList.add(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), getFilePathToMediaID(filesToDelete.get(i), this)));
		}
		Uri[] uris = {};
		Collections.addAll(uriList, uris);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			PendingIntent pi = MediaStore.createDeleteRequest(contentResolver, uriList);
			IntentSender sender = pi.getIntentSender();
			IntentSenderRequest.Builder builder = new IntentSenderRequest.Builder(sender);
			builder.setFillInIntent(null);
			// Adds the write URI permission flag to the request.
			builder.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0);
			IntentSenderRequest request = builder.build();
			deleteResultLauncher.launch(request);
		}
	}

	/**
	 * Finds the media row whose DATA column equals the path; with several matches, the last one
	 * read wins, and with none, the result is 0.
	 */
	public long getFilePathToMediaID(String filePath, Context context) {
		long id = 0;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{filePath}, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String val = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				id = Long.parseLong(val);
			}
			cur.close();
		}
		return id;
	}

	/**
	 * finish follows the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
