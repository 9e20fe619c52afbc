/*
 * Keeps a SQLite database of image and face file paths. addImage and addFace each insert one path
 * row, the two getters return the distinct stored paths wrapped in Image_Data, and deleteFace
 * empties the face table. Four tables are created, but only Image and Face are read or written
 * here. Each call opens the database through the helper, which creates the schema on first use and
 * rebuilds it when the stored version is older.
 */
package com.norbefen.photogalleryhiddenimage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norbefen.photogalleryhiddenimage.model.Image_Data;

import java.io.File;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
// Version 2: a device holding an older schema version gets onUpgrade, which drops every table.
super(context, "img_processing.db", null, 2);
    }

    public void onCreate(SQLiteDatabase db) {
        // The integer image_path column is the autoincrement key, and the file path itself is kept
        // in image_face.
        db.execSQL("CREATE TABLE Image ( image_path INTEGER PRIMARY KEY AUTOINCREMENT , image_face TEXT, image_location TEXT, image_thing TEXT  )");
        db.execSQL("CREATE TABLE detectedFaceTable ( rec_id_ai INTEGER PRIMARY KEY AUTOINCREMENT, face_rec_data TEXT,face_name_detected TEXT,rec_id INTEGER,rec_title TEXT,rec_distance REAL,rec_extra REAL,rec_cop BLOB )");
        db.execSQL("CREATE TABLE Face ( face_key INTEGER PRIMARY KEY AUTOINCREMENT , face_data TEXT, face_name TEXT )");
        db.execSQL("CREATE TABLE Thing ( thing_key TEXT PRIMARY KEY , thing_data TEXT  )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all stored rows rather than migrating them, and onCreate then
        // rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS Image");
        db.execSQL("DROP TABLE IF EXISTS detectedFaceTable");
        db.execSQL("DROP TABLE IF EXISTS Face");
        db.execSQL("DROP TABLE IF EXISTS Thing");
        onCreate(db);
    }

    public void addImage(String imagePath) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Only image_face is set, so image_path gets the next autoincrement value and the other
        // columns stay null.
        contentValues.put("image_face", imagePath);
        database.insert("Image", null, contentValues);
    }

    public void addFace(String facePath) {
        Log.e("TAG", "addFace: " + facePath);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("face_data", facePath);
        database.insert("Face", null, contentValues);
    }

    // Only faces whose file still exists on disk are returned.
    public ArrayList<Image_Data> getAllRecognization() {
        ArrayList<Image_Data> image_rec_list = new ArrayList();
        // DISTINCT collapses repeated paths, since addFace can insert the same path more than
        // once.
        Cursor cursor = getReadableDatabase().rawQuery("select DISTINCT face_data from Face", null);
        if (cursor.moveToFirst()) {
            do {
                Image_Data image_data = new Image_Data();
                image_data.setFace(cursor.getString(cursor.getColumnIndex("face_data")));
                try {
                    // A null face_data value makes new File throw, which lands in the catch, so
                    // that row is skipped instead of ending the scan.
                    if (new File(image_data.getFace()).exists())
                        image_rec_list.add(image_data);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } while (cursor.moveToNext());
            cursor.close();
            return image_rec_list;
        }
        // Reached when the table is empty; the caller gets an empty list, never null.
        cursor.close();
        return image_rec_list;
    }

    // Only images whose file still exists on disk are returned.
    public ArrayList<Image_Data> getAllImage() {
        ArrayList<Image_Data> image_rec_list = new ArrayList();
        Cursor cursor = getReadableDatabase().rawQuery("select DISTINCT image_face from Image", null);
        if (cursor.moveToFirst()) {
            do {
                Image_Data image_data = new Image_Data();
                image_data.setFace(cursor.getString(cursor.getColumnIndex("image_face")));
                if (new File(image_data.getFace()).exists())
                    image_rec_list.add(image_data);
            } while (cursor.moveToNext());
            cursor.close();
            return image_rec_list;
        }
        cursor.close();
        return image_rec_list;
    }

    public void deleteFace() {
        // Removes every Face row and leaves the other tables intact.
        getWritableDatabase().delete("Face", null, null);
    }
}
