package com.renrino.remote;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;

/**
 * Compressed audio comes in through write, is queued, and is served back in pieces by readData.
 * decodeLoop decodes it with AVInterop into a 22050 Hz stereo 16-bit AudioTrack.
 */
public class AudioStreamPlayer implements MediaSource {
  private BlockingObjectQueue dataQueue = new BlockingObjectQueue();
  AudioOutput track;

  private int framesWritten = 0;
  private int rateState = 0;
  private boolean playing;
  private volatile boolean stopRequested;
  private volatile boolean paused;
  /**
   * Bytes queued or pending that readData has not yet returned or dropped, changed under this
   * object's lock.
   */
  private int bufferedBytes = 0;

  /**
   * Target buffering in seconds, counting input at 64000 bit/s, so 1.0 means 8000 bytes.
   */
  public float bufferSeconds;

  public AudioStreamPlayer() {
    int bufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

    // Track buffer is at least 22050 bytes, rounded up past a multiple of 16: 22050 becomes 22064.
    if (bufferSize < 44100 * .5) {
      bufferSize = 44100 / 2;
      bufferSize += (16 - bufferSize % 16);
    }

    minBufferSize = bufferSize;
    track = new AudioOutput(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

    AppUtils.log("Native delay - " + track.getNativeDelay());
  }

  public void pause() {
    paused = true;
    track.stop();
  }

  /**
   * Counting before queuing means getBufferedBytes already includes data that readData may take at
   * once.
   */
  public void write(byte[] data) {
    synchronized (this) {
      bufferedBytes += data.length;
    }

    dataQueue.put(data);

  }

  public void resume() {
    paused = false;
  }

  public int getBufferedBytes() {
    synchronized (this) {
      return bufferedBytes;
    }
  }

  private int minBufferSize;

  /**
   * Returns without touching the track if the input, stream info, audio stream or codec cannot be
   * set up. Otherwise it loops until a read error, stopRequested or a failed track rebuild.
   */
  public void decodeLoop() {
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

    Logger.log("Opening audio file");
    long pInputContext = AVInterop.avformat_open_input(this);
    if (pInputContext == -1 || pInputContext == 0) {
      Logger.log("invalid audio file");
      return;
    }

    Logger.log("audio file opened");
    AVInterop.setMaxAnalyzeDuration(pInputContext, 0);

    // Retrieve stream information
    if (AVInterop.avformat_find_stream_info(pInputContext) < 0) {
      Logger.log("cannot find stream");
      AVInterop.av_close_input_file(pInputContext);
      return;
    }

    Logger.log("Read stream info");

    // Find the first audio stream
    int audioStream = -1;

    for (int i = 0; i < AVInterop.get_nb_streams(pInputContext); i++) {
      int codecType = AVInterop.getCodecType(pInputContext, i);
      if (codecType == 1) { // audio
        audioStream = i;
        break;
      }
    }

    if (audioStream == -1) {
      Logger.log("cannot find audio stream");
      AVInterop.av_close_input_file(pInputContext);
      return;
    }

    Logger.log("Found audio stream");

    long pCodecCtx = AVInterop.getCodecCtx(pInputContext, audioStream);
    long pCodec = AVInterop.avcodec_find_decoder(pCodecCtx);

    if (pCodec == 0) {
      Logger.log("codec not found");
      AVInterop.avcodec_close(pCodecCtx);
      AVInterop.av_close_input_file(pInputContext);
      return;
    }

    Logger.log("Found audio codec");

    if (AVInterop.avcodec_open2(pCodecCtx, pCodec) < 0) {
      Logger.log("cannot open audio codec");
      AVInterop.avcodec_close(pCodecCtx);
      AVInterop.av_close_input_file(pInputContext);
      return;
    }

    Logger.log("Opened audio codec");

    AVInterop.setThreadCount(pCodecCtx, 1);

    while (true) {
      // While paused, packets are still read and dropped so input keeps draining, and the track is
      // stopped only once.
      if (paused) {
        if (playing) {
          track.pause();
          track.flush();
          track.stop();
          playing = false;
          framesWritten = 0;
        }

        Packet packet = new Packet();

        if (AVInterop.av_read_frame(pInputContext, packet.handle) < 0) {
          track.release();
          packet.release();
          AVInterop.avcodec_close(pCodecCtx);
          AVInterop.av_close_input_file(pInputContext);
          Logger.log("sound packet error");
          Logger.log("sound thread cancelling");
          Logger.log("sound thread cancelled");
          return;
        }

        packet.duplicate();
        packet.release();
      } else {
        // write to media player
        {
          // Before playback starts, waits in 50 ms steps until bufferSeconds of input is queued
          // (0.5 s needs 4000 bytes) or stop is requested.
          if (!playing && !stopRequested && getBufferedBytes() < (int) (bufferSeconds * (64000f) / 8)) {
            try {
              Thread.sleep(50);
              AppUtils.log("waiting for more data");
              continue;
            } catch (InterruptedException ignored) {
              continue;
            }
          }

          Packet packet = new Packet();

          if (AVInterop.av_read_frame(pInputContext, packet.handle) < 0) {
            track.pause();
            track.flush();
            track.stop();
            track.release();
            packet.release();
            AVInterop.avcodec_close(pCodecCtx);
            AVInterop.av_close_input_file(pInputContext);
            playing = false;
            framesWritten = 0;
            Logger.log("sound packet error");
            Logger.log("sound thread cancelling");
            Logger.log("sound thread cancelled");
            return;
          }

          if (stopRequested) {
            track.pause();
            track.flush();
            track.stop();
            track.release();
            packet.release();
            AVInterop.avcodec_close(pCodecCtx);
            AVInterop.av_close_input_file(pInputContext);
            playing = false;
            framesWritten = 0;
            Logger.log("sound thread cancelling");
            Logger.log("sound thread cancelled");
            return;
          }

          // Pointer and size are saved because the inner loop advances them, and they are restored
          // before the release after decoding (the native free does not need them).
          packet.duplicate();
          long pPacketData = AVInterop.packetGetData(packet.handle);
          int packetSize = AVInterop.packetGetSize(packet.handle);

          while (true) {
            if (stopRequested) {
              track.pause();
              track.flush();
              track.stop();
              track.release();
              packet.release();
              AVInterop.avcodec_close(pCodecCtx);
              AVInterop.av_close_input_file(pInputContext);
              framesWritten = 0;
              playing = false;
              return;
            }

            // The first four bytes hold the big-endian count of packet bytes consumed, the rest is PCM
            byte[] decoded = AVInterop.avcodec_decode_audio3(pCodecCtx, packet.handle);
            // Each byte is made unsigned before shifting, so 00 00 01 A0 gives 416.
            int consumed = decoded[0];
            consumed = consumed < 0 ? 256 + consumed : consumed;
            consumed = (consumed << 8) + (decoded[1] < 0 ? 256 + decoded[1] : decoded[1]);
            consumed = (consumed << 8) + (decoded[2] < 0 ? 256 + decoded[2] : decoded[2]);
            consumed = (consumed << 8) + (decoded[3] < 0 ? 256 + decoded[3] : decoded[3]);

            // A count of zero or below ends decoding of this packet.
            if (consumed < 0 || consumed == 0) {
              break;
            }

            {
              if (decoded.length > 4) {
                track.write(decoded, 4, decoded.length - 4);
                // One stereo 16-bit frame is 4 bytes.
                framesWritten += (decoded.length - 4) / 4;

                int playedHead = track.getPlaybackHeadPosition();
                // Seconds of frames still in the track plus queued input at 11024 bytes per
                // second. For example, 2205 frames and 11024 bytes give 1.1 s.
                float latency = (framesWritten - playedHead) / 22050f + getBufferedBytes() / 2756f / 2f / 2f;

                {
                  if (!playing) {
                    try {
                      // If play throws, the track is rebuilt and the next decoded chunk retries
                      // play. A failed rebuild ends the thread.
                      track.play();
                      playing = true;
                    } catch (Exception e) {
                      try {
                        AppUtils.trackEvent(CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "SoundPlayerRestart");
                        track.pause();
                        track.flush();
                        track.stop();
                        track.release();

                        Thread.sleep(500);
                        track = new AudioOutput(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
                        framesWritten = 0;
                        playing = false;
                      } catch (Exception ee) {
                        AppUtils.trackEvent(CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "SoundPlayerRestartFailed");
                        packet.release();
                        AVInterop.avcodec_close(pCodecCtx);
                        AVInterop.av_close_input_file(pInputContext);
                        return;
                      }
                    }
                  } else {

                    // Hysteresis: above target + 0.25 s speed up to 22450 Hz, below target - 0.25
                    // s slow to 21650 Hz. Return to 22050 Hz only after latency crosses the target
                    // itself.
                    if (rateState == 0) // normal
                    {
                      if (latency > bufferSeconds + 0.25) {
                        rateState = 1;

                        track.setPlaybackRate(22450);
                        AppUtils.log("Playrate+");
                      } else if (latency < bufferSeconds - 0.25) {
                        rateState = -1;
                        track.setPlaybackRate(21650);
                        AppUtils.log("Playrate-");
                      }
                    } else if (rateState == 1) {
                      if (latency < bufferSeconds) {
                        rateState = 0;
                        track.setPlaybackRate(22050);

                        AppUtils.log("Playrate0");
                      }
                    } else if (rateState == -1) {
                      if (latency > bufferSeconds) {
                        rateState = 0;
                        track.setPlaybackRate(22050);

                        AppUtils.log("Playrate0");
                      }
                    }
                  }
                }
              }
            }

            // Skips the consumed bytes and decodes the rest of the same packet.
            int remaining = AVInterop.packetGetSize(packet.handle) - consumed;

            if (remaining == 0) {
              break;
            }

            AVInterop.packetSetSize(packet.handle, remaining);
            long nextData = AVInterop.packetGetData(packet.handle) + consumed;
            AVInterop.packetSetData(packet.handle, nextData);
          }

          AVInterop.packetSetData(packet.handle, pPacketData);
          AVInterop.packetSetSize(packet.handle, packetSize);
          packet.release();
        }
      }
    }
  }

  Thread playbackThread;

  public void start() {
    playbackThread = new Thread(new AudioPlaybackRunnable(this));
    playbackThread.start();
  }

  /**
   * The empty array left in the queue wakes a blocked readData. Waiting on isAlive means calling
   * this from the playback thread never returns. The track is released once the thread has ended.
   */
  public void stop() {
    stopRequested = true;

    dataQueue.clear();
    dataQueue.put(new byte[0]);

    if (playbackThread != null) {
      while (playbackThread.isAlive()) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
        }
      }
    }
    track.release();
  }

