/*
 * Runs a remote streamed session inside an Android layout: it fetches a JSON profile over HTTP,
 * opens a TCP socket to the host the profile names, writes a text request header, then reads
 * framed messages that feed the audio, video, proxy and text handlers. Outgoing input (keys,
 * pointer, zoom, region and text commands) is turned into packets queued on outputBuffer, and a
 * separate sender thread drains that queue to the socket. Touch handling picks between tap, drag,
 * local pan, remote pan and pinch zoom. It keeps offsetX/offsetY, zoom and the renderer's view
 * fields in step, and clamps the pan so the view stays inside the stream image. RepeatingTimer
 * instances on uiHandler drive inactivity shutdown, the reminder, the periodic refresh, long
 * press, kinetic pan and batched remote pan. startSession must run first, because initialize
 * creates the queue, handler-bound helpers and views that every other method uses; connect then
 * blocks its thread inside readLoop.
 */
package com.renrino.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrino.appviewer.controller.ViewGestureCallback;
import com.renrino.appviewer.controller.SettingsMenu;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the touch, key and scale listener for its own focus view and as the PlaybackHost
 * passed to the video player. Several fields are written by readLoop on the connecting thread and
 * read on the UI thread, so getGLView, onPlaybackStopped and the "ve" handler share this object's
 * monitor.
 */
@SuppressLint("Recycle")
public class RemoteConnection extends RelativeLayout implements OnTouchListener, OnKeyListener, PlaybackHost, OnScaleGestureListener
{
	/**
	 * Every packet's send writes here and sendLoop drains it with takeAll. It is recreated by each
	 * initialize and cleared in connect just before the request header is queued, so the header is
	 * always the first data the sender writes.
	 */
	protected ByteChunkQueue outputBuffer;
	AudioStreamPlayer audioPlayer;
	/**
	 * Created lazily by readLoop on the first type-4 message and set back to null on a "ve" text
	 * message; most readers check it for null first for that reason.
	 */
	VideoPlayer movieDecoder;
	Thread senderThread;
	Thread connectThread;
	Handler uiHandler;
	/**
	 * Computed in initialize so the longer side of the main layout maps to at most 1150; e.g. a
	 * 2300-wide layout gives 0.5. It scales the screen size sent in the request and by sendResize,
	 * and converts leftover drag distance into remote pixels.
	 */
	double viewScale;		//remote resolution to local device resolution ratio
	/**
	 * Scales the 10-pixel move threshold and the 50-pixel three-finger-tap threshold in onTouch,
	 * so a density of 2 makes them 20 and 100 pixels.
	 */
	private float density = 1;

	/**
	 * Created on the UI thread by getGLView and inserted at child index 0; initialize takes its
	 * frame and detaches any renderer left from a previous session.
	 */
	public VideoRenderer glView;
	/**
	 * Invisible child that receives this view's touch and key events; it is created once and kept
	 * across sessions.
	 */
	View focusView;
	/**
	 * Shows a persistent pointer image in mouse mode 1, or a circle that fades at each tap in the
	 * other modes; updateCursor moves it by setting its left and top padding.
	 */
	ImageView pointerView;
	/**
	 * Looked up by id in initialize; startReminder shows it and resetReminder hides it.
	 */
	View reminderView;
	Socket socket;
	OutputStream socketOutput;
	InputStream socketInput;
	
	/**
	 * One-shot timer of inactivityTimeout seconds; every touch pushes it back through
	 * resetReminder, and startReminder cancels it so the 120-second reminder timer becomes the
	 * only deadline.
	 */
	RepeatingTimer inactivityTimer;
	/**
	 * Repeating one-second timer started in connect once the socket is open.
	 */
	RepeatingTimer refreshTimer;
	/**
	 * One-shot 120-second timer running while the reminder view is shown.
	 */
	RepeatingTimer reminderTimer;
	/**
	 * Half-second long-press timer started on the first finger down and cancelled once the touch
	 * moves past the threshold or ends.
	 */
	RepeatingTimer touchTimer;
	/**
	 * Repeating timer at 30 ticks per second that runs a ViewPanner after a fling.
	 */
	RepeatingTimer kineticTimer;
	/**
	 * One-shot timer that runs PendingPanSender for accumulated remote pan; a new one is only
	 * created while this field is null.
	 */
	RepeatingTimer panTimer;

    /**
     * connect calls onStart on this without a null check, so setConnectionListener must be called
     * before connect runs.
     */
    ConnectionListener connectionListener;
    /**
     * Sent once by sendClipboard and then replaced with an empty string, so the same text is not
     * sent twice.
     */
    private String pendingClipboard;
    ProxyManager proxyManager;
    /**
     * Set once by startStreaming when the server signals the session start; sendResize does
     * nothing until it is true.
     */
    private boolean streaming;

    /**
     * 1 moves a visible pointer relatively with one finger and pans with two; 0 pans with one
     * finger unless dragLocked; 2 drags from the touch point with one finger and pans with two.
     * setMouseMode handles 0, 1 and 2.
     */
    private int mouseMode;
    
    /**
     * Together with the current time, gives the interval used to turn each drag delta into a speed
     * for the axis lock.
     */
    long lastMoveTime;	//the last time touch screen moved
    /**
     * Set on the last finger up when a fling is fast enough to start kinetic panning.
     */
    DoublePoint panVelocity; //velocity for the kinetic pan
    
    static {
        String profileUrl = AppUtils.baseUrl + "/AppsProfile?appid=android_photon1&mode=ipad&premium=%d&id=%s&k=%d&k2=%d&dt=%s&rnd=%f&host=%s";
    }
    
    /**
     * Frame size last applied to the renderer; getGLView recomputes the renderer scale when the
     * decoder reports a different size.
     */
    private int streamWidth;
    private int streamHeight;
    /**
     * Clamped to 15–120 minutes when read from settings, and raised back to 15 minutes by
     * resetReminder if lower.
     */
    private float inactivityTimeout;   //in seconds
    
    private double targetZoom;  //for the next point of zoom
    private double zoomScale;   //zoom scale change for this scale gesture
    double zoom;        //current zoom
    /**
     * -1 means no pinch is in progress; onScale copies targetZoom into it on its first scaling
     * callback and onScaleEnd puts -1 back.
     */
    private double baseZoom;    //zoom at the start of a scale gesture
    

    //Y increases downwards
    float panOffsetX = 0;   //pan not yet sent to the remote side, in remote pixels
    /**
     * Vertical twin of panOffsetX; both are cut to whole pixels only when checked, so sub-pixel
     * remainders keep accumulating.
     */
    float panOffsetY = 0;
    
    protected ViewGestureCallback controllerListener;  //callbacks when view is tapped, released, and dragged

    private MotionEvent.PointerCoords cornerCoords = new MotionEvent.PointerCoords(); //the top left corner; unless mouseMode is 1, the pointer is released there when a touch ends
    /**
     * Last position sent to the server, in view pixels. It also holds the pointer position in
     * mouse mode 1 and is the reference sendPointer uses to skip duplicate packets.
     */
    private MotionEvent.PointerCoords lastCoords = new MotionEvent.PointerCoords();
    private int lastPointerState;        //last pointer state that was sent to the server		
	/**
	 * Fingers currently down, counted from down and up actions; ACTION_CANCEL and the final
	 * release reset the related state.
	 */
	int touchCount = 0;
	/**
	 * Peak finger count of the current gesture; on release it decides between a one-, two- or
	 * three-finger tap and whether the fling rules apply.
	 */
	int maxTouchCount = 0;
	boolean pointerMoved = false; //set once the touch moved beyond the tap threshold
	/**
	 * Reset to false at every gesture end and on cancel; when true in mode 0, one-finger moves
	 * drag instead of pan.
	 */
	boolean dragLocked;
	
	PointerCoords currentCoords = new PointerCoords(); //coordinates of the current touch
	PointerCoords firstCoords = new PointerCoords(); //coordinates of the first touch
	/**
	 * Previous move position; the difference from currentCoords gives the dx/dy of each move
	 * event.
	 */
	PointerCoords prevCoords = new PointerCoords();

    /**
     * True once a press has been sent for a drag; the last finger up sends the matching release at
     * lastCoords.
     */
    private boolean dragging;
    /**
     * Local pan of the rendered image from the view centre, in view pixels; renderers get viewX =
     * -offsetX and viewY = offsetY.
     */
    float offsetX = 0;
    float offsetY = 0;
    
