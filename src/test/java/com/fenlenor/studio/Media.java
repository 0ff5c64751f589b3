/*
 * Builds test inputs by running ffmpeg through Host.run. lavfi sources give a one-colour video,
 * with an optional 440 Hz tone, or a 660 Hz song, and ffprobe lists a file's stream types.
 */
package com.fenlenor.studio;

import com.fenlenor.studio.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes small media files with Debian's ffmpeg for the tests.
 */
final class Media {
    private Media() {
    }

    /**
     * A video of one colour, with a tone unless audio is false; extra ffmpeg options (codec, size)
     * may follow.
     */
    static File video(File dir, String name, double seconds, String color, boolean audio, String... options) {
        dir.mkdirs();
        File file = new File(dir, name);
        // -y overwrites a file left by an earlier run, and -v error limits output to real errors.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "color=c=" + color + ":s=176x144:r=25:d=" + seconds));
        if (audio) command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        // Any caller option replaces the whole default set, so a caller who passes options must
        // also name the codec.
        command.addAll(Arrays.asList(options.length > 0 ? options : new String[]{"-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p"}));
        // -t caps the output at the requested length even when there are two inputs.
        command.addAll(Arrays.asList("-t", String.valueOf(seconds), file.getAbsolutePath()));
        Host.run(command.toArray(new String[0]));
        return file;
    }

    static File song(File dir, String name, double seconds) {
        dir.mkdirs();
        File file = new File(dir, name);
        Host.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getAbsolutePath());
        return file;
    }

    /**
     * The codec types of a file's streams, e.g. "video,audio".
     */
    static String streams(File file) {
        return Host.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getAbsolutePath())
                .trim().replace("\n", ",");
    }
}
