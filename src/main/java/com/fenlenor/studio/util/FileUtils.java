/*
 * Static helpers with no state of their own. getVideos and loadAllMusic query MediaStore for file
 * paths and metadata, skip rows whose file is missing, and build the models. The list adapters
 * then filter those models by name and show sizes and lengths through the formatters. The codec
 * and progress parsers read ffmpeg's text output, and fileExists scans the BVideoEditor tool
 * folders so a new name clashes with none of them.
 */
package com.fenlenor.studio.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenlenor.studio.model.MusicModel;
import com.fenlenor.studio.model.VideoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MediaStore queries for the device's videos and songs, and the text helpers that the lists and
 * the ffmpeg probes use.
 */
public class FileUtils {
    /**
     * The file path column; every query selects it, and folder and entry matching go by it.
     */
    private static final String DATA = MediaStore.MediaColumns.DATA;
    /**
     * Indexed by the sort codes: 0 A-Z, 1 Z-A, 2 date ascending, 3 date descending.
     */
    private static final String[] SORT_ORDERS = {
            MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE NOCASE ASC",
            MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE NOCASE DESC",
            MediaStore.MediaColumns.DATE_ADDED + " ASC",
            MediaStore.MediaColumns.DATE_ADDED + " DESC"};
    /**
     * Matches ffmpeg's time=hh:mm:ss field; group 3 holds the seconds with any fraction.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /**
     * The videos under folder (a path below external storage such as "/BVideoEditor/Cutter"), or
     * all videos when folder is null. existingOnly drops rows whose file is gone; withDuration drops
     * rows with no known length.
     */
    public static List<VideoModel> getVideos(Context context, int sortOrder, String folder, boolean existingOnly, boolean withDuration) {
        String selection = null;
        String[] args = null;
        if (folder != null) {
            // LIKE with a trailing % matches every path under the folder, subfolders included. The
            // path goes in as a bound argument, not into the SQL text.
            selection = DATA + " LIKE ?";
            args = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + folder + "/%"};
        }
        String[] columns = {DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE,
                MediaStore.Video.VideoColumns.ARTIST, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE};
        ArrayList<VideoModel> videos = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, selection, args, SORT_ORDERS[sortOrder])) {
            // query can return null, so the check sits in the loop condition. Try-with-resources
            // closes the cursor and skips the close when it is null.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Read before filtering so withDuration can drop rows with a length of 0 or less.
                long duration = cursor.getLong(5);
                if (path == null || (existingOnly && !new File(path).exists()) || (withDuration && duration <= 0)) {
                    continue;
                }
                // The display name may be missing; the file name from the path stands in for it.
                String name = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                videos.add(new VideoModel(path, name, cursor.getString(2), cursor.getString(3),
                        String.valueOf(cursor.getLong(4) * 1000), String.valueOf(duration), cursor.getLong(6)));
            }
        }
        return videos;
    }

    /**
     * One section folder's videos, such as "/BVideoEditor/Speed", in the given sort code.
     */
    public static List<VideoModel> loadVideos(Context context, String section, int sortOrder) {
        // existingOnly true drops entries for deleted files; withDuration false keeps rows whose
        // length is unknown.
        return getVideos(context, sortOrder, section, true, false);
    }

    public static List<MusicModel> loadAllMusic(Context context) {
        String[] columns = {DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION};
        List<MusicModel> songs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, SORT_ORDERS[0])) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) continue;
                String title = cursor.getString(2) != null ? cursor.getString(2) : new File(path).getName();
                songs.add(new MusicModel(path, cursor.getString(1), title, cursor.getLong(3)));
            }
        }
        return songs;
    }

    /**
     * The videos whose name holds text, case aside; an empty text keeps them all.
     */
    public static List<VideoModel> filterVideos(List<VideoModel> videos, String text) {
        List<VideoModel> result = new ArrayList<>();
        for (VideoModel video : videos) {
            if (contains(video.getName(), text)) result.add(video);
        }
        return result;
    }

    public static List<MusicModel> filterMusic(List<MusicModel> songs, String text) {
        List<MusicModel> result = new ArrayList<>();
        for (MusicModel song : songs) {
            // A song matches on its title or its display name.
            if (contains(song.getTitle(), text) || contains(song.getName(), text)) result.add(song);
        }
        return result;
    }

    private static boolean contains(String value, String text) {
        // Both sides are lower-cased with Locale.ROOT, so matching doesn't change with the device
        // language. A null value never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // Example: 3725000 ms is 3725 s, which prints as 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour, 83500 ms gives 83 s, printed 01:23; the fraction of a second is dropped.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 per step, up to GB; larger sizes stay in GB. Example: 5,000,000 bytes is
        // 4882.8 KB, then 4.8 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * A date in milliseconds, as text, in the given SimpleDateFormat pattern.
     */
    public static String formatDate(String millis, String pattern) {
        // millis must be a decimal number; any other text throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * A file's format as shown in a list: "/a/b.mp4" gives "MP4".
     */
    public static String formatInfo(String path) {
        return getExtension(path).replace(".", "").toUpperCase(Locale.ROOT);
    }

    /**
     * The extension with its dot, e.g. ".mp4"; "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last suffix counts: "a.tar.gz" gives ".gz". A name starting with a dot, such as
        // ".nomedia", counts whole as its extension.
        return dot == -1 ? "" : name.substring(dot);
    }

    /**
     * The audio codec that "ffmpeg -i" prints for the first audio stream, or "" when there is none.
     */
    public static String getAudioCodec(String ffmpegOutput) {
        return streamCodec(ffmpegOutput, "Audio");
    }

    public static String getVideoCodec(String ffmpegOutput) {
        return streamCodec(ffmpegOutput, "Video");
    }

    private static String streamCodec(String ffmpegOutput, String type) {
        // The first stream line of that type wins. "." does not cross line ends, so the codec
        // comes from that stream's own line, and \w+ stops at the first non-word character, so
        // "h264 (High)" yields "h264".
        Matcher matcher = Pattern.compile("Stream #\\d+:\\d+.*?: " + type + ": (\\w+)").matcher(ffmpegOutput);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * The percentage done that an ffmpeg progress line ("... time=00:00:05.00 ...") gives for an
     * output of totalSeconds, or -1 when the line holds no time.
     */
    public static int parseProgress(String line, long totalSeconds) {
        Matcher matcher = TIME.matcher(line);
        // Both a missing time field and an unknown length give -1, so the division below never has
        // a zero divisor.
        if (!matcher.find() || totalSeconds <= 0) return -1;
        // Example: time=00:01:30.50 is 90.5 s, which with 120 total seconds gives 75%.
        double seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        // Capped at 100 because the last reported time can pass the expected length.
        return (int) Math.min(100, seconds * 100 / totalSeconds);
    }

    /**
     * Whether a saved video under BVideoEditor already has this name, whatever its tool folder
     * and extension.
     */
    public static boolean fileExists(String name) {
        // Scans one level only: each direct subfolder of BVideoEditor, the hidden .temp folder
        // included.
        File[] folders = new File(Environment.getExternalStorageDirectory(), "BVideoEditor").listFiles(File::isDirectory);
        // listFiles returns null when BVideoEditor is missing or unreadable; then no name counts
        // as taken.
        if (folders == null) return false;
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) continue;
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                // Compares the name without its last extension, exactly and with case: "clip"
                // matches "clip.mp4" and "clip.3gp" but not "Clip.mp4".
                if ((dot == -1 ? fileName : fileName.substring(0, dot)).equals(name)) return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtils.hideSoftKeyboard(activity);
    }

    public static void removeMediaEntry(Context context, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Deletes the video rows whose path equals path exactly.
        context.getContentResolver().delete(uri, DATA + " = ?", new String[]{path});
    }
}
