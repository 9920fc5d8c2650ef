/*
 * Drives the browser screen of MainActivity. It binds the toolbar, menu, ad and tutorial views,
 * and keeps the tab list (browserObjects) with one active tab. Each tab is shown either in its own
 * WebView or in the single remote flash view (flashBrowser). The constructor sets up only what
 * needs no views, so bindViews must run next: it wires the listeners and restores the saved tabs
 * through initBrowsers. Starting flash goes from requestFlashMode through a config request,
 * showUpgradeDialog and checkUpdateAndStart to startFlashSession; the remote view then calls
 * onConnecting, which gathers WebView cookies, and onBrowserAttached, which sends them and
 * navigates. Timers and posted work run on the main-looper handler, and saveState writes the tabs
 * and cookie store from a worker thread.
 */
package com.renrino.appviewer.controller;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.appviewer.AVEditText;
import com.renrino.appviewer.BookmarkData;
import com.renrino.appviewer.BookmarkListController;
import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.BrowserObjects;
import com.renrino.appviewer.BrowserURLObject;
import com.renrino.appviewer.CookieObject;
import com.renrino.appviewer.HighlighterLayout;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.MainLayout;
import com.renrino.appviewer.TabFolder;
import com.renrino.appviewer.adapter.BrowserUrlAdapter;
import com.renrino.appviewer.async.AsyncHttpRequest;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.LRUSet;
import com.renrino.photon.R;
import com.renrino.remote.Logger;
import com.renrino.remote.RemoteConnection;
import com.renrino.remote.RepeatingTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * BrowserController manages in-activity objects and associated events for the MainActivity 
 * class
 *
 */
