package com.fenlenor.studio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlenor.studio.activity.MainActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Host part (test scope): what a device gives the app and Robolectric lacks, shared by the README's
 * start and the tests. It installs the media provider, scans media files into it (the device's
 * media scanner; lengths read with Debian's ffprobe, which the media player shadow uses too),
 * starts MainActivity, puts Debian's ffmpeg
 * where FFmpegAndroid runs its binary once the start has loaded the library's own, runs the
 * services the app starts, and taps, types and reads the screen as a user would.
 */
public class Host {
    private static final String[] VIDEO = {".mp4", ".mkv", ".3gp", ".mov", ".avi", ".webm"};
    private static final String[] AUDIO = {".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg"};
    public final MainActivity activity;

    private Host(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Scans each folder's media files, then starts the app as the launcher would.
     */
    public static Host start(File... mediaFolders) {
        // The library picks its binary by CPU; its ARM check needs a JNI library that cannot load here.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // FFmpeg keeps its first Context in a static field, which outlives a test.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The player learns a file's length from the file, as ffprobe reads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) probeDuration(new File(Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath())), 0));
        for (File folder : mediaFolders) scan(folder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host host = new Host(activity);
        host.installFFmpeg();
        return host;
    }

    private void installFFmpeg() {
        FFmpeg ffmpeg = FFmpeg.getInstance(activity);
        waitUntil(() -> {
            AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(ffmpeg, "ffmpegLoadLibraryAsyncTask");
            return load == null || load.getStatus() == AsyncTask.Status.FINISHED;
        }, 60_000);
        // The library's binaries are Android builds; Debian's ffmpeg does their work here.
        File binary = new File(activity.getFilesDir(), "ffmpeg");
        try {
            Files.deleteIfExists(binary.toPath());
            Files.createSymbolicLink(binary.toPath(), new File("/usr/bin/ffmpeg").toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The media scanner: every video and song below folder goes into MediaStore.
     */
    public static void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
            Uri uri;
            // Unlike the device's scanner, which skips folders that hold a .nomedia file and knows
            // many more types, this takes every file whose lower-cased extension is in VIDEO or
            // AUDIO and no other.
            if (List.of(VIDEO).contains(extension)) uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            else if (List.of(AUDIO).contains(extension)) uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            else continue;
            // A device's scanner reads the length itself; here ffprobe must read it, and a file it
            // cannot read stops the scan with an exception.
            long duration = probeDuration(file);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.length() - extension.length()));
            // The device sets DATE_ADDED to when a file first enters MediaStore; here it is the
            // file's last-modified time in seconds, so a test orders files by date by setting that
            // time before the scan.
            values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.DURATION, duration);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        }
    }

    /**
     * A media file's length in milliseconds, as Debian's ffprobe reads it.
     */
    public static long probeDuration(File file) {
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getAbsolutePath()).trim();
        return Math.round(Double.parseDouble(seconds) * 1000);
    }

    /**
     * Runs a host command and returns what it printed; fails when it fails.
     */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + "\n" + output);
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's main thread, its background work and the started services run until the
     * condition holds; fails after timeoutMillis.
     */
    public void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; screen:\n" + screen());
            pause();
        }
    }

    /**
     * Lets the app run for a while, as a user waits.
     */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end, millis + 60_000);
    }

    /**
     * Lets the app settle: its main thread runs for a second of its time after its background
     * tasks have finished, and the pool stays idle for ten pauses of real time, so that a task
     * just handed to a waiting worker has started before the pool counts as idle.
     */
    public void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60_000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The service manager: creates each service the app started and hands it the intent.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
                // A device creates a running service once and passes later starts to that instance
                // with a rising start id; here each started intent gets a new instance, created
                // and started with start id 1, and none is destroyed.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The root views of the app's windows, the top one last.
     */
    private List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    /**
     * The shown views of one window, parents before children.
     */
    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    /**
     * The shown views of every window, the top window's last.
     */
    private List<View> shown() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) views.addAll(shown(root));
        return views;
    }

    private static void collect(View view, List<View> out) {
        if (!view.isShown()) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A pager shows its current page; the others wait beside it, off the screen.
                if (!(view instanceof ViewPager) || child.getLeft() == ((ViewPager) view).getCurrentItem() * view.getWidth()) {
                    collect(child, out);
                }
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The shown view, in the topmost window that has one, whose text, id name or description is
     * label.
     */
    public View find(String label) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> views = shown(roots.get(i));
            // Views drawn later stand on top, as a fragment added over another does.
            java.util.Collections.reverse(views);
            for (View view : views) {
                boolean text = view instanceof TextView && label.contentEquals(((TextView) view).getText());
                if (text || label.equals(idName(view)) || label.contentEquals(String.valueOf(view.getContentDescription()))) {
                    return view;
                }
            }
        }
        throw new AssertionError("no view shows \"" + label + "\"; screen:\n" + screen());
    }

    public boolean shows(String label) {
        try {
            find(label);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * A finger tap at the middle of the view, or of the row or button that holds it.
     */
    public void tap(String label) {
        View view = find(label);
        for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
            if (parent.isClickable()) {
                view = parent;
                break;
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f);
        idle();
    }

    public void longPress(String label) {
        View view = find(label);
        while (!view.isLongClickable()) view = (View) view.getParent();
        // The long-click listener runs without touch events, unlike a held finger, so touch
        // listeners never see this press.
        view.performLongClick();
        idle();
    }

    /**
     * Drags a finger across the view from one fraction of its width to another, at mid height.
     */
    public void drag(String label, float from, float to) {
        View view = find(label);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() * from, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() * to);
        idle();
    }

    /**
     * The list row that shows label.
     */
    private View row(String label) {
        View row = find(label);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Taps the view with the given id name in the list row that shows label.
     */
    public void tapInRow(String label, String idName) {
        View view = row(label).findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        // performClick reaches only the click listener, with no touch events, unlike a finger on
        // the view.
        view.performClick();
        idle();
    }

    /**
     * Drags, by the handle in its row, the list row that shows label to where the row that shows
     * target stands.
     */
    public void dragTo(String label, String handle, String target) {
        View row = row(label);
        View grip = row.findViewById(activity.getResources().getIdentifier(handle, "id", activity.getPackageName()));
        View targetRow = row(target);
        // A little past the target row's top, as a finger goes until the rows trade places.
        float distance = targetRow.getTop() - row.getTop() + Math.signum(targetRow.getTop() - row.getTop()) * row.getHeight() / 4f;
        int[] from = new int[2];
        grip.getLocationInWindow(from);
        View root = grip.getRootView();
        float x = from[0] + grip.getWidth() / 2f;
        float y = from[1] + grip.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            float atY = y + distance * step / 10f;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, atY, 0));
            idle();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        idle();
    }

    private static void touch(View root, float x, float y, float toX) {
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Chooses a toolbar menu item by its id name, as from the toolbar or its overflow.
     */
    public void menu(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> views = shown();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof Toolbar) {
                Menu menu = ((Toolbar) views.get(i)).getMenu();
                if (menu.findItem(id) != null && menu.findItem(id).isVisible()) {
                    // The item's action runs directly, so the overflow popup a user would open is
                    // never shown.
                    menu.performIdentifierAction(id, 0);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no toolbar item " + idName + "; screen:\n" + screen());
    }

    /**
     * Types into the top window's search field, or else its text field.
     */
    public void type(String text) {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<View> views = shown(roots.get(r));
            for (View view : views) {
                // One setQuery call with submit false gives the whole text at once and no submit,
                // where a keyboard would send a change per key.
                if (view instanceof SearchView) {
                    ((SearchView) view).setQuery(text, false);
                    idle();
                    return;
                }
            }
            for (View view : views) {
                // setText replaces the field's text at once, with no key events.
                if (view instanceof EditText) {
                    ((EditText) view).setText(text);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no text field; screen:\n" + screen());
    }

    /**
     * Taps the top toolbar's navigation arrow.
     */
    public void up() {
        List<View> views = shown();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof android.widget.ImageButton && views.get(i).getParent() instanceof Toolbar) {
                views.get(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no toolbar arrow; screen:\n" + screen());
    }

    public void back() {
        // The activity's dispatcher is called directly, so no back key event reaches a focused
        // view or a shown dialog, unlike the device's back button.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * What the windows show: each window's texts, one line a view, the top window last.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            List<View> views = shown(root);
            out.append("--- window\n");
            for (View view : views) {
                String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
                if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) text = "[" + ((Toolbar) view).getTitle() + "]";
                if (!text.isEmpty()) out.append(text).append('\n');
            }
        }
        if (lastToast() != null) out.append("toast: ").append(lastToast()).append('\n');
        return out.toString();
    }

    /**
     * Draws the top window into a PNG file.
     */
    public void screenshot(File file) {
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
