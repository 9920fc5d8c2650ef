/*
 * Plays a video stream built from byte chunks handed in through queueData. start launches a decode
 * thread that opens the stream natively with this object as its input handler. That thread fills
 * Frame buffers from the freeFrames pool with decoded pictures and moves them to readyFrames. A
 * display timer on the handler takes one ready frame per tick, gives it to the PlaybackHost
 * renderer and recycles whatever comes back. The tick interval stretches or shrinks by mode to
 * hold about bufferTarget seconds of frames. stop cancels everything, waits for the decode thread
 * and closes the native stream.
 */
package com.renrino.remote;

import android.os.Handler;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

public class VideoPlayer implements MediaSource {
	BlockingObjectQueue freeFrames;
	BlockingObjectQueue readyFrames;
	BlockingObjectQueue dataQueue;
	long movieHandle;
	long codecContext;
	long frameHandle;
	int frameWidth;
	int frameHeight;
	private int frameRate;

	private int videoStreamIndex;

	private PlaybackHost playbackHost;

	boolean cancelled;

	// 0 = normal, 1 = catch up, 2 = slow down
	int mode;

	/**
	 * Interactive backlog limit in eighths of a second: the ready-frame target is skipThreshold /
	 * 8 * frameRate, so a value of 4 at 30 fps keeps 15 frames; with frameRate 0 the value itself
	 * is the frame count.
	 */
	int skipThreshold;

	/**
	 * Unreturned rest of the last queued chunk that readData took, and the read position inside
	 * it.
	 */
	byte[] pendingData;
	int pendingOffset;

	Thread decodeThread;

	/**
	 * Null when no timer runs. startDisplayTimer only starts a timer when this is null, so every
	 * rate change stops and clears it first.
	 */
	ThreadTicker displayTimer;

	Handler handler;

	/**
	 * Non-null while interactive mode is active, and onDisplayTick checks it to choose its
	 * behaviour.
	 */
	RepeatingTimer interactiveTimer;

	/**
	 * Seconds of decoded video that readyFrames should hold; it also sizes the frame pool and
	 * decides when display first starts.
	 */
	double bufferTarget;

	double adjustmentRate;
	double interactionModeTimeout;
	double playerTolerance;

	boolean paused;

	public VideoPlayer(Handler handler, RemoteConnection connection)
	{
		pendingData = null;
		pendingOffset = 0;

		this.handler = handler;

		freeFrames = new BlockingObjectQueue();
		readyFrames = new BlockingObjectQueue();
		dataQueue = new BlockingObjectQueue();

		movieHandle = 0;
		codecContext = 0;
		frameHandle = 0;

		mode = 0;

		skipThreshold = 0;

		adjustmentRate = 0.1;
		interactionModeTimeout = 3;
		playerTolerance = 0.2;

		if (AppUtils.hasSetting(SettingNames.ADJUSTMENT_RATE))
			adjustmentRate = AppUtils.getFloatSetting(
					SettingNames.ADJUSTMENT_RATE, (float) adjustmentRate);

		if (AppUtils.hasSetting(SettingNames.INTERACTION_MODE_TIMEOUT))
			interactionModeTimeout = AppUtils.getFloatSetting(
					SettingNames.INTERACTION_MODE_TIMEOUT,
					(float) interactionModeTimeout);

		if (AppUtils.hasSetting(SettingNames.PLAYER_TOLERANCE_IN_SECS))
			playerTolerance = AppUtils.getFloatSetting(
					SettingNames.PLAYER_TOLERANCE_IN_SECS,
					(float) playerTolerance);

		Logger.log(
				"Adjustment Rate:%f    Interaction Mode Timeout:%f    Player Tolerance in secs:%f",
				adjustmentRate, interactionModeTimeout, playerTolerance);
	}

	public static int getProcessorCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * When interactive input stops, playback switches to mode 1 with a slower tick so the trimmed
	 * buffer can refill. The timer is recreated because startDisplayTimer reads mode only when it
	 * starts one.
	 */
	void exitInteractiveMode() {
		if (interactiveTimer != null) {
			interactiveTimer.cancel();
			interactiveTimer = null;

			Logger.log("End interactive mode");

			if (mode != 1) {
				mode = 1;

				if (displayTimer != null) {
					displayTimer.stop();
					displayTimer = null;
				}
				startDisplayTimer();
			}
		}
	}

