/*
 * Covers the Studio screen, which lists the videos each tool saved under BVideoEditor. openStudio
 * writes three Cutter clips with last-modified times one second apart and one Speed clip, scans
 * them, opens Studio and waits for the list. The tests then sort, search and switch tabs; rename,
 * delete and delete a selection; share, open with, show details and play. They check both the
 * screen and, through cutterFiles, what FileUtils.loadVideos reports for the Cutter folder.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.fenlenor.studio.fragment.HomeFragment;
import com.fenlenor.studio.fragment.VideoPlayerFragment;
import com.fenlenor.studio.host.Host;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    private final File editor = new File(Environment.getExternalStorageDirectory(), "BVideoEditor");

    private Host openStudio() {
        long now = System.currentTimeMillis();
        // Times 3 s, 2 s and 1 s ago make c3 the newest and a1 the oldest; Host.scan turns them
        // into DATE_ADDED, so an order by date puts c3 first.
        Media.video(new File(editor, "Cutter"), "a1.mp4", 1, "red", false).setLastModified(now - 3000);
        Media.video(new File(editor, "Cutter"), "b2.mp4", 1, "red", false).setLastModified(now - 2000);
        // c3 is two seconds long, so its Detail shows Duration: 00:02.
        Media.video(new File(editor, "Cutter"), "c3.mp4", 2, "red", false).setLastModified(now - 1000);
        // A Speed clip lets the test check that the Cutter tab lists only Cutter's files.
        Media.video(new File(editor, "Speed"), "s1.mp4", 1, "red", false);
        Host host = Host.start(editor);
        host.tap("Studio");
        host.waitUntil(() -> host.shows("a1.mp4"), 10_000);
        return host;
    }

    private List<String> cutterFiles(Host host) {
        List<String> names = new ArrayList<>();
        // loadVideos is called anew on each call, so the names reflect renames and deletes rather
        // than the rows on screen.
        for (VideoModel video : FileUtils.loadVideos(host.activity, "/BVideoEditor/Cutter", 0)) names.add(video.getName());
        return names;
    }

    @Test
    public void listsEachToolsVideosAndSearchesAndSortsThem() {
        Host host = openStudio();
        // The first order, c3, b2, a1, is both newest first and Z to A, so item_z_a leaves it
        // unchanged and only item_a_z reverses it.
        CutterTest.assertOrder(host, "c3.mp4", "b2.mp4", "a1.mp4");
        assertFalse(host.shows("s1.mp4"));
        host.menu("item_z_a");
        CutterTest.assertOrder(host, "c3.mp4", "b2.mp4", "a1.mp4");
        host.menu("item_a_z");
        CutterTest.assertOrder(host, "a1.mp4", "b2.mp4", "c3.mp4");
        // The query b leaves only b2.mp4; the empty query then brings the full list back before
        // the tab changes.
        host.type("b");
        assertTrue(host.shows("b2.mp4"));
        assertFalse(host.shows("a1.mp4") || host.shows("c3.mp4"));
        host.type("");
        // The Speed tab shows s1.mp4 and none of the Cutter files.
        host.tap("Speed");
        assertTrue(host.shows("s1.mp4"));
        assertFalse(host.shows("a1.mp4"));

        // The toolbar arrow leads from Studio back to HomeFragment.
        host.up();
        assertTrue(host.activity.getSupportFragmentManager().findFragmentById(dev.mixaudio.withVideo.mixer.R.id.view_container) instanceof HomeFragment);
    }

    @Test
    public void renamesAndDeletesFromTheSheetAndDeletesASelection() {
        Host host = openStudio();
        // Renaming a1 to b2, a name another file in the folder has, is refused with a toast.
        host.tapInRow("a1.mp4", "iv_more");
        host.tap("Rename");
        host.type("b2");
        host.tap("OK");
        assertEquals("A file with this name already exists", host.lastToast());
        host.tapInRow("a1.mp4", "iv_more");
        host.tap("Rename");
        // z9 is free, so the rename goes through and keeps the .mp4 extension, as the file checks
        // show.
        host.type("z9");
        host.tap("OK");
        assertTrue(new File(editor, "Cutter/z9.mp4").exists());
        assertFalse(new File(editor, "Cutter/a1.mp4").exists());
        assertTrue(host.shows("z9.mp4"));

        host.tapInRow("b2.mp4", "iv_more");
        host.tap("Delete");
        host.tap("Yes");
        assertFalse(new File(editor, "Cutter/b2.mp4").exists());
        // After b2 is deleted, loadVideos gives exactly c3.mp4 then z9.mp4.
        assertEquals(List.of("c3.mp4", "z9.mp4"), cutterFiles(host));

        // Two long presses select both rows; Host.screen writes a toolbar title in brackets, so
        // [2] means the title reads 2.
        host.longPress("c3.mp4");
        host.longPress("z9.mp4");
        assertTrue(host.screen().contains("[2]"));
        // Deleting the selection after OK removes both files from disk and leaves loadVideos
        // empty.
        host.menu("action_delete_all");
        host.tap("OK");
        assertFalse(new File(editor, "Cutter/c3.mp4").exists() || new File(editor, "Cutter/z9.mp4").exists());
        assertEquals(List.of(), cutterFiles(host));
    }

    @Test
    public void sharesOpensWithShowsDetailsAndPlaysFullScreen() {
        Host host = openStudio();
        File c3 = new File(editor, "Cutter/c3.mp4");
        host.tapInRow("c3.mp4", "iv_more");
        host.tap("Share");
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        // The share chooser wraps the actual intent in EXTRA_INTENT, and the file's URI is that
        // intent's EXTRA_STREAM.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI of the app's provider that ends in its path under
        // external storage, not as a file URI.
        assertEquals("content://dev.mixaudio.withVideo.mixer.provider/external/BVideoEditor/Cutter/c3.mp4", shared.toString());

        host.tapInRow("c3.mp4", "iv_more");
        host.tap("Open with");
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open with sends ACTION_VIEW on the same URI that Share used.
        assertEquals(shared, view.getData());

        host.tapInRow("c3.mp4", "iv_more");
        host.tap("Detail");
        // Detail shows the absolute path and the two-second length as 00:02.
        assertTrue(host.shows("Path: " + c3.getAbsolutePath()));
        assertTrue(host.shows("Duration: 00:02"));
        host.tap("OK");

        // Tapping a row plays it in VideoPlayerFragment with the window in full screen; going back
        // clears the flag.
        host.tap("c3.mp4");
        assertTrue(host.activity.getSupportFragmentManager().findFragmentById(dev.mixaudio.withVideo.mixer.R.id.view_container) instanceof VideoPlayerFragment);
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Masking the flags with FLAG_FULLSCREEN gives the flag itself when it is set and 0 when
        // it is not.
        assertEquals(fullScreen, host.activity.getWindow().getAttributes().flags & fullScreen);
        host.back();
        assertEquals(0, host.activity.getWindow().getAttributes().flags & fullScreen);
    }
}
