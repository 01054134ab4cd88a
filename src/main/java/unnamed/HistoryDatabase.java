/*
 * Stores played videos in the single history table of history.db, one row per ytId. addVideo
 * inserts or replaces a row, deleteVideo removes one, and getAllVideos reads every row back newest
 * first. The newest-first order relies on the rowid order that replacing produces.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.music.videotube.floating.object.VideoObject;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "history";

    public HistoryDatabase(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making ytId the primary key is what lets a replace find the earlier row of the same
        // video.
        db.execSQL("CREATE TABLE " + TABLE + " (ytId TEXT PRIMARY KEY, name TEXT, image TEXT, url TEXT, author TEXT,"
                + " view INTEGER, duration INTEGER, history INTEGER, datePublish TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // a video played again replaces its row and so gets the newest rowid
    public void addVideo(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("ytId", video.getYtId());
        values.put("name", video.getName());
        values.put("image", video.getImage());
        values.put("url", video.getUrl());
        values.put("author", video.getAuthor());
        values.put("view", video.getView());
        values.put("duration", video.getDuration());
        values.put("history", video.getHistory());
        values.put("datePublish", video.getDatePublish());
        // SQLiteOpenHelper creates the table on first open and keeps the database open between
        // calls.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteVideo(VideoObject video) {
        // Deleting a ytId that has no row changes nothing.
        getWritableDatabase().delete(TABLE, "ytId = ?", new String[]{video.getYtId()});
    }

    public ArrayList<VideoObject> getAllVideos() {
        ArrayList<VideoObject> videos = new ArrayList<>();
        // Sorting by rowid descending lists the last added or replayed video first: adding a1 then
        // b2 gives b2, a1, and replaying a1 then gives a1, b2.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid DESC");
        // An empty table gives an empty list.
        while (cursor.moveToNext()) {
            VideoObject video = new VideoObject();
            // getColumnIndexOrThrow throws if a column is missing rather than reading index -1.
            video.setYtId(cursor.getString(cursor.getColumnIndexOrThrow("ytId")));
            video.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            video.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
            video.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            video.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
            // view is read as a long, and duration and history as ints, matching the setters'
            // types.
            video.setView(cursor.getLong(cursor.getColumnIndexOrThrow("view")));
            video.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
            video.setHistory(cursor.getInt(cursor.getColumnIndexOrThrow("history")));
            video.setDatePublish(cursor.getString(cursor.getColumnIndexOrThrow("datePublish")));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }
}