	public void setPlaybackHost(final PlaybackHost playbackHost) {
		this.playbackHost = playbackHost;
	}

	/**
	 * Whatever frame the renderer returns is recycled into freeFrames. Null means there is nothing
	 * to recycle.
	 */
	public void displayFrame(Frame frame) {
		// setPlaybackHost must have been called before the first frame is shown.
		VideoRenderer renderer = playbackHost.getGLView();
		if (renderer != null) {
			frame = renderer.setFrame(frame);
			if (frame == null) {
				// The renderer kept the frame
				return;
			}
		}
		freeFrames.put(frame);
	}

	/**
	 * readData consumes the chunks in order, and a zero-length array acts as end of data.
	 */
	public void queueData(byte[] data) {
		dataQueue.put(data);
	}

	/**
	 * While paused, the decode loop still reads and decodes packets but copies no pictures.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * A call during interactive mode only pushes the existing timer's expiry out by
	 * interactionModeTimeout instead of creating another timer.
	 */
	public void startInteractiveMode() {
		if (interactiveTimer != null) {
			interactiveTimer.adjustDelay(interactionModeTimeout);
		} else {
			Logger.log("Start interactive mode");

			interactiveTimer = new RepeatingTimer(handler,
					interactionModeTimeout, false, new ExitInteractiveModeTask(
							this));

			interactiveTimer.start();
		}
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * Runs on the decode thread. An early return leaves in place whatever was already opened, and
	 * stop closes the codec and the input once this thread has ended.
	 */
	public void openAndDecode()
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		Logger.log("Opening movie file");

		movieHandle = AVInterop.avformat_open_input(this);

		if (movieHandle == -1 || movieHandle == 0) {
			Logger.log("invalid movie file");
			return;
		}

		Logger.log("Movie file opened");

		AVInterop.setMaxAnalyzeDuration(movieHandle, 0);

		if (AVInterop.avformat_find_stream_info(movieHandle) < 0) {
			Logger.log("cannot find stream");
			return;
		}

		Logger.log("Read stream info");

		videoStreamIndex = -1;

		// Picks the first stream whose codec type is 0, the type this code treats as video.
		for (int i = 0; i < AVInterop.get_nb_streams(movieHandle); i++) {
			if (AVInterop.getCodecType(movieHandle, i) == 0)
			{
				videoStreamIndex = i;
				break;
			}
		}

		if (videoStreamIndex == -1) {
			Logger.log("cannot find movie stream");
			return;
		}

		Logger.log("Found video stream");

		codecContext = AVInterop.getCodecCtx(movieHandle, videoStreamIndex);

		frameRate = AVInterop.getFrameRate(movieHandle, videoStreamIndex);

		long pCodec = AVInterop.avcodec_find_decoder(codecContext);

		if (pCodec == 0) {
			Logger.log("video codec not found");
			return;
		}

		Logger.log("Found video codec");

		// Uses one decoder thread per core minus one, with a minimum of one: 4 cores give 3, and a
		// single core gives 1.
		int nThreads = getProcessorCount() - 1;

		if (nThreads < 1)
			nThreads = 1;

		AVInterop.setThreadCount(codecContext, nThreads);

		if (AVInterop.avcodec_open2(codecContext, pCodec) < 0) {
			Logger.log("cannot open video codec");
			return;
		}

		Logger.log("Opened video codec");

		frameHandle = AVInterop.avcodec_alloc_frame();

		frameWidth = AVInterop.getCodecCtxWidth(codecContext);
		frameHeight = AVInterop.getCodecCtxHeight(codecContext);

		Logger.log("Movie width: " + frameWidth + " , height: " + frameHeight);

		if (cancelled) {
			Logger.log("thread cancelled");
			return;
		}

		int pixelFormat = AVInterop.getPixFormat(codecContext);

		// Only pixel format 0 is accepted, the one Frame's plane layout is built for; Frame would
		// end the process on any other format.
		if (pixelFormat != 0) {
			Logger.log("Invalid pixel format, stream may be corrupted. Pixel format encountered is "
							+ pixelFormat);
			return;
		}

		// The pool holds 12 frames plus bufferTarget seconds of frames, so 25 fps with a
		// bufferTarget of 1.0 gives 37 buffers, all allocated here once.
		for (int i = 0; i < 12 + (int) (frameRate * bufferTarget); i++) {
			Frame newFrame = new Frame(frameWidth, frameHeight, 0);

			freeFrames.put(newFrame);
		}

		while (true) {
			Packet packet = new Packet();

			if (AVInterop.av_read_frame(movieHandle, packet.handle) < 0) {
				packet.release();
				Logger.log("packet error");
				Logger.log("thread cancelling");
				Logger.log("thread cancelled");
				return;
			}

			if (cancelled) {
				packet.release();
				Logger.log("thread cancelling");
				Logger.log("thread cancelled");
				return;
			}

			packet.duplicate();

			boolean dataPresent = AVInterop.avcodec_decode_video2(codecContext,
					frameHandle, packet.handle);

			// Each iteration releases its packet right after decoding, whatever the outcome.
			packet.release();

			if (AVInterop.frameHasData(frameHandle) && dataPresent) {
				if (!paused) {
					// With no free buffer the decoded picture is dropped rather than waited for,
					// so this loop never blocks on the display side here.
					if (freeFrames.size() == 0) {
						Logger.log("drop frame because there is no free frame available");
					} else {
						Frame frame = (Frame) freeFrames.pollWithTimeout(100);

						if (frame == null)
							continue;

						if (cancelled) {
							freeFrames.put(frame);
							Logger.log("thread cancelling");
							Logger.log("thread cancelled");
							return;
						}

						AVInterop.av_picture_copy(frame.planes[0],
								frame.planes[1], frame.planes[2],
								frame.strides[0], frame.strides[1],
								frame.strides[2], frameHandle,
								AVInterop.getPixFormat(codecContext),
								AVInterop.getCodecCtxWidth(codecContext),
								AVInterop.getCodecCtxHeight(codecContext));

						readyFrames.put(frame);

						if (cancelled) {
							Logger.log("Decoder terminated");
							return;
						}

						// The display timer starts once readyFrames holds bufferTarget seconds,
						// and again after a stall has cleared it. Extra posts queued before the
						// timer exists do nothing, because startDisplayTimer returns while
						// displayTimer is set.
						if (displayTimer == null
								&& readyFrames.size() / (double) frameRate >= bufferTarget) {
							handler.post(new StartDisplayTimerTask(this));
						}

					}
				}
			}
		}
	}

