/*
 * Names the hidden .temp folder under BVideoEditor on external storage, and offers a delete helper
 * that returns File.delete's result.
 */
package com.fenlenor.studio.storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's working folder for the trimmed song that Add Music puts under the video.
 */
public class StorageHelper {
    public static File outputDir = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/.temp");

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
