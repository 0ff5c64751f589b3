package com.fenlenor.studio.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host part (test scope): the device's media provider, authority "media", under Robolectric.
 * Robolectric's own FakeMediaProvider writes _data from its own relative paths and checks mime
 * types, so it does not keep rows as the app writes them. One SQLite table holds the videos and
 * the songs; the URI's second segment ("video" or "audio") says which.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is in memory only, so its rows vanish with this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT, _data TEXT,"
                + " _display_name TEXT, title TEXT, artist TEXT, date_added INTEGER, duration INTEGER, _size INTEGER)");
        return true;
    }

    private static String mediaType(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(String selection) {
        return "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(mediaType(uri));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        return builder.query(db, projection, where(selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Stores the values exactly as given, plus media_type; the device's provider fills fields
        // such as date_added itself.
        row.put("media_type", mediaType(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the Android media provider returns a MIME type for its URIs.
        return null;
    }
}
