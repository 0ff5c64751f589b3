/*
 * Unit-tests, without Robolectric, the pure text helpers in FileUtils and FormatChecker on fixed
 * strings.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertEquals;

import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.FormatChecker;

import org.junit.Test;

/**
 * The text rules that the lists and the ffmpeg probes rest on.
 */
public class FileUtilsTest {

    @Test
    public void formatsLengthsSizesAndInfoLines() {
        // 59 999 ms shows as 00:59, so part seconds are dropped, and hours appear only when
        // present: 3 725 000 ms is 1 h 2 min 5 s.
        assertEquals("00:59", FileUtils.formatDuration(59_999));
        assertEquals("1:02:05", FileUtils.formatDuration(3_725_000));
        assertEquals("512 B", FileUtils.formatSize(512));
        // Sizes step by 1024 and show one decimal, so 1536 bytes is 1.5 KB.
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        assertEquals("5.0 MB", FileUtils.formatSize(5 * 1024 * 1024));
        assertEquals("MP4", FileUtils.formatInfo("/a/b.mp4"));
        assertEquals(".3gpp", FileUtils.getExtension("/x/clip.3gpp"));
        // A dot in a directory name does not count as an extension.
        assertEquals("", FileUtils.getExtension("/x.y/clip"));
    }

    @Test
    public void readsFfmpegProbesAndProgress() {
        String probe = "Input #0, mov,mp4,m4a,3gp,3g2,mj2, from '/a.mp4':\n"
                + "  Stream #0:0[0x1](und): Video: h264 (High) (avc1 / 0x31637661), yuv420p, 176x144\n"
                + "  Stream #0:1[0x2](und): Audio: aac (LC) (mp4a / 0x6134706D), 44100 Hz, mono\n";
        assertEquals("mov,mp4,m4a,3gp,3g2,mj2", FormatChecker.getFormat(probe));
        assertEquals("h264", FileUtils.getVideoCodec(probe));
        assertEquals("aac", FileUtils.getAudioCodec(probe));
        // Cutting off the last Stream line leaves no audio stream, so the codec comes back empty.
        assertEquals("", FileUtils.getAudioCodec(probe.substring(0, probe.lastIndexOf("  Stream"))));
        assertEquals("", FormatChecker.getFormat("/a.mp4: Invalid data found when processing input"));

        // The second argument is the total in seconds: a time of 5 s out of 10 gives 50, 65 s is
        // capped at 100, and a line with no time gives -1.
        assertEquals(50, FileUtils.parseProgress("frame=  125 fps=0.0 q=-1.0 size=  256kB time=00:00:05.00 bitrate=", 10));
        assertEquals(100, FileUtils.parseProgress("time=00:01:05.00", 10));
        assertEquals(-1, FileUtils.parseProgress("Press [q] to stop", 10));
    }
}
