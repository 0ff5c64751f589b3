package com.fenlenor.studio.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Host part (test scope): the device's media metadata reader under Robolectric. A file's length
 * comes from Debian's ffprobe, as the device would read it from the file itself.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        File file = new File(path);
        if (file.isFile()) {
            // Only an existing regular file gets a probed duration; other paths keep what the
            // shadow was given.
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Host.probeDuration(file)));
        }
        super.setDataSource(path);
    }
}
