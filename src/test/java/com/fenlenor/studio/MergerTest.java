/*
 * Drives the Merger screen on three colour clips: red and blue of one second each and green of
 * two. It checks the order of the joined file by sampling frame colours. names reads the rows of
 * the gallery and selection lists straight from the view tree.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenor.studio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergerTest {
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");

    private Host openMerger() {
        Media.video(movies, "red.mp4", 1, "red", true);
        Media.video(movies, "green.mp4", 2, "lime", true);
        Media.video(movies, "blue.mp4", 1, "blue", true);
        Host host = Host.start(movies);
        host.tap("Merger");
        return host;
    }

    /**
     * The names in the gallery (list 0) or in the selected side bar (list 1).
     */
    private static List<String> names(Host host, int list) {
        // Both lists are children of the first child of viewDetailsSelectFolder, the gallery first
        // and then the selection.
        ViewGroup lists = (ViewGroup) ((ViewGroup) host.find("viewDetailsSelectFolder")).getChildAt(0);
        ViewGroup rows = (ViewGroup) lists.getChildAt(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(dev.mixaudio.withVideo.mixer.R.id.name);
            names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    @Test
    public void mergesTheSelectedVideosInTheChosenOrder() {
        Host host = openMerger();
        host.tap("red.mp4");
        host.tap("green.mp4");
        host.menu("item_search");
        host.tap("blue.mp4");
        host.menu("action_select_file");
        // Dragging red by its sort handle to blue's place gives the order green, blue, red.
        host.dragTo("red.mp4", "iv_sort", "blue.mp4");
        host.menu("item_save");
        host.type("joined");
        host.tap("OK");
        host.waitUntil(() -> "File created: joined".equals(host.lastToast()), 60_000);

        File output = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Merger/joined.mp4");
        // Green fills 0 to 2 s, blue 2 to 3 s and red 3 to 4 s, so sampling at 1, 2.5 and 3.5 hits
        // the middle of each part.
        assertEquals(4000, Host.probeDuration(output), 150);
        assertEquals("green", colorAt(output, 1));
        assertEquals("blue", colorAt(output, 2.5));
        assertEquals("red", colorAt(output, 3.5));
    }

    private static String colorAt(File video, double seconds) {
        // Scales one frame at the given time down to a single pixel and prints its three RGB bytes
        // as decimal numbers.
        String rgb = Host.run("sh", "-c", "ffmpeg -v error -ss " + seconds + " -i '" + video + "' -frames:v 1 -s 1x1 -f rawvideo -pix_fmt rgb24 - | od -An -tu1");
        String[] channels = rgb.trim().split("\\s+");
        String[] names = {"red", "green", "blue"};
        int strongest = 0;
        // The strongest channel names the colour; a tie keeps the earlier channel, because the
        // test is strictly greater than.
        for (int i = 1; i < 3; i++) {
            if (Integer.parseInt(channels[i]) > Integer.parseInt(channels[strongest])) strongest = i;
        }
        return names[strongest];
    }

    @Test
    public void selectionMovesVideosBetweenTheListsAndNeedsTwo() {
        Host host = openMerger();
        host.tap("green.mp4");
        host.menu("action_select_file");
        assertEquals("Select at least two videos to merge", host.lastToast());

        host.menu("item_search");
        host.tap("red.mp4");
        assertEquals(List.of("blue.mp4"), names(host, 0));
        assertEquals(List.of("green.mp4", "red.mp4"), names(host, 1));

        host.tap("green.mp4");
        // Tapping a selected row sends it back to the gallery, where it is added after blue.
        assertEquals(List.of("blue.mp4", "green.mp4"), names(host, 0));
        assertEquals(List.of("red.mp4"), names(host, 1));
    }
}
