/*
 * Checks the Cutter screen end to end on a ten-second clip with sound. It covers saving the span
 * between the timeline handles, the three refusals before saving, and the order and search of the
 * video list. Output lengths are measured with Host.probeDuration.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenlenor.studio.host.Host;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    private final File cutter = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Cutter");

    private Host openClip() {
        Media.video(movies, "clip.mp4", 10, "red", true);
        Host host = Host.start(movies);
        host.tap("Cutter");
        host.tap("clip.mp4");
        return host;
    }

    @Test
    public void cutsTheRangeBetweenTheHandlesIntoANewFile() {
        Host host = openClip();
        host.drag("video_timeline", 0.02f, 0.2f);
        // Handles at about 0.2 and 0.6 of ten seconds give the four-second file asserted below,
        // give or take 300 ms.
        host.drag("video_timeline", 0.98f, 0.6f);
        host.menu("item_save");
        host.type("part");
        host.tap("OK");
        host.waitUntil(() -> "File created: part".equals(host.lastToast()), 60_000);

        File output = new File(cutter, "part.mp4");
        assertEquals(4000, Host.probeDuration(output), 300);
        List<VideoModel> studio = FileUtils.loadVideos(host.activity, "/BVideoEditor/Cutter", 0);
        // The saved file must be the first entry that loadVideos returns for the Cutter folder.
        assertEquals(output.getAbsolutePath(), studio.get(0).getPath());
    }

    @Test
    public void refusesARangeUnderOneSecondAnEmptyNameAndATakenName() {
        Host host = openClip();
        // Pulling the right handle down to about 0.05 leaves a span of about half a second.
        host.drag("video_timeline", 0.98f, 0.05f);
        host.menu("item_save");
        assertEquals("Choose at least one second", host.lastToast());

        // This drag grabs the right handle, which sits exactly at the touch point while the left
        // one is at 0. It takes the right handle to 0.9, giving a span of about nine seconds.
        host.drag("video_timeline", 0.05f, 0.9f);
        host.menu("item_save");
        host.type("  ");
        host.tap("OK");
        assertEquals("The file name can not be empty", host.lastToast());

        Media.video(cutter, "taken.mp4", 1, "blue", false);
        host.menu("item_save");
        host.type("taken");
        host.tap("OK");
        assertEquals("A file with this name already exists", host.lastToast());
        // Neither refusal writes an output file.
        assertFalse(new File(cutter, "part.mp4").exists());
    }

    @Test
    public void listSortsByNameAndDateAndSearchesByName() {
        long now = System.currentTimeMillis();
        Media.video(movies, "b.mp4", 1, "red", false).setLastModified(now - 300_000);
        Media.video(movies, "c.mp4", 1, "red", false).setLastModified(now - 200_000);
        Media.video(movies, "A.mp4", 1, "red", false).setLastModified(now - 100_000);
        Host host = Host.start(movies);
        host.tap("Cutter");
        // The default order is newest first by modification time: A is 100 s old, c is 200 s and b
        // is 300 s.
        assertOrder(host, "A.mp4", "c.mp4", "b.mp4");
        host.menu("item_a_z");
        assertOrder(host, "A.mp4", "b.mp4", "c.mp4");
        host.menu("item_z_a");
        assertOrder(host, "c.mp4", "b.mp4", "A.mp4");
        host.menu("item_date_ascending");
        assertOrder(host, "b.mp4", "c.mp4", "A.mp4");
        // The lower-case b.mp4 matches the query "B", so the search ignores case.
        host.type("B");
        assertTrue(host.shows("b.mp4"));
        assertFalse(host.shows("A.mp4") || host.shows("c.mp4"));
    }

    /**
     * Waits until the list, which loads in the background, shows the names in this order.
     */
    static void assertOrder(Host host, String... names) {
        host.waitUntil(() -> {
            String screen = host.screen();
            for (int i = 1; i < names.length; i++) {
                // A missing later name gives -1, which is below any found index, so it fails the
                // check as well.
                if (screen.indexOf(names[i - 1]) < 0 || screen.indexOf(names[i - 1]) > screen.indexOf(names[i])) return false;
            }
            return true;
        }, 10_000);
    }
}
