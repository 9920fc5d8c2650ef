/*
 * Runs the native decoding layer through VideoPlayer and AudioStreamPlayer under Robolectric,
 * using media that an external ffmpeg binary generates for each test. Each test follows the same
 * steps. It builds a stream with ffmpeg and starts a player with startVideo or startAudio. It then
 * hands the bytes over through feed, which ends with an empty array. Finally, end waits on the
 * player's worker thread before the output is checked. Video frames are pulled from a
 * VideoRenderer while the main looper is idled, because the player posts to a main-looper Handler.
 * Audio PCM is caught by a ShadowAudioTrack listener that keeps only AudioOutput tracks. The tests
 * need an ffmpeg on the PATH with lavfi, flv and libmp3lame.
 */
package com.renrino.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.renrino.appviewer.controller.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** Issue 3: the native library under VideoPlayer and AudioStreamPlayer, fed as RemoteConnection feeds them. */
@RunWith(RobolectricTestRunner.class)
public class AVInteropTest {
    /**
     * The same colour drives both the FLV and the raw reference frame, so the decoded planes can
     * be compared byte for byte with the reference.
     */
    static final String COLOUR = "0x3366CC";
    /**
     * The line is 39 ASCII bytes repeated 500 times, 19500 bytes in all, so no player can decide
     * after one piece.
     */
    static final byte[] NOT_MEDIA = "<p>this page is not a media stream</p>\n".repeat(500).getBytes(StandardCharsets.US_ASCII);

    /** J1: MainApp.onCreate had LibraryLoader load the library and init() returned. */
    @Test
    public void applicationStartsWithLibrary() {
        // Robolectric built the application from the manifest, and its onCreate set
        // MainApp.instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        assertSame(RuntimeEnvironment.getApplication(), MainApp.instance);
        // A non-zero handle shows that the native library is loaded and answering; the handle is
        // deleted again so nothing native is left over.
        long packet = AVInterop.newPacket();
        assertNotEquals(0, packet);
        AVInterop.deletePacket(packet);
    }

