/*
 * Drives the Speed tool through Host as a user would, with inputs written by Media under Movies
 * and scanned at start. The first test speeds a clip up, saves it under a typed name and checks
 * the saved file's length and streams. The second checks that an AVI and an H.263 file are refused
 * with a toast, and that a video without sound opens as silent. Tests read the screen through the
 * fragment in the container, toasts and the files on disk.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.fenlenor.studio.fragment.SpeedFragment;
import com.fenlenor.studio.fragment.VideoListFragment;
import com.fenlenor.studio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");

    private static Fragment shown(Host host) {
        // findFragmentById on the container gives the fragment now in it, so comparing its class
        // tells which screen is up.
        return host.activity.getSupportFragmentManager().findFragmentById(dev.mixaudio.withVideo.mixer.R.id.view_container);
    }

    @Test
    public void savesTheVideoAtTwiceTheSpeed() {
        Media.video(movies, "walk.mp4", 4, "green", true);
        Host host = Host.start(movies);
        host.tap("Speed");
        host.tap("walk.mp4");
        host.waitUntil(() -> host.shows("speed_seekbar"), 30_000);
        // A drag from mid-width to 0.99 of the seekbar's width sets the speed that the 2000 ms
        // check below expects to be double.
        host.drag("speed_seekbar", 0.5f, 0.99f);
        host.menu("item_save");
        host.type("fast");
        host.tap("OK");
        host.waitUntil(() -> "File created: fast".equals(host.lastToast()), 60_000);

        File output = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Speed/fast.mp4");
        // A 4-second source at twice the speed lasts 2000 ms, with 150 ms of slack either way.
        assertEquals(2000, Host.probeDuration(output), 150);
        // The sped-up file must still carry both a video and an audio stream.
        assertEquals("video,audio", Media.streams(output));
    }

    @Test
    public void refusesAviAndH263AndTakesAVideoWithoutSoundAsSilent() {
        Media.video(movies, "old.avi", 1, "red", true, "-c:v", "mpeg4");
        Media.video(movies, "phone.3gp", 1, "red", false, "-c:v", "h263");
        Media.video(movies, "mute.mp4", 1, "red", false);
        Host host = Host.start(movies);
        host.tap("Speed");

        host.tap("old.avi");
        // The .avi is refused at once, so no wait comes before this check, unlike the .3gp below.
        assertEquals("This file is not supported", host.lastToast());
        // Clearing the toast makes the next wait see only the toast from phone.3gp, not the one
        // old.avi already raised.
        ShadowToast.reset();
        host.tap("phone.3gp");
        host.waitUntil(() -> host.lastToast() != null, 30_000);
        assertEquals("This file is not supported", host.lastToast());
        // After both refusals the file list is still the shown screen.
        assertTrue(shown(host) instanceof VideoListFragment);

        host.tap("mute.mp4");
        host.waitUntil(() -> shown(host) instanceof SpeedFragment, 30_000);
        // A video with no audio stream is let through, with extra_is_silent_video set in the
        // arguments.
        assertTrue(shown(host).getArguments().getBoolean("extra_is_silent_video"));
    }
}