	/**
	 * Obtained once for the view's lifetime and cleared on each first finger down, so a fling only
	 * measures the current gesture.
	 */
	VelocityTracker velocityTracker = VelocityTracker.obtain();
	/**
	 * While false, the next getGLView call clamps the pan to the image once; it is reset when the
	 * server ends the video.
	 */
	boolean movieStarted;
	
	/**
	 * 0 - not zooming
	 * 1 - zooming out until 1
	 * 2 - zooming between 1 and 2... once in this state cannot come back
	 * 3 - zooming beyond 2
	 */
	int zoomState = 0;
	/**
	 * Set by readLoop when a type-1 message arrives; connect clears it before fetching the
	 * profile.
	 */
	boolean sessionStarted;
	/**
	 * Set inside a synchronized block in connect so only the first caller proceeds; sendLoop keeps
	 * writing while it stays true and onTouch ignores touches while it is false.
	 */
	boolean connected;
	/**
	 * Span when the detector began; onScale only starts zooming once the span moves more than 20%
	 * from it, so small finger jitter during two-finger panning does not zoom.
	 */
	float initialSpan;
	float scaleFactor;
	/**
	 * Span at the moment zooming actually started; scaleFactor is measured against it, not against
	 * initialSpan.
	 */
	float startSpan;
	ScaleGestureDetector scaleDetector;

	/**
	 * True from the moment the span threshold is crossed until every finger is up; while true,
	 * onTouch skips move handling.
	 */
	private boolean scaling;
	boolean reconnecting;

    /**
     * None of the constructors prepare the session; startSession must run before touches or
     * packets arrive, since initialize creates outputBuffer, scaleDetector and the reminder
     * lookup.
     */
    public RemoteConnection(Context context) {
        super(context);
    }

    public RemoteConnection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteConnection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    /**
     * Initializes things that don't need to wait before doing - e.g. physical screen size
     */
    private void initialize(Context context, ViewGestureCallback callbackListener) {
        // Read before any threshold in onTouch uses it.
        density = getContext().getResources().getDisplayMetrics().density;
        
        cornerCoords.x = 0;
		cornerCoords.y = 0;

		controllerListener = callbackListener;
		// View.getHandler returns null while the view is not attached, so initialize has to run on
		// an attached view for the timers and posts to work.
		if (uiHandler == null) uiHandler = getHandler();

		// The old renderer is taken out of the field before it is detached, so getGLView builds a
		// fresh one for the new session.
		VideoRenderer renderer = glView;
		if (renderer != null) {
			glView = null;
			renderer.takeFrame();
			renderer.detachFromParent();
		}

		// Cleared so that startStreaming runs its start-up steps again for the new session.
		streaming = false;
		
		outputBuffer = new ByteChunkQueue();

		// The focus view, its listeners and the scale detector are built only once; index 0 keeps
		// the focus view below children added later.
		if (focusView == null) {
			focusView = new View(context);
			focusView.setFocusableInTouchMode(true);
			focusView.setFocusable(true);
			focusView.setOnTouchListener(this);
			focusView.setOnKeyListener(this);
			
			scaleDetector = new ScaleGestureDetector(context, this);
			
			this.addView(focusView, 0);
		}
		
		// A new ProxyManager per session, bound to the current handler.
		proxyManager = new ProxyManager(uiHandler, this);
		if (pointerView == null) {
			pointerView = new ImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pointerView.setLayoutParams(params);
			pointerView.setImageResource(R.drawable.circle);
			addView(pointerView);
		}
		// The pointer starts fully transparent; setMouseMode or a tap in updateCursor makes it
		// visible.
		pointerView.setAlpha(0);
		pointerView.setVisibility(View.VISIBLE);
		
		// findViewById searches this layout's subtree, so the reminder view has to be one of its
		// descendants.
		reminderView = findViewById(R.id.reminder_view);
		reminderView.setOnTouchListener(new ReminderTouchListener(this));
		reminderView.setVisibility(View.GONE);
		
		// Zoom, targetZoom and zoomScale all start at 1, and baseZoom at -1 for no active pinch.
		zoom = 1;
		targetZoom = 1;
		zoomScale = 1;
		baseZoom = -1;
		
		sessionStarted = false;
		
		// Picks the smaller of the two ratios so both sides fit within 1150; e.g. 2000x1200 gives
		// 0.575 from the width and 0.958 from the height, and 0.575 is kept.
		View mainView = getRootView().findViewById(R.id.mainLayout);
		viewScale = 1;
		if (mainView.getWidth() > 1150) {
			viewScale = 1150d / mainView.getWidth();
		}
		if (mainView.getHeight() > 1150) {
			if (viewScale > 1150d / mainView.getHeight()) {
				viewScale = 1150d / mainView.getHeight();
			}
		}
		
		// Default of 15 minutes, in seconds.
		inactivityTimeout = 15*60;
		//Start in the center of the screen and drift from there
		lastCoords.x = getWidth()/2;
		lastCoords.y = getHeight()/2;
		panOffsetX = 0;
		panOffsetY = 0;
		// A stored value is clamped; e.g. 600 becomes 900 and 9000 becomes 7200.
		if (AppUtils.hasSetting(SettingNames.AppsvInactive) ) {
			this.inactivityTimeout = AppUtils.getFloatSetting(SettingNames.AppsvInactive, 15f * 60f);
			if (this.inactivityTimeout < 15 * 60f)
				this.inactivityTimeout = 15 * 60f;
			if (this.inactivityTimeout > 120 * 60f)
				this.inactivityTimeout = 120 * 60f;
		}
		// Starts the first inactivity countdown for this session.
		this.resetReminder();
		Logger.log("Inactive time out =" + this.inactivityTimeout);
        
    }

    /**
     * Sends the pending text as a "cb"-prefixed command; null and empty values send nothing.
     */
    void sendClipboard() {
        if (pendingClipboard != null && !"".equals(pendingClipboard)) {
            sendCommand(String.format("cb%s", pendingClipboard));
            pendingClipboard = "";
        }
    }
    
    /**
     * Sends a press and then a release of the same character through sendKeyEvent.
     */
    public void pressEscape() {
        sendKeyEvent('\uff1b', true);
        sendKeyEvent('\uff1b', false);
    }
    
    /**
     * Runs on the sender thread. Each pass takes everything queued so far and writes it in one
     * call. An empty batch from takeAll ends the loop without posting a shutdown. Leaving the loop
     * because connected is false, or any write failure, posts "Sending terminated".
     */
    void sendLoop() {
		
		OutputStream output;
		try {
			byte[] bytes = null;
			output = socket.getOutputStream();
			
			while (connected) {
				bytes = outputBuffer.takeAll();
				if (bytes.length == 0) return;
				output.write(bytes);
			}
			throw new Exception("No longer in connection");
		} catch (Exception ex) {
			postShutdown("Sending terminated");
		}
	}
	
	/**
	 * Cancels the inactivity countdown and any earlier reminder, then shows the reminder with its
	 * own 120-second timer; resetReminder undoes all of this on the next touch.
	 */
	void startReminder() {
		Logger.log("Time out start reminder");

		if (inactivityTimer != null) {
			inactivityTimer.cancel();
			inactivityTimer = null;
		}
		if (reminderTimer != null) {
			reminderTimer.cancel();
			reminderTimer = null;
		}
		
		reminderView.setVisibility(View.VISIBLE);
		reminderTimer = new RepeatingTimer(uiHandler, 120, false, new ReminderExpiredTask(this));
		reminderTimer.start();
	}

	/**
	 * Guarded by the streaming flag so it only runs once per session. It is reached from readLoop
	 * off the UI thread, so the fade-in is posted rather than run directly; it then sends the
	 * pending clipboard and the first resize.
	 */
	void startStreaming() {
		if (streaming) return;
		
		streaming = true;
		getHandler().post(new FadeInRunnable(this));
		
        sendClipboard();
        sendResize();
	}
    
    /**
     * Codes below 256 go through CHAR_KEY_CODES, codes 0xF7xx through FUNCTION_KEY_CODES indexed
     * by the low byte (0xF704 uses entry 4), and any other code is sent with bit 24 set, so 0x20AC
     * becomes 0x010020AC.
     */
    public void sendKey(char keyCode, boolean isDown) {
		if (movieDecoder != null) movieDecoder.startInteractiveMode();
		KeyPacket packet = new KeyPacket();
		packet.pressed = isDown;
		if (keyCode < 256) {
			packet.keyCode = KeyPacket.CHAR_KEY_CODES[keyCode & 0xFF];
		}
		else {
			if ((keyCode & 0xFF00) == 0xF700) {
				packet.keyCode = KeyPacket.FUNCTION_KEY_CODES[keyCode & 0xFF];
			}
			else {
				packet.keyCode = keyCode | 0x01000000;
			}
		}
		packet.send(outputBuffer);
	}
    
