/*
 * Gives the app a local SQLite store built from a database file bundled in the assets. The
 * constructor records the database directory in DatabaseConfig.databasePath and, when no file
 * there opens, copies the asset over it. After that, each public method runs one SQL statement
 * through rawQuery on the handle kept in the database field. These statements cover a tutorial
 * flag table, a viewing history and a bookmark list. The list readers map columns by position into
 * VideoInfo or AppData and close the handle, which the next call reopens through
 * getWritableDatabase. The schema comes wholly from the asset, since onCreate creates nothing.
 */
package com.torsabex.goodmorning.videostatus2018.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.f.VideoInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used both for the database path and for the asset manager during the copy.
     */
    Context context;


    public DatabaseHelper(Context context) {

        super(context, "User_Database.db", null, 1);
        this.context = context;
        // Stores the directory that holds User_Database.db with a trailing slash, so callers can
        // append the file name; it must be set before ensureDatabaseExists runs, because the check
        // and the copy both read it.
        DatabaseConfig.databasePath = this.context.getDatabasePath("User_Database.db").getParent() + "/";

        ensureDatabaseExists();
    }

    /**
     * The last handle opened by any method; the list readers close it, and close() closes it if
     * set.
     */
    private SQLiteDatabase database;

    /**
     * Reports whether the file at databasePath opens read-only; a missing or unreadable file
     * throws SQLException, which is caught and logged, so the result is false.
     */
    private boolean isDatabaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DatabaseConfig.databasePath + "User_Database.db";
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            Log.i("Created", "DataBase Created");
        }
        // Closed at once, since the check only needs to know that the open succeeded.
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;

    }

    /**
     * Streams the bundled asset into the database path 1024 bytes at a time, creating or
     * overwriting the file there.
     */
    private void copyDatabaseFromAssets() throws IOException {

        byte[] buffer = new byte[1024];
        int length;
        OutputStream os;
        InputStream is = context.getAssets().open("User_Database.db");
        String outputFileName = DatabaseConfig.databasePath + "User_Database.db";
        os = new FileOutputStream(outputFileName);
        while (true) {
            // The loop ends when read returns -1 at the end of the asset.
            if (!((length = is.read(buffer)) > 0)) break;
            os.write(buffer, 0, length);
        }
        os.flush();
        os.close();
        is.close();
    }

    // Copies the bundled database from the assets on first run
    public void ensureDatabaseExists() {
        boolean dbExists = isDatabaseExists();
        if (!dbExists) {
            // Opening through the helper first creates the database directory and a file, so the
            // FileOutputStream below has a directory to write into; the copy then replaces that
            // file's content.
            this.getReadableDatabase();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // An IOException is rethrown as an unchecked Error, so the constructor fails
                // rather than returning with no data.
                throw new Error("Error While Coping Data");
            }
        }
    }

    /**
     * Creates nothing; the tables exist only through the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public void insertResetTutorial(String key, int value) {
        database = this.getWritableDatabase();
        // The null literal makes the id column get its next automatic value; value is concatenated
        // as an int, only the key is bound.
        String query = "INSERT INTO  Reset_Tutorial (tutorial_id,tutorial_key,tutorial_value) VALUES (" + null
                + ", ?,  " + value + ")";
        // rawQuery runs the statement only when the cursor is first moved, so moveToFirst is what
        // performs the insert; without it the table would stay unchanged.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(key)});
        cursor.moveToFirst();
        cursor.close();
    }

    public void updateResetTutorial(String key, int value) {
        database = this.getWritableDatabase();
        // Changes every row whose key matches; if none matches, nothing is written and no row is
        // added.
        String query = "Update Reset_Tutorial set tutorial_value=" + value + " where tutorial_key=? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(key)});
        cursor.moveToFirst();
        cursor.close();

    }

    public List<VideoInfo> getResetTutorials() {
        String query = "Select * from Reset_Tutorial";
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        List<VideoInfo> tuts = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                VideoInfo ad = new VideoInfo();
                // Columns are read by position from Select *, so the table's first three columns
                // go into title, path and duration in that order; an empty table gives an empty
                // list.
                ad.setTitle(cursor.getString(0));
                ad.setPath(cursor.getString(1));
                ad.setDuration(cursor.getInt(2));
                tuts.add(ad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing the shared handle here makes the next getWritableDatabase call open a new one.
        database.close();
        return tuts;

    }

    public void insertHistory(String videoId, String videoCatId, String videoName,
                              String videoImage, String videoUrl, String videoLanguage) {
        database = this.getWritableDatabase();
        String query = "INSERT INTO  User_History (id,video_id ,video_cat_id,video_name,video_image,video_link,video_language) VALUES (" + null
                + ", ?, ?"
                + ",  ?"
                + ",  ?"
                + ",  ?"
                + ",  ?"
                + ") ";
        // String.valueOf turns a null argument into the text "null", so a null is stored as that
        // word, not as SQL NULL. Nothing here checks for duplicates; countHistory reports how many
        // rows match an id pair.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId),
                String.valueOf(videoName), String.valueOf(videoImage), String.valueOf(videoUrl),
                String.valueOf(videoLanguage)});
        cursor.moveToFirst();
        cursor.close();
    }

    public List<AppData> getHistory() {
        // Sorted by id descending, so with automatically assigned ids the latest insert comes
        // first.
        String query = "Select * from User_History ORDER BY id DESC";
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        List<AppData> apps = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                AppData ad = new AppData();
                // Seven columns are mapped by position in the same order as the insert's column
                // list, which holds only if the table declares them in that order.
                ad.setId(cursor.getString(0));
                ad.setVideoId(cursor.getString(1));
                ad.setVideoCatId(cursor.getString(2));
                ad.setVideoName(cursor.getString(3));
                ad.setVideoImage(cursor.getString(4));
                ad.setVideoLink(cursor.getString(5));
                ad.setVideoLanguage(cursor.getString(6));
                apps.add(ad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return apps;
    }

    public void deleteHistory(String videoId, String videoCatId) {
        database = this.getWritableDatabase();
        // Removes every row matching both ids, including duplicates left by repeated inserts.
        String query = "delete from User_History where video_id = ? And video_cat_id =? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId)});
        cursor.moveToFirst();
        cursor.close();
    }

    public void clearHistory() {
        database = this.getWritableDatabase();
        String query = "delete from User_History";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();
    }

    public int countHistory(String videoId, String videoCatId) {
        database = this.getWritableDatabase();
        String query = "Select count(*) from User_History where video_id = ? And video_cat_id =? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId)});
        // count(*) always yields exactly one row, so moveToFirst succeeds and no match gives 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int countAllHistory() {
        database = this.getWritableDatabase();
        String query = "Select count(*) from User_History";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    public void insertBookmark(String videoId, String videoCatId, String videoName,
                              String videoImage, String videoUrl, String videoLanguage) {
        // Same statement shape and the same null handling as insertHistory, but on Bookmarks_List.
        database = this.getWritableDatabase();
        String query = "INSERT INTO  Bookmarks_List (id,video_id ,video_cat_id,video_name,video_image,video_link,video_language) VALUES (" + null
                + ", ?, ?"
                + ",  ?"
                + ",  ?"
                + ",  ?"
                + ",  ?"
                + ") ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId),
                String.valueOf(videoName), String.valueOf(videoImage), String.valueOf(videoUrl),
                String.valueOf(videoLanguage)});
        cursor.moveToFirst();
        cursor.close();
    }

    public List<AppData> getBookmarks() {
        // Newest bookmark first, read with the same positional mapping as getHistory.
        String query = "Select * from Bookmarks_List ORDER BY id DESC";
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        List<AppData> apps = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                AppData ad = new AppData();
                ad.setId(cursor.getString(0));
                ad.setVideoId(cursor.getString(1));
                ad.setVideoCatId(cursor.getString(2));
                ad.setVideoName(cursor.getString(3));
                ad.setVideoImage(cursor.getString(4));
                ad.setVideoLink(cursor.getString(5));
                ad.setVideoLanguage(cursor.getString(6));
                apps.add(ad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return apps;
    }

    public void deleteBookmark(String videoId, String videoCatId) {
        database = this.getWritableDatabase();
        // Removes every bookmark row whose video and category ids both match.
        String query = "delete from Bookmarks_List where video_id = ? And video_cat_id =? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId)});
        cursor.moveToFirst();
        cursor.close();
    }

    public void clearBookmarks() {
        database = this.getWritableDatabase();
        String query = "delete from Bookmarks_List";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();
    }

    public int countBookmark(String videoId, String videoCatId) {
        database = this.getWritableDatabase();
        // Returns how many bookmark rows match the pair, or 0 when none match.
        String query = "Select count(*) from Bookmarks_List where video_id = ? And video_cat_id =? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId), String.valueOf(videoCatId)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int countAllBookmarks() {
        database = this.getWritableDatabase();
        String query = "Select count(*) from Bookmarks_List";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    @Override
    public synchronized void close() {
        // Closes the last stored handle before the helper's own close.
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops two tables if they are present, then calls onCreate, which adds nothing back.
        db.execSQL("DROP TABLE IF EXISTS Clock");
        db.execSQL("DROP TABLE IF EXISTS Coding & Decoding");
        Log.i("dbx", "database Created");
        onCreate(db);
    }
}
