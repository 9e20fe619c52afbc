// Host stand-in for Android's media-store provider (authority "media"), which the Android system
// supplies on a device and Robolectric, the host the app runs under here, does not: without it a
// query on content://media answers an empty cursor and MediaStore.createDeleteRequest throws. It is
// not part of the app: the app's manifest never names it; the start and the tests register it with
//     Robolectric.setupContentProvider(HostMediaStoreProvider.class, MediaStore.AUTHORITY);
//
// Every call looks at the image and video files lying at that moment under
// Environment.getExternalStorageDirectory() and under the host's folder of public directories
// (DCIM, Pictures, ...), which on a device lies inside external storage but here lies beside it
// (see roots()). Both are walked recursively, apps' own Android/ folder left out as a device's
// media store does; images and videos are told apart by file extension. The files are loaded as
// rows into an in-memory SQLite table and the request is run there, so the selection, its
// arguments and the sort order are honoured by SQLite itself.
// Columns: _id, _data, date_added, media_type, mime_type, title. A path keeps its _id for the
// provider's life; new paths get the next numbers, from 1 up.
//
// Collections: MediaStore.Files (content://media/<volume>/file), MediaStore.Images.Media
// (.../images/media) and MediaStore.Video.Media (.../video/media) of the volume "external" (or
// "external_primary"), each optionally followed by an _id (ContentUris.withAppendedId).
//  - query: the rows of that collection (or that one row) matching the selection, in the sort order.
//  - delete: removes the files of the matching rows from disk and answers how many it removed.
//  - update: changes nothing (the app renames files itself) and answers how many rows match.
//  - call("create_delete_request", extras with "clip_data", a ClipData of item Uris): what
//    MediaStore.createDeleteRequest calls; answers under MediaStore.EXTRA_RESULT a PendingIntent for
//    HostMediaDeleteActivity, which deletes the named items and finishes with RESULT_OK, as the
//    system's confirmation dialog does when the user agrees.
package hostmedia;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HostMediaStoreProvider extends ContentProvider {

    /** The method MediaStore.createDeleteRequest calls, and the extra it puts the Uris under. */
    static final String CREATE_DELETE_REQUEST = "create_delete_request";
    static final String EXTRA_CLIP_DATA = "clip_data";

    static final String TABLE = "files";
    static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.TITLE,
    };

    private static final Map<String, String> IMAGE_TYPES = new HashMap<>();
    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();

    static {
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("bmp", "image/x-ms-bmp");
        IMAGE_TYPES.put("webp", "image/webp");
        IMAGE_TYPES.put("heic", "image/heic");
        IMAGE_TYPES.put("heif", "image/heif");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("m4v", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("3gpp", "video/3gpp");
        VIDEO_TYPES.put("avi", "video/avi");
        VIDEO_TYPES.put("wmv", "video/x-ms-wmv");
        VIDEO_TYPES.put("flv", "video/x-flv");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("mov", "video/quicktime");
        VIDEO_TYPES.put("ts", "video/mp2ts");
    }

    private final Object lock = new Object();
    private final Map<String, Long> ids = new HashMap<>();
    private long nextId = 1;
    private int nextRequestCode = 1;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void shutdown() {
        synchronized (lock) {
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String where = where(uri, selection);
        synchronized (lock) {
            SQLiteDatabase table = load();
            // Copied out while the lock is held, so a later reload cannot change what it shows.
            try (Cursor c = table.query(TABLE, projection, where, selectionArgs, null, null, sortOrder)) {
                MatrixCursor result = new MatrixCursor(c.getColumnNames(), c.getCount());
                while (c.moveToNext()) {
                    Object[] row = new Object[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (c.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                            case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                            case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
                            default: row[i] = c.getString(i);
                        }
                    }
                    result.addRow(row);
                }
                if (getContext() != null) {
                    result.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return result;
            }
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String where = where(uri, selection);
        int removed = 0;
        synchronized (lock) {
            SQLiteDatabase table = load();
            try (Cursor c = table.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, where,
                    selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    File file = new File(path);
                    if (file.delete() || !file.exists()) {
                        ids.remove(path);
                        removed++;
                    }
                }
            }
        }
        if (removed > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return removed;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        String where = where(uri, selection);
        synchronized (lock) {
            SQLiteDatabase table = load();
            try (Cursor c = table.query(TABLE, new String[]{MediaStore.MediaColumns._ID}, where,
                    selectionArgs, null, null, null)) {
                return c.getCount();
            }
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("The host's media store takes no inserts: " + uri);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Target target = Target.of(uri);
        if (target.id == null) {
            return null;
        }
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("deprecation") // the typed getParcelable is API 33+
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (!CREATE_DELETE_REQUEST.equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData clip = extras == null ? null : extras.getParcelable(EXTRA_CLIP_DATA);
        if (clip == null || clip.getItemCount() == 0) {
            throw new IllegalArgumentException("A delete request names no items");
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (uri == null || Target.of(uri).id == null) {
                throw new IllegalArgumentException("All requested items must be referenced by specific ID: " + uri);
            }
            uris.add(uri);
        }
        Intent intent = new Intent(getContext(), HostMediaDeleteActivity.class)
                .putParcelableArrayListExtra(HostMediaDeleteActivity.EXTRA_URIS, uris);
        int requestCode;
        synchronized (lock) {
            requestCode = nextRequestCode++;
        }
        PendingIntent pending = PendingIntent.getActivity(getContext(), requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT, pending);
        return result;
    }

    /** The WHERE clause for the Uri's collection (and _id), joined with the caller's selection. */
    private static String where(Uri uri, @Nullable String selection) {
        Target target = Target.of(uri);
        StringBuilder where = new StringBuilder(target.filter);
        if (target.id != null) {
            where.append(" AND ").append(MediaStore.MediaColumns._ID).append('=').append(target.id);
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    /** Fills the table anew from the files under external storage now. Call with the lock held. */
    private SQLiteDatabase load() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT NOT NULL, "
                    + "date_added INTEGER, media_type INTEGER, mime_type TEXT, title TEXT)");
        }
        List<File> files = new ArrayList<>();
        for (File root : roots()) {
            File[] top = root.listFiles();
            if (top == null) {
                continue;
            }
            Arrays.sort(top);
            for (File child : top) {
                // Android/data and Android/obb are apps' own folders, which a media store leaves out.
                if (child.isDirectory() && !child.getName().equals("Android")) {
                    walk(child, files);
                } else if (child.isFile()) {
                    files.add(child);
                }
            }
        }
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            ContentValues row = new ContentValues();
            for (File file : files) {
                String path = file.getAbsolutePath();
                String ext = extension(file.getName());
                String mime = IMAGE_TYPES.get(ext);
                int type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                if (mime == null) {
                    mime = VIDEO_TYPES.get(ext);
                    type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                }
                if (mime == null) {
                    continue;
                }
                Long id = ids.get(path);
                if (id == null) {
                    id = nextId++;
                    ids.put(path, id);
                }
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                row.clear();
                row.put(MediaStore.MediaColumns._ID, id);
                row.put(MediaStore.MediaColumns.DATA, path);
                row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
                row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                row.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
                db.insertOrThrow(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return db;
    }

    /**
     * External storage, and the folder holding the public directories (DCIM, Pictures, ...) when
     * it lies outside it: on a device they are inside, but the host puts them in a folder of their
     * own, and the app writes there (crops, restored photos).
     */
    private static List<File> roots() {
        List<File> roots = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            roots.add(root.getAbsoluteFile());
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File shared = dcim == null ? null : dcim.getAbsoluteFile().getParentFile();
        if (shared != null && (root == null
                || (!within(shared, root.getAbsoluteFile()) && !within(root.getAbsoluteFile(), shared)))) {
            roots.add(shared);
        }
        return roots;
    }

    private static boolean within(File file, File dir) {
        String d = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
        return file.getPath().equals(dir.getPath()) || file.getPath().startsWith(d);
    }

    /** Adds every regular file under dir, depth first, in name order. */
    private static void walk(@Nullable File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Which rows a media-store Uri addresses: an SQL filter, and the _id if it names one. */
    private static final class Target {
        final String filter;
        final Long id;

        private Target(String filter, Long id) {
            this.filter = filter;
            this.id = id;
        }

        static Target of(Uri uri) {
            if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                throw new IllegalArgumentException("Not a media-store Uri: " + uri);
            }
            List<String> s = uri.getPathSegments();
            if (s.size() >= 2) {
                String volume = s.get(0);
                boolean external = MediaStore.VOLUME_EXTERNAL.equals(volume)
                        || MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume);
                // Nothing lives on the internal volume here.
                String none = MediaStore.VOLUME_INTERNAL.equals(volume) ? "0" : null;
                if (external || none != null) {
                    int rest;
                    String filter;
                    if (s.get(1).equals("file")) {
                        rest = 2;
                        filter = "1";
                    } else if (s.size() >= 3 && s.get(1).equals("images") && s.get(2).equals("media")) {
                        rest = 3;
                        filter = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    } else if (s.size() >= 3 && s.get(1).equals("video") && s.get(2).equals("media")) {
                        rest = 3;
                        filter = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    } else {
                        rest = -1;
                        filter = null;
                    }
                    if (none != null) {
                        filter = none;
                    }
                    if (rest == s.size()) {
                        return new Target(filter, null);
                    }
                    if (rest > 0 && rest + 1 == s.size()) {
                        try {
                            return new Target(filter, ContentUris.parseId(uri));
                        } catch (NumberFormatException ignored) {
                            // falls through to the error below
                        }
                    }
                }
            }
            throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
        }
    }
}
