/*
 * Serves media rows to the picker from an in-memory SQLite database. URIs under the "media"
 * authority map to an images table or a video table, and query, insert, update and delete pass
 * straight through to that table. Tests insert rows holding file paths and dates, and the picker
 * reads them back through the content resolver.
 */
package vchat.common.picker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The device's media store as the picker reads it: a table of pictures and one of videos. */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Codes 0 and 1 are what table() switches on; any other URI gives NO_MATCH.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    static {
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/video/media", 1);
    }

    @Override
    public boolean onCreate() {
        // A null database name makes SQLiteOpenHelper keep the database in memory, so each
        // provider instance starts with empty tables.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
                // Only video rows have a duration column.
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 0:
                return "images";
            case 1:
                return "video";
            default:
                // An unknown URI throws instead of returning null or 0, so a wrong table path
                // fails at once.
                throw new IllegalArgumentException("unknown " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI; SQLiteDatabase.insert gives -1 when the
        // insert fails.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