	public void start() {
		decodeThread = new Thread(new DecodeThreadTask(this));
		decodeThread.start();
	}

	void startDisplayTimer() {
		if (displayTimer == null && !cancelled)
		{
			// At 25 fps the base interval is 0.04 s; with adjustmentRate 0.1, mode 1 gives 0.044 s
			// and mode 2 gives 0.036 s.
			double interval = 1 / (double) frameRate;

			if (mode == 1)
				interval = interval * (1 + adjustmentRate);
			else if (mode == 2)
				interval = interval * (1 - adjustmentRate);

			displayTimer = new ThreadTicker(handler, interval,
					true, new DisplayTickTask(this));

			Logger.log("display timer start");

			displayTimer.start();
		}
	}

	/**
	 * The frame queues are drained and cancelled is set first, and an empty chunk is queued so
	 * that a readData blocked in take returns null. The native codec and input are closed only
	 * after the decode thread has ended, and that wait polls every 10 ms, blocking the caller.
	 */
	public void stop() {
		Logger.log("decoder stopping");

		while (readyFrames.size() != 0) {
			readyFrames.take();
		}

		while (freeFrames.size() != 0) {
			freeFrames.take();
		}
		cancelled = true;
		dataQueue.clear();

		dataQueue.put(new byte[0]);

		Logger.log("threads stopping");

		if (displayTimer != null) {
			try {
				displayTimer.stop();
			} catch (Exception e) {
			}
		}
		if (interactiveTimer != null) {
			try {
				interactiveTimer.cancel();
			} catch (Exception e) {
			}
		}

		if (decodeThread != null)
		{
			while (decodeThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		// The decode thread has ended, so what it opened is closed here.
		if (codecContext != 0)
			AVInterop.avcodec_close(codecContext);
		if (movieHandle != -1 && movieHandle != 0)
			AVInterop.av_close_input_file(movieHandle);

		while (dataQueue.size() != 0)
			dataQueue.take();
		
		playbackHost.onPlaybackStopped();

		Logger.log("threads stopped");

	}

	/**
	 * Shows one frame per tick, then steers the tick rate so the buffered seconds stay near
	 * bufferTarget.
	 */
	public void onDisplayTick() {
		Frame frame = (Frame) readyFrames.poll();

		if (frame == null) {
			// An empty queue outside interactive mode stops the timer and resets the mode to 0.
			// The decode loop starts the timer again once the buffer refills to bufferTarget.
			if (interactiveTimer == null) {
				Logger.log("Video stall. stopping timer");

				if (displayTimer != null) {
					displayTimer.stop();
					displayTimer = null;
					mode = 0;
				}
			}
			return;
		}

		displayFrame(frame);

		// In interactive mode, frames beyond the skipThreshold target go back to the pool unshown
		// and the rate returns to normal.
		if (interactiveTimer != null) {
			int target = skipThreshold;
			if (getFrameRate() != 0) {
				target = (int) ((float) skipThreshold / 8.0 * (double) getFrameRate());
			}

			while (readyFrames.size() > target) {
				frame = (Frame) readyFrames.poll();
				if (frame == null)
					break;
				Logger.log("skip frame 1");
				freeFrames.put(frame);
			}

			if (mode != 0) {
				mode = 0;

				Logger.log("Enter normal mode");

				if (displayTimer != null) {
					displayTimer.stop();
					displayTimer = null;
				}

				startDisplayTimer();
			}

			return;
		}

		// Hysteresis around the target: at 25 fps with a bufferTarget of 1.0, fewer than 20 ready
		// frames enters mode 1 and more than 30 enters mode 2. Each of those modes returns to mode
		// 0 once the count reaches 25 from its own side.
		if (mode == 0 && readyFrames.size()
				/ (double) frameRate < bufferTarget - 0.2) {

			Logger.log("Enter catch up mode");

			mode = 1;

			if (displayTimer != null) {
				displayTimer.stop();
				displayTimer = null;
			}

			startDisplayTimer();
		} else if (mode == 0 && readyFrames.size()
				/ (double) frameRate > bufferTarget + 0.2) {

			Logger.log("Enter slow down mode");

			mode = 2;

			if (displayTimer != null) {
				displayTimer.stop();
				displayTimer = null;
			}

			startDisplayTimer();
		} else if (mode == 1 && readyFrames.size()
				/ (double) frameRate >= bufferTarget) {
			Logger.log("Enter normal mode");

			mode = 0;

			if (displayTimer != null) {
				displayTimer.stop();
				displayTimer = null;
			}

			startDisplayTimer();
		} else if (mode == 2 && readyFrames.size()
				/ (double) frameRate <= bufferTarget) {
			Logger.log("Enter normal mode");

			mode = 0;

			if (displayTimer != null) {
				displayTimer.stop();
				displayTimer = null;
			}

			startDisplayTimer();
		}

		// Outside interactive mode, frames beyond bufferTarget + 0.2 s (more than 30 in the
		// example above) go back to the pool unshown.
		while (readyFrames.size() / (double) frameRate > bufferTarget
				+ 0.2) {
			frame = (Frame) readyFrames.poll();
			if (frame == null)
				break;
			Logger.log("skip frame 2");
			freeFrames.put(frame);
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	/**
	 * Returns at most length bytes and never spans two chunks, so a 100-byte chunk read with
	 * length 40 yields 40, 40 and then 20. It returns null once cancelled or on a zero-length
	 * chunk, and it blocks in take while nothing is queued.
	 */
	public byte[] readData(int length) {
		if (cancelled) {
			return null;
		}

		byte[] output = null;
		
		if (pendingData != null)
		{
			if (pendingData.length - pendingOffset > length)
			{
				output = new byte[length];
				System.arraycopy(pendingData, pendingOffset, output, 0, length);
				pendingOffset += length;
			}
			else
			{
				output = new byte[pendingData.length - pendingOffset];
				System.arraycopy(pendingData, pendingOffset, output, 0, pendingData.length - pendingOffset);
				pendingData = null;
				pendingOffset = 0;		
			}
		}
		else
		{
			pendingData = (byte[]) dataQueue.take();
			
			if (pendingData.length == 0)
				return null;
			
			if (length < pendingData.length)
			{
				output = new byte[length];
				System.arraycopy(pendingData, 0, output, 0, length);
				pendingOffset = length;
			}
			else
			{
				// When the whole chunk fits, the queued array itself is returned without a copy.
				output = pendingData;
				pendingData = null;
				pendingOffset = 0;				
			}
		}

		return output;
	}
}
