/*
 * Stores favourite and completed pictures in two SQLite tables of the same shape, each row holding
 * a picture's name and path under an autoincrement id. The favourites methods and the
 * completed-picture methods mirror each other and share one private insert. Reads hand back a raw
 * cursor, and deletes match on the name.
 */
package com.fenlebex.pixelart.colorbynumber.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Favourite and completed pictures. Columns: 0 ID, 1 NAME (the picture's file name), 2 PATH.
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pixel_art.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "favorite_table";
    private static final String TABLE_COMPLETED = "completed_table";
    private static final String COL_ID = "ID";
    private static final String COL_NAME = "NAME";
    private static final String COL_PATH = "PATH";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, " + COL_PATH + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COMPLETED + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, " + COL_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops both tables and recreates them empty, so every saved
        // favourite and completed picture is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPLETED);
        onCreate(db);
    }

    // favourites

    public boolean insertData(String path, String name) {
        return insert(TABLE_FAVORITE, path, name);
    }

    public Cursor getAllData() {
        // Selects ID, NAME and PATH in that order, so cursor column indexes 0, 1 and 2 match them;
        // the caller must close the cursor.
        return getWritableDatabase().rawQuery("SELECT " + COL_ID + ", " + COL_NAME + ", " + COL_PATH + " FROM " + TABLE_FAVORITE, null);
    }

    // Rows deleted.
    public int delete_item(String name) {
        // NAME has no unique constraint, so one call deletes every row with that name; the result
        // is 0 when nothing matched.
        return getWritableDatabase().delete(TABLE_FAVORITE, COL_NAME + " = ?", new String[]{name});
    }

    // completed pictures

    public boolean insertCompetedPicture(String path, String name) {
        return insert(TABLE_COMPLETED, path, name);
    }

    public Cursor getAllCompletedPicture() {
        return getWritableDatabase().rawQuery("SELECT " + COL_ID + ", " + COL_NAME + ", " + COL_PATH + " FROM " + TABLE_COMPLETED, null);
    }

    public int delete_completed_item(String name) {
        return getWritableDatabase().delete(TABLE_COMPLETED, COL_NAME + " = ?", new String[]{name});
    }

    private boolean insert(String table, String path, String name) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_PATH, path);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and -1 becomes false.
        return getWritableDatabase().insert(table, null, values) != -1;
    }
}