    /** J2: an FLV of a solid colour comes out as frames of its size on the VideoRenderer, planes holding the colour. */
    @Test
    public void videoStreamDecodesToColourFrames() throws Exception {
        // A 2-second 96x64 clip at 10 fps with -g 10, so each second begins with a keyframe.
        byte[] flv = ffmpeg("-f", "lavfi", "-i", "color=c=" + COLOUR + ":s=96x64:r=10:d=2",
                "-c:v", "flv", "-pix_fmt", "yuv420p", "-g", "10", "-f", "flv");
        // The reference is one raw yuv420p 16x16 frame: Y takes bytes 0–255, U takes 64 bytes from
        // 256 and V takes 64 bytes from 320, which gives the offsets read below.
        byte[] yuv = ffmpeg("-f", "lavfi", "-i", "color=c=" + COLOUR + ":s=16x16:d=1",
                "-frames:v", "1", "-pix_fmt", "yuv420p", "-f", "rawvideo");
        VideoRenderer renderer = new VideoRenderer(RuntimeEnvironment.getApplication());
        VideoPlayer player = startVideo(renderer);
        feed(flv, 16384, 0, player::queueData);

        Frame f = null;
        // The loop polls for up to 20 s and idles the main looper on every pass, so that work
        // posted from the decode thread runs and a frame can reach the renderer.
        for (long end = System.currentTimeMillis() + 20000; f == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            f = renderer.takeFrame();
        }
        assertNotNull("no frame reached the renderer", f);
        assertEquals(96, f.width);
        assertEquals(64, f.height);
        assertTrue(player.getFrameRate() > 0);
        for (int p = 0; p < 3; p++) {
            // Each plane is expected to hold one value, the first byte of that plane in the
            // reference. Chroma is halved both ways, so 96x64 luma goes with 48x32 U and V. A
            // tolerance of 3 absorbs the encoder's rounding.
            int expected = yuv[p == 0 ? 0 : p == 1 ? 256 : 320] & 255, w = p == 0 ? 96 : 48, h = p == 0 ? 64 : 32;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    // Rows are addressed by stride, which can be wider than the visible width.
                    int got = f.planes[p][y * f.strides[p] + x] & 255;
                    assertTrue("plane " + p + " at " + x + "," + y + ": " + got + " vs " + expected, Math.abs(got - expected) <= 3);
                }
        }
        // The decode thread has to finish on the end marker before stop.
        end(player.decodeThread);
        player.stop();
    }

    /** J3: an MP3 tone comes out as 16-bit stereo PCM at 22050 Hz, written to the AudioOutput, not silence. */
    @Test
    public void audioStreamPlaysToneThroughAudioOutput() throws Exception {
        // A 2-second 440 Hz sine at 44100 Hz. The checks below expect 22050 Hz stereo, so the
        // player's output rate differs from the source rate.
        byte[] mp3 = ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=2",
                "-c:a", "libmp3lame", "-b:a", "64k", "-f", "mp3");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            if (track instanceof AudioOutput) pcm.write(data, 0, data.length);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            AudioStreamPlayer player = startAudio();
            // At 64 kbit/s a 1 KB slice holds about 128 ms of audio, and one arrives every 40 ms,
            // spreading the input over time.
            feed(mp3, 1024, 40, player::write);
            end(player.playbackThread);
            // An uninitialized track means that the playback thread released it after the end
            // marker.
            assertEquals("ended at the end marker", AudioTrack.STATE_UNINITIALIZED, player.track.getState());
        } finally {
            // The listener is static, so it is removed even when the test fails; otherwise later
            // tests would collect into this buffer.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        byte[] b = pcm.toByteArray();
        // A stereo 16-bit frame is 4 bytes; only the left sample of each frame is examined.
        int frames = b.length / 4, loudest = 0, rises = 0;
        for (int i = 0, prev = 0; i < frames; i++) {
            // The sample is little-endian: the low byte is masked, and the high byte carries the
            // sign through the cast to short.
            int left = (short) ((b[4 * i] & 255) | (b[4 * i + 1] << 8));
            loudest = Math.max(loudest, Math.abs(left));
            // A rise from negative to non-negative happens once per cycle of the sine.
            if (prev < 0 && left >= 0) rises++;
            prev = left;
        }
        // More than one second of the two-second tone must arrive.
        assertTrue("only " + frames + " frames", frames > 22050);
        assertTrue("silence: peak " + loudest, loudest > 1000);
        // For example, 44100 frames with 880 rises give 880 * 22050 / 44100 = 440 Hz.
        double hz = rises * 22050.0 / frames;
        assertTrue("tone at " + hz + " Hz", hz > 400 && hz < 460);
    }

    /** J4: bytes that are no media: VideoPlayer takes the "invalid movie file" path, AudioStreamPlayer stops before the track. */
    @Test
    public void notMediaIsRefused() throws Exception {
        // With a null renderer the host hands out no view, which is enough because no frame should
        // come.
        VideoPlayer video = startVideo(null);
        AudioStreamPlayer audio = startAudio();
        feed(NOT_MEDIA, 4096, 0, video::queueData);
        feed(NOT_MEDIA, 4096, 0, audio::write);
        end(video.decodeThread);
        end(audio.playbackThread);
        // A movieHandle of -1 is the mark of the "invalid movie file" path.
        assertEquals(-1, video.movieHandle);
        assertEquals(0, video.getFrameWidth());
        assertEquals(0, video.readyFrames.size());
        // The track was created at start but never played or released.
        assertEquals("track never used", AudioTrack.STATE_INITIALIZED, audio.track.getState());
        video.stop();
        audio.stop();
        assertEquals("released at stop", AudioTrack.STATE_UNINITIALIZED, audio.track.getState());
    }

    /** Issue 22: stop before bufferSeconds of input has come ends the playback thread. */
    @Test
    public void stopWhileBufferingEndsPlayback() throws Exception {
        AudioStreamPlayer player = new AudioStreamPlayer();
        player.bufferSeconds = 10; // 80000 bytes, more than the stream
        player.start();
        feed(ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libmp3lame", "-b:a", "64k", "-f", "mp3"), 1024, 0, player::write);
        // The pause lets the playback thread take in the whole one-second stream and sit waiting
        // for the rest of its 10 s buffer.
        Thread.sleep(500);
        // stop runs on its own thread so that the test thread stays free to join. If stop blocked,
        // the join below would still time out and fail.
        new Thread(player::stop).start();
        end(player.playbackThread);
    }

    /** As RemoteConnection does on the first type-4 chunk. */
    static VideoPlayer startVideo(VideoRenderer renderer) {
        VideoPlayer player = new VideoPlayer(new Handler(Looper.getMainLooper()), null);
        player.skipThreshold = 2;
        player.bufferTarget = .5f;
        // The host's stop callback does nothing, and getGLView returns the given renderer, which
        // may be null.
        player.setPlaybackHost(new PlaybackHost() {
            @Override public void onPlaybackStopped() { }
            @Override public VideoRenderer getGLView() { return renderer; }
        });
        player.start();
        return player;
    }

    /** As RemoteConnection does on the first type-2 chunk. */
    static AudioStreamPlayer startAudio() {
        AudioStreamPlayer player = new AudioStreamPlayer();
        player.bufferSeconds = .5f;
        player.start();
        return player;
    }

    /** Hands the stream over in pieces, then the player's empty end marker. */
    static void feed(byte[] data, int piece, long pauseMs, Consumer<byte[]> to) throws InterruptedException {
        // The last piece is shorter when the length is not a multiple of piece. Each piece is a
        // fresh copy, so the player never shares the source array.
        for (int i = 0; i < data.length; i += piece) {
            to.accept(Arrays.copyOfRange(data, i, Math.min(data.length, i + piece)));
            Thread.sleep(pauseMs);
        }
        to.accept(new byte[0]);
    }

    /**
     * The thread gets at most 20 s; a thread still alive after that fails the test instead of
     * hanging it.
     */
    static void end(Thread t) throws InterruptedException {
        t.join(20000);
        assertFalse("thread still running", t.isAlive());
    }

    /** Runs Debian's ffmpeg binary and returns what it wrote. */
    static byte[] ffmpeg(String... args) throws Exception {
        // The temp file is the output path, added last to the command. -y is needed because
        // createTempFile has already created the file, and ffmpeg does not overwrite an existing
        // file without it.
        File out = File.createTempFile("avinterop", ".bin");
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(List.of(args));
        cmd.add(out.getPath());
        // stderr is merged into stdout and both are discarded, so no unread pipe can fill up and
        // stall the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // The test fails if ffmpeg runs longer than 60 s or exits with a non-zero code.
            assertTrue("ffmpeg " + cmd, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
            return Files.readAllBytes(out.toPath());
        } finally {
            // destroy kills a process that timed out, and the temp file is removed in every case.
            p.destroy();
            out.delete();
        }
    }
}