    /**
     * Directions 1–4 map to left, up, down and right; any other value leaves the packet's default
     * key code. A press and a release are both queued.
     */
    public void sendArrowKey(int direction) {
    	KeyPacket packet = new KeyPacket();
    	switch (direction) {
			case 1:
	    		packet.keyCode = KeyPacket.KEY_LEFT;
	    		break;
	    	case 2:
	    		packet.keyCode = KeyPacket.KEY_UP;
	    		break;
	    	case 3:
	    		packet.keyCode = KeyPacket.KEY_DOWN;
	    		break;
	    	case 4:
	    		packet.keyCode = KeyPacket.KEY_RIGHT;
	    		break;
    	}
		packet.pressed = true;
		packet.send(outputBuffer);
		packet.pressed = false;
		packet.send(outputBuffer);
    }

    /**
     * Drops the request while not connected or before a queue exists. Only the end corner is
     * rounded up to a multiple of 4; e.g. 1150 becomes 1152 and 648 stays 648.
     */
    void sendRect(int x, int y, int x2, int y2)
	{
		if (!this.isConnected() || outputBuffer == null) return;

		if ((x2 % 4) != 0)
        	x2 = x2 + 4 - (x2 % 4);
        if ((y2 % 4) != 0)
        	y2 = y2 + 4 - (y2 % 4);
		RegionPacket packet = new RegionPacket();
		packet.startX = x;
		packet.startY = y;
		packet.endX = x2;
		packet.endY = y2;
		packet.send(outputBuffer);
	}
	
	@SuppressWarnings("deprecation")
	public void startSession(Context context, ViewGestureCallback callbackListener) {		
		// initialize must finish on the calling thread before the connect thread starts, since
		// that thread uses the queue and handler it creates.
		initialize(context, callbackListener);
		this.setKeepScreenOn(true);
	
		connectThread = new Thread(new ConnectTask(this));
		connectThread.start();
	}
	