@SuppressLint("DefaultLocale")
public class BrowserController 
	implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnFocusChangeListener, BrowserEventCallback, ViewGestureCallback {

	/**
	 * Gap in dp between the edge of the highlighted view and the help text. When the text sits
	 * above or beside the view in the lower half, it is also the margin that lifts the next button
	 * off the bottom of the screen.
	 */
	private static int helpArrowOffsetDp = 40;
	/**
	 * Margin in dp above the help next button. On short layouts it is also the gap between the
	 * text and a button placed beside it.
	 */
	private static int helpMarginDp = 10;
	//Set some global parameters for the browser view
	public String searchBaseUrl = "http://search.vendor.example/Index?dt=androidphoton";
	/**
	 * Set by hideToolbar and cleared by resetToolbar. Drag release, createWebView,
	 * refreshActiveBrowserView and updateWebViewLayout read it to decide where the web view sits.
	 */
	public boolean toolbarHidden = false;		
	/**
	 * Pixels per dp, read from the display metrics in the constructor. Every dp size here, such as
	 * the 5 dp highlight border or the 26 dp ad close button, is multiplied by it.
	 */
	public float displayDensity = 1.0f;
	/**
	 * Written only by the input method result receivers: true on a shown or unchanged-shown
	 * result, false on a hidden or unchanged-hidden one.
	 */
	public boolean keyboardOpen = false;
	// Read and cleared by MainActivity.onResume, which then starts the flash session instead of
	// fetching the flash config; nothing sets it at present.
	public boolean startFlashOnResume;

    //ad recovery
    public int adMode = 0;

	/**
	 * Translation that the web view absorbed during the previous drag event. onViewDragged adds it
	 * to the next event's dy and then clears it, so the same movement is also applied to the
	 * toolbar on the following event.
	 */
	float pendingScrollDelta = 0.0f;
	
    /**
     * True while drags move the view and toolbar by translation rather than letting the page
     * scroll. It is set when the view is already translated, when a negative dy arrives with the
     * page at scroll top, or on a pull past the top. Taps and releases clear it.
     */
    private boolean dragActive;
    /**
     * Main activity being worked with
     */
    MainActivity activity;	
    /**
     * Lower-cased entries of the ad block list
     */
    HashSet adBlockList;
    public boolean asyncStart;
    /**
     * Browser history list view
     */
    public ListView urlHistoryList;    
    /*
     *UI elements 
     */
    public ViewGroup mainContainer;
    /**
     * The one remote view used by every tab in flash mode. Each flash tab is addressed in it by
     * its tab id through sendAt and sendCt.
     */
    public RemoteViewBrowser flashBrowser;
    /**
     * Holds the house ad and the banner ad when the newAds setting is off. With newAds on, the
     * newAdContainer inside mainLayout is used instead.
     */
    private ViewGroup adContainer;
    private ListView settingsList;
    /**
     * Settings panel. showSettings makes it visible and hideMenus hides it; tutorial steps 8 to 10
     * open it as well.
     */
    public ViewGroup settingsLayout;
    /**
     * Tab strip, highlighted by tutorial step 1.
     */
    private ViewGroup tabScrollView;
    /**
     * Refresh and stop buttons. bindViews moves them into the overflow layout when the smallest
     * screen side is 320 dp or less.
     */
    ViewGroup refreshStopLayout;
    ViewGroup flashGlobeLayout;
    /**
     * Available web browsers
     */
    public BrowserObjects browserObjects;    
    /**
     * The tab layout manager handing drawing tabs to the tab scroll view
     */
    private TabFolder tabFolder;
    /**
     * Provides access to browser related settings
     */
    public SettingsMenu settingsMenu;    
    /**
     * Cookies received from the flash server, mapped by domain
     */
    private HashMap cookieStore;
    /**
     * Collection of tabs created with Flash previously
     */
    private HashMap flashTabIds;     
    /**
     * Listener for browser page and after completion events
     */
    private BrowserPageClient webViewClient;
    /**
     * Cached queue of cookies for syncing
     */
    Hashtable pendingCookies;
    /**
     * Provides functionality for managing video and other full screen web views
     */
    public BrowserChromeClient webChromeClient;
    /**
     * Timer for autosaving browsers
     */
    RepeatingTimer autoSaveTimer;
    /**
     * Main layout view
     */
    public MainLayout mainLayout;
    /**
     * Rectangles for screen grey out when a user is trying to understand the help tutorial
     */
    public HighlighterLayout highlighterLayout;
    /**
     * Four grey panels that frame the highlighted view. showHelpHighlight sets the heights of the
     * top and bottom panels and the widths of the left and right panels, so the only gap left
     * between them is the highlighted view.
     */
    private View topHighlighter;
    private View leftHighlighter;
    private View rightHighlighter;
    private View bottomHighlighter;
    /**
     * View cut out by the grey panels. When it is null, the help text is centred and the panels
     * leave no cutout.
     */
    private View highlightedView;
    /**
     * Where the help text goes relative to the highlighted view: -1 centred, 0 left of it, 1 right
     * of it, 2 above it, 3 below it.
     */
    private int highlightDirection = -1;
    private TextView helpText;
    private Button helpNextButton;
    /**
     * Overlay over the highlighted view. Clicks on it go to HighlightClickListener.
     * showHelpHighlight sets it to half opacity and runs the pulse when there is a view, and makes
     * it transparent when there is none.
     */
    View viewHighlighter;
    Runnable highlightFadeRunnable = new FadeOutRunnable(this);
    /**
     * Run once each time a highlight with a view is shown, right after viewHighlighter is set to
     * 0.5 alpha.
     */
    Runnable highlightPulseRunnable = new HalfFadeRunnable(this);
    /**
     * Main layout on top of the web view that houses menus and user interface controls
     */
    private ViewGroup topLayout;
    /**
     * Top bar layout for editing URL
     */
    ViewGroup topBarLayout;
    /**
     * Layout holding navigation buttons
     */
    private ViewGroup buttonLayout;
    /**
     * Text view holding activity message displays
     */
    TextView activityText;
    View emailLink;
    private View sendToAppButton;
    private View shareTwitterButton;
    private View addBookmarkButton;
    private View plusButton;
    /**
     * Spinner animated while a flash session connects. onBrowserAttached and onSessionStopped
     * clear its animation.
     */
    private View connectingIcon;
    /**
     * Overlay shown by startFlashSession while connecting, hidden again on attach or stop.
     */
    private ViewGroup waitingView;
    /**
     * In top bar layout button for stopping current page load
     */
    ImageButton stopButton;    
    /**
     * In top bar layout button for refreshing current page
     */
    ImageButton refreshButton;    
    /**
     * Hides the toolbar through FullscreenClickListener; tutorial step 3 points at it.
     */
    private ImageButton fullScreenButton;
    /**
     * Lightning button that starts flash. setFlashButtonsVisible shows it only outside flash mode.
     * It is disabled while a flash start is in progress and re-enabled on attach, on stop, and on
     * each path that does not start flash.
     */
    ImageButton flashButton;
    /**
     * Globe button that stops flash. It is shown in flash mode in place of the lightning button
     * and is enabled and disabled together with it.
     */
    ImageButton globeButton;        
    /**
     * Main text edit field for the top menu bar
     */
    public EditText urlText;    
    /**
     * Back button. A long press shows the history list, and on small screens it moves into the
     * overflow layout.
     */
    ImageButton backButton;
    ImageButton forwardButton;    
    ImageButton loveButton;    
    private ImageButton mouseModeButton;    
    ImageButton settingsButton;
    /**
     * Handler for timed UI events
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Horizontal progress bar for URL field
     */
    ProgressBar progressBar;
    /**
     * Reference to current activated web view or remote browser
     */
    private View activeWebView;    
    /**
     * Reference to current Android WebChrome client custom view callback for returning from fullscreen mode
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /*
     * Reference to current full screen web view
     */
    public View fullscreenView;
    /**
     * Main left hand menu for the UI controlling links and sharing page features
     */
    private ViewGroup linkMenu;
    /**
     * Clears the URL field through ClearTextClickListener.
     */
    ImageButton clearTextButton;
    private ImageButton keyboardButton;
    /**
     * Shown while the toolbar is hidden so it can be brought back. hideTopBar shows it, and
     * restoreToolbar and drags hide it.
     */
    private ImageButton normalScreenButton;
    /**
     * Close button for the ads. Its position is set next to the banner in updateAds, and it is
     * revealed by a timer after a house ad appears.
     */
    ImageButton closeAdButton;
    /*
     * Ad banner view 
     */
    private View bannerAdView;
    /*
     * House ad view
     */
    private View houseAdView;
    /*
     * Bookmark manager controller
     */
    private BookmarkController bookmarkManager;    
    /*
     * Text box for directly entering characters into web view for Flash
     */
    AVEditText flashKeyboardText;
    
    /*
     * Listeners for tracking editable field changes
     */
    //Handles editing on main URL text field
    TextWatcher urlTextWatcher;
    //Handles editing on flash keyboard field
    TextWatcher flashKeyboardWatcher;
    
    /**
     * Cancelled and cleared by hideBannerAd together with the banner.
     */
    public RepeatingTimer bannerTimer;
    /**
     * Delays the ad close button. showHouseAd starts it with 8 seconds, and both hide methods
     * cancel it.
     */
    public RepeatingTimer closeAdButtonTimer;
    /**
     * Timer started when a house ad is shown
     */
    private RepeatingTimer houseAdTimer;
    /**
     * Timer started after the user closes an ad
     */
    RepeatingTimer closeAdTimer;
    /**
     * Timer for hiding the activity text
     */
    private RepeatingTimer activityTextTimer;
    /**
     * Debounce timer for URL suggestions, restarted with 0.3 seconds by each scheduleSuggestions
     * call.
     */
    RepeatingTimer suggestionTimer;
    /**
     * Pending retry of the flash config fetch. fetchFlashConfig cancels it before a new request.
     */
    RepeatingTimer flashConfigRetryTimer;    
    /**
     * Countdown timer for the continue button of the upgrade dialog
     */
    RepeatingTimer continueAdsTimer;
    /**
     * Hint image shown while flash has never been used
     */
    ImageView clickFlashHelp;
    
    /**
     * Timer on main UI thread for disconnecting flash session to reduce usage of bandwidth when not in use
     */
    RepeatingTimer flashDisconnectTimer;
    
    /**
     * Timer that starts flash after the interstitial ad is shown
     */
    RepeatingTimer interstitialTimer;
    /**
     * Current interstitial ad
     */
    InterstitialAd interstitialAd;
    /**
     * Last request given to the interstitial ad.
     */
    private AdRequest adRequest;
    
    //Stores what overflow buttons we are currently viewing in settings
    private ViewGroup overflowButtonsLayout;
    /**
     * Parent of the active WebView. In auto-fullscreen mode 1 with the toolbar shown, its top
     * margin equals the top bar height, so the page sits below the bar without being translated.
     */
    private ViewGroup webViewContainer;
    /**
     * Find-in-page bar shown by showTextSearch and closed by CloseFindClickListener.
     */
    RelativeLayout textSearchLayout;
    
    //Time the flash connection was started
    private long flashStartTime;
    /**
     * The server URL template for requesting search
     */
    String searchUrlTemplate = "http://search.vendor.example/Index?dt=androidphotonurl&q={search}";
    /*
     * Number of flash sessions opened
     */
    public long flashOpenCount = 1000000L;
    /*
     * The number of times flash must be opened before an interstitial ad is displayed. 
     */
    int interstitialThreshold = 5;
    /*
     * The number of times flash must be opened before an banner ad is displayed. 
     */
    int bannerThreshold = 5;
    /*
     * Request for the flash configuration
     */
    AsyncHttpRequest flashConfigRequest;   
    /*
     * Configuration for close ad button
     */
    int closeAdSeconds = 10;
    public int houseAdPercent = 10;
    
    /*
     * The default message for upgrade dialog
     */
    public String defaultUpgradeMessage = AppUtils.getResourceString(R.string.upgrade_to_premium_message0);
    
    
    /*
     * Stores when the last flash session was started
     */
    private long flashStartedAt = 0L;
    /*
     * Stores when the last flash session was stopped
     */    
    private long flashStoppedAt = 0L;
    
    /*
     * The configuration JSON
     */
    JSONObject configJson;

    //Whether the flash session should be resumed when the toolbar is restored
    public boolean flashPending;
    // Why the last flash config fetch failed, reported with the failure events
    String profileFetchError = "";

	/**
	 * Sets up only what needs no bound views: the page and chrome clients, the history list, the
	 * ad block list and the flash tab map. bindViews must run before any method that touches
	 * views, tabs or settingsMenu.
	 */
	public BrowserController(MainActivity _activity) {
        activity = _activity;

        // Stored for AppUtils helpers such as getResourceString and the settings getters used
        // throughout this class.
        AppUtils.setActivity(activity);

        //Initialize private members
        webViewClient = new BrowserPageClient(this);
        webChromeClient = new BrowserChromeClient(this);
        urlHistoryList = (ListView)activity.findViewById(R.id.urlHistory);
        // The returned manager is discarded. The call only makes sure the shared cookie manager
        // exists before any WebView is created.
        CookieManager.getInstance();

        // The ad block list is read once, here, from the raw resource.
        loadAdBlockList();

        // Used as a set of remote tab ids already seen; each key maps to itself.
        flashTabIds = new HashMap();

        //Initialize member fields
        displayDensity = activity.getResources().getDisplayMetrics().density;
	}
	

    /**
     * Copies the tabs through getCopy and the cookie store through clone on the calling thread,
     * then writes them on a new thread with BrowserStateSaver. Returns without saving when there
     * are no tabs yet, and any failure is only logged. HashMap.clone is shallow, so the
     * CookieObject values are shared with the live store, while the maps that hold them are new.
     */
    final void saveState() {
        try {
            BrowserObjects state = getBrowserObjects();
            if(state==null) return;
            BrowserObjects clonedState = state.getCopy();
            // cookieStore and its per-domain cookie maps are cloned so the saver thread gets its
            // own copies. A null cookieStore throws here, so the save is skipped with only a log
            // line.
            final HashMap cookies = (HashMap)cookieStore.clone();
            for (Object domain : cookies.keySet()) cookies.put(domain, ((HashMap)cookies.get(domain)).clone());
            Thread th = new Thread(new BrowserStateSaver(this, clonedState, cookies));
            th.start();
        }
        catch(Exception ex2) {
        	AppUtils.log("Error saving browser state");
        }
    }

    /**
     * Builds the request that updateAds gives to banner views. An exception while reading the
     * active tab's URL is swallowed, so a request is still built.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (browserObjects.getActiveObject() != null) {
            try {
                String weburl = browserObjects.getActiveObject().getWeburl();
                if (weburl != null) {
                    if (weburl.length() > 512) {
                        // URLs longer than 512 characters are cut to their first 511.
                        weburl = weburl.substring(0, 511);
                    }
                    if (!weburl.contains("vendor.example") && !weburl.contains("yahoo.co") && !weburl.contains("ask.co")
                            && !weburl.contains("bing.co")) {
                        weburl.contains("google.co");
                    }
                }
            } catch (Exception ex) {
            }
        }
        return requestBuilder.build();
    }

    /*
     * Turns flash off for every tab and reloads their pages normally
     */
    private void exitFlashForAll() {
        // Every tab still in flash mode goes back to its WebView. The WebView reloads the tab's
        // last URL and is scrolled to the top; the active tab also gets its local view and the
        // non-flash buttons back.
        for (BrowserObject object : getBrowserObjects()) {
            if (object.isFlashMode()) {
                object.setFlashMode(false);
                if (object.getBrowser() != null) {
                    // The same token replacement is applied before every WebView load in this
                    // class, in requestFlashMode and loadUrlOrSearch as well.
                    object.getBrowser().loadUrl(object.getWeburl().replace("APN11596", "APN11597"));
                    resetScrollPosition();
                }
                if (object == browserObjects.getActiveObject()) {
                    setFlashButtonsVisible(false);
                    refreshActiveBrowserView();
                    resetScrollPosition();
                }
            }
        }
        // Saved through the 10-second autosave timer, so several tabs leaving flash result in one
        // write.
        scheduleAutoSave(false);
    }

    /*
     * Collects the cookies of the visited domains into the pending cookies and forgets domains without cookies
     */
    private void collectPendingCookies() {
        // A new table on each call, so cookies gathered for an earlier connection are dropped.
        // Keys have the form base domain, colon, cookie name, as built by mergeCookies.
        pendingCookies = new Hashtable();
        CookieManager cookieManager = CookieManager.getInstance();
        ArrayList staleDomains = new ArrayList();
        LinkedHashMap visited;
        // The visited set is cloned under its own lock so the slow cookie lookups below run
        // without holding it. The removal at the end takes the same lock again.
        synchronized (browserObjects.domainsVisited) {
            visited = (LRUSet) browserObjects.domainsVisited.clone();
        }
        for (String entry : (Set<String>) visited.keySet()) {
            // Each entry is split at colons: the first piece is the host and the second is the
            // path.
            String[] hostAndPath = entry.split(":");
            String host = hostAndPath[0];
            String path = hostAndPath[1];
            String[] hostParts = host.split("\\.");
            String[] pathParts = path.split("/");
            // A host with fewer than two labels cannot form a base domain, so its entry is treated
            // as stale and removed.
            if (hostParts.length >= 2) {
                String domain = buildDomain(hostParts, 2);
                boolean haveCookies = false;
                // Pass 0 asks CookieManager for the https URL and pass 1 for the http URL. A
                // cookie seen only over https stays marked secure; if the http pass sees it too,
                // mergeCookies clears the flag.
                for (int pass = 0; pass < 2; pass++) {
                    boolean isSecure = pass == 0;
                    int hostCount = hostParts.length;
                    int pathCount = pathParts.length;
                    String dataStr = cookieManager.getCookie(buildCookieUrl(isSecure, hostParts, hostCount, pathParts, pathCount));
                    // Shorter paths and parent domains are probed only when the full URL returned
                    // cookies.
                    if (dataStr != null) {
                        if (mergeCookies(pendingCookies, domain, hostParts, pathParts, hostCount, pathCount, dataStr, isSecure)) {
                            haveCookies = true;
                        }
                        //Shorter paths
                        for (int pathDrop = pathParts.length - 1; pathDrop >= 0; pathDrop--) {
                            String pathData = cookieManager.getCookie(buildCookieUrl(isSecure, hostParts, hostCount, pathParts, pathDrop));
                            if (pathData == null) {
                                break;
                            }
                            if (mergeCookies(pendingCookies, domain, hostParts, pathParts, hostCount, pathDrop, pathData, isSecure)) {
                                haveCookies = true;
                            }
                        }
                        //Parent domains
                        for (int hostDrop = hostParts.length - 1; hostDrop >= 2; hostDrop--) {
                            String hostData = cookieManager.getCookie(buildCookieUrl(isSecure, hostParts, hostDrop, pathParts, pathCount));
                            if (hostData == null) {
                                break;
                            }
                            if (mergeCookies(pendingCookies, domain, hostParts, pathParts, hostDrop, pathCount, hostData, isSecure)) {
                                haveCookies = true;
                            }
                        }
                    }
                }
                // An entry that contributed at least one new or widened cookie stays in the
                // visited set. Every other entry is collected as stale and removed below.
                if (haveCookies) {
                    continue;
                }
            }
            staleDomains.add(entry);
        }
        // Removes the stale entries from the shared set, not the clone, under the same lock used
        // above.
        synchronized (browserObjects.domainsVisited) {
            for (String entry : (ArrayList<String>) staleDomains) {
                browserObjects.domainsVisited.remove(entry);
            }
        }
    }
	
	/*
     * Create a remote request to fetch the flash configuration
     */
    private void requestFlashConfig(final Runnable resumeMethod, final Runnable failureMethod) {
    	// The request is kept in flashConfigRequest; fetchFlashConfig checks that field so it does
    	// not start a second fetch.
    	String url =  AppUtils.buildServerUrl(activity, "NO");

        // The reply is delivered on the main-looper handler to ServerProfileCallback, which
        // receives both runnables.
        flashConfigRequest = new AsyncHttpRequest(handler, new ServerProfileCallback(this, resumeMethod, failureMethod));
        flashConfigRequest.get(url);
    }

    /*
     * Requests the flash configuration unless a request was already made
     */
    private void fetchFlashConfig(final double retryDelay) {
        // While an earlier request object exists, no new fetch starts and adMode is set back to 0.
        if(flashConfigRequest != null) {
            adMode = 0;
            return;
        }

        // A pending retry is cancelled so that it cannot start a second request next to this one.
        if(flashConfigRetryTimer != null) {
        	flashConfigRetryTimer.cancel();
        	flashConfigRetryTimer = null;
        }
        
        // adMode is 1 for this fetch. requestFlashMode skips its own config request only when
        // adMode is 2.
        adMode = 1;

        // The retry delay is passed on to FlashConfigRetryRunnable.
        requestFlashConfig(new StoreCheckRunnable(this), new FlashConfigRetryRunnable(this, retryDelay));
    }

    // Accessors used by the listener classes of this package
    static void fetchFlashConfig(BrowserController controller, double retryDelay) {
        controller.fetchFlashConfig(retryDelay);
    }

    static void requestFlashConfig(BrowserController controller, Runnable resumeMethod, Runnable failureMethod) {
        controller.requestFlashConfig(resumeMethod, failureMethod);
    }

    static void handleKeyboardState(BrowserController controller, boolean visible) {
        controller.handleKeyboardState(visible);
    }

    static void showSuggestions(BrowserController controller, String xml) {
        controller.showSuggestions(xml);
    }

    /*
     * Greys out the screen around the given view and places the help text and next button next to it
     */
    private void showHelpHighlight(String text, View view, int direction, Boolean hideNext, boolean show) {
        // Hiding removes the grey overlay, cancels any running animation on the highlighter and
        // forgets the highlighted view.
        if (!show) {
            highlighterLayout.setVisibility(View.GONE);
            viewHighlighter.animate().cancel();
            highlightedView = null;
            return;
        }
        highlighterLayout.setVisibility(View.VISIBLE);
        highlightedView = view;
        highlightDirection = direction;
        // A null text keeps the help text that was shown before.
        if (text != null) {
            helpText.setText(Html.fromHtml(text));
        }

        //Bounds of the highlighted view with a 5dp border
        int left;
        int top;
        int width;
        int height;
        // With no view the cutout is empty: the top and left panels get zero size, and the bottom
        // and right panels fill the whole layout.
        if (highlightedView == null) {
            left = 0;
            top = 0;
            width = 0;
            height = 0;
        } else {
            // The cutout is the view's bounds in mainLayout grown by 5 dp on each side. Example at
            // density 2 with a view at left 100, top 200, size 50×40: left 90, top 190, width 70,
            // height 60.
            left = (int) (getLeftInMainLayout(highlightedView) - displayDensity * 5.0f);
            top = (int) (getTopInMainLayout(highlightedView) - displayDensity * 5.0f);
            width = (int) (highlightedView.getWidth() + displayDensity * 10.0f);
            height = (int) (highlightedView.getHeight() + displayDensity * 10.0f);
        }

        // Top panel height equals the cutout top and bottom panel height is the rest below the
        // cutout; left panel width equals the cutout left and right panel width is the rest to the
        // right edge.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topHighlighter.getLayoutParams();
        topParams.height = top;
        topHighlighter.setLayoutParams(topParams);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomHighlighter.getLayoutParams();
        bottomParams.height = mainLayout.getHeight() - height - top;
        bottomHighlighter.setLayoutParams(bottomParams);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftHighlighter.getLayoutParams();
        leftParams.width = left;
        leftHighlighter.setLayoutParams(leftParams);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightHighlighter.getLayoutParams();
        rightParams.width = mainLayout.getWidth() - width - left;
        rightHighlighter.setLayoutParams(rightParams);

        viewHighlighter.animate().cancel();
        // The help text is a fixed 220 dp wide. The next button starts helpMarginDp below it; the
        // direction cases below change that.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (displayDensity * 220.0f),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (helpMarginDp * displayDensity);
        if (highlightedView != null) {
            // hideNext hides the next button only when a view is highlighted; the no-view case
            // always shows it.
            helpNextButton.setVisibility(hideNext ? View.GONE : View.VISIBLE);
            switch (highlightDirection) {
                // Direction -1 with a view centres the text the same way as the no-view case,
                // while the cutout stays.
                case -1:
                    textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    buttonParams.addRule(RelativeLayout.BELOW, R.id.helpText);
                    buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
                    break;
                case 0:
                    //Text left of the view
                    textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Right margin that places the text's right edge helpArrowOffsetDp left of the
                    // cutout. Example: layout 1080 px wide, cutout left 600, density 2 gives 1080
                    // − 600 + 80 = 560 px.
                    textParams.rightMargin = (int) (mainLayout.getWidth() - left + helpArrowOffsetDp * displayDensity);
                    buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
                    // Compares the centre of the cutout with the middle of the layout. In the
                    // upper half the text goes to the top with the button below it; otherwise the
                    // button is pinned helpArrowOffsetDp above the bottom and the text stacks
                    // above the button.
                    if (top + height / 2 <= mainLayout.getHeight() / 2) {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        buttonParams.addRule(RelativeLayout.BELOW, R.id.helpText);
                    } else {
                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        buttonParams.bottomMargin = (int) (helpArrowOffsetDp * displayDensity);
                        textParams.addRule(RelativeLayout.ABOVE, R.id.helpNextButton);
                    }
                    break;
                case 1:
                    //Text right of the view
                    textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Left margin that starts the text helpArrowOffsetDp right of the cutout's
                    // right edge. The vertical placement follows the same half-screen test as
                    // direction 0.
                    textParams.leftMargin = (int) (left + width + helpArrowOffsetDp * displayDensity);
                    buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
                    if (top + height / 2 <= mainLayout.getHeight() / 2) {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        buttonParams.addRule(RelativeLayout.BELOW, R.id.helpText);
                    } else {
                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        buttonParams.bottomMargin = (int) (helpArrowOffsetDp * displayDensity);
                        textParams.addRule(RelativeLayout.ABOVE, R.id.helpNextButton);
                    }
                    break;
                case 2:
                    //Text above the view
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    textParams.addRule(RelativeLayout.ABOVE, R.id.helpNextButton);
                    // The bottom margin lifts the button to helpArrowOffsetDp above the cutout
                    // top, and the text stacks above the button.
                    buttonParams.bottomMargin = mainLayout.getHeight() - top + (int) (helpArrowOffsetDp * displayDensity);
                    buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
                    // The text aligns to the side of the screen that holds the centre of the
                    // cutout.
                    if (left + width / 2 > mainLayout.getWidth() / 2) {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    break;
                case 3:
                    //Text below the view
                    textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Top margin that starts the text helpArrowOffsetDp below the cutout.
                    textParams.topMargin = (int) (top + height + helpArrowOffsetDp * displayDensity);
                    // With 320 dp of height or more, the button goes under the text. On shorter
                    // layouts, the two branches below put the button beside the text, toward the
                    // screen centre, aligned to the bottom of the text.
                    if (mainLayout.getHeight() / displayDensity >= 320.0f) {
                        buttonParams.addRule(RelativeLayout.BELOW, R.id.helpText);
                        buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
                    }
                    if (left + width / 2 > mainLayout.getWidth() / 2) {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        if (mainLayout.getHeight() / displayDensity < 320.0f) {
                            buttonParams.rightMargin = (int) (helpMarginDp * displayDensity);
                            buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.helpText);
                            buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.helpText);
                        }
                    } else {
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        if (mainLayout.getHeight() / displayDensity < 320.0f) {
                            buttonParams.leftMargin = (int) (helpMarginDp * displayDensity);
                            buttonParams.addRule(RelativeLayout.RIGHT_OF, R.id.helpText);
                            buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.helpText);
                        }
                    }
                    break;
            }
            // The highlighter shows at half opacity, and the pulse runnable is run once on it.
            viewHighlighter.setAlpha(0.5f);
            highlightPulseRunnable.run();
        } else {
            viewHighlighter.setAlpha(0.0f);
            helpNextButton.setVisibility(View.VISIBLE);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonParams.addRule(RelativeLayout.BELOW, R.id.helpText);
            buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.helpText);
        }
        helpText.setLayoutParams(textParams);
        helpNextButton.setLayoutParams(buttonParams);
        // The parameters are applied first; the layout request is then posted through
        // RequestLayoutRunnable so it runs later on the handler.
        handler.post(new RequestLayoutRunnable(this));
    }

    /**
     * Reads the adscont setting, which counts as true when it was never saved.
     */
    private boolean isContinueWithAdsEnabled() {
        return AppUtils.getBooleanSetting(CommonUtils.SettingNames.adscont, true);
    }

	/**
	 * Adds a tab through addBrowserObject, activates index size − 1 and scrolls the active tab to
	 * the top. Returns the object created by addBrowserObject.
	 */
	public BrowserObject addAndActivateObject(BrowserObject creator, boolean loadStartPage, boolean intentCreated, String tabId, boolean flashMode) {
		BrowserObject objToReturn = addBrowserObject(creator, loadStartPage, intentCreated, tabId, flashMode);
		activateTab(browserObjects.size() - 1);
		resetScrollPosition();
		return objToReturn;
	}

    @Override
	public void onHideKeyboard() {
    	hideKeyboard();
    }

    /**
     * Icons exist only for modes 0, 1 and 2; any other value leaves the current icon in place.
     */
    public void setMouseModeIcon(int mouseMode) {
		if(mouseMode == 0)
			mouseModeButton.setImageResource(R.drawable.finger);
		else if(mouseMode == 1)
			mouseModeButton.setImageResource(R.drawable.icon_pointer);
		else if(mouseMode == 2)
			mouseModeButton.setImageResource(R.drawable.drag_hand);
	}

	@Override
    public void onViewportChanged(int width, int height, int oldWidth, int oldHeight) {
    	
    }
    
    /**
     * A tap on the active tab's own view (its WebView, or the flash view while in flash mode)
     * hides the toolbar. This happens only when auto-fullscreen is 0, the toolbar is shown and the
     * view is at translation 0. Every tap clears dragActive.
     */
    @Override
    public void onViewTapped(View view) {
    	dragActive = false;
    	if((browserObjects.getActiveObject().getBrowser() == view || (browserObjects.getActiveObject().isFlashMode() && flashBrowser == view)) && SettingsMenu.getAutoFullscreen() == 0) {
    		if(view.getTranslationY() == 0 && !toolbarHidden)
    			hideToolbar();
    	}
    }
    
    /**
     * Moves the active view and the top layout together as the user drags, so the toolbar slides
     * away or back with the page. The view's translation stays between 0 and the top bar height;
     * drags on other views or in auto-fullscreen mode change nothing.
     */
    @Override
    public void onViewDragged(View view, float dx, float dy) {

    	//Add and reset scrolling
    	if(pendingScrollDelta != 0) {
    		// Replays the translation the view absorbed in the previous event, then clears it so
    		// it is used once.
    		dy += pendingScrollDelta;
    		pendingScrollDelta = 0;
    	}
    	
    	if((browserObjects.getActiveObject().getBrowser() == view || (browserObjects.getActiveObject().isFlashMode() && flashBrowser == view))  && SettingsMenu.getAutoFullscreen() == 0) {

    		// A view already moved off 0 keeps being dragged by translation.
    		if(!dragActive && view.getTranslationY() != 0) {
    			dragActive = true;
    		}
    		
    		// A drag with negative dy while the WebView is scrolled to its very top also switches
    		// to translation dragging, so the toolbar can be pulled back down.
    		if (!dragActive && dy < 0 && AppWebView.class.isInstance(view) && (((AppWebView)view).getScrollY() == 0)) {
    			dragActive = true;
        	}

            float prevYView = view.getTranslationY();
            float newYView = prevYView;

            if(dragActive) {

                // Example with a 120 px top bar: translation 100 and dy −30 give 130, which is
                // clamped to 120. The delta of −20 is carried into the next event.
                newYView = prevYView - dy;
                if (newYView > topBarLayout.getHeight())
                    newYView = topBarLayout.getHeight(); //Do not allow scrolling of top bar
                if (newYView < 0)
                    newYView = 0;

                view.setTranslationY(newYView);

                float delta = prevYView - newYView;
                if (delta != 0.0f) {
                    pendingScrollDelta = delta;
                }
            }

            //Do not allow scrolling of view too far
    		float prevY = topLayout.getTranslationY();
    		// The top layout moves by the full dy each event and stays between −barHeight (hidden)
    		// and 0 (fully shown).
    		float newY = prevY - dy;
    		if(newY < -topBarLayout.getHeight()) {
    			newY = -topBarLayout.getHeight();
    			
    		}
    		if(newY > 0)
    			newY = 0; //Do not allow scrolling up into view (pulling down on top bar)
    		
    		if(newY != topLayout.getTranslationY())
    			topLayout.setTranslationY(newY);

            // The restore button is hidden as soon as a drag moves things, because the toolbar is
            // partly back.
            if(normalScreenButton.getVisibility() == View.VISIBLE)
                normalScreenButton.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * On release the toolbar snaps to hidden or shown, depending on whether more than half of the
     * bar is off screen. With a 120 px bar, −70 hides and −50 shows. If the toolbar was hidden, a
     * layout 200 dp tall or less keeps it hidden whatever the position. Releases on other views,
     * or in auto-fullscreen mode, are ignored.
     */
    @Override
    public void onViewReleased(View view) {
    	dragActive = false;
    	if((browserObjects.getActiveObject().getBrowser() == view || (browserObjects.getActiveObject().isFlashMode() && flashBrowser == view))  && SettingsMenu.getAutoFullscreen() == 0) {
    		if(toolbarHidden) {
    			if((topLayout.getTranslationY() < ((double)-topBarLayout.getHeight()) * 0.5) || mainLayout.getHeight() <=  AppUtils.dpToPx(200, displayDensity)) {
    				hideToolbar();
    			}
    			else {
    				resetToolbar(false);
    			}
    		}
    		else {
                if(topLayout.getTranslationY() > ((double)-topBarLayout.getHeight()) * 0.5) {
                    resetToolbar(false);
                }
                else
                    hideToolbar();
            }
    	}
    }
    
    @Override
    public void onViewPulledPastTop(View view) {
    	// Pulling past the top arms dragging, so the next move shifts the views at once.
    	dragActive = true;
    }

    /**
     * Called when the remote session attaches. It stops the connecting spinner and records
     * flashStartedAt, which onSessionStopped uses. It also logs the connect time measured from
     * flashStartTime, set in startFlashSession, applies the saved navigation mode and sends the
     * cookies gathered in onConnecting before navigating.
     */
    @Override
    public void onBrowserAttached(RemoteViewBrowser forBrowser) {
        
        connectingIcon.clearAnimation();
        waitingView.setVisibility(View.GONE);
        flashStartedAt = System.currentTimeMillis();
        AppUtils.formatCount("Flash", "FlashConnectTime", "FlashConnectSuccess", (flashStartedAt - flashStartTime));

        forBrowser.setMouseMode(SettingsMenu.getFlashNavigation());
        setMouseModeIcon(SettingsMenu.getFlashNavigation());

    	//flash session has started.
        sendPendingCookies();

        // The tutorial page and one fixed flash test page lead to the success page. Any other URL
        // is loaded in its desktop form when AppUtils.toDesktopUrl returns one, and as it is
        // otherwise.
        if(!browserObjects.getActiveObject().getWeburl().startsWith("http://www.android.vendor.example/tutorial/index.html")
                && !browserObjects.getActiveObject().getWeburl().equals("http://www.adobe.com/m/flashplayer/android.html")) {

            String weburl = browserObjects.getActiveObject().getWeburl();
            String desktopUrl = AppUtils.toDesktopUrl(weburl);
            if(desktopUrl!=null) {
                weburl = desktopUrl;
            }
            flashBrowser.sendGo(weburl);
        }
        else {
            flashBrowser.sendGo("http://www.android.vendor.example/success/index.html");
        }

        resetScrollPosition();

        globeButton.setEnabled(true);
        flashButton.setEnabled(true);

        // Ad blocking is switched on only when the ad block setting is 0 and the app is not
        // expired.
        if(SettingsMenu.getAdBlock()==0 && !AppUtils.isExpired()) {
        	//Enable ad blocking 
            flashBrowser.sendCommand("abtrue");
        }
        
        String msg = AppUtils.isExpired() ? AppUtils.getResourceString(R.string.flashstarted) 
        										: AppUtils.getResourceString(R.string.premium_flash_session_started);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        // Goes up once per attached session. showUpgradeDialog compares it with the wall entries
        // and with the continue-with-ads maximum.
        flashOpenCount += 1;
        updateAds();
    }
    
    /**
     * The close is posted to the handler, so it runs on the main thread after this callback
     * returns.
     */
    @Override
    public void onTabClosed(RemoteViewBrowser forBrowser, String tabId) {
    	//Ensure UI thread
    	handler.post(new CloseTabByIdRunnable(this, tabId));
    }
    
    /**
     * An id already bound to a flash tab only updates that tab's title and URL and the URL field.
     * An id not seen before, with a URL that is neither null nor about:blank, is recorded in
     * flashTabIds once. It then opens a new tab or shows a blocked-popup toast, depending on the
     * popup setting. Later reports for a recorded id are ignored.
     */
    @Override
    public void onTabOpened(RemoteViewBrowser forBrowser, String tabId, String title, String url) {
    	AppUtils.log("Tab ID:" + tabId + " Title:" + title + " URL:" + url);
    	

        for(BrowserObject b : browserObjects){
            if (b != null && b.getBrowser() != null && b.isFlashMode() && b.getTabId() != null && b.getTabId().equals(tabId)) {
                b.updateLocation(title, url);
                updateUrlField(url);
                return;
            }
        }

    	if(flashTabIds.get(tabId) == null && url != null && !url.equals("about:blank")) {
    		flashTabIds.put(tabId, tabId);
    		if(SettingsMenu.getPopup() == 1) {
                AppUtils.log("Creating new tab..." + tabId);
    			handler.post(new OpenTabRunnable(this, tabId, title, url));
    		}
    		else {
        		handler.post(new PopupBlockedToastRunnable(this));
    		}
    		
            scheduleAutoSave(false);
    	}
    }
    
    /**
     * Stores the loading flag on every flash tab with this id. The progress bar and the stop and
     * refresh buttons change only when that tab is the active one.
     */
    @Override
    public void onTabLoadingChanged(RemoteViewBrowser forBrowser, String tabId, boolean isLoading) {
    	
        //Find the matching objects tab ID
        for(int i=0; i<browserObjects.size(); i++) {
            if(browserObjects.get(i).isFlashMode() && browserObjects.get(i).getTabId() != null && browserObjects.get(i).getTabId().equals(tabId)) {
                browserObjects.get(i).isLoading = isLoading; //Store if the Flash page is loading
            }
        }

        //Also set the flash loading flag if active
        if(browserObjects.getActiveObject().isFlashMode() && browserObjects.getActiveObject().getTabId() != null && browserObjects.getActiveObject().getTabId().equals(tabId)) {
            
            //Set general loading and stop buttons
            if(isLoading) {
                // Only a boolean arrives from the remote view, so the bar runs indeterminate
                // instead of showing a percentage.
                if(progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(!progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(true);
                }
            }
            else if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            if (isLoading) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            } else {
                stopButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Sends the partial term to the Google suggestion service; the reply goes to
     * SearchResultCallback on the handler. The term is URI-encoded, so "a b" is sent as a%20b.
     */
    public void fetchSuggestions(String partialTerm) {
        //Fetch a list from the Google suggestion service
    	String suggestUrl = "http://google.com/complete/search?output=toolbar&q=" + Uri.encode(partialTerm);
        AsyncHttpRequest suggestRequest = new AsyncHttpRequest(handler, new SearchResultCallback(this));
        suggestRequest.get(suggestUrl);
    }

    /**
     * Stores a cookie sent by the flash server in cookieStore, first by domain and then by name. A
     * later cookie with the same name in the same domain replaces the earlier one through the put.
     * Any exception, including a null cookieStore before restoreBrowserState has run, is only
     * logged.
     */
    @Override
	public void onCookieReceived(String domain, String path, String name,
			String value, boolean secure, boolean httpOnly, boolean session,
			String expires) {

		try {
			Logger.log("Received cookie from server - %s, %s,%s,%s,%s,%s,%s", domain, path, name, (secure?"true":"false"), (httpOnly?"true":"false"), (session?"true":"false"), expires);


			HashMap cookieMap = (HashMap)cookieStore.get(domain);
			if(cookieMap == null) {
				cookieMap = new HashMap();
				cookieStore.put(domain, cookieMap);
			}

			CookieObject existingCookie = (CookieObject) cookieMap.get(name);
			if (existingCookie != null) {
				cookieMap.remove(existingCookie);
			}

			CookieObject c = new CookieObject(name, value, domain, domain, path, secure, httpOnly, expires, session);
			cookieMap.put(name, c);
		}
		catch(Exception ex) {
    		AppUtils.log("flashReceivedCookie Exception:" + ex.getMessage());
    	}
	}

	/**
	 * Showing the toolbar again after it was hidden also fades the flash hint back in, but only
	 * while flash has never been used.
	 */
	public void resetToolbar(boolean animateView) {
        if (toolbarHidden) {
            toolbarHidden = false;
            showClickFlashHelp();
        }

        // The animateView flag is passed on. A flash session paused by onFullscreenRequested
        // resumes only on the animated path.
        restoreToolbar(animateView);
        hideMenus();

        if (browserObjects.getActiveObject() != null) {
            View v = browserObjects.getActiveObject().getView();
            if (v != null) {
                // A view left partly translated, neither at 0 nor at the toolbar height, slides
                // down to sit below the toolbar.
                if (v.getTranslationY() != topLayout.getHeight() && v.getTranslationY() != 0) {
                    v.animate().translationY(topLayout.getHeight());
                }
            }
        }

    }

    /**
     * Splits one Cookie header value such as "a=1; b=2" into PendingCookie entries keyed
     * baseDomain:name. For each name it keeps the least specific scope seen: a non-secure sighting
     * clears secure, a shorter domain that is a suffix replaces a longer one, and a shorter path
     * that is a prefix replaces a longer one. Returns true when a cookie was added or an existing
     * one was widened.
     */
    public boolean mergeCookies(Hashtable pendingCookies, String baseDomain, String[] hostParts, String[] pathParts, int hostCount, int pathCount, String dataStr, boolean isSecure) {
    	String[] cookiePairs = dataStr.split(";");
    	String domain  = buildDomain(hostParts, hostCount);
    	String path = buildPath(pathParts, pathCount);
    			
    	boolean didNewCookie = false;
        for (int i = 0; i < cookiePairs.length; i++) {
	    	// Splits at the first = only, so values that contain = stay whole; a pair without =
	    	// gets an empty value.
	    	String[] pairParts = cookiePairs[i].split("=", 2);
	    	String cookieKeyName = pairParts[0].trim(); //Remove surrounding spaces
	    	
	    	
	    	String cookieKey = baseDomain + ":" + cookieKeyName;
	    	PendingCookie existing = (PendingCookie) pendingCookies.get(cookieKey);
	    	if(existing == null) {
	    		//Create a copy of the cookie for sending to the server later
	    		PendingCookie cookie;
	    		String cookieValue;
	    		if (pairParts.length > 1) {
	    			cookieValue = pairParts[1];
		    		try {
		    			// Values are URL-decoded as UTF-8. A malformed escape throws
		    			// IllegalArgumentException, which the general catch below swallows, so the
		    			// raw value is kept.
		    			cookieValue = URLDecoder.decode(cookieValue, "UTF-8");
		    		}
		    		catch(UnsupportedEncodingException ex3) {
		    			continue;
		    		}
		    		catch(Exception ex) {
		    			
		    		}
	    		}
	    		else {
	    			cookieValue = "";
	    		}
	    		cookie = new PendingCookie(this);
	    		cookie.name = cookieKeyName;
	    		cookie.value = cookieValue;
	    		
	    		cookie.domain = domain;
	    		cookie.path = path;
	    		
	    		cookie.secure = isSecure;
	    		pendingCookies.put(cookieKey, cookie);
	    	}
	    	else {
	    		if(existing.secure && !isSecure) {
	    			existing.secure = false;
	    			didNewCookie = true;
	    		}
	    		if(existing.domain.length() > domain.length() && existing.domain.endsWith(domain)) {
	    			existing.domain = domain;
	    			didNewCookie = true;
	    		}
	    		// Example: an existing path /a/b/ and a new path /a/ give /a/. An equal or longer
	    		// path, or one that is not a prefix, leaves the path as it is.
	    		if(existing.path.length() <= path.length() || !existing.path.startsWith(path)) {
	    			continue;
	    		}
	    		existing.path = path;
	    	}
	    	didNewCookie = true;
        }
        return didNewCookie;
    }

	@Override
	public void onThreeFingerTap() {
		cycleMouseMode();
	}

	/**
     * Closes the tab at the given index and activates another tab if it was active
     * @param index Index of the tab to close
     */
    public void closeTab(int index) {
    	
        //Check which tab we were on before
    	if(browserObjects.size() > 1) {
	    	// When the closed tab is active, another tab is activated before removal, using
	    	// indices of the list that still holds it. The tab that created it is chosen if it
	    	// still exists. Otherwise the starting candidate is the previous tab (when closing the
	    	// last) or the next one, and any other tab activated more recently replaces it.
	    	// Example: closing tab 3 of 4 with no creator starts at tab 2, and tab 0 wins if its
	    	// lastActivatedTime is later.
	    	if(index == browserObjects.getActiveObjectIndex()) {
	    		//What tab was active
	        	UUID activeId = browserObjects.getActiveObject().getCreatorUniqueId();
	            int creatorIndex = browserObjects.findObjectByUniqueId(activeId);
	            if(creatorIndex != -1) {
	            	activateTab(creatorIndex);
	            }
	            else {
	            	int activateIndex = -1;
	            	if(index >= browserObjects.size() - 1)
	            		activateIndex = index - 1;
	            	else
	            		activateIndex = index + 1;
	            	
	            	long lastTime = browserObjects.get(activateIndex).lastActivatedTime;
	            	for(int i=0; i<browserObjects.size(); i++) {
	            		if(i != index && browserObjects.get(i).lastActivatedTime > lastTime) {
	            			lastTime = browserObjects.get(i).lastActivatedTime;
	            			activateIndex = i;
	            		}
	            	}
	            	activateTab(activateIndex);
	            }
	    	}
    	}

    	// A flash tab gives up its remote tab first. A non-zero id is closed in the flash view and
    	// forgotten in flashTabIds. Tab 0, the id that startFlashSession and requestFlashMode give
    	// the active tab, is sent to about:blank instead.
    	if(browserObjects.get(index).isFlashMode()) {
    		//Disabled flash on this object before removing it
    		browserObjects.get(index).setFlashMode(false);
    		String oldTabId = browserObjects.get(index).getTabId();
    		if(!oldTabId.equals("0")) {
	    		flashBrowser.sendCt(oldTabId);
	    		flashTabIds.remove(oldTabId);
    		}
    		else {
    			flashBrowser.sendGo("about:blank");
    		}
    		//If not other tabs are using flash - then release in case the browser stops responding
    		disableFlashIfUnused();
    	}

		// The list is never left empty: closing the only tab replaces it with a new tab on the
		// homepage, which is then activated.
		if(browserObjects.size() == 1) {
			//Create new default web view if closing last tab
			browserObjects.remove(0);
            String fallbackUrl = settingsMenu.getHomepage();
            WebView web = createWebView(fallbackUrl, true, null);
			browserObjects.add(null, flashBrowser, web, "New Tab", fallbackUrl, false, null, false);
			activateTab(0);
		}
		else {
			//Just remove the index
			browserObjects.remove(index);
		}
        hideMenus();
    }

    /** Compares dotted version names by their numeric parts; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "2.0" against "1.9.9" differs by 2 − 1 = 1 in the first part, so the result
            // is positive. "1.0" against "1" compares 0 with the missing part counted as 0 and
            // returns 0.
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * The last check before startFlashSession. It logs the navigation, cancels a pending
     * disconnect and hides ads. A forceversion setting newer than the installed version stops here
     * with an update dialog. For expired users a loaded interstitial may play before flash starts.
     */
    final void checkUpdateAndStart() {
    	if(browserObjects.getActiveObject() != null)
    		AppUtils.trackNavigation(browserObjects.getActiveObject().getWeburl(), true, false);
    	
    	//cancel the disconnect timer
    	if(flashDisconnectTimer != null) {
    		flashDisconnectTimer.cancel();
    		flashDisconnectTimer = null;
    	}

    	hideBannerAd();
    	hideHouseAd();
    	
    	try {
	        // Versions compare part by part, so "1.10" sorts above "1.9". A name that does not
	        // parse skips the check, and flash starts.
	        String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    		String updateVersion = AppUtils.getStringSetting(CommonUtils.SettingNames.forceversion, "0.0");
    		AppUtils.log("The current version " + currentVersion + " vs force version " + updateVersion);
        	// With the default "0.0" the difference is never positive for a version name made of
        	// non-negative numbers, so no update dialog shows until the setting is stored.
        	if(compareVersions(updateVersion, currentVersion) > 0) {
        		//Force the user to update
        		AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity)
 	            .setTitle(AppUtils.getResourceString(R.string.updatetitle))
 	            .setMessage(AppUtils.getResourceString(R.string.updateapp))
 	            .setPositiveButton(AppUtils.getResourceString(R.string.updatenow), new UpdateNowListener(this));
        		if(!activity.isFinishing()) {
	    			updateDialog.show();
	    		}
        		
        		// requestFlashMode disabled both buttons, and flash does not start on this path,
        		// so they are re-enabled here.
        		globeButton.setEnabled(true);
        		flashButton.setEnabled(true);
        		return;
        	}
    	}
    	catch(Exception ex) {
    		
    	}

        if(AppUtils.isExpired()) {
            Toast.makeText(activity, R.string.please_wait, Toast.LENGTH_LONG).show();

            AppUtils.log("Lightning bolt press " + getLightningCount() + " Times interstitial " + interstitialThreshold);

            // The interstitial is used only once the press count is above interstitialThreshold
            // and the ad has loaded. FlashStartRunnable then runs from a 5-second timer instead of
            // flash starting here. With a threshold of 5, the sixth press is the first to show it.
            if(isAboveInterstitialThreshold() && interstitialAd != null && interstitialAd.isLoaded()){
                interstitialTimer = new RepeatingTimer(handler, 5, false, new FlashStartRunnable(this));
                interstitialTimer.start();
                interstitialAd.show();
                return;
            }
        }

        startFlashSession();
    }

    /**
     * The comparison is strict: with a threshold of 5 the press count must reach 6.
     */
    private boolean isAboveInterstitialThreshold() {
        return getLightningCount() > interstitialThreshold;
    }

    private boolean isAboveBannerThreshold() {
        return getLightningCount() > bannerThreshold;
    }

    /*
     * Method to immediately show a house ad
     */
    final void showHouseAd() {
    	// At most one house ad is up at a time; the call returns while one is showing.
    	if(houseAdView != null)
    		return;
    	
    	AppUtils.log("Showing house ad");

    	float scrWidthDp = AppUtils.pxToDp(mainLayout.getWidth(), displayDensity);
    	houseAdView = new View(activity);
    	int houseAdWidth;
    	int houseAdHeight;

    	houseAdView.setOnClickListener(new HouseAdClickListener(this));
    	
        // Picks the largest of three banner images that fits the width in dp: 768 dp and up gets
        // 728×90, 508 dp and up gets 468×60, anything narrower gets 320×50. A 600 dp wide layout
        // gets 468×60.
        if (scrWidthDp >= 768) {
            houseAdView.setBackgroundResource(R.drawable.housead_red728x90);
            houseAdWidth = 728;
            houseAdHeight = 90;
        } else if (scrWidthDp >= 508) {
        	houseAdView.setBackgroundResource(R.drawable.housead_red468x60);
            houseAdWidth = 468;
            houseAdHeight = 60;
        } else {
        	houseAdView.setBackgroundResource(R.drawable.housead_red320x50);
            houseAdWidth = 320;
            houseAdHeight = 50;
        }
        
        // The banner size and its 13 dp margins are turned into pixels with displayDensity and
        // centred in the ad container.
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int)(houseAdWidth * displayDensity), (int)(houseAdHeight * displayDensity));
        rParams.setMargins((int)(13*displayDensity), (int)(13*displayDensity), (int)(13*displayDensity), (int)(13*displayDensity));
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        houseAdView.setLayoutParams(rParams);

        AppUtils.trackEvent(CommonUtils.EventCategory.UI,
        		CommonUtils.EventAction.ShowAd, "ShowHouseAd");

        adContainer.addView(houseAdView, 0);
        adContainer.setVisibility(View.VISIBLE);

        // The close button stays hidden until the 8-second timer below runs.
        closeAdButton.setVisibility(View.INVISIBLE);
        activity.findViewById(android.R.id.content).requestLayout();
        
    	// Any earlier close timers are cancelled, so only this ad's timers are running.
    	if(closeAdTimer != null) {
    		closeAdTimer.cancel();
    		closeAdTimer = null;
    	}
    	if(closeAdButtonTimer != null) {
    		closeAdButtonTimer.cancel();
    		closeAdButtonTimer = null;
    	}

    	closeAdButtonTimer = new RepeatingTimer(handler, 8, false, new HouseAdCloseButtonRunnable(this)); //Close button appear delay
    	AppUtils.log("Starting close ad button timer");
    	closeAdButtonTimer.start();
    	
        // After 60 seconds ReloadViewsRunnable runs; hideHouseAd cancels this timer if the ad goes
        // away first.
        houseAdTimer = new RepeatingTimer(handler, 60, false, new ReloadViewsRunnable(this));
    	houseAdTimer.start();
    }


    /*
     * Restore the main toolbar and resume a pending flash session
     */
    private void restoreToolbar(boolean animateTransition) {
        // A session paused in onFullscreenRequested resumes only on the animated restore path.
        if (flashPending && animateTransition) {
            flashPending = false;

            if (flashBrowser.isConnected()) {
                flashBrowser.onResume();
            }
        }

        // In auto-fullscreen mode 1 the web container is pushed below the bar by its margin
        // instead of by translation.
        if(SettingsMenu.getAutoFullscreen() == 1) {
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewContainer.getLayoutParams();
	        if(params.topMargin != topBarLayout.getHeight()) {
	        	params.topMargin = topBarLayout.getHeight();
	        	webViewContainer.setLayoutParams(params);
	        }
        }
        
        if(normalScreenButton.getVisibility() == View.VISIBLE)
            normalScreenButton.setVisibility(View.INVISIBLE);
        
        if(buttonLayout.getVisibility() != View.VISIBLE)
            buttonLayout.setVisibility(View.VISIBLE);
        
        // The toolbar slides back only when it is not already at 0.
        if(topLayout.getTranslationY() != 0) {
        	topLayout.animate().translationY(0);
        }
    }

    /**
     * Stops the session, as not requested by the user, once no tab is left in flash mode.
     * stopFlashSession then starts the delayed disconnect instead of disconnecting at once.
     */
    private void disableFlashIfUnused() {
    	//Check if all web objects do not have flash enabled
    	boolean flashInUse = false;
    	for(int i=0; i<browserObjects.size(); i++) {
    		if(browserObjects.get(i).isFlashMode()) {
    			flashInUse = true;
    			break;
    		}
    	}
    	
    	if(!flashInUse)
    		stopFlashSession(false);
    }
    
    /**
     * Pauses the flash GL view when the flash view is the active one, removes ads, shows the
     * toolbar and stops cookie syncing. onResume reverses each of these.
     */
    public void onPause() {
        //pause flash if playing
    	if(activeWebView != null && !(activeWebView instanceof WebView) &&  activeWebView instanceof RemoteConnection) {
            if(flashBrowser.glView != null)
            	flashBrowser.glView.onPause();
    	}
        //restore the toolbar
    	hideBannerAd();
    	hideHouseAd();
        // The animated path also resumes a flash session that onFullscreenRequested left pending.
        resetToolbar(true);
        CookieSyncManager.getInstance().stopSync();
    }

    public void onResume() {
        AppUtils.log("Browserview onResume()");
        // Creates the interstitial only when none exists yet and the app is expired.
        initInterstitialAd();
        resetToolbar(true);

        updateAds();

        CookieSyncManager.getInstance().startSync();
    	if(!(activeWebView instanceof WebView) &&  activeWebView instanceof RemoteConnection) {
            if(flashBrowser.glView != null)
            	flashBrowser.glView.onResume();
    	}
    }

    /**
     * In private browsing all data is cleared on every start of the activity.
     */
    public void onStart() {
        AppUtils.log("Browserview onStart()");
    	if(getBrowserSettings().isPrivateBrowsing()) {
    		getBrowserSettings().clearAllData();
    	}
    }

    /**
     * Flash tabs reload through the remote view and local tabs through their own object.
     */
    public void reload() {
        hideMenus();
        if (browserObjects.getActiveObject().isFlashMode()) {
            flashBrowser.reload();
        } else {
            browserObjects.getActiveObject().reload();
        }
    }
    
    /**
     * Each call cancels the previous timer and schedules HistoryFilterTask 0.3 seconds later. The
     * text passed to it is the field's content when this call ran.
     */
    public void scheduleSuggestions() {
	    final String searchText = urlText.getText().toString();
    	if(suggestionTimer != null) {
    		suggestionTimer.cancel();
    		suggestionTimer = null;
    	}
	    suggestionTimer = new RepeatingTimer(handler, 0.3, false, new HistoryFilterTask(this, searchText));
	    suggestionTimer.start();
    }

    /**
     * The container's top margin equals the bar height only in auto-fullscreen mode 1 with the
     * toolbar shown, and is 0 otherwise. In mode 1 the active view's translation is also reset,
     * because the margin already does the offset.
     */
    public void updateWebViewLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewContainer.getLayoutParams();
    	params.topMargin = !toolbarHidden && SettingsMenu.getAutoFullscreen() == 1 ? topBarLayout.getHeight() : 0;    	
        webViewContainer.setLayoutParams(params);

        if(SettingsMenu.getAutoFullscreen() == 1 && browserObjects.getActiveObject() != null) {
        	View v = browserObjects.getActiveObject().getView();
        	if(v != null) {
        		v.setTranslationY(0);
        	}
        }

    }

    /*
     * Scrolls the active view to the top position
     */
    public void resetScrollPosition() {
    	// Without an active tab there is nothing to scroll.
    	BrowserObject browserObject = browserObjects.getActiveObject();
    	if(browserObject == null)
    		return;
    	
    	View webView;
    	
    	if(browserObject.isFlashMode()) {
    		webView = flashBrowser;
            // The flash view gets a scroll command through sendCommand. A local WebView instead
            // has its scrollY animated to 0 over 400 ms.
            flashBrowser.sendCommand("sb0,-10000000");
        } else {
            webView = browserObject.getBrowser();
            
        	ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
        	anim.setDuration(400);
        	anim.start();
        }

        // When the toolbar is shown and auto-fullscreen is off, the view slides down to sit below
        // the bar.
        if(SettingsMenu.getAutoFullscreen() == 0 && !toolbarHidden && webView.getTranslationY() != topLayout.getHeight())
	    	webView.animate().translationY(topBarLayout.getHeight());

    }

    public void showTextSearch() {
        textSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends every cookie that collectPendingCookies gathered to the flash view, with the domain,
     * path and secure flag worked out by mergeCookies.
     */
    public void sendPendingCookies() {
        // pendingCookies is null until collectPendingCookies has run. The resulting exception is
        // caught and only logged.
        Hashtable cookies = getPendingCookies();
        
        try {
	        for(Enumeration entries = cookies.elements(); entries.hasMoreElements();) {
	            PendingCookie cookie = (PendingCookie)entries.nextElement();
	            flashBrowser.sendCookie(cookie.domain, cookie.path, cookie.name, cookie.value, cookie.secure, false, true, "");
	            
	            AppUtils.log("Sending cookie:" + cookie.domain + "," + cookie.path + "," + cookie.name + "," + cookie.secure);
	        }
        } catch (Exception ex) {
        	AppUtils.log("Send cookies exception:" + ex.getMessage());
        }
    }
    
    /**
     * Works as a toggle: a call while the settings panel is visible only closes the menus. Opening
     * rebuilds the list each time and takes focus and the soft keyboard away from the URL field.
     */
    public void showSettings() {
    	boolean isPreviouslyVisible = settingsLayout.getVisibility() == View.VISIBLE;
        hideMenus();
        if(isPreviouslyVisible) return; //Toggle on and off

        settingsMenu.buildSettingsList();
        
        if(!(settingsLayout.getVisibility() == View.VISIBLE))
            settingsLayout.setVisibility(View.VISIBLE);

        //Hide the keyboard
        urlText.clearFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlText.getWindowToken(), 0);
    }

    /**
     * The slide, the menu close and the view move run on every call; only the flag and the hint
     * fade depend on the toolbar having been shown.
     */
    public void hideToolbar() {
    	if(!toolbarHidden) {
    		toolbarHidden = true;
    		//Fade out the flash hint
    		if(clickFlashHelp.getVisibility() == View.VISIBLE) {
    			clickFlashHelp.animate().cancel();
    			clickFlashHelp.animate().alpha(0).setListener(new HideOnAnimationEnd(this));
    		}
    	}
    		

    	hideTopBar();

    	hideMenus();

        // The active view slides to 0 so it takes the space the bar leaves. It is skipped when the
        // tab has no view.
        View activeView = browserObjects.getActiveObject().getView();

        if(activeView!=null && activeView.getTranslationY()!=0) {
            activeView.animate().translationY(0);
        }
    }

    /**
     * Slides the top layout up by the bar height and shows the restore button. The button row is
     * hidden, and in auto-fullscreen mode 1 the container's margin is removed.
     */
    private void hideTopBar() {
    	//Slide toolbar up
    	topLayout.animate().translationY(-topBarLayout.getHeight());
    	if(SettingsMenu.getAutoFullscreen() == 1) {
			RelativeLayout.LayoutParams wparams = (RelativeLayout.LayoutParams)webViewContainer.getLayoutParams();
    		if(wparams.topMargin != 0) {
				wparams.topMargin = 0;
				webViewContainer.setLayoutParams(wparams);
    		}
    	}

    	if(normalScreenButton.getVisibility() != View.VISIBLE) {
	    	normalScreenButton.setVisibility(View.VISIBLE);
    	}
    	if(buttonLayout.getVisibility() == View.VISIBLE)
            buttonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds view.getLeft() for each ancestor until mainLayout is reached, giving the x position in
     * mainLayout. The view must lie inside mainLayout. Example: a button at left 20 in a bar at
     * left 100 gives 120.
     */
    private int getLeftInMainLayout(View view) {
        if (view == mainLayout) {
            return 0;
        }
        return getLeftInMainLayout((ViewGroup) view.getParent()) + view.getLeft();
    }

    /**
     * Same walk as getLeftInMainLayout, but with getTop(), giving the y position in mainLayout.
     */
    private int getTopInMainLayout(View view) {
        if (view == mainLayout) {
            return 0;
        }
        return getTopInMainLayout((ViewGroup) view.getParent()) + view.getTop();
    }

    private void handleKeyboardState(boolean visible) {
    }

    /**
     * restoreBrowserState leaves browserObjects null when no saved tabs can be read. In that case
     * a new list with one start-page tab is made and saved at once.
     */
    private void initBrowsers() {
        restoreBrowserState();
        if (browserObjects == null) {
            browserObjects = new BrowserObjects();
            browserObjects.setDelegate(tabFolder);
            addAndActivateObject(null, true, false, null, false);
            activateTab(0);
            scheduleAutoSave(true);
        } else if (settingsMenu.isPrivateBrowsing() && browserObjects != null) {
            closeAllTabs();
            activateTab(0);
            scheduleAutoSave(true);
        }
        // No session is running right after start-up, so every flash flag restored from the save
        // is cleared.
        for (BrowserObject object : browserObjects) {
            object.setFlashMode(false);
        }
    }

    /**
     * True shows the globe, mouse-mode and keyboard buttons and hides the lightning button; false
     * does the reverse.
     */
    final void setFlashButtonsVisible(boolean visible) {
        globeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        flashButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        mouseModeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        keyboardButton.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    private boolean hasHardwareKeyboard() {
        // Any value other than KEYBOARD_NOKEYS counts as a hardware keyboard.
        return activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Creates the interstitial once, only for expired users, and starts loading it so
     * checkUpdateAndStart can test isLoaded later.
     */
    final void initInterstitialAd() {
        if (interstitialAd == null && AppUtils.isExpired()) {
            AppUtils.log("Interstitial id activated");
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener(this));
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            try {
                // An exception while reading the active URL, for example with no tabs yet, is
                // swallowed, so the ad still loads.
                String weburl = browserObjects.getActiveObject().getWeburl();
                if (weburl != null) {
                    if (weburl.length() > 512) {
                        weburl = weburl.substring(0, 511);
                    }
                    if (!weburl.contains("vendor.example") && !weburl.contains("yahoo.co") && !weburl.contains("ask.co")
                            && !weburl.contains("bing.co")) {
                        weburl.contains("google.co");
                    }
                }
            } catch (Exception ex) {
            }
            adRequest = requestBuilder.build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /*
     * Restores the saved tabs and cookies
     */
    private void restoreBrowserState() {
        FileInputStream fileStream = null;
        ObjectInputStream objectStream = null;
        try {
            // Tabs are read from the app-private file appsv_boj2. A missing or unreadable file
            // throws, the error is only logged, and browserObjects stays as it was.
            fileStream = activity.getApplicationContext().openFileInput("appsv_boj2");
            objectStream = new ObjectInputStream(fileStream);
            browserObjects = (BrowserObjects) objectStream.readObject();
            browserObjects.setDelegate(tabFolder);
            if (browserObjects == null) {
                objectStream.close();
                fileStream.close();
                return;
            }
            objectStream.close();
            fileStream.close();
            // A save without the visited set gets an empty one, so collectPendingCookies has an
            // object to lock on.
            if (browserObjects.domainsVisited == null) {
                // Covered by the comment above; the set holds up to 1000 entries.
                browserObjects.domainsVisited = new LRUSet(1000);
            }
            // An empty saved list counts as nothing saved, so initBrowsers makes a fresh tab.
            if (browserObjects.size() == 0) {
                browserObjects = null;
                return;
            }
            // An active index outside the list falls back to the first tab.
            if (browserObjects.getActiveObjectIndex() < 0
                    || browserObjects.getActiveObjectIndex() >= browserObjects.size()) {
                browserObjects.setActiveObjectIndex(0);
            }
            // Each restored tab is linked back to its list and to the shared flash view, and the
            // tab folder is told about it before the active tab is announced.
            for (BrowserObject object : browserObjects) {
                object.parent = browserObjects;
                object.remoteBrowser = flashBrowser;
                tabFolder.objectAdded(browserObjects, object);
            }
            tabFolder.activeObjectChanged(browserObjects, browserObjects.getActiveObjectIndex());
            mainLayout.addOnLayoutChangeListener(new RestoreLayoutListener(this));

            // Cookies come from appsv_cks. An object that cannot be read leaves cookieStore null
            // for the moment, and it is replaced with an empty map below.
            fileStream = activity.getApplicationContext().openFileInput("appsv_cks");
            objectStream = new ObjectInputStream(fileStream);
            try {
                cookieStore = (HashMap) objectStream.readObject();
            } catch (Exception ex) {
            }
            if (cookieStore == null) {
                cookieStore = new HashMap();
            }
        } catch (Exception ex) {
            AppUtils.log("Restore Browser Error:" + ex.getLocalizedMessage());
        } finally {
            try {
                if (objectStream != null) {
                    objectStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception ex) {
                AppUtils.log("RESTORE Browser:" + ex.getMessage());
            }
        }
        // After this method cookieStore is never null, even after a failure, because
        // onCookieReceived and saveState both use it.
        if (cookieStore == null) {
            cookieStore = new HashMap();
        }
    }

    /**
     * Returns true in every case, including when there is no history, so a long press on back or
     * forward is always consumed.
     */
    public boolean showHistoryList() {
        if(browserObjects.getActiveObject().getHistoryList()==null || browserObjects.getActiveObject().getHistoryList().size()<=0) {
            return true;
        }

        urlText.requestFocus();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) urlHistoryList.getLayoutParams();
        // The list is two thirds of the URL field's width but at least 240 dp. Example: a 300 px
        // field at density 2 gives 200 px, which is raised to 480.
        params.width = (int)(urlText.getWidth() * .66);
        if(params.width < 240 * displayDensity)
        	params.width = (int) (240 * displayDensity); //Ensure minimum required width to show list view
        urlHistoryList.setLayoutParams(params);
        
        urlHistoryList.setVisibility(View.VISIBLE);
        
        // The adapter gets its own list holding the active tab's history entries.
        ArrayList<BrowserURLObject> historyData = new ArrayList<BrowserURLObject>();
        historyData.addAll(browserObjects.getActiveObject().getHistoryList());
        BrowserUrlAdapter adapter = new BrowserUrlAdapter(activity.getApplicationContext(), historyData);
        urlHistoryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return true;
	}

    /**
     * Works as a toggle like showSettings: a call while the link menu is open only closes the
     * menus.
     */
    protected void showOverflowMenu() {
        boolean isPreviouslyVisible = linkMenu.getVisibility() == View.VISIBLE;
        hideMenus();
        if(isPreviouslyVisible) return; //Toggle on and off

        linkMenu.setVisibility(View.VISIBLE);
    }

	/**
	 * Connects only when the flash view is not already connected. Either way the active tab is put
	 * in flash mode, bound to remote tab 0 and shown in the flash view.
	 */
	public void startFlashSession() {
		AppUtils.log("Resuming with flash session phase 2");
		flashPending = false;
		
        if (!flashBrowser.isConnected()) {
            AppUtils.log("Connecting...");
            Toast.makeText(activity, AppUtils.getResourceString(R.string.flashstarting), Toast.LENGTH_SHORT).show();
            if(SettingsMenu.getFlashLocal()==0) {
                Toast.makeText(activity, AppUtils.getResourceString(R.string.flashlocalwarning), Toast.LENGTH_SHORT).show();
            }
            waitingView.setVisibility(View.VISIBLE);
            connectingIcon.clearAnimation();
            // The spinner turns 40 times over 60 seconds while waiting for the attach.
            connectingIcon.animate().rotationBy(360 * 40).setDuration(60000);

            hideMenus();
            // onBrowserAttached measures the connect time from this value.
            flashStartTime = System.currentTimeMillis();
            flashBrowser.startSession(activity.getBaseContext(), this);
        }

		browserObjects.getActiveObject().setFlashMode(true);
		browserObjects.getActiveObject().setTabId("0");
		flashTabIds.put("0", "0");
		//Stop current navigation if loading.
		if(browserObjects.getActiveObject().getBrowser() != null) {
			// The local WebView stops loading, since the page will now be shown by the flash view.
			browserObjects.getActiveObject().getBrowser().stopLoading();
		}
		
		//Make flash buttons visible
		setFlashButtonsVisible(true);

		refreshActiveBrowserView();
	}

	/**
	 * With newAds on (its default), the new ad container shows for an expired user in flash mode.
	 * Otherwise a legacy banner is built at most once while none exists. It is skipped on certain
	 * search hosts and requires more than bannerThreshold lightning presses and a connected
	 * session.
	 */
	public void updateAds() {
        if(AppUtils.getBooleanSetting(CommonUtils.SettingNames.newAds, true)) {
            if(browserObjects.getActiveObject().isFlashMode() && AppUtils.isExpired()){
                final RelativeLayout adContainer = (RelativeLayout) mainLayout.findViewById(R.id.newAdContainer);
                if(adContainer.getVisibility() != View.VISIBLE)
                    adContainer.setVisibility(View.VISIBLE);
                if(mainLayout.adView == null)
                    mainLayout.showAdView();
            }
        }
        else {
            if(bannerAdView != null) {
                return;
            }

            if(browserObjects.getActiveObject() != null && browserObjects.getActiveObject().isFlashMode() && AppUtils.isExpired()) {
                String url = browserObjects.getActiveObject().getWeburl();

                // No banner on the vendor's own search hosts or two other search hosts.
                if (url.contains("vendor.example") || url.contains("search.yahoo.co") || url.contains("ask.co")) {
                    AppUtils.log("No ads, in search domains");
                    return;
                }

                AppUtils.log("Lightning bolt press " + getLightningCount() + " Banner show:" + bannerThreshold);
                if(AppUtils.isExpired() && isAboveBannerThreshold() && flashBrowser.isConnected()) {
                    hideHouseAd();

                    AppUtils.log(BrowserController.class.getName() + " - show banner ads");
                    AppUtils.log("Starting banner ad");

                    double adWidth = 320;
                    double adHeight = 50;
                    float scrWidthDp = AppUtils.pxToDp(mainLayout.getWidth(), displayDensity); //Screen width in display pixels

                    if (scrWidthDp >= 768) {
                        adWidth = 728;
                        adHeight = 90;
                    } else if (scrWidthDp >= 508) {
                        adWidth = 468;
                        adHeight = 60;
                    } else {
                        adWidth = 320;
                        adHeight = 50;
                    }

                    //Remove old banner
                    if (bannerAdView != null) {
                        adContainer.removeView(bannerAdView);
                        ((AdView) bannerAdView).destroy();
                        bannerAdView = null;
                    }

                    AdView av = new AdView(activity);
                    bannerAdView = av;
                    if (AdView.class.isInstance(av)) {
                        av.setAdListener(new AdLoadListener(this));
                    }
                    adContainer.addView(av, 0);
                    adContainer.setVisibility(View.VISIBLE);

                    // The 26 dp close button sits just right of the banner: its left margin equals
                    // the banner width in dp times density, e.g. 320 × 2 = 640 px.
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) (26 * displayDensity), (int) (26 * displayDensity));
                    float offsetX;
                    if (scrWidthDp >= 768) {
                        offsetX = 728;
                    } else if (scrWidthDp >= 508) {
                        offsetX = 468;
                    } else {
                        offsetX = 320;
                    }

                    adParams.leftMargin = (int) (offsetX * displayDensity);
                    adParams.topMargin = (int) (1 * displayDensity);
                    closeAdButton.setLayoutParams(adParams);


                    //Request ad
                    if (AdView.class.isInstance(bannerAdView)) {
                        // Ad size and ad unit follow the same width breaks used for the view size
                        // above.
                        if (scrWidthDp >= 768) {
                            AppUtils.log(BrowserController.class.getName() + " - AdView: Ad using IAB_LEADERBOARD");
                            ((AdView) bannerAdView).setAdSize(AdSize.LEADERBOARD);
                            ((AdView) bannerAdView).setAdUnitId("YOUR_LEADERBOARD_AD_UNIT_ID");
                        } else if (scrWidthDp >= 508) {
                            AppUtils.log(BrowserController.class.getName() + " - AdView: Ad using IAB_BANNER");
                            ((AdView) bannerAdView).setAdSize(AdSize.FULL_BANNER);
                            ((AdView) bannerAdView).setAdUnitId("YOUR_IAB_BANNER_AD_UNIT_ID");

                        } else {
                            AppUtils.log(BrowserController.class.getName() + " - AdView: Ad using BANNER");
                            ((AdView) bannerAdView).setAdSize(AdSize.BANNER);
                            ((AdView) bannerAdView).setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                        }
                        AdRequest ar = buildAdRequest();
                        ((AdView) bannerAdView).loadAd(ar);
                    }

                    // The banner gets the chosen size, 13 dp margins and a centred position in the
                    // container.
                    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams((int) (adWidth * displayDensity), (int) (adHeight * displayDensity));
                    bannerParams.setMargins((int) (13 * displayDensity), (int) (13 * displayDensity), (int) (13 * displayDensity), (int) (13 * displayDensity));
                    bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    bannerAdView.setLayoutParams(bannerParams);
                }
            }
        }
	}

    /*
     * Starts flash for the active tab, connecting to the flash server first if needed
     */
    public void requestFlashMode() {
        // Flash is refused on two search hosts with a toast. A URL that cannot be parsed is let
        // through.
        if (browserObjects.getActiveObject() != null) {
            String weburl = browserObjects.getActiveObject().getWeburl();
            try {
                String host = Uri.parse(weburl).getHost();
                if (host != null && (host.endsWith("search.ask.com") || host.endsWith("search.vendor.example"))) {
                    Toast.makeText(activity, R.string.this_page_does_not_need_flash, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception ex) {
            }
        }
        // With a live session the active tab takes it over at once. Every other flash tab loses
        // flash: its remote tab is closed unless its id is 0, its tab id is cleared and its
        // WebView reloads. Remote tab 0 is then activated and sent the active URL, in desktop form
        // when there is one.
        if (flashBrowser.isConnected()) {
            if (flashDisconnectTimer != null) {
                flashDisconnectTimer.cancel();
                flashDisconnectTimer = null;
            }
            //Only one tab can use the flash session
            for (BrowserObject object : getBrowserObjects()) {
                if (object != browserObjects.getActiveObject() && object.isFlashMode()) {
                    object.setFlashMode(false);
                    if (!object.getTabId().equals("0")) {
                        flashBrowser.sendCt(object.getTabId());
                    }
                    object.setTabId(null);
                    if (object.getBrowser() != null) {
                        object.getBrowser().loadUrl(object.getWeburl().replace("APN11596", "APN11597"));
                    }
                }
            }
            flashBrowser.sendAt("0");
            browserObjects.getActiveObject().setFlashMode(true);
            browserObjects.getActiveObject().setTabId("0");
            String weburl = browserObjects.getActiveObject().getWeburl();
            String desktopUrl = AppUtils.toDesktopUrl(weburl);
            flashBrowser.sendGo(desktopUrl != null ? desktopUrl : weburl);
            refreshActiveBrowserView();
            setFlashButtonsVisible(true);
            updateAds();
            resetScrollPosition();
            flashBrowser.refreshView();
            Toast.makeText(activity, AppUtils.getResourceString(AppUtils.isExpired()
                    ? R.string.flashstarted
                    : R.string.premium_flash_session_started), Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a connected network only a dialog is shown, and the buttons stay enabled.
        if (!isNetworkAvailable()) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Internet not available")
                    .setMessage("Internet is currently not available on this device. Please check your network connection and try again.")
                    .setPositiveButton("Okay", new EmptyBrowserDialogListener(this)).create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
            return;
        }
        // Both buttons stay disabled until the flash start either attaches or ends on a path that
        // re-enables them.
        globeButton.setEnabled(false);
        flashButton.setEnabled(false);
        // adMode 2 skips the config request and goes straight to the upgrade dialog.
        if (adMode != 2) {
            requestFlashConfig(new ShowUpgradeDialogRunnable(this), new ConnectionErrorRunnable(this));
        } else {
            showUpgradeDialog();
        }
    }

    /*
     * Method to hide the banner ad
     */
	public void hideBannerAd() {
        // Which ads are removed depends on the newAds setting, as in updateAds.
        if(AppUtils.getBooleanSetting(CommonUtils.SettingNames.newAds, true)) {
            if (mainLayout.adView != null) {
                RelativeLayout adContainer = (RelativeLayout) mainLayout.findViewById(R.id.newAdContainer);
                mainLayout.removeAdView();
                adContainer.setVisibility(View.GONE);
            }
        }
        else {
            if (bannerAdView != null) {
                AppUtils.log("Stopping banner ads");

                closeAdButton.setVisibility(View.INVISIBLE);
                if (closeAdButtonTimer != null) {
                    closeAdButtonTimer.cancel();
                    closeAdButtonTimer = null;
                }
                if (closeAdTimer != null) {
                    closeAdTimer.cancel();
                    closeAdTimer = null;
                }

                // The legacy banner is removed from the container, its listener is detached and it
                // is destroyed before the field is cleared, so updateAds can build a new one.
                adContainer.removeView(bannerAdView);

                //Cleanup existing ads
                if (AdView.class.isInstance(bannerAdView)) {
                    ((AdView) bannerAdView).setAdListener(null);
                    ((AdView) bannerAdView).destroy();
                }
                bannerAdView = null;
            }
            adContainer.setVisibility(View.GONE);
            if (bannerTimer != null) {
                bannerTimer.cancel();
                bannerTimer = null;
            }
        }
	}

    /**
     * Stops the flash view for flash tabs and the tab's WebView otherwise.
     */
    public void stopActiveLoading() {
        if (browserObjects.getActiveObject().isFlashMode()) {
            flashBrowser.stop();
        } else {
            browserObjects.getActiveObject().getBrowser().stopLoading();
        }
    }

	/**
	 * House ads exist only on the legacy path, so with newAds on this method does nothing.
	 */
	public void hideHouseAd() {
        if(!AppUtils.getBooleanSetting(CommonUtils.SettingNames.newAds, true)) {
            if (houseAdView != null) {
                AppUtils.log("Stopping house ad");

                adContainer.removeView(houseAdView);
                houseAdView = null;
                if (houseAdTimer != null) {
                    houseAdTimer.cancel();
                    houseAdTimer = null;
                }

                closeAdButton.setVisibility(View.INVISIBLE);
                if (closeAdButtonTimer != null) {
                    closeAdButtonTimer.cancel();
                    closeAdButtonTimer = null;
                }
                if (closeAdTimer != null) {
                    closeAdTimer.cancel();
                    closeAdTimer = null;
                }

                adContainer.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Only tabs that already have a WebView are updated. Others get the zoom when createWebView
     * builds them.
     */
    public void applyTextZoom() {
    	int textZoom = textZoomForLevel(SettingsMenu.getFontSize());
    	
    	Iterator<BrowserObject> iter = browserObjects.iterator();
	    while(iter.hasNext()) {
	    	BrowserObject object = iter.next();
	    	WebView browser = object.getBrowser();
	    	if(browser != null) {
	    		browser.getSettings().setTextZoom(textZoom);
	    	}
	    }
    }
    
    /**
     * Levels 0 to 6 map to 25, 50, 75, 100, 125, 150 and 200 percent; any other value gives 100.
     */
    private int textZoomForLevel(int savedSetting) {
    	int textZoom = 100;
        switch(savedSetting) {
	        case 0:
	            textZoom = 25;
	            break;
	        case 1:
	        	textZoom = 50;
	            break;
	        case 2:
	        	textZoom = 75;
	            break;
	        case 3:
	            textZoom = 100; //Original 
	            break;
	        case 4:
	        	textZoom = 125;
	            break;
	        case 5:
	        	textZoom = 150;
	            break;
	        case 6:
	        	textZoom = 200;
	            break;
	        }
        
        return textZoom;
    }

    /**
     * Default bookmarks are added once for each flag. The v1 flag adds a shopping link and the
     * tutorial page, and the v2 flag adds the FAQ page. Each flag is saved before its bookmarks
     * are added.
     */
    public void showBookmarks() {
        //Add version 1 and 2 bookmarks
        if(!AppUtils.getBooleanSetting(CommonUtils.SettingNames.addbookmarkv1, false)) {
            AppUtils.setBooleanSetting(CommonUtils.SettingNames.addbookmarkv1, true);
            //Add Amazon Shopping as a default bookmark
            BookmarkData bookmarkData = new BookmarkData("http://www.amazon.com/?_encoding=UTF8&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957", "Amazon Shopping", false, "/");
            BookmarkListController controller = new BookmarkListController(this, "/", bookmarkData, browserObjects.getActiveObject(), getBrowserObjects(), activity);
            controller.refreshItems();

            controller.addBookmark("Amazon Shopping", "http://www.amazon.com/?_encoding=UTF8&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957");
            controller.saveBookmarks();
            controller.refreshItems();

            //Add tutorial page
            controller.addBookmark(AppUtils.getResourceString(R.string.app_name) + " Tutorial", "http://www.android.vendor.example/tutorial/index.html");
            controller.saveBookmarks();
            controller.refreshItems();
        }

        if(!AppUtils.getBooleanSetting(CommonUtils.SettingNames.addbookmarkv2, false)) {
            AppUtils.setBooleanSetting(CommonUtils.SettingNames.addbookmarkv2, true);
            BookmarkData bookmarkData = new BookmarkData("http://www.amazon.com/?_encoding=UTF8&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&camp=1789&creative=390957", "Amazon Shopping", false, "/");
            BookmarkListController controller = new BookmarkListController(this, "/", bookmarkData, browserObjects.getActiveObject(), getBrowserObjects(), activity);
            controller.refreshItems();

            //Add FAQ page
            controller.addBookmark(AppUtils.getResourceString(R.string.app_name) + " FAQ", "http://www.android.vendor.example/faq/index.html");
            controller.saveBookmarks();
            controller.refreshItems();
        }

        // The bookmark view then opens at the root folder "/" with the active tab's URL and title.
        final ListView bookmarkListView = (ListView)activity.findViewById(R.id.bookmarkListView);
        BookmarkData mainData = new BookmarkData(browserObjects.getActiveObject().getWeburl(), browserObjects.getActiveObject().getWebtitle(), false, "/");
        BookmarkListController mainController = new BookmarkListController(this, "/", mainData, browserObjects.getActiveObject(), getBrowserObjects(), activity);
        boolean showCheckboxes = true;
        bookmarkManager = new BookmarkController(activity, bookmarkListView, this, mainController, "/", "Bookmarks", showCheckboxes);
        bookmarkManager.showBookmarkView();
    }

    /**
     * Must run once after the constructor, when the activity's layout is in place. It fills the
     * view fields, attaches listeners and moves buttons on small screens. It then calls
     * initBrowsers, which needs tabFolder, flashBrowser and settingsMenu to be set first. The
     * tutorial step is shown last.
     */
    public void bindViews() {
        mainLayout = (MainLayout)activity.findViewById(R.id.mainLayout);
        mainLayout.setController(this);

        mainContainer = (ViewGroup)activity.findViewById(R.id.mainContainer);
        flashBrowser = (RemoteViewBrowser)activity.findViewById(R.id.flashView);
        waitingView = (ViewGroup)activity.findViewById(R.id.waitingView);
        connectingIcon = activity.findViewById(R.id.connectingIcon);
        activityText = (TextView)activity.findViewById(R.id.activityText);
        topLayout = (ViewGroup)activity.findViewById(R.id.topLayout);
        topBarLayout = (ViewGroup)activity.findViewById(R.id.topbarLayout);
        highlighterLayout = (HighlighterLayout)activity.findViewById(R.id.highlighterLayout);
        highlighterLayout.setListener(this);
        topHighlighter = activity.findViewById(R.id.topHighlighter);
        leftHighlighter = activity.findViewById(R.id.leftHighlighter);
        rightHighlighter = activity.findViewById(R.id.rightHighlighter);
        bottomHighlighter = activity.findViewById(R.id.bottomHighlighter);
        viewHighlighter = activity.findViewById(R.id.viewHighlighter);

        viewHighlighter.setOnClickListener(new HighlightClickListener(this));

        helpText = (TextView)activity.findViewById(R.id.helpText);
        helpNextButton = (Button)activity.findViewById(R.id.helpNextButton);
        helpNextButton.setOnClickListener(new HelpNextClickListener(this));

        webViewContainer = (ViewGroup)activity.findViewById(R.id.webviewContainer);

        clickFlashHelp = (ImageView)activity.findViewById(R.id.clickFlashHelp);
        final RelativeLayout bookmarkView = (RelativeLayout)activity.findViewById(R.id.bookmarkView);
        flashGlobeLayout = (ViewGroup)activity.findViewById(R.id.flashGlobeLayout);
        refreshStopLayout = (ViewGroup)activity.findViewById(R.id.refreshStopLayout);

        buttonLayout = (ViewGroup)activity.findViewById(R.id.buttonLayout);

        adContainer = (ViewGroup)activity.findViewById(R.id.adContainer);
        progressBar = (ProgressBar)activity.findViewById(R.id.webprogressBar);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_url));
        linkMenu = (ViewGroup)activity.findViewById(R.id.linkMenu);
        emailLink = activity.findViewById(R.id.emailLink);
        emailLink.setOnClickListener(new EmailLinkClickListener(this));

        sendToAppButton = activity.findViewById(R.id.sendToAnotherApp);
        OpenExternalLinkClickListener externalLinkListener = new OpenExternalLinkClickListener(this);
        sendToAppButton.setOnClickListener(externalLinkListener);

        shareTwitterButton = activity.findViewById(R.id.shareTwitter);
        shareTwitterButton.setOnClickListener(new TwitterShareClickListener(this));

        addBookmarkButton = activity.findViewById(R.id.addBookmark);
        addBookmarkButton.setOnClickListener(new AddBookmarkClickListener(this));

        backButton = (ImageButton)activity.findViewById(R.id.leftButton);

        BackClickListener backClickListener = new BackClickListener(this);
        backButton.setOnClickListener(backClickListener);
        backButton.setOnLongClickListener(this);

        plusButton = activity.findViewById(R.id.plusButton);
        plusButton.setOnClickListener(new NewTabClickListener(this));

        tabScrollView = (ViewGroup)activity.findViewById(R.id.tabScrollView);

        tabFolder = (TabFolder)activity.findViewById(R.id.tabFolder);
        tabFolder.setListener(this);

        forwardButton = (ImageButton)activity.findViewById(R.id.rightButton);
        NavigationClickListener navigateClickListener = new NavigationClickListener(this);
        forwardButton.setOnClickListener(navigateClickListener);
        forwardButton.setOnLongClickListener(this);

        refreshButton = (ImageButton)activity.findViewById(R.id.refreshButton);
        RefreshClickListener reloadClickListener = new RefreshClickListener(this);
        refreshButton.setOnClickListener(reloadClickListener);

        stopButton = (ImageButton)activity.findViewById(R.id.stopButton);
        StopClickListener stopClickListener = new StopClickListener(this);
        stopButton.setOnClickListener(stopClickListener);

        settingsButton = (ImageButton)activity.findViewById(R.id.settingsButton);
        SettingsClickListener settingsClickListener = new SettingsClickListener(this);
        settingsButton.setOnClickListener(settingsClickListener);

        clearTextButton = (ImageButton)activity.findViewById(R.id.clearText);
        ClearTextClickListener clearTextClickListener = new ClearTextClickListener(this);
        clearTextButton.setOnClickListener(clearTextClickListener);

        normalScreenButton = (ImageButton)activity.findViewById(R.id.normalScreenButton);
        ScreenModeClickListener screenModeClickListener = new ScreenModeClickListener(this);
        normalScreenButton.setOnClickListener(screenModeClickListener);

        flashButton = (ImageButton)activity.findViewById(R.id.flashButton);
        FlashStartClickListener flashClickListener = new FlashStartClickListener(this);
        flashButton.setOnClickListener(flashClickListener);

        globeButton = (ImageButton)activity.findViewById(R.id.globeButton);
        FlashStopClickListener flashStopClickListener = new FlashStopClickListener(this);
        globeButton.setOnClickListener(flashStopClickListener);

        fullScreenButton = (ImageButton)activity.findViewById(R.id.fullScreenButton);
        FullscreenClickListener fullscreenClickListener = new FullscreenClickListener(this);
        fullScreenButton.setOnClickListener(fullscreenClickListener);

        loveButton = (ImageButton)activity.findViewById(R.id.loveButton);
        LoveClickListener loveButtonClickListener = new LoveClickListener(this);
        loveButton.setOnClickListener(loveButtonClickListener);

        keyboardButton = (ImageButton)activity.findViewById(R.id.keyboardButton);
        KeyboardButtonListener keyboardButtonListener = new KeyboardButtonListener(this);
        keyboardButton.setOnClickListener(keyboardButtonListener);

        mouseModeButton = (ImageButton)activity.findViewById(R.id.mouseModeButton);
        TouchModeClickListener touchModeClickListener = new TouchModeClickListener(this);
        mouseModeButton.setOnClickListener(touchModeClickListener);

        closeAdButton = (ImageButton)activity.findViewById(R.id.closeAdButton);
        CloseAdClickListener closeAdButtonListener = new CloseAdClickListener(this);
        closeAdButton.setOnClickListener(closeAdButtonListener);

        urlText = (EditText)activity.findViewById(R.id.urlText);
        urlText.setSelectAllOnFocus(true);
        final UrlEditorActionListener urlListener = new UrlEditorActionListener(this);
        urlTextWatcher = new UrlTextWatcher(this);
        urlText.addTextChangedListener(urlTextWatcher);
        urlText.setOnEditorActionListener(urlListener);
        FocusUrlClickListener focusUrlClickListener = new FocusUrlClickListener(this);
        urlText.setOnClickListener(focusUrlClickListener);
        final UrlFocusChangeListener urlFocusChangeListener = new UrlFocusChangeListener(this);
        urlText.setOnFocusChangeListener(urlFocusChangeListener);
        urlHistoryList.setOnItemClickListener(this);

        flashKeyboardText = (AVEditText)activity.findViewById(R.id.flashKeyboardText);
        flashKeyboardWatcher = new KeyboardTextWatcher(this);
        flashKeyboardText.addTextChangedListener(flashKeyboardWatcher);
        flashKeyboardText.setOnKeyListener(new RemoteKeyListener(this));
        flashKeyboardText.setInputListener(new BackKeyListener(this));

        settingsList = (ListView)activity.findViewById(R.id.settingsList);
        settingsLayout = (ViewGroup)activity.findViewById(R.id.settingsLayout);
        textSearchLayout = (RelativeLayout)activity.findViewById(R.id.textSearchLayout);
        TextView findNextButton = (TextView)activity.findViewById(R.id.nextButton);
        findNextButton.setOnClickListener(new FindNextClickListener(this));

        ImageButton closeSearchButton = (ImageButton)activity.findViewById(R.id.closeButton);
        closeSearchButton.setOnClickListener(new CloseFindClickListener(this));

        final EditText searchText = (EditText)activity.findViewById(R.id.searchField);
        searchText.setOnKeyListener(new FindKeyListener(this, searchText));

        overflowButtonsLayout = (ViewGroup)activity.findViewById(R.id.overflowButtonsLayout);

        // The smaller of the screen's width and height in dp decides which buttons move into the
        // overflow layout.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float smallestWidth = AppUtils.pxToDp(size.x, displayDensity);
        float heightDp = AppUtils.pxToDp(size.y, displayDensity);
        if(!(smallestWidth < heightDp))
            smallestWidth = heightDp;

        // Example: a 360×640 dp screen has a smallest side of 360, so back and forward move. At
        // 320 or less, refresh and stop move too.
        if(smallestWidth <= 400) {
            overflowButtonsLayout.setVisibility(View.VISIBLE);

            ((ViewGroup)backButton.getParent()).removeView(backButton);
            LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams((int)(46 * displayDensity), (int)(46 * displayDensity), 1);
            backButton.setLayoutParams(bparams);
            overflowButtonsLayout.addView(backButton);

            ((ViewGroup)forwardButton.getParent()).removeView(forwardButton);
            LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams((int)(46 * displayDensity), (int)(46 * displayDensity), 1);
            forwardButton.setLayoutParams(rparams);
            overflowButtonsLayout.addView(forwardButton);

            if(smallestWidth <= 320) {
                ((ViewGroup)refreshStopLayout.getParent()).removeView(refreshStopLayout);
                LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams((int)(46 * displayDensity), (int)(46 * displayDensity), 1);
                refreshStopLayout.setLayoutParams(sparams);
                overflowButtonsLayout.addView(refreshStopLayout);
            }
        }

        // settingsMenu must exist before initBrowsers, because addBrowserObject reads the homepage
        // from it.
        settingsMenu = new SettingsMenu(activity, settingsList, this);
        RemoteViewBrowser browser = (RemoteViewBrowser)activity.findViewById(R.id.flashView);
        browser.setActivity(activity);
        settingsMenu.setBrowser(browser);
        browser.setListener(this);

        // Menus start closed. The history list, settings panel and link menu are hidden before the
        // tabs are restored.
        hideMenus();
        initBrowsers();
        showClickFlashHelp();

        LayoutChangeListener listener = new LayoutChangeListener(this);
        mainLayout.addOnLayoutChangeListener(listener);

        showTutorialStep(false);
    }

    /**
     * Builds an AppWebView for one tab: zoom, JavaScript, storage, text zoom, file access, the
     * shared page and chrome clients, the user agent, popups and the starting translation. The
     * view is not added to any container here; refreshActiveBrowserView does that.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public WebView createWebView(String webUrl, boolean loadUrl, String tabUserAgent) {
        WebView webView = new AppWebView(this, activity, this);
        webView.setBackgroundColor(Color.WHITE);

        webView.getSettings().setEnableSmoothTransition(true);

        //Be sure to enable zoom support
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        //Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true); //Enable local storage

        //Set the database and enabled
        final String databasePath = mainLayout.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDatabaseEnabled(true);

        //Set the app cache and enabled
        final String cachePath = mainLayout.getContext().getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setAppCacheEnabled(true);

        //textZoom
        int textZoom = textZoomForLevel(SettingsMenu.getFontSize());
        webView.getSettings().setTextZoom(textZoom);

        //Do not let file URLs access other files or origins
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        //Also be sure to set the client
        webView.setWebViewClient(webViewClient);
        //Set the custom chrome client
        webView.setWebChromeClient(webChromeClient);

        //Handle user agents
        String userAgent = null;
        // A non-null tabUserAgent is used as the user agent. Without one the saved selection
        // is used, and selection 0 keeps the default agent.
        if(tabUserAgent == null) {
        	// Example: a saved selection of 2 uses SettingsMenu.userAgentStrings[2].
        	int agentSelection = AppUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_USERAGENT, 0);
        	if(agentSelection != 0)
        		userAgent = SettingsMenu.userAgentStrings[agentSelection];
        }
        else {
        	userAgent = tabUserAgent;
        }

        if(userAgent != null)
        	webView.getSettings().setUserAgentString(userAgent);
        else
        	userAgent = webView.getSettings().getUserAgentString();

        
        //Enable multi-window for popups
        webView.getSettings().setSupportMultipleWindows(true);
        // Multiple-window support sends window.open requests to the chrome client's
        // onCreateWindow.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //Automatically open windows

        //Set the initial zoom for new windows
        webView.getSettings().setLoadWithOverviewMode(true); //Default zoom to show full page
        webView.getSettings().setUseWideViewPort(true);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webView.setLayoutParams(rParams);

        // Outside auto-fullscreen a new view starts below the toolbar while it is shown.
        if(SettingsMenu.getAutoFullscreen() == 0 && !toolbarHidden) {
        	webView.setTranslationY(topLayout.getHeight());
        }
        
        webView.setOnTouchListener(new TouchFocusListener(this));

        webView.setDownloadListener(new DownloadStartListener(this));
        //Load the correct URL
        if(loadUrl) {
        	// With loadUrl false nothing loads; addBrowserObject uses this for tabs that do not
        	// load the start page.
        	webView.loadUrl(webUrl);
        }
        return webView;
    }
	
	/*
     * Fades in the flash hint while flash has never been used
     */
    private void showClickFlashHelp() {
        // The hint is shown only while the lightning count is 0 and the active tab is not in flash
        // mode. hideToolbar fades it out again.
        if (getLightningCount() == 0 && !browserObjects.getActiveObject().isFlashMode()) {
            clickFlashHelp.setVisibility(View.VISIBLE);
            clickFlashHelp.setAlpha(0);
            clickFlashHelp.animate().cancel();
            clickFlashHelp.animate().alpha(1);
            clickFlashHelp.animate().setListener(null);
        }
    }

    /*
     * Offers a discount to users with many sessions
     */
    final void showUpgradeOffer() {
    	// The offer shows only for expired users past 10 sessions, on every third session, at most
    	// once for a given session count and no more than four times in all. Example: session 12
    	// with no earlier offer passes all checks, and 13 fails the modulo test.
    	long sessionCount = SettingsMenu.getCurrentSessions();

        if((!AppUtils.isExpired() || sessionCount <= 10)
        		|| sessionCount % 3 != 0
                || sessionCount == AppUtils.getLongSetting(CommonUtils.SettingNames.lastdiscmsg, 0) //Show popup no more than once per session
                || AppUtils.getLongSetting(CommonUtils.SettingNames.lastdistimes, 0) > 3) {
            return;
        }
        // Both counters are written before the dialog shows, so a later call for the same session
        // returns early.
        AppUtils.setLongSetting(CommonUtils.SettingNames.lastdistimes, AppUtils.getLongSetting(CommonUtils.SettingNames.lastdistimes, 0) + 1);
        AppUtils.setLongSetting(CommonUtils.SettingNames.lastdiscmsg, sessionCount);

        AlertDialog.Builder offerDialog = new AlertDialog.Builder(activity)
            .setTitle(AppUtils.getResourceString(R.string.upgrade_special_offer))
            .setMessage(AppUtils.getResourceString(R.string.limited_time_offer_msg))
            .setPositiveButton(AppUtils.getResourceString(R.string.get_offer),
			       		        new DiscountPopupListener(this))
            .setNegativeButton(AppUtils.getResourceString(R.string.maybe_later),
		     		        new DeclineBuyDialogListener(this));
   
        if(!activity.isFinishing()) {
			offerDialog.show();
		}
	}

    /**
     * Shows the active tab in the flash view or in its own WebView and keeps the views, ads and
     * stop/refresh buttons in line with that choice.
     */
    final void refreshActiveBrowserView() {
        //Refresh to the correct web view (flash mode or not)
        if(browserObjects.getActiveObject() == null) return;
        if (browserObjects.getActiveObject().isFlashMode()) {

            // The local WebView leaves the container and the flash view comes to the front. If its
            // GL view exists, it resumes and any pending disconnect is cancelled.
            if(activeWebView != flashBrowser) {
            	webViewContainer.removeView(activeWebView);
            }

            flashBrowser.setVisibility(View.VISIBLE);
            flashBrowser.bringToFront();

            if(flashBrowser.glView != null) {

                flashBrowser.glView.onResume();
                if(flashDisconnectTimer != null) {
                	AppUtils.log("Cancel handler disconnect timer");
                	flashDisconnectTimer.cancel();
                	flashDisconnectTimer = null;
                }
            }
            activeWebView = flashBrowser;
            
            //Change the ad
            updateAds();


            //Move the view up if we are in auto-fullscreen
            if(SettingsMenu.getAutoFullscreen() == 1 || (SettingsMenu.getAutoFullscreen() == 0 && toolbarHidden)) {
                // In auto-fullscreen, or with the toolbar hidden, the flash view sits at the very
                // top.
                activeWebView.setTranslationY(0);
            }
            

            Logger.log("Flash mode web view...");
            // The remote view switches to the active tab's id, so flash shows that tab.
            flashBrowser.sendAt(browserObjects.getActiveObject().getTabId());
            flashBrowser.bringToFront();
        } else {
        	Logger.log("Normal mode...");
            
            //Transition from flash to normal mode
            if(activeWebView != null && activeWebView != browserObjects.getActiveObject().getBrowser() && activeWebView != flashBrowser) {
            	webViewContainer.removeView(activeWebView);
            }
            
            // Coming back from flash, the flash view is hidden and paused. A non-zero remote tab
            // is closed and forgotten, and the session stops when no tab still uses flash.
            if(activeWebView==flashBrowser){
                activeWebView.setVisibility(View.INVISIBLE);
                if(flashBrowser.glView != null) {
                    flashBrowser.glView.onPause();
                }
                if(browserObjects.getActiveObject().getTabId() != null && !browserObjects.getActiveObject().getTabId().equals("0")) {
                	flashBrowser.sendCt(browserObjects.getActiveObject().getTabId());
                	flashTabIds.remove(browserObjects.getActiveObject().getTabId());
                }

                //If not other tabs are using flash - then release in case the browser stops responding
                disableFlashIfUnused();
            }

            //Attach web view to the correct frame
            if(browserObjects.getActiveObject().getBrowser().getParent() != webViewContainer) {
                WebView currentActiveWebView = browserObjects.getActiveObject().getBrowser();
                webViewContainer.addView(currentActiveWebView);
                if (SettingsMenu.getAutoFullscreen() == 1 || (SettingsMenu.getAutoFullscreen() == 0 && toolbarHidden)) {
                    currentActiveWebView.setTranslationY(0);
                }
            }

            //Turn off ads
            hideBannerAd();
            hideHouseAd();

            browserObjects.getActiveObject().getBrowser().bringToFront();
            
            activeWebView = browserObjects.getActiveObject().getBrowser();
        }

        //Show default stop refresh
        stopButton.setVisibility(browserObjects.getActiveObject().isLoading ? View.VISIBLE : View.GONE);
        refreshButton.setVisibility(browserObjects.getActiveObject().isLoading ? View.GONE : View.VISIBLE);
    }

    /*
     * Counts the flash button press and shows the upgrade dialog before starting flash
     */
    final void showUpgradeDialog() {
        // Every call counts one press, before any other check.
        int lightningCount = AppUtils.getIntSetting(CommonUtils.SettingNames.lbolt, 0) + 1;
        AppUtils.setIntSetting(CommonUtils.SettingNames.lbolt, lightningCount);
        if (!AppUtils.isExpired()) {
            checkUpdateAndStart();
            return;
        }
        String admobSetting = AppUtils.getStringSetting(CommonUtils.SettingNames.admob, "NO");
        String wallMeta = AppUtils.getStringSetting(CommonUtils.SettingNames.wallMeta, null);
        //Entries of the form count:url:buttonText separated by commas
        String wallUrl = null;
        String wallButtonText = null;
        if (wallMeta != null) {
            String[] entries = wallMeta.split(",");
            if (entries != null && entries.length > 0) {
                for (int k = 0; k < entries.length; k++) {
                    String[] parts = entries[k].split(":");
                    if (parts.length >= 3 && parts[1].trim().length() != 0 && parts[2].trim().length() != 0) {
                        int count = 0;
                        try {
                            count = Integer.parseInt(parts[0]);
                        } catch (Exception ex) {
                        }
                        // An entry applies only when its count is non-zero and equals
                        // flashOpenCount exactly. The first matching entry supplies the continue
                        // URL and button text.
                        if (count != 0 && flashOpenCount == count) {
                            wallUrl = parts[1];
                            wallButtonText = parts[2];
                            break;
                        }
                    }
                }
            }
        }
        if (admobSetting != null && admobSetting.equals("YES")) {
            // dnum is the number of presses that skip the dialog; 0 is treated as 1.
            int adShowCount = getAdShowCount();
            if (adShowCount == 0) {
                adShowCount = 1;
            }
            if (getLightningCount() == 1 && flashOpenCount == 0L) {
                checkUpdateAndStart();
                return;
            }
            AppUtils.log("Times opened " + com.zemariamm.appirater.UsageCounter.getLaunchCount(activity)
                    + " Number of times showing " + adShowCount);
            // Example: with dnum 3, presses 1 to 3 start flash directly and the fourth shows the
            // dialog.
            if (getLightningCount() <= adShowCount) {
                checkUpdateAndStart();
                return;
            }
            int messageCounter = AppUtils.getIntSetting(CommonUtils.SettingNames.upgradeMessageCounter, 0);
            String message = defaultUpgradeMessage;
            // The message rotates with upgradeMessageCounter modulo 7.
            switch (messageCounter % 7) {
                case 0:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message0);
                    break;
                case 1:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message1);
                    break;
                case 2:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message2);
                    break;
                case 3:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message3);
                    break;
                case 4:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message4);
                    break;
                case 5:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message5);
                    break;
                case 6:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message6);
                    break;
                case 7:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message7);
                    break;
                case 8:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message8);
                    break;
                case 9:
                    message = AppUtils.getResourceString(R.string.upgrade_to_premium_message9);
                    break;
                default:
                    break;
            }
            // Before either ad threshold is passed the button offers the free trial; after that it
            // offers continuing with ads. A wall entry's own text is used when one matched.
            String continueText = !isAboveBannerThreshold() && !isAboveInterstitialThreshold() ? "Continue Free Trial" : "Continue with Ads";
            if (wallUrl == null) {
                wallButtonText = continueText;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Upgrade to Premium").setMessage(message);
            // The continue button goes on the negative or positive side at random.
            boolean continueOnNegative = new Random().nextInt() % 2 == 0;
            // Continue is offered only when the adscont setting allows it and flashOpenCount is
            // below the maximum from settings; otherwise only the upgrade button shows.
            boolean showContinue = isContinueWithAdsEnabled() && flashOpenCount < SettingsMenu.getMaxContinueWithAds();
            DeclineBuyListener continueListener = new DeclineBuyListener(this, wallUrl, messageCounter);
            DeclineUpgradeFlashListener upgradeListener = new DeclineUpgradeFlashListener(this);
            if (showContinue) {
                if (!continueOnNegative) {
                    builder.setNegativeButton(R.string.upgrade, upgradeListener);
                    builder.setPositiveButton(wallButtonText, continueListener);
                } else {
                    builder.setNegativeButton(wallButtonText, continueListener);
                    builder.setPositiveButton(R.string.upgrade, upgradeListener);
                }
            } else {
                builder.setPositiveButton(R.string.upgrade, upgradeListener);
            }
            builder.setOnCancelListener(new UpgradeCancelListener(this));
            if (!activity.isFinishing()) {
                AlertDialog dialog = builder.show();
                // When continueAdsSeconds is not 0, the continue button starts disabled with a
                // label such as "Continue with Ads in (10s)". AdCountdownTask gets the button and
                // its text every second.
                if (showContinue && AppUtils.getIntSetting(CommonUtils.SettingNames.continueAdsSeconds, 10) != 0) {
                    //Enable the continue button after a countdown
                    Button button = dialog.getButton(continueOnNegative ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
                    button.setEnabled(false);
                    button.setText(wallButtonText + " in ("
                            + AppUtils.getIntSetting(CommonUtils.SettingNames.continueAdsSeconds, 10)
                            + "s)");
                    if (continueAdsTimer != null) {
                        continueAdsTimer.cancel();
                        continueAdsTimer = null;
                    }
                    continueAdsTimer = new RepeatingTimer(handler, 1.0, true, new AdCountdownTask(this, button, wallButtonText));
                    continueAdsTimer.start();
                }
            } else {
                globeButton.setEnabled(true);
                flashButton.setEnabled(true);
            }
        } else {
            // Without admob "YES" no dialog shows; the buttons are re-enabled and the purchase
            // flow starts.
            globeButton.setEnabled(true);
            flashButton.setEnabled(true);
            settingsMenu.startPurchase(false, "NoAdsForceBuy");
        }
    }

    /**
     * Shows the tutorial step stored in helpStage. The stage defaults to 12, past the last step
     * 11, so with no saved stage the overlay is hidden. fromAction advances and saves the stage
     * before it is shown.
     */
    public void showTutorialStep(boolean fromAction) {
        int step = AppUtils.getIntSetting(CommonUtils.SettingNames.helpStage, 12);
        if(fromAction){
            step += 1;
            AppUtils.setIntSetting(CommonUtils.SettingNames.helpStage, step);
        }
        //Skip the overflow step when there are no overflow buttons
        if(step == 9 && overflowButtonsLayout.getChildCount() == 0) {
            step++;
            AppUtils.setIntSetting(CommonUtils.SettingNames.helpStage, step);
        }
        String desc = "";
        View highlightView = null;
        int direction = -1;
        Boolean hideNext = Boolean.FALSE;
        if(step > 11) {
            //Tutorial finished
            showHelpHighlight(null, null, 0, Boolean.FALSE, false);
            return;
        }
        // Each step starts with the menus closed and the toolbar shown, so the views it points at
        // are on screen.
        hideMenus();
        resetToolbar(true);

        helpNextButton.setText(R.string.next);
        switch(step) {
            case 0:
                desc = "<b>Welcome to " + AppUtils.getResourceString(R.string.app_name) + "</b><p>The best web browser for Android with flash support.</p>";
                break;
            case 1:
            	desc = "Here are your </b>tabs</b>. You can drag this <b>bar</b> to see all the tabs if you have many tabs.";
                highlightView = tabScrollView;
                direction = 3;
                break;
            case 2:
            	desc = "Click this <b>+</b> button to create a new <b>tab</b>";
                highlightView = plusButton;
                direction = 3;
                break;
            case 3:
                desc = "Click this <b>down arrow</b> or swipe up to hide the toolbar.";
                highlightView = fullScreenButton;
                direction = 2;
                break;
            case 4:
            	hideToolbar();
            	desc = "Click this <b>up arrow</b> or swipe down to show the toolbar.";
                highlightView = normalScreenButton;
                direction = 2;
                break;
            case 5:
            	showOverflowMenu();
            	desc = "Click on the <b>love</b> button for various actions you can do with the current page.";
                highlightView = loveButton;
                direction = 3;
                break;
            case 6:
                desc = "You can <b>search</b> directly in the <b>URL</b> box by typing in your search term.";
                highlightView = urlText;
                direction = 3;
                break;
            case 7:
            	desc = "Click on the <b>lightning</b> button to activate flash mode.";
                highlightView = flashButton;
                direction = 3;
                break;
            case 8:
                // Step 8 places the text left of the settings button and then opens the settings
                // panel. It returns here, so the shared showHelpHighlight call below is not run.
                showHelpHighlight("Click on the <b>settings</b> menu to see additional options.", settingsButton, 0, Boolean.FALSE, true);
                showSettings();
                return;
            case 9:
            	showSettings();
                desc = "To conserve space, we have moved some buttons here.";
                highlightView = overflowButtonsLayout;
                direction = 3;
                break;
            case 10:
                // Step 10 reopens settings only when the back button lives in the overflow layout
                // there.
                if(overflowButtonsLayout.getChildCount() != 0)
                    showSettings();

                desc = "You can hold the <b>back</b> button to show your browser history";
                highlightView = backButton;
                direction = 3;
                break;
            case 11:
                desc = "Thanks for choosing " + AppUtils.getResourceString(R.string.app_name) + ". Have fun!";
                highlightView = null;
                direction = -1;
                helpNextButton.setText(R.string.finish);
                break;
            default:
                return;
        }

        showHelpHighlight(desc, highlightView, direction, hideNext, true);
    }

    /**
     * Reads the raw adblock resource line by line into adBlockList, trimmed and lower-cased, with
     * blank lines skipped. A read error ends the loop and keeps what was read so far.
     */
    @SuppressLint("DefaultLocale")
	private void loadAdBlockList() {
        adBlockList = new HashSet();
        final InputStream inputStream = activity.getResources().openRawResource(R.raw.adblock);
        final InputStreamReader inputreader = new InputStreamReader(inputStream);
        final BufferedReader buffreader = new BufferedReader(inputreader);
        while(true) {
        	String text;
            try { 
            	text = buffreader.readLine();
            	if(text==null) 
                	break; 
            	
                text = text.trim();
                text = text.toLowerCase();
                if(!text.isEmpty() && !adBlockList.contains(text))
            		adBlockList.add(text);
            } catch (IOException e) { 
            	break; 
            }
        }
        try { buffreader.close(); } catch (IOException e) { }
    }
    
    /**
     * Hides the toolbar and marks the flash session pending. It resumes in restoreToolbar on the
     * next animated toolbar restore. Expired users get PremiumDialogRunnable 3 seconds later.
     */
    @Override
    public void onFullscreenRequested() {
    	
    	hideToolbar();
    	
        flashPending = true;
    	
    	if(AppUtils.isExpired()) {
    		handler.postDelayed(new PremiumDialogRunnable(this), 3000);
    	}
    }


    /**
     * A stop by the user disconnects at once. Otherwise a 120-second disconnect timer starts
     * unless one is already pending, and requestFlashMode can reuse the still-connected session if
     * flash is asked for before it fires.
     */
    public void stopFlashSession(boolean isTriggeredByUser) {
    	hideBannerAd();
    	hideHouseAd();
    	
    	// The remote view is sent to about:blank before the tabs leave flash.
    	flashBrowser.sendGo("about:blank");
    	Toast.makeText(activity, AppUtils.getResourceString(R.string.flash_mode_turned_off), Toast.LENGTH_SHORT).show();

    	if(isTriggeredByUser) {
    		//Shutdown immediately and disconnect the flash view
            if (flashDisconnectTimer != null) {
                flashDisconnectTimer.cancel();
                flashDisconnectTimer = null;
            }
            flashBrowser.collectGarbage();
            flashBrowser.disconnect();
    	}
    	else if(flashDisconnectTimer == null) {
            //Disconnect later when flash stays unused
            AppUtils.log("Flash handler disconnect timer started...");
            flashDisconnectTimer = new RepeatingTimer(handler, 120, false, new DisconnectRunnable(this));
            flashDisconnectTimer.start();
    	}
    	
    	AppUtils.log("Stopping Flash session manually...");
    	
    	// Every tab leaves flash mode in both cases.
    	exitFlashForAll();
    	
    	//Track the navigation
    	if(browserObjects.getActiveObject() != null)
    		AppUtils.trackNavigation(browserObjects.getActiveObject().getWeburl(), true, false);
    }

    @Override
    public void onShowKeyboard() {
    	showEmptyFlashKeyboard();
    }

    /**
     * Cookies are gathered while connecting, so onBrowserAttached has them ready to send.
     */
    @Override
    public void onConnecting() {
    	collectPendingCookies();
    }

    @Override
    public void onTwoFingerTap() {
        // A two-finger tap opens the soft keyboard for the flash view.
        showFlashKeyboard();
    }

    public void goBack() {
        hideMenus();
        browserObjects.getActiveObject().goBack();
    }

    /**
     * Closes the first tab as many times as there were tabs. The final closeTab replaces the last
     * tab with a new homepage tab, so one tab always remains.
     */
    void closeAllTabs() {
    	int tabCount = browserObjects.size();
    	for(int i=0; i<tabCount; i++) {
    		closeTab(0); //Close first tab until none left
    	}
    }

    /**
     * Clears and focuses the URL field and asks for the soft keyboard.
     */
    public void showKeyboardForUrl() {
        //Show a keyboard for the top text box
        urlText.removeTextChangedListener(urlTextWatcher);
        urlText.setText("");
        urlText.addTextChangedListener(urlTextWatcher);
        urlText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The receiver updates keyboardOpen from the input method's reply.
        inputMethodManager.showSoftInput(urlText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case InputMethodManager.RESULT_SHOWN:
                        AppUtils.log("Flash key up confirmed from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_HIDDEN:
                        AppUtils.log("Flash key hide confirmed from IMM");
                        keyboardOpen = false;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_SHOWN:
                        AppUtils.log("Flash key unchanged up from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                        AppUtils.log("Flash key unchanged hide from IMM");
                        keyboardOpen = false;
                        break;
                }
            }
        });
    }

	/**
	 * Counts the click, removes both ad kinds and keeps ads off for closeAdSeconds (10 by
	 * default), after which ReshowAdsRunnable runs.
	 */
	public void closeAdAndHide() {
		AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "CloseAdButton");
		hideBannerAd();
		hideHouseAd();
		// Ads stay off for closeAdSeconds before ReshowAdsRunnable runs.
		closeAdTimer = new RepeatingTimer(handler, closeAdSeconds, false, new ReshowAdsRunnable(this));
		closeAdTimer.start();
	}

	public void goForward() {
        hideMenus();
        browserObjects.getActiveObject().goForward();
    }
	
	public BrowserObjects getBrowserObjects(){
		return browserObjects;
	}
	
	public SettingsMenu getBrowserSettings(){
		return settingsMenu;
	}
	
	public HashMap getCookieStore() {
		return cookieStore;
	}
	
	@Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The URL field shows its history list only while focused. Gaining focus closes the menus,
        // selects all text and asks for the soft keyboard.
        if (v.getId() == R.id.urlText) {
        	if (!hasFocus) {
        		urlHistoryList.setVisibility(View.GONE);
        	} 
        	else {
	            hideMenus();
	
	            urlText.setHint(R.string.urlhint);
	            urlText.selectAll();
	            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputMethodManager.showSoftInput(urlText, InputMethodManager.SHOW_IMPLICIT);
        	}
        }
        else if(v.getId() == R.id.settingsList) {
        	// Focus on the settings list closes the menus.
        	hideMenus();
        }
    }

    @Override
    public void onRemoteViewFocused() {
        if (urlText.isFocused()) {
            urlText.clearFocus();
        }
        hideMenus();
        // Focus moves to the flash keyboard field only with a hardware keyboard, where
        // RemoteKeyListener receives the typed keys.
        if (hasHardwareKeyboard()) {
            flashKeyboardText.requestFocus();
        }
    }

    /**
     * Tabs get their WebView on first activation, built with the tab's own user agent and URL.
     */
    public void activateTab(int index) {
        browserObjects.setActiveObjectIndex(index);
        BrowserObject activeObject = browserObjects.getActiveObject();
        if (activeObject.getBrowser() == null) {
            activeObject.setBrowser(createWebView(activeObject.getWeburl(), true, activeObject.getUserAgentString()));
        }
        setFlashButtonsVisible(activeObject.isFlashMode());
        refreshActiveBrowserView();
        hideMenus();
        activeObject.getBrowser().requestFocus();
        progressBar.setVisibility(View.GONE);
        updateUrlField(activeObject.getWeburl());
        // Activating a tab while the toolbar is hidden, outside auto-fullscreen, brings the
        // toolbar back.
        if (SettingsMenu.getAutoFullscreen() == 0 && toolbarHidden) {
            resetToolbar(true);
        }
    }
	
	/**
	 * Null URLs are ignored. The field is rewritten only while the user is not typing in it, and
	 * its watcher is detached during the write.
	 */
	public synchronized void updateUrlField(String loadUrlStr) {
        if(loadUrlStr == null)
            return;

        if(!urlText.isFocused()) {
            //Only update the entry field if we are not typing
            urlText.removeTextChangedListener(urlTextWatcher);
            String parsedUrl = loadUrlStr;
            try {
                String host = Uri.parse(loadUrlStr).getHost();
                if (host != null) {
                    // Search result hosts show the search hint instead of the URL. Two of them
                    // also take the active tab out of flash mode.
                    if (host.endsWith("ask.com") || host.endsWith("search.vendor.example") || host.endsWith("search.yahoo.com")) {
                        parsedUrl = AppUtils.getResourceString(R.string.type_here_to_search);
                    }

                    //Disable Flash for main search engines
                    if(host.endsWith("search.ask.com") || host.endsWith("search.vendor.example")) {
                        if(browserObjects.getActiveObject()!=null && browserObjects.getActiveObject().isFlashMode()) {
                            browserObjects.getActiveObject().setFlashMode(false);
                            setFlashButtonsVisible(false);
                            refreshActiveBrowserView();
                        }
                    }
                }
            } catch (Exception e) {

            }
            String notifyUrl = parsedUrl;
            if (parsedUrl.startsWith("http://")) {
                notifyUrl = loadUrlStr.substring(7);
            }

			if(urlText.getText().toString() != notifyUrl) {
				urlText.setText(notifyUrl);
			}
            showUrlInActivityText();

            if(browserObjects.getActiveObject()!=null)
            	AppUtils.trackNavigation(browserObjects.getActiveObject().getWeburl(), browserObjects.getActiveObject().isFlashMode(), false);

            urlText.addTextChangedListener(urlTextWatcher);
            flashKeyboardText.requestFocus();
        }

        //Adjust ad view if needed
        if(browserObjects.getActiveObject() != null && browserObjects.getActiveObject().isFlashMode() && AppUtils.isExpired()) {
            if(!loadUrlStr.contains("vendor.example") && !loadUrlStr.contains("search.yahoo.co") && !loadUrlStr.contains("ask.co")) {
                updateAds();
            }
            else {
                AppUtils.log("Entering vendor and yahoo domain...remove ads...");
                hideBannerAd();
                hideHouseAd();
            }
        }

        // In a local tab, two fixed pages redirect to the tutorial. In flash, the fixed flash
        // player page sends the flash view to the success page.
        if(!browserObjects.getActiveObject().isFlashMode()) {
            if(loadUrlStr.equals("http://www.adobe.com/m/flashplayer/android.html")
                    || loadUrlStr.equals("http://www.android.vendor.example/success/index.html")) {
                //Redirect to tutorial page
                loadUrlOrSearch("http://www.android.vendor.example/tutorial/index.html");
            }
        }
        else if(browserObjects.getActiveObject().getWeburl().equals("http://www.adobe.com/m/flashplayer/android.html")) {
            //Redirect to success page
            flashBrowser.sendGo("http://www.android.vendor.example/success/index.html");
        }
    }
	
	/**
	 * hostCount and pathCount are counts of labels and segments to keep, not offsets.
	 */
	private String buildCookieUrl(Boolean isSecure, String[] hostParts, int hostCount,  String[] pathParts , int pathCount) {
		StringBuilder sb = new StringBuilder();
		sb.append(isSecure ? "https://" : "http://");
		appendDomainParts(sb, hostParts, hostCount);
		appendPathParts(sb, pathParts, pathCount);
		return sb.toString();
	}
	
	private String buildDomain(String[] hostParts, int hostCount) {
		StringBuilder sb = new StringBuilder();
		sb.append(".");
		appendDomainParts(sb, hostParts, hostCount);
		return sb.toString();
	}

	private String buildPath(String[] pathParts, int pathCount) {
		StringBuilder sb = new StringBuilder();
		appendPathParts(sb, pathParts, pathCount);
		return sb.toString();
	}

	private void appendPathParts(StringBuilder sb, String[] pathParts, int pieces) {
		// A count larger than the number of segments appends nothing, not even the slash.
		if(pieces > pathParts.length) return;
		sb.append("/");
		for(int i=0; i<pieces; i++) {
			if(pathParts[0].isEmpty()) continue; //Don't append if nothing in it
			sb.append(pathParts[i]);
			sb.append("/");
		}
	}
	
	private void appendDomainParts(StringBuilder sb, String[] hostParts, int domainPieceCount) {
		// Counts below 2 or above the number of labels append nothing, so the result has no host.
		if(domainPieceCount < 2) return;
		if(domainPieceCount>hostParts.length) {
			return;
		}
		
		// Keeps the last domainPieceCount labels joined by dots.
		for(int i=hostParts.length - domainPieceCount; i<hostParts.length; i++) {
			if(i!=hostParts.length - domainPieceCount)
				sb.append(".");
			sb.append(hostParts[i]);
		}
	}
	
	private Hashtable getPendingCookies() {
    	return pendingCookies;
    }
    
    boolean isMouseModePressed() {
    	return AppUtils.getBooleanSetting(CommonUtils.SettingNames.mouseModePressed, false);
    }
    
    boolean isNormalScreenPressed() {
    	return AppUtils.getBooleanSetting(CommonUtils.SettingNames.normalScreenPressed, false);
    }
    
    boolean isFlashKeyboardPressed() {
    	return AppUtils.getBooleanSetting(CommonUtils.SettingNames.flashKeyboardPressed, false);
    }
    
    /**
     * Number of lightning presses saved in settings; showUpgradeDialog adds one per press.
     */
    int getLightningCount() {
    	return AppUtils.getIntSetting(CommonUtils.SettingNames.lbolt, 0);
	}
    
    /**
     * dnum setting, 1 when never saved.
     */
    private int getAdShowCount() {
    	return AppUtils.getIntSetting(CommonUtils.SettingNames.dnum, 1);
	}
    
    /*
     * Close all menus when going back, refreshing, etc
     */
    public void hideMenus(){
        // The null checks let this run before bindViews has found the views.
        if(settingsLayout != null && settingsLayout.getVisibility() == View.VISIBLE)
            settingsLayout.setVisibility(View.GONE);
        if(urlHistoryList != null && urlHistoryList.getVisibility() == View.VISIBLE)
            urlHistoryList.setVisibility(View.GONE);
        if(linkMenu != null && linkMenu.getVisibility() == View.VISIBLE)
            linkMenu.setVisibility(View.GONE);
    }

    public void fetchFlashConfig() {
    	// The no-argument form starts with a retry delay of 1.0.
    	fetchFlashConfig(1.0);
    }
    
	private void showSuggestions(String xml) {
        //call using handler to prevent threading issue
        handler.post(new SuggestionParser(this, xml));
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    boolean isNetworkAvailable(){
    	ConnectivityManager connectivityManager = (ConnectivityManager) mainLayout.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the URL field's text in activityText and hides it after 3 seconds, restarting the
     * timer on each call. The search hint text is never shown.
     */
    private void showUrlInActivityText() {
        if(urlText.getText()!=null && urlText.getText().toString().equals(AppUtils.getResourceString(R.string.type_here_to_search))){
        	return;
        }

        if(activityTextTimer != null) {
    		activityTextTimer.cancel();
    		activityTextTimer = null;
    	}

        activityText.setVisibility(View.VISIBLE);
		activityText.setText(urlText.getText().toString());

        activityTextTimer = new RepeatingTimer(handler, 3, false, new HideActivityTextRunnable(this));
    	activityTextTimer.start();
	}

    public void hideKeyboard() {
        AppUtils.log("Hide keyboard");

        // The flash keyboard field loses focus before the keyboard is hidden from its window.
        flashKeyboardText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(flashKeyboardText.getWindowToken(), 0);
        handleKeyboardState(false);
    }
    
    /*
     * Show keyboard input - show it regardless of whether or not it is already on
     */
    public void showFlashKeyboard() {
        AppUtils.log("keyboardSelected()");

        // The field is focused first so the input method targets it.
        flashKeyboardText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(flashKeyboardText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case InputMethodManager.RESULT_SHOWN:
                        AppUtils.log("Flash key up confirmed from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_HIDDEN:
                        AppUtils.log("Flash key hide confirmed from IMM");
                        keyboardOpen = false;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_SHOWN:
                        AppUtils.log("Flash key unchanged up from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                        AppUtils.log("Flash key unchanged hide from IMM");
                        keyboardOpen = false;
                        break;
                }
            }
        });
    }

    /*
     * Show the keyboard for the flash keyboard field after clearing it
     */
    public void showEmptyFlashKeyboard() {
        AppUtils.log("URLTextField: keyboardShow");

        flashKeyboardText.requestFocus();

        // The watcher is detached while the field is emptied, so the clear is not passed on as
        // typed input.
        flashKeyboardText.removeTextChangedListener(flashKeyboardWatcher);
        flashKeyboardText.setText("");
        flashKeyboardText.addTextChangedListener(flashKeyboardWatcher);

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(flashKeyboardText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case InputMethodManager.RESULT_SHOWN:
                        AppUtils.log("URLTextField: keyboard up confirmed from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_HIDDEN:
                        AppUtils.log("URLTextField: keyboard hide confirmed from IMM");
                        keyboardOpen = false;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_SHOWN:
                        AppUtils.log("URLTextField: keyboard unchanged up from IMM");
                        keyboardOpen = true;
                        break;
                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                        AppUtils.log("URLTextField: keyboard unchanged hide from IMM");
                        keyboardOpen = false;
                        break;
                }
            }
        });
    }

    @Override
    public void onSessionStopped(RemoteViewBrowser forBrowser, String reason) {
        // Ends the connecting state, times the session and leaves flash in every tab.
        connectingIcon.clearAnimation();
        waitingView.setVisibility(View.GONE);
        AppUtils.log("Flash session stopped - " + reason);
        flashStoppedAt = System.currentTimeMillis();
        long sessionTime = flashStoppedAt - flashStartedAt;
        AppUtils.log("Total Flash time:" + sessionTime);
        // Only attached sessions longer than 180000 ms (3 minutes) take this branch.
        if (flashStartedAt > 0L && sessionTime > 180000L) {
            AppUtils.log("Total Flash time:" + sessionTime + " exceeds. Register times for rating.");
            com.zemariamm.appirater.UsageCounter.countSignificantEvent(activity);
        }
        if (flashStartedAt > 0L) {
            AppUtils.formatCount("Flash", "FlashSessionTime", "FlashSessionEndReason:" + reason, sessionTime);
        }
        // Zeroed so that a later stop without a new attach does not count a session again.
        flashStartedAt = 0L;
        exitFlashForAll();
        hideBannerAd();
        hideHouseAd();
        flashButton.setEnabled(true);
        globeButton.setEnabled(true);
    }
    
    /**
     * Modes cycle 0 → 1 → 2 → 0. The new mode is saved, shown on the button, sent to a connected
     * flash view and announced in a toast.
     */
    public void cycleMouseMode() {

        int lastMouseMode = SettingsMenu.getFlashNavigation();

        int mouseMode = (lastMouseMode + 1) % 3; //Cycle three modes
        settingsMenu.saveFlashNavigation(mouseMode);

        setMouseModeIcon(mouseMode);

        if (flashBrowser.isConnected()) {
            flashBrowser.setMouseMode(mouseMode);
        }

        String message = "";
        if(mouseMode == 0) {
            message = AppUtils.getResourceString(R.string.flashmode_0);
        } else if(mouseMode == 1) {
        	message = AppUtils.getResourceString(R.string.flashmode_1);
        } else if(mouseMode == 2) {
        	message = AppUtils.getResourceString(R.string.flashmode_2);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
    		long id) {
    	final BrowserURLObject selectedObj = (BrowserURLObject)urlHistoryList.getItemAtPosition(pos);
    	String urlToLoad = selectedObj.getWeburl();
    	if(selectedObj.getWeburl() == null) {
    		urlToLoad = searchUrlTemplate.replace("{search}", Uri.encode(selectedObj.getWebtitle()));
    		AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Search, "SuggestClick");
    		AppUtils.trackSearch(selectedObj.getWebtitle(), browserObjects.getActiveObject().isFlashMode());

    		if(selectedObj.getWebtitle() != null) {
	    		if(!selectedObj.getWebtitle().contains(" ") && selectedObj.getWebtitle().contains(".")) {
	    			try {
	    				String suggestUrl = selectedObj.getWebtitle();
	    				if(!suggestUrl.startsWith("http"))
	    					suggestUrl = "http://" + selectedObj.getWebtitle();
	    				
	    				new URL(suggestUrl);
	    				urlToLoad = suggestUrl;
	    			} catch (Exception ex) {
	    				//Not a URL, keep the search
	    			}
	    		}
    		}

    		if(browserObjects.getActiveObject() != null && browserObjects.getActiveObject().isFlashMode()) {
                browserObjects.getActiveObject().setFlashMode(false);
                setFlashButtonsVisible(false);
                //Convert to non-flash mode for searching
                refreshActiveBrowserView();
            }
    	}

    	loadUrlOrSearch(urlToLoad);

    	urlHistoryList.setVisibility(View.GONE);


        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(urlText.getWindowToken(), 0);
    }
	
	@Override
    public boolean onLongClick(View v) {
    	// Only the back and forward buttons react to long presses; they open the history list.
    	if(v.getId() != R.id.rightButton && v.getId() != R.id.leftButton)
    		return false;
    	
    	return showHistoryList();
    }
	
	/*
     * Method is responsible for sending a query to the search engine. It also analyzes any raw URLs and
     * converts them to a search engine search with a proper search index
     */
    public void loadUrlOrSearch(String actionUrl) {
        // Focus leaves the URL field before any check, so updateUrlField below is able to rewrite
        // it.
        flashKeyboardText.requestFocus();
        
        if(actionUrl == null) return;

        if (actionUrl.trim().isEmpty()) {
            return;
        }

        String loadUrl;
        // The search hint text stands for the homepage.
        if (actionUrl.equals(AppUtils.getResourceString(R.string.type_here_to_search))) {
            loadUrl = settingsMenu.getHomepage();
        } else {
            loadUrl = actionUrl;
        }

        boolean isValidWebUrl = true;

        try {
            if (Patterns.WEB_URL.matcher(loadUrl).matches()) {
                if (!(loadUrl.startsWith("http://") || loadUrl.startsWith("https://"))) {
                    loadUrl = "http://" + loadUrl;
                }
            } else if(!(URLUtil.isHttpsUrl(loadUrl) || URLUtil.isHttpUrl(loadUrl))) {
                Uri uri = Uri.parse(loadUrl);
                if (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mainLayout.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        //Have activity to launch to native app
                        mainLayout.getContext().startActivity(intent);
                        return;
                    }
                }
                isValidWebUrl = false;
            }
        } catch (Exception ex) {
            isValidWebUrl = false;
        }

        if (!isValidWebUrl) {
            //If it is not a valid URL then search for the typed text
            loadUrl = searchUrlTemplate.replace("{search}", Uri.encode(actionUrl));
            AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Search, "TypeSearch");
            AppUtils.trackSearch(actionUrl, browserObjects.getActiveObject().isFlashMode());
            if(browserObjects.getActiveObject() != null && browserObjects.getActiveObject().isFlashMode()) {
                browserObjects.getActiveObject().setFlashMode(false);
                setFlashButtonsVisible(false);
                //Convert to non-flash mode for searching
                refreshActiveBrowserView();
            }
        }
        else {
            try {
                String host = Uri.parse(loadUrl).getHost();

                // A valid URL on two search hosts also takes the active tab out of flash mode.
                if (host != null && (host.endsWith("search.ask.com") || host.endsWith("search.vendor.example"))
                        && browserObjects.getActiveObject() != null && browserObjects.getActiveObject().isFlashMode()) {
                    browserObjects.getActiveObject().setFlashMode(false);
                    setFlashButtonsVisible(false);
                    refreshActiveBrowserView();
                }
            }catch (Exception e2) {
                //do nothing, non-critical.
            }

        }
        // Flash tabs load through the remote view only while it is connected; otherwise the tab's
        // WebView loads the URL.
        if(browserObjects.getActiveObject().isFlashMode() && flashBrowser.isConnected()) {
            flashBrowser.sendGo(loadUrl);
        }
        else {
            browserObjects.getActiveObject().getBrowser().loadUrl(loadUrl.replace("APN11596", "APN11597"));
        }

        // The field then shows the URL that was loaded, or the search hint for search hosts.
        updateUrlField(loadUrl); //Show the correct URL in the field

        hideMenus();
    }

    /*
     * Saves the browser state now or after a delay
     */
    public void scheduleAutoSave(boolean immediate) {
    	if(autoSaveTimer != null) {
    		autoSaveTimer.cancel();
    		autoSaveTimer = null;
    	}
    	
    	if(immediate) {
    		saveState();
    	} else {
    		autoSaveTimer = new RepeatingTimer(handler, 10, false, new AutoSaveTask(this));
    		autoSaveTimer.start();
    	}
    }
	
	private BrowserObject addBrowserObject(BrowserObject creator, boolean loadStartPage, boolean intentCreated, String tabId, boolean flashMode){
        // The first two tabs ever created open the tutorial page instead of the homepage, counted
        // by the tutorialshown setting.
        String loadUrl = settingsMenu.getHomepage(); //Always use home page
        if(AppUtils.getIntSetting(CommonUtils.SettingNames.tutorialshown, 0) < 2){
            AppUtils.setIntSetting(CommonUtils.SettingNames.tutorialshown, AppUtils.getIntSetting(CommonUtils.SettingNames.tutorialshown, 0) + 1);
            loadUrl = "http://www.android.vendor.example/tutorial/index.html";
        }

        WebView webView = createWebView(loadUrl, loadStartPage, null);

        // A tab that does not load the start page (a popup, or one a link is then loaded into) is
        // stored with an empty URL, since its web view loads nothing here.
        int newIndex = browserObjects.add(creator, flashBrowser, webView, "New Tab", !loadStartPage ? "" : loadUrl, intentCreated, tabId, flashMode);
        return browserObjects.get(newIndex);
    }
}
