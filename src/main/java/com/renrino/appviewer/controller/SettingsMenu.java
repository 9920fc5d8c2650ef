/*
 * Builds the browser's settings list, stores each choice, and carries out the actions tied to menu
 * rows. buildSettingsList fills a ListView with ToolbarItem rows, and each row carries a
 * BrowserSettings ordinal as its setting id. Row clicks and spinner changes both go to
 * handleSettingClick. That method either opens a dialog or shortcut, or saves the value through
 * AppUtils settings, updates the row's spinner position and tells registered
 * BrowserSettingListener objects. Most save helpers also rebuild one analytics dimension string
 * from every stored setting. Purchase and upgrade prompts appear when a premium-only choice is
 * picked while AppUtils reports expiry.
 */
package com.renrino.appviewer.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.ListItemObject.WIDGET_TYPE;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.RichDialogView;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.appviewer.adapter.ItemActionListener;
import com.renrino.appviewer.adapter.ListItemAdapter;
import com.renrino.appviewer.events.BrowserSettingEvent;
import com.renrino.appviewer.events.BrowserSettingListener;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.appviewer.utils.CommonUtils.StoreTypes;
import com.renrino.appviewer.utils.CommonUtils.UserDimension;
import com.renrino.photon.R;

import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as both the ListView's row click listener and the adapter's callback for spinner changes,
 * so every user interaction with the list ends up in handleSettingClick.
 */
public class SettingsMenu implements AdapterView.OnItemClickListener, ItemActionListener {
    public static String embeddedValue = "tW65SC5CrGVho3Ijjuf1MyR+ykLL+7L03rvkRUPEh";
    /**
     * Display names for the user-agent spinner; index i here matches index i in userAgentStrings,
     * and the stored SETTINGS_USERAGENT value is that shared index.
     */
    public static final String[] userAgentNames = {"Android", "Chrome", "Firefox", "IE", "Safari"};
    public ListItemAdapter adapter;
    private ArrayList items;
    /**
     * Raw list of BrowserSettingListener objects; addListener keeps it free of duplicates, and
     * notifyListeners calls them in the order they were added.
     */
    protected ArrayList listeners = new ArrayList();
    private ListView listView;
    BrowserController browser;
    MainActivity activity;
    /**
     * Filled once in the static block below; slot 0 is left to the platform's own agent so that
     * the "Android" choice means the device default.
     */
    public static final String[] userAgentStrings = new String[5];

