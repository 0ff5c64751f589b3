/*
 * Reads the container name out of ffmpeg's probe text and keeps the MediaStore video table matched
 * to the files on disk. registerFile inserts a row whose length comes from readDuration.
 * notifyRenamed rewrites the row found by its old path, and notifyDeleted hands removal to
 * FileUtils.
 */
package com.fenlenor.studio.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the container format from ffmpeg's probe, and keeps MediaStore in step with the files
 * that the app writes, deletes and renames.
 */
public class FormatChecker {
    /**
     * The lazy group stops at the first ", from", so commas inside the format list stay in it:
     * "Input #0, mov,mp4,m4a, from 'a'" yields "mov,mp4,m4a".
     */
    private static final Pattern INPUT = Pattern.compile("Input #0, (.+?), from");

    /**
     * The container format that "ffmpeg -i" names ("mov,mp4,m4a,3gp,3g2,mj2"), or "" when it names
     * none.
     */
    public static String getFormat(String ffmpegOutput) {
        Matcher matcher = INPUT.matcher(ffmpegOutput);
        // find searches anywhere in the text, so probe lines before the Input line do not matter,
        // and only the first match is read.
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void registerFile(Context context, String title, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // File.length gives 0 for a missing file, and DATE_ADDED is in seconds, so the
        // milliseconds clock is divided by 1000.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DURATION, readDuration(path));
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A media file's length in milliseconds, or 0 when it cannot be read.
     */
    public static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void notifyDeleted(Context context, String path) {
        FileUtils.removeMediaEntry(context, path);
    }

    public static void notifyRenamed(String oldPath, String newPath, String name, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        // The row is matched by its old DATA path; the context comes last here, unlike in the
        // other methods.
        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{oldPath});
    }
}