  byte[] pending = null;
  int pendingOffset = 0;

  /**
   * Returns at most length bytes and keeps the rest of a chunk in pending. Returns null when
   * stopping or at the empty end marker.
   */
  public byte[] readData(int length) {
    if (stopRequested) {
      return null;
    }

    // Once more than 16000 bytes are queued, whole chunks are dropped until the count is back at
    // the bufferSeconds target; 0.5 s means 4000 bytes.
    if (bufferedBytes > 16000) {
      while (bufferedBytes > (int) (bufferSeconds * (64000f) / 8)) {
        byte[] bytes = (byte[]) dataQueue.take();
        if (bytes != null) {
          synchronized (this) {
            bufferedBytes -= bytes.length;
          }
        }
      }
    }

    if (pending != null && pending.length - pendingOffset > length) {
      byte[] data = new byte[length];
      System.arraycopy(pending, pendingOffset, data, 0, length);

      pendingOffset += length;
      synchronized (this) {
        bufferedBytes -= length;
      }

      return data;
    } else if (pending != null) {
      byte[] data = new byte[pending.length - pendingOffset];
      System.arraycopy(pending, pendingOffset, data, 0, pending.length - pendingOffset);

      pending = null;
      pendingOffset = 0;

      synchronized (this) {
        bufferedBytes -= data.length;
      }

      return data;
    }

    pending = (byte[]) dataQueue.take();

    if (pending.length == 0) {
      return null;
    }

    if (length < pending.length) {
      byte[] data = new byte[length];
      System.arraycopy(pending, 0, data, 0, length);
      pendingOffset = length;
      synchronized (this) {
        bufferedBytes -= length;
      }

      return data;
    } else {
      byte[] data = pending;
      pending = null;
      synchronized (this) {
        bufferedBytes -= data.length;
      }

      return data;
    }
  }
}
