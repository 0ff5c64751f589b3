/*
 * Drives the Add Music screen in Robolectric on a six-second silent video and two songs of 8 and
 * 20 seconds. openSongs opens the video and its song list. Each test then picks a song and a part
 * of it, and checks what is saved or refused.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.TextView;

import com.fenlenor.studio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {
    private final File storage = Environment.getExternalStorageDirectory();

    private Host openSongs() {
        Media.video(new File(storage, "Movies"), "mute.mp4", 6, "navy", false);
        Media.song(new File(storage, "Music"), "one.mp3", 8);
        Media.song(new File(storage, "Music"), "two.mp3", 20);
        Host host = Host.start(new File(storage, "Movies"), new File(storage, "Music"));
        host.tap("Add Music");
        host.tap("mute.mp4");
        // The music button appears only once the video has loaded; the song list is ready once
        // "two" shows.
        host.waitUntil(() -> host.shows("tv_music"), 30_000);
        host.tap("tv_music");
        host.waitUntil(() -> host.shows("two"), 10_000);
        return host;
    }

    private static String song(Host host) {
        return ((TextView) host.find("tv_name_song")).getText().toString();
    }

    @Test
    public void givesASilentVideoThePartOfTheSongChosen() {
        Host host = openSongs();
        host.tap("one");
        host.tap("iv_next");
        assertEquals("two.mp3", song(host));
        // Each drag starts near an end to grab that thumb, taking the min thumb to about 0.3 of
        // the song and the max thumb to about 0.8.
        host.drag("rangeSeekbar", 0.02f, 0.3f);
        host.drag("rangeSeekbar", 0.98f, 0.8f);
        host.menu("item_done");
        host.waitUntil(() -> host.shows("temp1.mp3"), 30_000);
        host.menu("item_save");
        host.type("scored");
        host.tap("OK");
        host.waitUntil(() -> "File created: scored".equals(host.lastToast()), 60_000);

        File output = new File(storage, "BVideoEditor/AddMusic/scored.mp4");
        // The output keeps the video's six seconds and gains an audio stream, while the song part
        // cut into the temp file runs about 11 seconds.
        assertEquals("video,audio", Media.streams(output));
        assertEquals(6000, Host.probeDuration(output), 300);
        assertEquals(11000, Host.probeDuration(new File(storage, "BVideoEditor/.temp/temp1.mp3")), 300);
    }

    @Test
    public void refusesNoSongAndAPartUnderOneSecondAndStepsThroughTheSongs() {
        Host host = openSongs();
        host.menu("item_done");
        assertEquals("Choose a song first", host.lastToast());

        host.tap("two");
        host.tap("iv_next");
        assertEquals("one.mp3", song(host));
        host.tap("iv_previous");
        assertEquals("one.mp3", song(host));

        // The min thumb is dragged to the end, where it stops at the max thumb, so the part has no
        // length.
        host.drag("rangeSeekbar", 0.02f, 1f);
        host.menu("item_done");
        assertEquals("Choose at least one second", host.lastToast());
    }
}