    static {
        // Reads the JVM/platform "http.agent" property, so this entry is whatever the device
        // reports at class load, not a fixed string.
        userAgentStrings[0] = System.getProperty("http.agent");
        userAgentStrings[1] = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_4) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.77 Safari/537.1";
        userAgentStrings[2] = "Mozilla/5.0 (Windows NT 6.1; rv:15.0) Gecko/20120716 Firefox/15.0a2";
        userAgentStrings[3] = "Mozilla/5.0 (compatible; MSIE 10.6; Windows NT 6.1; Trident/5.0; InfoPath.2; SLCC1; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET CLR 2.0.50727) 3gpp-gba UNTRUSTED/1.0";
        userAgentStrings[4] = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_3) AppleWebKit/534.55.3 (KHTML, like Gecko) Version/5.1.3 Safari/534.53.10";
    }

    /**
     * Only stores the collaborators; the list is empty until buildSettingsList is called, and
     * items stays null until then, so click handlers must not run earlier.
     */
    public SettingsMenu(MainActivity activity, ListView listView, BrowserController browser) {
        this.activity = activity;
        this.listView = listView;
        this.browser = browser;
    }

    public static int getUserAgentSetting() {
        // Returns an index into userAgentNames/userAgentStrings; 0 (device default agent) when
        // nothing has been stored.
        return AppUtils.getIntSetting(SettingNames.SETTINGS_USERAGENT, 0);
    }

    /**
     * Packs twelve stored settings into one "KEY=value&KEY=value" string and sends it as the
     * Settings user dimension. With nothing stored, the getter defaults give
     * "BW=2&MM=0&FM=0&LA=1&AB=1&FS=0&PU=1&P=2&FZ=3&EG=1&UA=0&DNT=1". The string is rebuilt from
     * storage every time, so each save helper must write its value before calling this.
     */
    private static void reportSettingsDimensions() {
        StringBuilder settings = new StringBuilder();
        settings.append("BW=" + getFlashBandwidth());
        settings.append("&MM=" + getFlashNavigation());
        settings.append("&FM=" + getFlashMode());
        settings.append("&LA=" + getFlashLocal());
        settings.append("&AB=" + getAdBlock());
        settings.append("&FS=" + getAutoFullscreen());
        settings.append("&PU=" + getPopup());
        settings.append("&P=" + getFlashPort());
        settings.append("&FZ=" + getFontSize());
        settings.append("&EG=" + getFlashEngine());
        settings.append("&UA=" + getUserAgentSetting());
        settings.append("&DNT=" + getDoNotTrack());
        AppUtils.setUserDimension(UserDimension.Settings, settings.toString());
    }

    /**
     * Stores the current sessions count and logs it.
     *
     * @param sessions current number of sessions
     */
    public static void setCurrentSessions(long sessions) {
        AppUtils.setLongSetting(SettingNames.cursess, sessions);
        AppUtils.log("Setting current sessions:" + sessions);
    }

    public static void setContinueWithAdsEnabled(boolean enabled) {
        AppUtils.setBooleanSetting(SettingNames.adscont, enabled);
    }

    /**
     * Starts a store purchase only when the store type is Google Play and the billing helper
     * exists and has finished setup; in every other case it returns without doing anything or
     * logging.
     */
    final void startPurchase(boolean sale, String eventName) {
        if (AppUtils.getStoreType() == StoreTypes.GOOGLEPLAY && activity.getBillingHelper() != null && activity.getBillingHelper().isSetupDone()) {
            final Calendar currentCal = Calendar.getInstance();
            String sku;
            // Defaults to 1, so unless the stored setting is exactly 0 the yearly SKU path is
            // taken.
            int beta = AppUtils.getIntSetting(SettingNames.purchaseOrSubscription, 1);
            if (beta == 0) {
                sku = AppUtils.getResourceString(R.string.com_renrino_photon_lifetime);
            } else {
                if (sale) {
                    // The yearly SKUs are the resource prefix with the current calendar year
                    // appended as digits; the sale flag only picks the discounted prefix.
                    sku = AppUtils.getResourceString(R.string.com_renrino_photon_yeardisc) + currentCal.get(Calendar.YEAR);
                } else {
                    sku = AppUtils.getResourceString(R.string.com_renrino_photon_yearlypass) + currentCal.get(Calendar.YEAR);
                }
            }
            // The click is tracked before the purchase launches, so it is counted even if the
            // purchase flow fails or is cancelled.
            AppUtils.trackEvent(EventCategory.Commerce, EventAction.BuyClick, eventName);
            activity.getBillingHelper().launchPurchase(activity, sku);
        }
    }

    public static void setAdLoadCount(int value) {
        AppUtils.setIntSetting(SettingNames.adalc, value);
    }

    /**
     * Value is a spinner index into {on, off}: 0 means ad blocking on, 1 means off (the default in
     * getAdBlock).
     */
    private void saveAdBlock(int value) {
        AppUtils.setIntSetting(SettingNames.SETTINGS_ADBLOCK, value);
        reportSettingsDimensions();
    }

    private void saveAutoFullscreen(int value) {
        AppUtils.setIntSetting(SettingNames.SETTINGS_AUTOFULLSCREEN, value);
        reportSettingsDimensions();
    }

    private static void saveFlashBandwidth(int value) {
        AppUtils.setIntSetting(SettingNames.FLASH_BANDWIDTH, value);
        reportSettingsDimensions();
    }

    /**
     * Clears the WebView cache, including disk files, for every tab that has a WebView; tabs
     * without one are skipped, and any exception ends the loop quietly, so later tabs may stay
     * uncleared.
     */
    final void clearCaches() {
        try {
            for (BrowserObject bobj : browser.getBrowserObjects()) {
                if (bobj.getBrowser() != null) {
                    bobj.getBrowser().clearCache(true);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void saveDoNotTrack(int value) {
        AppUtils.setIntSetting(SettingNames.SETTINGS_DONOTTRACK, value);
        reportSettingsDimensions();
    }

    final void clearCookies() {
        // Creates the CookieSyncManager singleton, which older Android releases require before
        // CookieManager can be used, and then wipes all WebView cookies.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Also empties the controller's own cookie store, if one exists, so requests that do not
        // go through the WebView lose their cookies too.
        if (browser.getCookieStore() != null) {
            browser.getCookieStore().clear();
        }
    }

    /**
     * The warning only appears when the engine index really changes while the remote session is
     * connected. AlertDialog.show does not block, so the new value is stored straight away
     * whichever button the user later presses.
     */
    private void saveFlashEngine(int value) {
        if (value != getFlashEngine() && browser.flashBrowser.isConnected()) {
            new AlertDialog.Builder(activity)
                    .setTitle(AppUtils.getResourceString(R.string.settings_engine))
                    .setMessage(R.string.engine_warning)
                    .setPositiveButton("Terminate Flash Session", new EngineStopSessionListener(this))
                    .setNegativeButton("Do it Later", new EngineNoOpDialogListener(this))
                    .show();
        }
        AppUtils.setIntSetting(SettingNames.FLASH_ENGINE, value);
        reportSettingsDimensions();
    }

    /**
     * For each tab it empties the app-side history list and the WebView back/forward stack, then
     * loads the homepage. The blank title passed to updateLocation replaces the old page's title
     * until the homepage reports its own.
     */
    final void clearHistory() {
        Iterable<BrowserObject> browserObjects = browser.getBrowserObjects();
        for (BrowserObject obj : browserObjects) {
            if (obj.getHistoryList() != null) {
                obj.getHistoryList().clear();
            }
            if (obj.getBrowser() != null) {
                obj.getBrowser().clearHistory();
                obj.getBrowser().loadUrl(getHomepage());
                obj.updateLocation(" ", getHomepage());
            }
        }
        // Queues a save of tab state, so the cleared history and the new homepage locations are
        // persisted.
        browser.scheduleAutoSave(true);
    }

    /**
     * Applies the new zoom to open tabs straight away; unlike most save helpers it does not
     * refresh the analytics dimension string.
     */
    private void saveFontSize(int value) {
        AppUtils.setIntSetting(SettingNames.FONT_SIZE, value);
        browser.applyTextZoom();
    }

    public static int getAdBlock() {
        return AppUtils.getIntSetting(SettingNames.SETTINGS_ADBLOCK, 1);
    }

    /**
     * Same pattern as saveFlashEngine: it warns only on a real change during a connected remote
     * session, and always stores the value right away.
     */
    private void saveFlashLocal(int value) {
        if (value != getFlashLocal() && browser.flashBrowser.isConnected()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Local Access")
                    .setMessage(R.string.local_access_warning)
                    .setPositiveButton("Terminate Remote Browsing Session", new LocalAccessStopSessionListener(this))
                    .setNegativeButton("Do it Later", new LocalAccessNoOpDialogListener(this))
                    .show();
        }
        AppUtils.setIntSetting(SettingNames.FLASH_LOCAL, value);
        reportSettingsDimensions();
    }

    static int getAutoFullscreen() {
        return AppUtils.getIntSetting(SettingNames.SETTINGS_AUTOFULLSCREEN, 0);
    }

    private static void saveFlashMode(int value) {
        AppUtils.setIntSetting(SettingNames.FLASH_MODE, value);
        reportSettingsDimensions();
    }

    public static int getFlashBandwidth() {
        return AppUtils.getIntSetting(SettingNames.FLASH_BANDWIDTH, 2);
    }

    public static void setAdShowCount(int value) {
        AppUtils.setIntSetting(SettingNames.dnum, value);
    }

    /**
     * Returns the stored current sessions count and logs it.
     *
     * @return current number of sessions
     */
    public static long getCurrentSessions() {
        long sess = AppUtils.getLongSetting(SettingNames.cursess, 0L);
        AppUtils.log("Setting current sessions:" + sess);
        return sess;
    }

    private void savePopup(int value) {
        AppUtils.setIntSetting(SettingNames.SETTINGS_POPUP, value);
        reportSettingsDimensions();
    }

    public static int getDoNotTrack() {
        return AppUtils.getIntSetting(SettingNames.SETTINGS_DONOTTRACK, 1);
    }

    private static void saveFlashPort(int value) {
        AppUtils.setIntSetting(SettingNames.FLASH_PORT, value);
        reportSettingsDimensions();
    }

    public static int getFlashEngine() {
        return AppUtils.getIntSetting(SettingNames.FLASH_ENGINE, 1);
    }

    private void savePrivateBrowsing(int value) {
        AppUtils.setIntSetting(SettingNames.PRIVACY_PRIVATEBROWSING, value);
        reportSettingsDimensions();
    }

    public static int getFontSize() {
        return AppUtils.getIntSetting(SettingNames.FONT_SIZE, 3);
    }

    /**
     * Writes and restarts only when the theme index differs from the stored one. The activity is
     * finished and a new instance of the same class is started, so the spinner choice alone does
     * not redraw the current screen.
     */
    private void saveTheme(int value) {
        int currentTheme = AppUtils.getIntSetting(SettingNames.currentTheme,0);
        if(value!= currentTheme) {
            AppUtils.setIntSetting(SettingNames.currentTheme, value);
            activity.finish();
            activity.startActivity(new Intent(activity, activity.getClass()));
        }
    }

    private static boolean isHistoryShortcutUsed() {
        return AppUtils.getBooleanSetting(SettingNames.historyShortcutUsed, false);
    }

    public static int getFlashLocal() {
        return AppUtils.getIntSetting(SettingNames.FLASH_LOCAL, 1);
    }

    /**
     * Returns max sessions available to user.
     *
     * @return max sessions
     */
    public static long getMaxContinueWithAds() {
        // Falls back to one million when no limit has been stored.
        return AppUtils.getLongSetting(SettingNames.maxsess, 1000000L);
    }

    public static int getFlashMode() {
        return AppUtils.getIntSetting(SettingNames.FLASH_MODE, 0);
    }

    public static int getFlashNavigation() {
        return AppUtils.getIntSetting(SettingNames.FLASH_NAVIGATION, 0);
    }

    public static int getPopup() {
        return AppUtils.getIntSetting(SettingNames.SETTINGS_POPUP, 1);
    }

    public static int getFlashPort() {
        return AppUtils.getIntSetting(SettingNames.FLASH_PORT, 2);
    }

    private int getPrivateBrowsing() {
        return AppUtils.getIntSetting(SettingNames.PRIVACY_PRIVATEBROWSING, 1);
    }

    private int getTheme() {
        return AppUtils.getIntSetting(SettingNames.currentTheme, 0);
    }

    /**
     * Order matters: caches and cookies are wiped first, then clearHistory reloads the homepage in
     * every tab. Only after that are the tabs closed and the first one activated, and a final
     * auto-save records the reduced tab set.
     */
    public void clearAllData() {
        clearCaches();
        clearCookies();
        clearHistory();
        browser.closeAllTabs();
        browser.activateTab(0);
        browser.scheduleAutoSave(true);
    }

    @Override
    public void onRowClick(int position) {
    }

    /**
     * Delivers events one after another on the calling thread; a listener that throws stops
     * delivery to the listeners after it.
     */
    void notifyListeners(BrowserSettingEvent evt) {
        for (int i = 0; i < listeners.size(); i++) {
            BrowserSettingListener l = (BrowserSettingListener) listeners.get(i);
            l.onBrowserSettingChanged(evt);
        }
    }

    /**
     * Ignores a listener that is already registered (by equals), so repeated setBrowser calls do
     * not produce duplicate notifications.
     */
    public void addListener(BrowserSettingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The remote browser registers itself as a settings listener here, which is how it receives
     * FLASH_BANDWIDTH, FLASH_MODE, FLASH_PORT, FLASH_ENGINE and the other events sent by
     * handleSettingClick.
     */
    public void setBrowser(RemoteViewBrowser flashBrowser) {
        addListener(flashBrowser);
    }

    @Override
    public void onSpinnerItemSelected(ListItemAdapter adapter, int index, int spinnerValue) {
        // index is the row position in items, which the adapter was built from, so the row's
        // setting id is looked up instead of being trusted from the adapter.
        ToolbarItem item = (ToolbarItem) items.get(index);
        int settingId = item.getSettingId();
        handleSettingClick(settingId, index, spinnerValue);
    }

    /**
     * Tries to show a rich upgrade panel built from the "upgrade.zip" archive. If the archive
     * loads, the panel is added on top of mainLayout with Upgrade and Close buttons. If it fails,
     * the flow goes straight to startPurchase with the same discount flag and category.
     */
    public void startUpgradeFlow(boolean discounted, String category) {
        final RichDialogView rd = new RichDialogView(activity);
        boolean success = rd.loadArchive("upgrade.zip");
        if (success) {
            AppUtils.trackEvent(EventCategory.Commerce, EventAction.BuyShowMessage, category);
            ViewGroup vg = (ViewGroup) activity.findViewById(R.id.mainLayout);
            vg.addView(rd);
            rd.addButton("Upgrade", new AdDialogRunnable(this, discounted, category));
            rd.addButton("Close", new BuyCancelEventRunnable(this, category));
        } else {
            startPurchase(discounted, category);
        }
    }

    /**
     * Rebuilds the whole row list from stored values each time it is called. Spinner positions are
     * indexes into each row's tags, so the tag arrays and the stored integers must keep the same
     * order. Separator rows get setting id -1, which handleSettingClick ignores.
     */
    public void buildSettingsList() {
        ToolbarItem item = null;

        final String[] onoff = {AppUtils.getResourceString(R.string.on), AppUtils.getResourceString(R.string.off)};
        items = new ArrayList();
        // The buy row is added only while expired, so every row position after it shifts by one;
        // handlers must look rows up by position in items, never by a fixed index.
        if (AppUtils.isExpired()) {
            items.add(
                    new ToolbarItem(AppUtils.getResourceString(R.string.settings_flashbuy), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.FLASH_BUY.ordinal()));
        }
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.bookmarks), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.BOOKMARKS_SHORTCUT.ordinal()));
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.history), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.HISTORY_SHORTCUT.ordinal()));
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.get_desktop_version), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.DESKTOP_SITE.ordinal()));
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.run_tutorial_again), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.SETTINGS_RUN_TUTORIAL_AGAIN.ordinal()));
        //Flash related settings
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.settings_flashadvanced), WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));
        //Bandwidth
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_bandwidth), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FLASH_BANDWIDTH.ordinal());
        // Eight bandwidth levels, stored as indexes 0 to 7; handleSettingClick blocks indexes 6
        // and 7 while expired.
        item.setTags(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
        item.setPosition(getFlashBandwidth());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_mode), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FLASH_MODE.ordinal());
        item.setTags(new String[]{"Video", "Game", "Web"});
        item.setPosition(getFlashMode());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_port), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FLASH_PORT.ordinal());
        item.setTags(new String[]{"1", "2", "3", "4"});
        item.setPosition(getFlashPort());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_engine), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FLASH_ENGINE.ordinal());
        item.setTags(new String[]{"1", "2"});
        item.setPosition(getFlashEngine());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_localaccess), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FLASH_LOCAL.ordinal());
        // Three local-access choices stored as 0, 1 and 2; the default 1 from getFlashLocal
        // selects the "off" entry.
        item.setTags(new String[]{AppUtils.getResourceString(R.string.local_access_mode_ip), AppUtils.getResourceString(R.string.off), AppUtils.getResourceString(R.string.local_access_mode_fwd)});
        item.setPosition(getFlashLocal());
        items.add(item);
        //Privacy Related Settings
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.settings_privacy), WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_clearcache), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.PRIVACY_CLEAR_CACHE.ordinal());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_clearcookie), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.PRIVACY_CLEAR_COOKIES.ordinal());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_clearhistory), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.PRIVACY_CLEAR_HISTORY.ordinal());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_clearall), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.PRIVACY_CLEAR_ALL.ordinal());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_privatebrowsing), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.PRIVACY_PRIVATEBROWSING.ordinal());
        // Index 0 is "on", so isPrivateBrowsing treats a stored 0 as enabled, and the default 1
        // leaves it off.
        item.setTags(onoff);
        item.setPosition(getPrivateBrowsing());
        items.add(item);
        //Browser settings
        items.add(
                new ToolbarItem(AppUtils.getResourceString(R.string.settings_browser), WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_autofullscreen), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.SETTINGS_AUTOFULLSCREEN.ordinal());
        item.setTags(new String[]{AppUtils.getResourceString(R.string.auto), AppUtils.getResourceString(R.string.manual)});
        item.setPosition(getAutoFullscreen());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_popup), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.SETTINGS_POPUP.ordinal());
        item.setTags(new String[]{AppUtils.getResourceString(R.string.on), AppUtils.getResourceString(R.string.off)});
        item.setPosition(getPopup());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_adblock), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.SETTINGS_ADBLOCK.ordinal());
        item.setTags(new String[]{AppUtils.getResourceString(R.string.on), AppUtils.getResourceString(R.string.off)});
        item.setPosition(getAdBlock());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_useragent), WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.SETTINGS_USERAGENT.ordinal());
        item.setTags(userAgentNames);
        item.setPosition(getUserAgentSetting());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_homepage), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.DEFAULT_HOMEPAGE.ordinal());
        items.add(item);
        item = new ToolbarItem(AppUtils.getResourceString(R.string.settings_textsearch), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.SETTINGS_SEARCHTEXT.ordinal());
        items.add(item);
        item = new ToolbarItem("Theme", WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.THEME_COLOR.ordinal());
        item.setTags(new String[]{"Light", "Blue", "Green"});
        item.setPosition(getTheme());
        items.add(item);

        item = new ToolbarItem("Font Size", WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettings.FONT_SIZE.ordinal());
        // Seven zoom steps; the default index 3 from getFontSize selects "100%".
        item.setTags(new String[]{"25%", "50%", "75%", "100%", "125%", "150%", "200%"});
        item.setPosition(getFontSize());

        items.add(item);
        items.add(new ToolbarItem(AppUtils.getResourceString(R.string.settings_emailsupport), WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettings.SETTINGS_EMAILSUPPORT.ordinal()));
        // The adapter gets this object as its ItemActionListener, so spinner changes come back
        // through onSpinnerItemSelected, while plain row taps come through onItemClick set below.
        adapter = new ListItemAdapter(this, activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void saveFlashNavigation(int value) {
        AppUtils.setIntSetting(SettingNames.FLASH_NAVIGATION, value);
        reportSettingsDimensions();
    }

    public void showColorPicker() {
        final AmbilWarnaDialog dialog = new AmbilWarnaDialog(activity, Color.BLACK, new ColorPickerListener(this));
        dialog.show();
    }

    /**
     * Stores the agent index and then makes every open tab re-read it, so the change takes effect
     * without reopening tabs.
     */
    public void saveUserAgent(int value) {
        AppUtils.setIntSetting(SettingNames.SETTINGS_USERAGENT, value);
        for (BrowserObject bobj : browser.getBrowserObjects()) {
            bobj.refreshUserAgent();
        }
        reportSettingsDimensions();
    }

    public String getHomepage() {
        // While expired, the stored custom homepage is ignored and the search base URL is always
        // used; once not expired, any stored value returns.
        if (AppUtils.isExpired()) {
            return browser.searchBaseUrl;
        }
        return AppUtils.getStringSetting(SettingNames.DEFAULT_HOMEPAGE, browser.searchBaseUrl);
    }

    public void dismissBrowserMenu() {
        browser.hideMenus();
    }

    public boolean isPrivateBrowsing() {
        // Private browsing is on when the stored spinner index is 0, matching the {on, off} tag
        // order.
        return (AppUtils.getIntSetting(SettingNames.PRIVACY_PRIVATEBROWSING, 1) == 0);
    }

    public void editHomepage()
    {
        // A custom homepage is premium-only: while expired, the user gets an upgrade prompt
        // instead of the editor.
        if (AppUtils.isExpired()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.premium_required)
                    .setMessage(R.string.homepage_premium_upgrade)
                    .setPositiveButton(R.string.upgrade, new HomepageUpgradeListener(this))
                    .setNegativeButton(R.string.maybe_later, new DeclineHomepageListener(this))
                    .show();
        } else {
            // The text field is prefilled with the current homepage and passed to the OK listener,
            // which reads the edited value from it; the neutral button handles going back to the
            // default.
            EditText input = new EditText(activity);
            input.setText(getHomepage());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Set Homepage").setCancelable(true).setNeutralButton("Default", new HomepageDefaultListener(this)).setPositiveButton(R.string.okay, new HomepageDialogListener(this, input)).setNegativeButton("Cancel", new CancelDialogListener(this));
            AlertDialog alert = builder.create();
            alert.setView(input);
            alert.show();
        }
    }

    /**
     * Dispatches on the setting id with a chain of ifs. Shortcut rows (history, bookmarks, desktop
     * site) return early; other ids can match at most one branch. Spinner branches usually set the
     * row position first, then save, then notify listeners. value is the spinner index for spinner
     * rows and 0 for plain row taps.
     */
    private void handleSettingClick(int settingId,int index, int value) {
        // Separator rows carry -1 and do nothing.
        if (settingId < 0) {
            return;
        }
        ToolbarItem item = (ToolbarItem) items.get(index);
        if (settingId == BrowserSettings.HISTORY_SHORTCUT.ordinal()) {
            dismissBrowserMenu();
            // The first use shows a one-time explanation of the long-press shortcut instead of the
            // list; the show is skipped if the activity is finishing, since showing a dialog then
            // would fail.
            if (!isHistoryShortcutUsed()) {
                AlertDialog.Builder instruct = new AlertDialog.Builder(activity).setTitle("History Shortcut").setMessage("You can also look at your history by holding the back or forward button on the top left hand corner of the toolbar for a second.").setPositiveButton("Dismiss", new HistoryShortcutDialogListener(this));
                if(!activity.isFinishing()) instruct.show();
            } else
                browser.showHistoryList();
            return;
        }
        if (settingId == BrowserSettings.BOOKMARKS_SHORTCUT.ordinal()) {
            dismissBrowserMenu();
            browser.showBookmarks();
            return;
        }
        if (settingId == BrowserSettings.DESKTOP_SITE.ordinal()) {
            dismissBrowserMenu();
            if (browser.browserObjects.getActiveObject() != null) {
                BrowserObject obj = browser.browserObjects.getActiveObject();
                // The desktop flag is set on the tab even in flash mode or without a WebView; only
                // the reload of the current URL depends on those conditions.
                obj.enableDesktopVersion();
                //Only when not in flash mode
                if (!obj.isFlashMode() && obj.getBrowser() != null) {
                    WebView wv = obj.getBrowser();
                    String mobileUrl = wv.getUrl();
                    String desktopUrl = AppUtils.toDesktopUrl(mobileUrl);
                    // toDesktopUrl may return null when it has no desktop form for the URL, in
                    // which case the page is left as it is.
                    if(desktopUrl!=null) {
                        wv.loadUrl(desktopUrl);
                    }
                }
            }
            return;
        }
        // Each clear action asks for confirmation first; the real clearing happens in the
        // positive-button listener, and setCancelable(false) forces the user to pick Yes or No.
        if (settingId == BrowserSettings.PRIVACY_CLEAR_COOKIES.ordinal()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder
                    .setMessage(R.string.dialog_clearcookie)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ClearCookiesListener(this))
                    .setNegativeButton(R.string.no, new ClearCookiesCancelListener(this));
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        if (settingId == BrowserSettings.PRIVACY_CLEAR_HISTORY.ordinal()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder
                    .setMessage(R.string.dialog_clearhistory)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ClearHistoryListener(this))
                    .setNegativeButton(R.string.no, new ClearHistoryCancelListener(this));
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        if (settingId == BrowserSettings.PRIVACY_CLEAR_CACHE.ordinal()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder
                    .setMessage(R.string.dialog_clearcache)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ClearCacheListener(this))
                    .setNegativeButton(R.string.no, new ClearCacheCancelListener(this));
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
        if (settingId == BrowserSettings.PRIVACY_CLEAR_ALL.ordinal()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder
                    .setMessage(R.string.dialog_clearall)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ClearAllListener(this))
                    .setNegativeButton(R.string.no, new ClearAllCancelListener(this));
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
        if (settingId == BrowserSettings.PRIVACY_PRIVATEBROWSING.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            savePrivateBrowsing(value);
            // Turning private browsing on (index 0) is saved first and then explained in a dialog;
            // turning it off shows nothing.
            if (value == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder
                        .setMessage(R.string.dialog_privatebrowsing)
                        .setCancelable(false)
                        .setNegativeButton(R.string.dismiss, new CancelClickListener(this));

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        }
        if (settingId == BrowserSettings.SETTINGS_AUTOFULLSCREEN.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveAutoFullscreen(value);
            // The layout is recomputed right away so the full-screen choice applies to the current
            // view.
            browser.updateWebViewLayout();
        }

        if (settingId == BrowserSettings.CONTENT_BOOKMARKS.ordinal()) {
            browser.showBookmarks();
        }
        if (settingId == BrowserSettings.CONTENT_HISTORY.ordinal()) {
            browser.showHistoryList();
        }
        if (settingId == BrowserSettings.CONTENT_FULLSCREEN.ordinal()) {

            browser.hideToolbar();
        }
        if (settingId == BrowserSettings.SETTINGS_SEARCHTEXT.ordinal()) {
            browser.showTextSearch();
            dismissBrowserMenu();
        }
        if (settingId == BrowserSettings.DEFAULT_HOMEPAGE.ordinal()) {
            editHomepage();
        }
        if (settingId == BrowserSettings.SETTINGS_COLORS.ordinal()) {
            dismissBrowserMenu();
            showColorPicker();
        }
        if (settingId == BrowserSettings.SETTINGS_USERAGENT.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveUserAgent(value);
        }
        if (settingId == BrowserSettings.SETTINGS_POPUP.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            savePopup(value);
        }
        if (settingId == BrowserSettings.SETTINGS_DONOTTRACK.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveDoNotTrack(value);
            // Do-not-track is saved and also sent to listeners, so a connected remote browser can
            // apply it.
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.SETTINGS_DONOTTRACK, value));
        }
        if (settingId == BrowserSettings.SETTINGS_ADBLOCK.ordinal()) {
            // Blocking ads (index 0) is premium-only. While expired, the prompt is shown, the row
            // and the stored value are forced back to 1 (off), and the adapter is refreshed so the
            // spinner visibly snaps back.
            if (value == 0 && AppUtils.isExpired()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.premium_required)
                        .setMessage(R.string.adblock_premium_upgrade)
                        .setPositiveButton(R.string.upgrade, new AdBlockAcceptListener(this))
                        .setNegativeButton(R.string.maybe_later, new DeclineAdBlockListener(this)).show();
                item.setPosition(1);
                saveAdBlock(1);
                adapter.notifyDataSetChanged();
                return;
            }
            if (item != null) {
                item.setPosition(value);
            }
            saveAdBlock(value);
        }
        if (settingId == BrowserSettings.FLASH_BUY.ordinal()) {
            browser.hideMenus();
            startUpgradeFlow(false,"SettingsMenuBuy");

        }
        if (settingId == BrowserSettings.FLASH_PREMIUM.ordinal()) {
            browser.hideMenus();
            startUpgradeFlow(false,"SettingsMenuPremium");

        }
        if (settingId == BrowserSettings.FLASH_BANDWIDTH.ordinal()) {
            // Indexes 6 and 7 are the two highest levels ("7" and "8"). While expired, they are
            // replaced by index 5 ("6"), which is stored and redrawn before returning, so
            // listeners never see the blocked value.
            if (AppUtils.isExpired() && (value == 6 || value == 7)) {
                new AlertDialog.Builder(activity).setTitle(R.string.premium_required).setMessage(R.string.bandwidth_upgrade).setPositiveButton(R.string.upgrade, new BandwidthAcceptListener(this)).setNegativeButton(R.string.maybe_later, new DeclineBandwidthListener(this)).show();
                item.setPosition(5);
                saveFlashBandwidth(5);
                adapter.notifyDataSetChanged();
                return;
            }
            if (item != null) {
                item.setPosition(value);
            }
            saveFlashBandwidth(value);
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.FLASH_BANDWIDTH, value));
        }
        if (settingId == BrowserSettings.FLASH_LOCAL.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            // Local access is stored but not sent to listeners; the change reaches the remote
            // session only through the terminate choice in saveFlashLocal's warning.
            saveFlashLocal(value);
        }
        if (settingId == BrowserSettings.FLASH_MODE.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveFlashMode(value);
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.FLASH_MODE, value));
        }
        if (settingId == BrowserSettings.FONT_SIZE.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveFontSize(value);
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.FONT_SIZE, value));
        }
        if (settingId == BrowserSettings.THEME_COLOR.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            // saveTheme may finish and restart the activity before the listeners below are
            // notified.
            saveTheme(value);
            notifyListeners(new BrowserSettingEvent(this,BrowserSettings.THEME_COLOR,value));
        }
        if (settingId == BrowserSettings.FLASH_PORT.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveFlashPort(value);
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.FLASH_PORT, value));
        }
        if (settingId == BrowserSettings.FLASH_ENGINE.ordinal()) {
            if (item != null) {
                item.setPosition(value);
            }
            saveFlashEngine(value);
            notifyListeners(new BrowserSettingEvent(this, BrowserSettings.FLASH_ENGINE, value));
        }
        if (settingId == BrowserSettings.FLASH_TIME.ordinal()) {
            dismissBrowserMenu();
            browser.requestFlashMode();
        }
        if (settingId == BrowserSettings.SETTINGS_EMAILSUPPORT.ordinal()) {
            dismissBrowserMenu();
            // Opens an email draft whose body ends with diagnostics: the app name and version, the
            // two identifiers from AppUtils, and the device model, product and SDK level, so
            // support can identify the installation.
            AppUtils.shareByEmail(activity, new String[]{"support@vendor.example"}, "", AppUtils.getResourceString(R.string.app_name) + " Help", "<br/><br/>------------------------------------------<br/>Please be specific about the nature of problem you encountered, help needed or features you are requesting so we can help better.<br/><br/>We always try to reply to support email within 3 business days though this may not always be possible.<br/><br/>" + AppUtils.getAppNameVersion((Activity) activity) + " - " + AppUtils.getGuid() + ":" + AppUtils.getAvid() + " - " + Build.MODEL + "-" + Build.PRODUCT + "-v" + Build.VERSION.SDK_INT);
        }
        if(settingId== BrowserSettings.SETTINGS_RUN_TUTORIAL_AGAIN.ordinal()){
            browser.hideMenus();
            // Resetting the stored stage to 0 makes the tutorial start again from its first step.
            AppUtils.setIntSetting(SettingNames.helpStage,0);
            browser.showTutorialStep(false);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Row taps always pass 0 as the value; only the setting id and the row position come from
        // the tapped item.
        ToolbarItem item = (ToolbarItem) items.get(position);
        int settingId = item.getSettingId();
        handleSettingClick(settingId,position,0);
    }


}