	/**
	 * Clamps the caller's coordinates in place to the view bounds, then skips the packet when both
	 * position and state match the last one sent. When called with lastCoords itself the positions
	 * always match, so only a change of state sends anything.
	 */
	void sendPointer(PointerCoords coords, int state) {
		PointerPacket packet = new PointerPacket();
		
		if (coords.x < 0) coords.x = 0;
		if (coords.y < 0) coords.y = 0;
		if (coords.x >= getWidth()) coords.x = getWidth() - 1;
		if (coords.y >= getHeight()) coords.y = getHeight() - 1;
		
		if (lastCoords.x == coords.x && lastCoords.y == coords.y &&
				lastPointerState == state) {
			return;
		}
		lastCoords.x = coords.x;
		lastCoords.y = coords.y;

		
        // Without a decoder the remote size falls back to the view size, so the mapping becomes
        // one-to-one apart from zoom and pan.
        double remoteWidth = getWidth();
        double remoteHeight = getHeight();
               
        if (movieDecoder != null ) {
        	remoteWidth = movieDecoder.getFrameWidth();
        	remoteHeight = movieDecoder.getFrameHeight();
        }

        double offY;
        double offX;

  		double canvasWidth = this.getWidth();
  		
  		// Both axes use the width ratio, so remote height follows the image fitted to the view
  		// width.
  		double scale = remoteWidth / canvasWidth;
  		   
  		// Distance from the view centre plus the local pan, scaled to remote pixels and divided by
  		// zoom. E.g. view 1000 wide, frame 2000, zoom 2, offsetX 100, x 700: 700-500+100 = 300,
  		// times 2 = 600, over 2 = 300.
  		offX = coords.x - this.getWidth()/2 + this.offsetX;
  		offX *= scale;
  		offX = offX / zoom;
  		
  		offY = coords.y - this.getHeight()/2 + this.offsetY;
  		offY *= scale;
  		offY = offY / zoom;
        
        lastPointerState = state;
		packet.action = (byte) state;
		// Re-centres on the remote frame and adds fixed offsets; the example above gives 300 +
		// 1000 + 2 = 1302.
		packet.posX = (int) (offX + remoteWidth/2 + 2);
		packet.posY = (int) (offY + remoteHeight/2 + 17);
		packet.send(outputBuffer);
	}
	
	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
	}
	
	/**
	 * The id string must be a decimal integer, since Integer.parseInt throws otherwise; only the
	 * first count bytes of the array are meant to be sent.
	 */
	public void sendProxyData(String sessionId, byte[] bytes, int count) {
		ProxyDataPacket packet = new ProxyDataPacket();
		packet.sessionId = Integer.parseInt(sessionId);
		packet.payload = bytes;
		packet.length = count;
		packet.send(outputBuffer);
	}
	
	@SuppressWarnings("deprecation")
	void sendKeyEvent(char key, boolean isDown)
	{
		int keyCode = key;
		if (movieDecoder != null) movieDecoder.startInteractiveMode();
		KeyPacket packet = new KeyPacket();
		packet.pressed = isDown;
		if (keyCode < 256) {
			packet.keyCode = KeyPacket.CHAR_KEY_CODES[keyCode & 0xFF];
		}
		else {
			if ((keyCode & 0xFF00) == 0xF700) {
				keyCode = KeyPacket.FUNCTION_KEY_CODES[keyCode & 0xFF];
			}
			packet.keyCode = keyCode;
		}
		packet.send(outputBuffer);
	}
	
	/**
	 * Mode 1 shows the opaque pointer image at lastCoords; modes 0 and 2 switch to the transparent
	 * circle that updateCursor flashes on taps. Any other value is only stored.
	 */
	public void setMouseMode(int mode) {
		Logger.log("Set Mouse Mode: %d", mode);
		
		this.mouseMode = mode;
		switch (this.mouseMode) {
		
		case 1:
			this.pointerView.setVisibility(View.VISIBLE);
			this.pointerView.setAlpha(1f);
			this.pointerView.setImageResource(R.drawable.pointer);
			this.updateCursor();
			break;
		case 0:
		case 2:
			this.pointerView.setVisibility(View.VISIBLE);
			this.pointerView.setAlpha(0f);
			this.pointerView.setImageResource(R.drawable.circle);
			break;
		}
		
	}
	
	/**
	 * Does nothing before initialize has set uiHandler. The task is posted to the UI thread, so
	 * the connect and sender threads can both call this.
	 */
	void postShutdown(final String message) {
		if (uiHandler == null) return;
	
		uiHandler.post(new ConnectionShutdownTask(this, message, this));
	}
	
	/**
	 * Queues a text packet; the server commands used here are short prefixes such as "pk", "rc",
	 * "zm" and "cb".
	 */
	public void sendCommand(String command) {
        TextEventMessage packet = new TextEventMessage();
        packet.text = command;
        packet.send(outputBuffer);
	}
	
	/**
	 * Retrieve a video rendering surface - if there is none yet,
	 * then a new GL view will be created.
	 */
    @Override
    synchronized public VideoRenderer getGLView() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Logger.log("getGLView can only be called from uithread");
			return null;
		}
		if (movieDecoder == null) {
			Logger.log("movieDecoder null");
			return null;
		}
		if (this.getVisibility() != View.VISIBLE) 
			return null;
		if (glView == null || glView.glError
				|| movieDecoder.getFrameWidth() != streamWidth
				|| movieDecoder.getFrameHeight() != streamHeight) {
			if (this.getWidth() == 0 || this.getHeight() == 0) {
				return null;
			}
			// Only a missing renderer is replaced; after a GL error the same object just gets its
			// view fields reset.
			if (glView == null) {
				Logger.log("New gl view surface");
				glView = new VideoRenderer(this.getContext());
				this.addView(glView, 0);
			}
			
			glView.viewX = -offsetX;
			glView.viewY = offsetY;

			streamWidth = movieDecoder.getFrameWidth();
			streamHeight = movieDecoder.getFrameHeight();
			float viewRatio = (float)this.getWidth() / (float)this.getHeight();
			float streamRatio = (float)streamWidth / (float)streamHeight;

			glView.viewScaleX = zoom;
			glView.viewScaleY = zoom * viewRatio / streamRatio;
			Logger.log("new stream: %dx%d - %dx%d",
					this.getWidth(),
					this.getHeight(),
					streamWidth,
					streamHeight);
		}
		// Runs once per video start to pull the pan back inside the image before the first frame
		// is shown.
		if (!movieStarted) {
			movieStarted = true;

	        double remoteWidth = this.getWidth();
	        double remoteHeight = this.getHeight();
	               
	        if (movieDecoder != null ) {
	        	try {
	        	remoteWidth = movieDecoder.getFrameWidth();
	        	remoteHeight = movieDecoder.getFrameHeight();
	        	}
	        	catch (Exception ex) {
	        		
	        	}
	        }

	        // Image size at the current zoom when fitted to the view width; the pan may move each
	        // edge at most half of it from the centre.
	        double screenWidth = zoom * this.getWidth();
	        double screenHeight = remoteHeight * this.getWidth() / remoteWidth * zoom;
	        
	        double maxPanX = screenWidth/2;
        	double maxPanY = screenHeight/2;
        	float panX = 0;
	        float panY = 0;
	        double halfViewWidth = this.getWidth() / 2.0;
	        int halfViewHeight = this.getHeight()/2;
	        
	        //Clamp the pan so the view stays within the image
	        if (halfViewWidth + offsetX > maxPanX) {	//can pan right
	        	// E.g. a 1000x600 view with a 1280x720 frame at zoom 1 gives an image height of
	        	// 562.5 and maxPanY 281.25; with offsetY 0, 300 > 281.25, so panY = 281.25 - 300 =
	        	// -18.75.
	        	panX = (float) (maxPanX - this.getWidth()/2 - offsetX);
	        }
	        else if (-this.getWidth()/2 + offsetX < -maxPanX) { 	//can pan left
	        	panX = (float) (-maxPanX + this.getWidth()/2 - offsetX);
	        }
	        
	        if (halfViewHeight + offsetY > maxPanY) {	//can pan down
	        	panY = (float) (maxPanY - halfViewHeight - offsetY);
	        }
	        else if (-this.getHeight()/2 + offsetY < -maxPanY) { 	//can pan up
	        	panY = (float) (-maxPanY + halfViewHeight - offsetY);
	        }
	        this.offsetX += panX;
	        this.offsetY += panY;
	        
			glView.viewX = -offsetX;
			glView.viewY = offsetY;

			float viewRatio = (float)this.getWidth() / (float)this.getHeight();
			float streamRatio = (float)streamWidth / (float)streamHeight;
			glView.viewScaleX = zoom;
			glView.viewScaleY = zoom * viewRatio / streamRatio;

		}
		return glView;
	}
	
    @Override
	synchronized public void onPlaybackStopped() {
		if (glView != null) {
			Frame frame = glView.takeFrame();
			if (frame != null) {
				if (movieDecoder != null) {
					movieDecoder.freeFrames.put(frame);
				}
			}
		}
	}
	
	public void connect() {
		// The check and set happen under one lock, so a second call returns at once instead of
		// opening another socket.
		synchronized(this) {
			if (connected) {
	            return;
	        }
	        connected = true;
		}

		sessionStarted = false;
		// The rest runs on the calling thread and blocks: an HTTP profile fetch with 60-second
		// timeouts, then the socket connect, then readLoop.
		this.connectionListener.onStart();
        // The context must be an Activity, as it is cast for buildServerUrl.
        String url = AppUtils.buildServerUrl((Activity) this.getContext(), "YES");
		String line;
		JSONObject profile;
        try {
            URL profileUrl = new URL(url);
            URLConnection connection = profileUrl.openConnection();
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);
    	    // Reads the whole response body into one string before parsing it as JSON; any failure
    	    // here posts "Unable to get profile" and returns.
    	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    	    StringBuilder sb = new StringBuilder();
    	    while ((line = bufferedReader.readLine()) != null) {
    	        sb.append(line);
    	    }
    	    bufferedReader.close();
	    	profile = new JSONObject( sb.toString());
        } catch (Exception e) {
            this.postShutdown("Unable to get profile");
            AppUtils.trackEvent(EventCategory.Network, EventAction.FlashConnectFail, "FlashConnectFail 3 - " + e.getMessage());
            return;
        }

    	Logger.log("Succeeded connection");
        try {
        	
        	Logger.log("The host is:%s", (String)profile.get("h"));
        	
        	// Setting values 0–3 pick ports 8081, 80, 443 and 40124; any other value keeps 443.
        	int port = 443;
        	int enginePref = SettingsMenu.getFlashPort();
        	if(enginePref == 0){
        		port = 8081;
        	}else if(enginePref == 1){
        		port = 80;
        	}else if(enginePref == 2){
        		port = 443;
        	}else if(enginePref == 3){
        		port = 40124;
        	}
        	// A local mode of 0 sends proxy:true, and any mode other than 2 sends si:true.
        	boolean wifivideo = Logger.getLocal() == 0;
        	boolean backbuffer = Logger.getLocal() != 2;
        	String engine = "3";
        	if(SettingsMenu.getFlashEngine() == 0){
        		engine = "2";
        	}
            
        	
        	View layout = this.getRootView().findViewById(R.id.mainLayout);
        	int screenWidth,screenHeight;
        	// The size is always sent with the longer side as width, e.g. a 1080x1920 layout with
        	// viewScale 0.599 sends cdw 1150 and cdh 646.
        	if(layout.getWidth() > layout.getHeight()){
        		screenWidth = (int) (layout.getWidth() * this.viewScale);
        		screenHeight = (int) (layout.getHeight() * this.viewScale);
        	}else{
        		screenWidth = (int) (layout.getHeight()*this.viewScale);
        		screenHeight = (int) (layout.getWidth() * this.viewScale);
        	}
        	
        	// One key:value pair per line; the blank line at the end marks the end of the header
        	// that follows the "GET" line.
        	String request = String.format("appid:%s\nmovieprofile:%s\ntimecap:7500\nunicode:true\ninterleave:true\nmovie:true\nsound:%s\nfileidkey:%s\nfileid:%s\nuserid:%s\nr:%s\nt:%s\nkey:%s\ndid:%s\ndt:%s\nk:%d\nk2:%d\nproxy:%s\nsilence:%s\nconnection:%s\nev:%s\ncdw:%d\ncdh:%d" +
        			"\nsi:%s\nsu:true\n\n",
                    profile.get("appid"),
                    this.getProfileString(),
                    "true",
                    "",	//file id key
                    "",	//background file id key
                    profile.get("u"),
                    profile.get("r"),
                    profile.get("t"),
                    profile.get("s"),
                    AppUtils.getGuid(),
                    Logger.getModel(),
                    0,
                    0,
                    wifivideo ? "true" : "false",
                    "true",
                    "wifi",
                    engine,
                    screenWidth,
                    screenHeight,
                    backbuffer ? "true" : "false"
            );
            StringBuilder sb = new StringBuilder();
            sb.append("GET \n");
            sb.append(request);

            String host = profile.getString("h");
            socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(host,port);

            // Both socket buffers are set to 512 KiB before connecting; a connect taking more than
            // 10 seconds fails and posts "Unable to connect to server".
            socket.setReceiveBufferSize(0x80000);
            socket.setSendBufferSize(0x80000);
            try {
                socket.connect(address, 10000);
            } catch (Exception ex) {
                AppUtils.trackEvent(EventCategory.Network, EventAction.FlashConnectFail, "FlashConnectFail 5 - " + ex.getMessage());
                AppUtils.log("Connecting to server Exception:" + ex.getMessage());
                this.postShutdown("Unable to connect to server");
                return;
            }
            
    		socket.setTcpNoDelay(true);
    		socket.setKeepAlive(true);
    		socket.getOutputStream();
    		socket.getInputStream();

    		byte[] bytes = sb.toString().getBytes("ASCII");
    		// Clearing the queue before adding the header makes the header the first data the
    		// sender thread writes.
    		outputBuffer.clear();
    		outputBuffer.put(bytes);
    		// Starts the one-second SendRefreshTask and the sender thread before reading, so
    		// outgoing data flows while this thread sits in readLoop.
    		refreshTimer = new RepeatingTimer(uiHandler, 1, true, new SendRefreshTask(this));
    		refreshTimer.start();
    		
    		senderThread = new Thread(new SendLoopTask(this));
    		senderThread.start();
		
    		// Only returns by exception; readLoop rethrows the original exception and, if it is an
    		// Exception, the catch below reports it and posts "Disconnected from server".
    		readLoop();
        } catch (Exception e) {
        	AppUtils.trackEvent(EventCategory.Network, EventAction.FlashConnectFail, "FlashConnectFail 4 - " + e.getMessage());
            AppUtils.log("Error connecting to server " + e.getMessage());
            this.postShutdown("Disconnected from server");
            return;
        }
	}

	/**
	 * Reached when the inactivity countdown runs out.
	 */
	protected void onInactivityTimeout() {
		this.postShutdown("Connection inactivity timeout");
		reminderView.setVisibility(View.GONE);
	}
	
	public void sendPing() {
		sendCommand("pk");
	}

	public void disconnect() {
		postShutdown("Disconnected by user");
	}
	
    /**
     * The renderer is paused even when not connected. Otherwise "rc" is sent, video and audio are
     * paused and a DelayedTerminateRunnable runs on its own thread; onResume clears reconnecting
     * and resumes playback.
     */
    public void requestReconnect() {
    	if(glView != null){
    		glView.pause();
    	}
    	
		if (!this.isConnected()) return;
		
		sendCommand("rc");
		reconnecting = true;
		if (movieDecoder != null) {
			movieDecoder.pause();
		}
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
       	Thread terminateThread = new Thread(new DelayedTerminateRunnable(this));
       	terminateThread.start();
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
		
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		//if touch is within certain range consider it still scrolling
		float span = detector.getCurrentSpan();
		// Zooming only starts once the span leaves the 0.8–1.2 band around initialSpan; e.g. from
		// 200 it needs more than 240 or less than 160.
		if (!this.scaling && (span > this.initialSpan * 1.2f || span < this.initialSpan * .8f)) {
			zoomState = 0;
			this.scaling = true;
			this.startSpan = detector.getCurrentSpan();
		}
		if (!this.scaling) return true;
		
		// The gesture builds on the previous gesture's target, not on the current local zoom.
		if (baseZoom == -1) baseZoom = targetZoom;
		scaleFactor = span / startSpan;
		// Nothing changes until the span actually moves away from startSpan.
		if (scaleFactor == 1f && zoomState == 0) return true;
		
		double prevZoomScale = zoomScale;
		// Reduces to targetZoom = scaleFactor times baseZoom; e.g. a span going from 200 to 600
		// with baseZoom 1 gives 3.
		targetZoom = 1f + (scaleFactor - 1f) / 1f;
		targetZoom *= baseZoom;
		
		// Each state limits the target to its own band, so a gesture that began above 2 cannot
		// drop below 2.
		if (zoomState == 0) {
			if (targetZoom > 5) targetZoom = 5;
			if (targetZoom < .5) targetZoom = .5;
		}
		else if (zoomState == 1) {
			if (targetZoom > 1) targetZoom = 1;
			else if (targetZoom < .5) targetZoom = .5;
		}
		else if (zoomState == 2) {
			if (targetZoom < 1) targetZoom = 1;
			else if (targetZoom > 2) targetZoom = 2;
		}
		else if (zoomState == 3) {
			if (targetZoom < 2) targetZoom = 2;
			else if (targetZoom > 5) targetZoom = 5;
		}
		
		zoomScale = 1;
		
		// E.g. a target of 3 enters state 3: zoom is fixed at 2 and 1.5 goes to the server. A
		// target of 0.6 gives zoom 1 and zoomScale 0.6, and a target of 1.4 zooms only locally
		// with zoomScale 1.
		if (zoomState == 0) {
			if (targetZoom < 1) {
				zoomState = 1;
				zoom = 1;
				zoomScale = targetZoom / zoom;
            } else if (targetZoom > 2) {
            	zoomState = 3;	//2-5
            	zoom = 2;
            	zoomScale = targetZoom / zoom;
            } else {
            	zoomState = 2;
            	zoomScale = 1;
            	zoom = targetZoom;
            }
		}
		//once the zoom state is 1, 2 or 3 it stays there for the rest of the gesture
		else if (zoomState == 1) {
			zoom = 1;
			zoomScale = targetZoom / zoom;
        } 
		else if (zoomState == 2) {
			zoomScale = 1;
			zoom = targetZoom / zoomScale;
        } 
		else if (zoomState == 3) {
			zoom = 2;
        	zoomScale = targetZoom / zoom;
        }
		
		//Only send if more than 5% change
		if ((prevZoomScale - zoomScale) / prevZoomScale > .05 ||
			(prevZoomScale - zoomScale) / prevZoomScale < -.05) {
			Logger.log("Remote zoom - %f", this.zoomScale);
            sendCommand(String.format(Locale.US, "zm%f", zoomScale));
		}
		else {
			zoomScale = prevZoomScale;
		}
		
		// The adjustments start at 0, so these checks use the current offsets and pull the pan
		// back inside the image at the new zoom.
		float offsetYAdjust = 0;
		float offsetXAdjust = 0;

        double remoteWidth = this.getWidth();
        double remoteHeight = this.getHeight();
               
        if (movieDecoder != null ) {
        	try {
        	remoteWidth = movieDecoder.getFrameWidth();
        	remoteHeight = movieDecoder.getFrameHeight();
        	}
        	catch (Exception ex) {
        		
        	}
        }

        double screenWidth = this.getWidth() * zoom;
        double screenHeight = remoteHeight * this.getWidth() / remoteWidth * zoom;
        
        double maxPanX = screenWidth/2;
    	double maxPanY = screenHeight/2;
        double halfViewWidth = this.getWidth() / 2.0;
        int halfViewHeight = this.getHeight()/2;
        
        //Clamp the pan so the view stays within the image
        if (halfViewWidth + offsetX + offsetXAdjust > maxPanX) {	//can pan right
        	offsetXAdjust = (float) (maxPanX - this.getWidth()/2 - offsetX);
        }
        else if (-this.getWidth()/2 + offsetX + offsetXAdjust < -maxPanX) { 	//can pan left
        	offsetXAdjust = (float) (-maxPanX + this.getWidth()/2 - offsetX);
        }
        
        if (halfViewHeight + offsetY + offsetYAdjust > maxPanY) {	//can pan down
        	offsetYAdjust = (float) (maxPanY - halfViewHeight - offsetY);
        }
        else if (-this.getHeight()/2 + offsetY + offsetYAdjust < -maxPanY) { 	//can pan up
        	offsetYAdjust = (float) (-maxPanY + halfViewHeight - offsetY);
        }
        offsetX += offsetXAdjust;
        offsetY += offsetYAdjust;
        
        // getGLView can return null, e.g. before the first video frame; the zoom still applies
        // once a renderer is built.
        VideoRenderer renderer = this.getGLView();
        if (renderer != null) {
			renderer.viewX = -offsetX;
			renderer.viewY = offsetY;

			float viewRatio = (float)this.getWidth() / (float)this.getHeight();
			float streamRatio = (float)streamWidth / (float)streamHeight;
			renderer.viewScaleX = zoom;
			renderer.viewScaleY = zoom * viewRatio / streamRatio;
		}
        return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Recorded as the baseline for the 20% threshold in onScale.
		this.initialSpan = detector.getCurrentSpan();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
    	// scaling stays true until onTouch sees the last finger up, so moves are still ignored for
    	// the rest of the gesture.
    	baseZoom = -1;
    	zoomState = 0;
	}
	
	/**
	 * Called when the screen rotates - need to adjust offsetY so visible rectangle moves with
	 * user perspective
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		
		
        // Uses the same image-size and clamp rules as onScale, applied after the height change.
        double remoteWidth = this.getWidth();
        double remoteHeight = this.getHeight();
               
        if (movieDecoder != null ) {
        	try {
        	remoteWidth = movieDecoder.getFrameWidth();
        	remoteHeight = movieDecoder.getFrameHeight();
        	}
        	catch (Exception ex) {
        		
        	}
        }

        double screenWidth = this.getWidth() * zoom;
        double screenHeight = remoteHeight * this.getWidth() / remoteWidth * zoom;
        
    	float panX = 0;
        float panY = 0;
        
        //Adjust the Y offset so that the center stays centered
        this.offsetY += (h-oldh)/2;
        
        double maxPanX = screenWidth/2;
    	double maxPanY = screenHeight/2;
        double halfViewWidth = this.getWidth() / 2.0;
        int halfViewHeight = this.getHeight()/2;
        
        //Clamp the pan so the view stays within the image
        if (halfViewWidth + offsetX > maxPanX) {	//can pan right
        	panX = (float) (maxPanX - this.getWidth()/2 - offsetX);
        }
        else if (-this.getWidth()/2 + offsetX < -maxPanX) { 	//can pan left
        	panX = (float) (-maxPanX + this.getWidth()/2 - offsetX);
        }
        
        if (halfViewHeight + offsetY > maxPanY) {	//can pan down
        	panY = (float) (maxPanY - halfViewHeight - offsetY);
        }
        else if (-this.getHeight()/2 + offsetY < -maxPanY) { 	//can pan up
        	panY = (float) (-maxPanY + halfViewHeight - offsetY);
        }
        this.offsetX += panX;
        this.offsetY += panY;
        
        
        VideoRenderer renderer = this.getGLView();
        if (renderer != null) {
			renderer.viewX = -offsetX;
			renderer.viewY = offsetY;

			float viewRatio = (float)this.getWidth() / (float)this.getHeight();
			float streamRatio = (float)streamWidth / (float)streamHeight;
			glView.viewScaleX = zoom;
			glView.viewScaleY = zoom * viewRatio / streamRatio;

		}
        // Tells the server the new display rectangle; it does nothing until streaming has started.
        sendResize();
        
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false before connect has run lets the event pass to other handlers.
		if (!this.connected) return false;
		if (this.movieDecoder != null) this.movieDecoder.startInteractiveMode();

		// Every event goes to the scale detector first, so onScale can set scaling before the move
		// handling below checks it.
		this.scaleDetector.onTouchEvent(event);
		// Any touch hides the reminder and restarts the inactivity countdown.
		this.resetReminder();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				touchCount --;
				Logger.log("touch up");
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				touchCount ++;
				Logger.log("touch down");
				if (touchCount > maxTouchCount)
					maxTouchCount = touchCount;
				// All three coordinate copies start at the first touch, so the first dx is 0 and
				// the move threshold is measured from here.
				if (touchCount == 1) {		//first touch event
					Logger.log("First touch");
					event.getPointerCoords(0, this.firstCoords);
					event.getPointerCoords(0, this.prevCoords);
					event.getPointerCoords(0, this.currentCoords);

					if (touchTimer != null) {
						touchTimer.cancel();
						touchTimer = null;
					}
					
					// Long press fires after half a second unless a move beyond the threshold or
					// the end of the touch cancels it.
					touchTimer = new RepeatingTimer(uiHandler, .5, false, new LongPressRunnable(this));
					touchTimer.start();
					
					velocityTracker.clear();
				}
				break;
			// A cancel drops the whole gesture without taps or flings; outside mode 1 the pointer
			// is released at the corner.
			case MotionEvent.ACTION_CANCEL:
				Logger.log("all touches cancelled");
				touchCount = 0;
				pointerMoved = false;
				maxTouchCount = 0;
				dragLocked = false;
				dragging = false;
				scaling = false;
				if (touchTimer != null) {
					touchTimer.cancel();
					touchTimer = null;
				}
				if (mouseMode != 1)
					sendPointer(cornerCoords, 0);
				return true;
		}

		// Reached once the last finger is up; it decides between tap, fling and drag release, then
		// resets gesture state.
		if (touchCount == 0) {
			Logger.log("Last touch event");
			if (!scaling) {
				//Check when all fingers are released
				if (maxTouchCount == 3) {
	
					//only allow 3 finger tap to serve as mode switching if the pointer didn't move
					if ((firstCoords.x - currentCoords.x > 50*density ||
							firstCoords.x - currentCoords.x < -50*density) ||
							(firstCoords.y - currentCoords.y > 50*density ||
									firstCoords.y - currentCoords.y < -50*density))
					{
						// With density 2 the three-finger tap only counts if the first finger
						// ended within 100 pixels of where it started on each axis.
						AppUtils.log("Mouse really moved so not a mode change even if it is a 3 finger tap");
					}
					else
					{
						this.connectionListener.onThreeFingerTap(this);
					}
				}
				// A two-finger tap needs the stricter 10-pixel test through pointerMoved; the
				// three-finger test above does not check pointerMoved.
				if (!pointerMoved && maxTouchCount == 2) {
					if (connectionListener != null) connectionListener.onTwoFingerTap(this);
				}
				//touch up - complete a click, or complete a drag
				if (!pointerMoved) {
					if (controllerListener != null)
						controllerListener.onViewTapped(this);
					// A one-finger tap clicks at the pointer position in mode 1 and at the finger
					// otherwise, as a press followed by a release, then redraws the pointer.
					if (maxTouchCount == 1) {
						if (mouseMode == 1) sendPointer(lastCoords, 1);
						else sendPointer(currentCoords, 1);
						if (mouseMode == 1) sendPointer(lastCoords, 0);
						else sendPointer(currentCoords, 0);
						updateCursor();
						
					}
				}
				else {
					if (controllerListener != null)
						controllerListener.onViewReleased(this);
					//Use kinetic pan on last finger up
					if ((mouseMode == 0 && !dragLocked) || (maxTouchCount == 2 && mouseMode == 1) ||
							(maxTouchCount == 2 && mouseMode == 2)) {
						// Velocities are in pixels per second, capped at 100000.
						velocityTracker.computeCurrentVelocity(1000, 100000);
						double xv = velocityTracker.getXVelocity();
						double yv = velocityTracker.getYVelocity();
						
						Logger.log("velocity:%f,%f", xv, yv);
						
						DisplayMetrics metrics = new DisplayMetrics();
		
						Display display = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						display.getMetrics(metrics);
						
						//maximum velocity is 4 inches/sec - minimum is .5 inches/sec - both scaled by the current zoom
						int maxSpeed = (int) (4*metrics.xdpi * zoom);
						
						int minSpeed = (int) (.5f*metrics.xdpi * zoom);
						
						if (xv > -minSpeed && xv < minSpeed)
							xv = 0;
						if (yv > -minSpeed && yv < minSpeed)
							yv = 0;
						
						if (xv > maxSpeed || xv < -maxSpeed || yv > maxSpeed || yv < -maxSpeed) {
							// atan2(x, y) measures from the vertical axis, so angles near 0 or
							// ±180 mean vertical motion. E.g. xv 2000, yv 100 gives about 87°,
							// which locks to horizontal and zeroes yv.
							double angle = Math.atan2(xv, yv) * 180 / 3.14159265;
							if (angle < -150 || angle > 150 || (angle < 30 && angle > -30)) {
								//vertical
								Logger.log("panlock vertical");
								xv = 0;
							}
							else if ((angle > 60 && angle < 120) || (angle > -120 && angle < -60)) {
								Logger.log("panlock horizontal");
								yv = 0;
							}
						}
		
						
						if (xv > maxSpeed) {
							xv = maxSpeed;
						}
						if (xv < -maxSpeed) {
							xv = -maxSpeed;
						}
						if (yv > maxSpeed) {
							yv = maxSpeed;
						}
						if (yv < -maxSpeed) {
							yv = -maxSpeed;
						}
						
						if (xv != 0 || yv != 0) {
							panVelocity = new DoublePoint(xv, yv);

				            
							// Kinetic panning only runs when the setting is missing or 0; any
							// earlier fling timer is cancelled first.
							int panType = AppUtils.hasSetting(SettingNames.AppsvKinetic) ? AppUtils.getIntSetting(SettingNames.AppsvKinetic, 0) : 0;
				            
							if(panType == 0){
								if(kineticTimer != null){
									kineticTimer.cancel();
									kineticTimer = null;
								}
								//start a 30fps task to do a pan movement based on the velocity
								kineticTimer = new RepeatingTimer(uiHandler, 1d/30d, true, new ViewPanner(this));
								kineticTimer.start();
							}
						}
					}
					else if (dragging) {
						//a drag is active 
						sendPointer(lastCoords, 0);
					}
				}
			}
			
			// Gesture state is reset after every release path.
			pointerMoved = false;
			maxTouchCount = 0;
			dragLocked = false;
			dragging = false;
			scaling = false;
			if (touchTimer != null) {
				touchTimer.cancel();
				touchTimer = null;
			}
			// Outside mode 1 a release is also sent at the corner; the dedupe in sendPointer skips
			// it when nothing changed.
			if (mouseMode != 1)
				sendPointer(cornerCoords, 0);
			return true;
		}

		// Moves are ignored once a pinch has taken over the gesture.
		if (scaling)
			return true;
		
		velocityTracker.addMovement(event);
				
		this.prevCoords.x = this.currentCoords.x;
		this.prevCoords.y = this.currentCoords.y;

		event.getPointerCoords(0, this.currentCoords);

		// A touch counts as a move once it leaves a 10-pixel (scaled by density) box around the
		// first touch; that also cancels the long press.
		if (!pointerMoved && ((this.firstCoords.x - this.currentCoords.x > 10*this.density) || firstCoords.x - this.currentCoords.x < -10*density ||
				firstCoords.y - this.currentCoords.y > 10*density || firstCoords.y - this.currentCoords.y < -10*density)) {
			pointerMoved = true;
			Logger.log("Pointer moved");
			if (touchTimer != null) {
				touchTimer.cancel();
				touchTimer = null;
			}
		}
		
		
		if (!pointerMoved) return true;
		
		
		// Previous minus current, so a finger moving right gives a negative dx and the image
		// follows the finger.
		float dx = this.prevCoords.x - this.currentCoords.x;
		float dy = this.prevCoords.y - this.currentCoords.y;
		
		
		// Pan when mode 0 is not drag-locked, or with two fingers in modes 1 and 2, and never
		// while a drag is in progress.
		if (((this.mouseMode == 0 && !dragLocked) || (touchCount == 2 && mouseMode == 1) ||
				(touchCount == 2 && mouseMode == 2)) && !this.dragging) {
			if (controllerListener != null)
				controllerListener.onViewDragged(this, dx, dy);

			DisplayMetrics metrics = new DisplayMetrics();
			
			Display display = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);

			//Time difference must be at least 1ms to prevent zero times - velocity when an ondrag() comes too quickly.
			long timeDiff = System.currentTimeMillis() - lastMoveTime;
			if (timeDiff <= 0)
				timeDiff = 1;
			double amount = 1f * metrics.xdpi;
			int amountPlusZoom = (int) (amount * zoom);
			lastMoveTime = System.currentTimeMillis();
			float seconds = timeDiff / 1000f;
			float speedX = dx / seconds;
			float speedY = dy / seconds;
			//lock the pan to one axis when moving fast
			if (speedX > amountPlusZoom || speedX < -amountPlusZoom ||
					speedY > amountPlusZoom || speedY < -amountPlusZoom) {
						
					double angle = Math.atan2(speedX, speedY) * 180 / 3.14159265;
					if (angle < -150 || angle > 150 || (angle < 30 && angle > -30)) {
						//vertical
						dx = 0;
					}
					else if ((angle > 60 && angle < 120) || (angle > -120 && angle < -60)) {
						dy = 0;
					}
			}
			
			// Same image-size rule as getGLView; the local pan only goes as far as the image edge.
			double remoteWidth = this.getWidth();
	        double remoteHeight = this.getHeight();
	               
	        if (movieDecoder != null ) {
	        	try {
	        	remoteWidth = movieDecoder.getFrameWidth();
	        	remoteHeight = movieDecoder.getFrameHeight();
	        	}
	        	catch (Exception ex) {
	        		
	        	}
	        }
	    	
	        double screenWidth = this.getWidth() * zoom;
	        double screenHeight = remoteHeight * this.getWidth() / remoteWidth * zoom;
	        
	        double maxPanX = screenWidth/2;
	        
	        double maxPanY = screenHeight/2;
	        double halfViewWidth = this.getWidth() / 2.0;
	        int halfViewHeight = this.getHeight()/2;
	        
	        float panX;
	        float panY;
	        //Clamp the pan so the view stays within the image
	        if (halfViewWidth + this.offsetX + dx > maxPanX) {	//can pan right
	        	panX = (float) (maxPanX - this.getWidth()/2 - this.offsetX);
	        }
	        else if (-this.getWidth()/2 + this.offsetX + dx < -maxPanX) { 	//can pan left
	        	panX = (float) (-maxPanX + this.getWidth()/2 - this.offsetX);
	        }
	        else {
	        	panX = dx;
	        }
	        
	        if (halfViewHeight + this.offsetY + dy > maxPanY) {	//can pan down
	        	panY = (float) (maxPanY - halfViewHeight - this.offsetY);
	        }
	        else if (-this.getHeight()/2 + this.offsetY + dy < -maxPanY) { 	//can pan up
	        	panY = (float) (-maxPanY + halfViewHeight - this.offsetY);
	        }
	        else {
	        	panY = dy;
	        }
	        
	        //the part of the drag that can't be panned locally is panned on the remote side
	        float remainingX = dx - panX;
	        float remainingY = dy - panY;
	        
	        this.offsetX += panX;
	        this.offsetY += panY;
	        
	        VideoRenderer renderer = this.getGLView();
	        if (renderer != null) {
				renderer.viewX = -this.offsetX;
				renderer.viewY = this.offsetY;
			}
	        // Converted to remote pixels: 30 times viewScale 0.5 over zoom 2 gives 7.5, which is
	        // added to the pending total.
	        this.panOffsetX += remainingX * viewScale / zoom;
	        this.panOffsetY += remainingY * viewScale / zoom;
	        if ((int)panOffsetX != 0 || (int)panOffsetY != 0) {
	        	if (panTimer == null) {
	        		// The sender is scheduled one frame later at the decoder's frame rate, or at 8
	        		// per second when none is known; e.g. 30 fps gives about 33 ms.
	        		int rate = 8;
	        		if (movieDecoder != null && movieDecoder.getFrameRate() != 0)
	        			rate = movieDecoder.getFrameRate();
	        		panTimer = new RepeatingTimer(uiHandler, 1d / rate, false, new PendingPanSender(this));
	            	panTimer.start();
	        	}
	        }
		}
		else if ((mouseMode == 1 && touchCount == 1) || (mouseMode == 2 && touchCount == 1)
				|| (mouseMode == 0 && dragLocked) || dragging) {
			// In modes 0 and 2 the press happens at the first touch point; in mode 1 without drag
			// lock no press is sent, so one finger just moves the pointer.
			if (!dragging && (mouseMode != 1 || dragLocked)) {
				Logger.log("Drag started");
				if (mouseMode == 0 || mouseMode == 2) {
					lastCoords.x = firstCoords.x;
					lastCoords.y = firstCoords.y;
				}
				sendPointer(lastCoords, 1); 
				dragging = true;
			}
			// Relative move: the new point is the last one shifted by the finger movement and
			// clamped to the view, sent with the current pointer state so a held press stays held.
			PointerCoords coord = new PointerCoords();
			coord.x = lastCoords.x - dx;
			coord.y = lastCoords.y - dy;
			if (coord.x < 0) coord.x = 0;
			if (coord.x > this.getWidth()-1) coord.x = this.getWidth()-1;
			if (coord.y < 0) coord.y = 0;
			if (coord.y > this.getHeight()-1) coord.y = this.getHeight()-1;
			sendPointer(coord, lastPointerState);
			if (mouseMode == 1) {
				updateCursor();
			}
		}

		
		return true;
	}


	public void onResume() {
		//Perform these tasks for this view only if we are connected
		if (this.isConnected()) {
			sendClipboard();
			reconnecting = false;
			if (movieDecoder != null) movieDecoder.resume();
			if (audioPlayer != null) audioPlayer.resume();
		}
		
		if (glView != null) {
			glView.resume();
		}
	}
	
    /**
     * E.g. bandwidth 8 gives 6, but with a quality limit it is first capped to 5 and then mapped
     * to 3; values outside 4–8 pass through unchanged.
     */
    protected String getProfileString() {
		int quality = Logger.getBandwidth();
		if (AppUtils.isQualityLimited() && quality > 5) {
			quality = 5;
		}
		if (quality == 4 || quality == 5) {
			quality = 3;
		}
		if (quality == 6) {
			quality = 4;
		}
		if (quality == 7) {
			quality = 5;
		}
		if (quality == 8) {
			quality = 6;
		}
		int mode = Logger.getMode();
		return String.format(Locale.US, "q%d-%d-%s", mode, quality, "ipad");
	}

	/**
	 * Called every second by the refresh timer that connect starts.
	 */
	public void sendRefresh() {
		PingPacket packet = new PingPacket();
		packet.send(outputBuffer);
	}
	
	public boolean isSessionStarted() {
		return this.sessionStarted;
	}
	
	//drop the expired reminder timer, stop the inactivity timer and ping the server
	void onReminderExpired() {
		// The field is simply dropped because this timer has already fired. After the ping no
		// inactivity timer exists until the next resetReminder.
		reminderTimer = null;
		if (this.inactivityTimer != null) {
			this.inactivityTimer.cancel();
			this.inactivityTimer = null;
		}
		this.sendPing();
	}

	public boolean isConnected() {
		return connected;
	}
	
    /**
     * Places the pointer view by padding. Outside mode 1 the circle is centred on the point by
     * half its drawable size, then shown and faded out over 750 ms while growing from 10% around
     * lastCoords. In mode 1 the image's top-left corner sits on the point.
     */
    public void updateCursor() {
		try {
		    PointerCoords coord = new PointerCoords();
		    coord.x = lastCoords.x;
		    coord.y = lastCoords.y;
	    
		    int offX = 0;
		    int offY = 0;
		    if (this.mouseMode != 1) {
		    	offX = -pointerView.getDrawable().getBounds().width()/2;
		    	offY = -pointerView.getDrawable().getBounds().height()/2;
		    }
		    coord.x += offX;
		    coord.y += offY;
	    
     		this.pointerView.setPadding((int)coord.x, (int)coord.y, 0, 0);
	       
		    if (this.mouseMode != 1) {
		    	this.pointerView.setAlpha(1f);
		    	AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		    	animation.setDuration(750);
		    	ScaleAnimation scale = new ScaleAnimation(.1f, 1f, .1f, 1f, lastCoords.x, lastCoords.y);
		    	scale.setDuration(750);
		    	AnimationSet set = new AnimationSet(true);
		    	set.addAnimation(animation);
		    	set.addAnimation(scale);
		    	set.setAnimationListener(new FadeOutListener(this));
		    	pointerView.startAnimation(set);
		    }
		} catch (Exception ex) {
            // Any failure while placing or animating the pointer is only logged.
            Logger.log("EX- %s", ex.getMessage());
		}
    }
	
    /**
     * Reads frames of one control byte, a two-byte big-endian length (0x01 0x2C means 300, at most
     * 65535) and that many payload bytes, until an exception ends the loop.
     */
    void readLoop()
	{
		try {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			if (!connected)
				return;
			
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));

			while (true) {
				int control = input.read();   //control byte
	
				int lengthHigh = input.read();
				int lengthLow = input.read();

				// At end of stream every read returns -1, so this check also ends the loop when
				// the stream closes.
				if (lengthHigh < 0 || lengthLow < 0)
				{
					throw new Exception("Connection error while reading");
				}
				int length = (lengthHigh << 8) + lengthLow;
		
				byte[] piece = new byte[length];
				// Each payload is read in full before the switch, so unknown or malformed messages
				// are skipped without losing the framing.
				input.readFully(piece);
				
				switch (control) {
					case 3:
						String message = new String(piece, 0, length, Charset.forName("UTF8"));

						if ("ve".equals(message)) {
							// Stopping the video under the shared lock keeps getGLView from using
							// a decoder that is being dropped; resetting movieStarted re-clamps
							// the pan for the next video.
							synchronized (this) {
								if (movieDecoder != null) {
									movieDecoder.stop();
									movieStarted = false;
									movieDecoder = null;
								}
							}
						}
						else if (message.startsWith("xr")) {		//request connection
							Logger.log("new connection request");
							String request = message.substring(2);
							// Expects at least three ';'-separated fields, the third parsed as an
							// integer; shorter requests are logged and ignored.
							String[] fields = request.split(";");
							if (fields.length < 3) {
								Logger.log("Malformed connection request");
								break;
							}
							this.proxyManager.openConnection(fields[0], fields[1], Integer.parseInt(fields[2]));
						}
						else if (message.startsWith("xt")) {		//server request terminate
							Logger.log("server request terminate");
							this.proxyManager.terminateConnection(message.substring(2));
						}
						else if (message.startsWith("mg")) {
							uiHandler.post(new ErrorDialogTask(this, message));
						}
						else if ("rm".equals(message)) {
							// The reminder touches views, so it is posted to the UI thread.
							uiHandler.post(new StartReminderTask(this));
						}
						else if (message.startsWith("cb")) {
							//clipboard messages are ignored
						} else if (connectionListener != null) {
							// Other text goes to the listener on the UI thread; without a listener
							// it is dropped.
							this.uiHandler.post(new ServerMessageTask(this, message));
						}
						break;
					case 2:
						// The audio player is created on the first audio frame with a default
						// buffer of half a second.
						if (audioPlayer == null) {
							audioPlayer = new AudioStreamPlayer();
							audioPlayer.bufferSeconds = AppUtils.getFloatSetting(SettingNames.AUDIO_BUFFER_SIZE_IN_SECS, .5f);
							Logger.log("Audio Buffer in s:%f", audioPlayer.bufferSeconds);
							audioPlayer.start();
						}
						audioPlayer.write(piece);
						break;
					case 4:
						if (movieDecoder == null) {
							movieDecoder = new VideoPlayer(uiHandler, this);
							movieDecoder.skipThreshold = AppUtils.getIntSetting(SettingNames.MIN_FRAME_BUFFER, 2);
							movieDecoder.bufferTarget = AppUtils.getFloatSetting(SettingNames.MOVIE_BUFFER_IN_SEC, .5f);
							// Applies the stored audio buffer again once video starts; the 0
							// default is never used because of the hasSetting check.
							if (audioPlayer != null && AppUtils.hasSetting(SettingNames.AUDIO_BUFFER_SIZE_IN_SECS))  {
								audioPlayer.bufferSeconds = AppUtils.getFloatSetting(SettingNames.AUDIO_BUFFER_SIZE_IN_SECS, 0);
							}
							Logger.log("Min Frame Buffer:%d  Movie Buffer in s: %f ", movieDecoder.skipThreshold, movieDecoder.bufferTarget);
							movieDecoder.setPlaybackHost(this);
							movieDecoder.start();
						}
						movieDecoder.queueData(piece);
						break;
					case 1:
						this.sessionStarted = true;
						if (connectionListener != null) {
							this.uiHandler.post(new SessionStartedTask(this, this));
						}
						// Runs on this reading thread; startStreaming posts its visual work to the
						// handler.
						startStreaming();
						break;
					case 6:
						Logger.log("proxy data");
						if (length < 4) {
							Logger.log("Malformed proxy data - %d bytes", length);
							break;
						}
						// Each byte is made unsigned before shifting, so 00 00 01 02 gives 258; a
						// first byte of 0x80 or more makes the id negative, which is logged but
						// still forwarded.
						int sessionId = ((piece[0] < 0 ? 256 + piece[0] : piece[0]) << 24) | ((piece[1] < 0 ? 256 + piece[1] : piece[1]) << 16) | ((piece[2] < 0 ? 256 + piece[2] : piece[2]) << 8) | (piece[3] < 0 ? 256 + piece[3] : piece[3]);

						byte[] payload = new byte[length-4];
						System.arraycopy(piece, 4, payload, 0, length-4);

						if (sessionId < 0)
							Logger.log("not expected");
						this.proxyManager.onServerData(String.valueOf(sessionId), payload);
						break;
					default:
						Logger.log("Unknown message type - %d", control);
						break;
				}
			}
		}
		catch (Throwable ex) {
			// Rethrows the original throwable unchanged and unchecked, so connect's catch sees the
			// real exception.
			throw rethrow(ex);
		}
	}
	
	
	/**
	 * Only recomputes the scale; the pan offsets stay as they are.
	 */
	public void refreshView() {
        VideoRenderer renderer = this.getGLView();
        if (renderer != null) {
			float viewRatio = (float)this.getWidth() / (float)this.getHeight();
			float streamRatio = (float)streamWidth / (float)streamHeight;
			renderer.viewScaleX = zoom;
			renderer.viewScaleY = zoom * viewRatio / streamRatio;
		}
	}
	
	/**
	 * Hides the reminder and restarts the inactivity timer
	 */
	void resetReminder() {
		// Touching during the reminder hides it and cancels the reminder timer, so the reminder no
		// longer expires.
		reminderView.setVisibility(View.GONE);
		
		if (this.inactivityTimeout < 15*60)
			this.inactivityTimeout = 15*60;
		
		// An existing timer gets a new delay instead of being replaced.
		if (inactivityTimer != null)
			this.inactivityTimer.adjustDelay(this.inactivityTimeout);
		else {
			this.inactivityTimer = new RepeatingTimer(uiHandler, this.inactivityTimeout, false, new InactivityTimeoutTask(this));
			this.inactivityTimer.start();
		}
		
		if (reminderTimer != null) {
			reminderTimer.cancel();
			reminderTimer = null;
		}
	}
	
	/**
	 * Sends the full display size, not the view size, scaled by viewScale and starting at the
	 * fixed corner (7, 10). E.g. a 1920x1080 display at 0.599 gives 1150x646, which sendRect
	 * rounds up to 1152x648.
	 */
	void sendResize() {
        if (streaming) {
		
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);
			
			Logger.log("dpi - %f,  %f", metrics.xdpi, metrics.ydpi);
			
			float width = 0;
			float height = 0;
			
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
			Logger.log("resize - %fx%f", width, height);

			//Re-center the pointer
			lastCoords.x = getWidth()/2;
			lastCoords.y = getHeight()/2;

			uiHandler.post(new ClampViewportRunnable(this));

			sendRect(7, 10, (int)(width * viewScale), (int)(height * viewScale));


        }
    }

	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed, and
		// the unchecked cast lets the original throwable pass through unchanged.
		throw (T) thrown;
	}

}
