/*
 * Drives the browser settings list: it builds one row per setting from stored values and turns
 * taps and spinner changes into stored values, host actions and events. Taps arrive in onItemClick
 * and spinner picks in onSettingChanged; both go through handleSettingClick with the row's setting
 * id, the enum ordinal kept in each ListItemObject. Each setter writes the shared preference
 * store, most then refresh the analytics summary via reportSettings, and some also notify the
 * listeners registered with addListener. Premium-only options show upgrade prompts that lead to
 * checkUpgradeAndBuy and then startPurchase. buildSettingsItems must run before any click, since
 * the items list is created there.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amazon.device.iap.PurchasingService;
import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.ListItemObject;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.UpgradePanel;
import com.renrino.appviewer.adapters.SettingChangeListener;
import com.renrino.appviewer.adapters.SettingsAdapter;
import com.renrino.appviewer.billing.amazon.Entitlement;
import com.renrino.appviewer.billing.amazon.Subscription;
import com.renrino.appviewer.events.BrowserSettingEvent;
import com.renrino.appviewer.events.SettingEventListener;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.photon.R;

import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Settings stored as ints are spinner indexes. For on/off options index 0 means on and index 1
 * means off.
 */
public class BrowserSettingsController implements AdapterView.OnItemClickListener, SettingChangeListener {
    MainActivity activity;
    /**
     * Rows in display order; a click position indexes this list directly, so it has to match what
     * the adapter shows.
     */
    private ArrayList<ListItemObject> items;
    private ListView listView;
    public SettingsAdapter adapter;
    /**
     * Kept parallel to userAgentStrings: the stored SETTINGS_USERAGENT index picks the label here
     * and the header string there.
     */
    public static final String[] userAgentNames = new String[]{"Android", "Chrome", "Firefox", "IE", "Safari"};
    /**
     * Index 0 uses the runtime's own http.agent property, so the default (0) keeps the device's
     * normal agent.
     */
    public static final String[] userAgentStrings = new String[]{
            System.getProperty("http.agent"),
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_4) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.77 Safari/537.1",
            "Mozilla/5.0 (Windows NT 6.1; rv:15.0) Gecko/20120716 Firefox/15.0a2",
            "Mozilla/5.0 (compatible; MSIE 10.6; Windows NT 6.1; Trident/5.0; InfoPath.2; SLCC1; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET CLR 2.0.50727) 3gpp-gba UNTRUSTED/1.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_3) AppleWebKit/534.55.3 (KHTML, like Gecko) Version/5.1.3 Safari/534.53.10"};

    /**
     * Tab and session host that every browser-level action goes through: tabs, the flash session,
     * cookies, panels.
     */
    TabManager browserHost;

    /**
     * Typed as Object but read back as SettingEventListener in dispatchSettingEvent; addListener
     * only inserts that type.
     */
    protected ArrayList<Object> listeners = new ArrayList<Object>();

    public BrowserSettingsController(MainActivity activity, ListView listview, TabManager browserHost) {
        this.activity = activity;
        this.listView = listview;
        this.browserHost = browserHost;
    }

    /**
     * Builds one "&"-joined key=value summary of the current settings for an analytics user
     * dimension. With all defaults it reads
     * "BW=2&MM=0&FM=0&LA=1&AB=1&FS=0&PU=1&P=2&FZ=3&EG=1&UA=0&DNT=1". Private browsing and theme
     * are not part of it, and setFontSize does not call it, so a font change shows up only with
     * the next reported change.
     */
    private static void reportSettings() {
        String settingString;
        settingString = "BW=" + getFlashBandwidth() +
                "&MM=" + getFlashNavigation() +
                "&FM=" + getFlashMode() +
                "&LA=" + getFlashLocal() +
                "&AB=" + getAdBlockSetting() +
                "&FS=" + getAutoFullscreenSetting() +
                "&PU=" + getPopupSetting() +
                "&P=" + getFlashPort() +
                "&FZ=" + getFontSize() +
                "&EG=" + getFlashEngine() +
                "&UA=" + getUserAgent() +
                "&DNT=" + getDoNotTrackSetting();
        CommonUtils.setUserDimension(CommonUtils.UserDimension.Settings, settingString);
    }

    private int getCurrentTheme() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.currentTheme, 0);
    }

    /**
     * Rebuilds the full row list from stored settings and attaches a new adapter. The order here
     * is the order on screen. Separator rows carry id -1, which handleSettingClick ignores. For
     * each spinner the selected index is the stored value, so option order has to match the
     * meaning the setters and the browser give each index.
     */
    public void buildSettingsItems() {
        String[] states = new String[]{CommonUtils.getString(R.string.on), CommonUtils.getString(R.string.off)};
        items = new ArrayList<ListItemObject>();
        // Only the free version gets the buy row at the top, which moves every later row down by
        // one; clicks resolve ids through items, so positions need not be fixed.
        if (CommonUtils.isFreeVersion()) {
            items.add(new ListItemObject(CommonUtils.getString(R.string.settings_flashbuy), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_BUY.ordinal()));
        }
        items.add(new ListItemObject(CommonUtils.getString(R.string.bookmarks), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.BOOKMARKS_SHORTCUT.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.history), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.HISTORY_SHORTCUT.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.get_desktop_version), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.DESKTOP_SITE.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.run_tutorial_again), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_RUN_TUTORIAL_AGAIN.ordinal()));

        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_flashadvanced), ListItemObject.WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));

        ListItemObject item = new ListItemObject(CommonUtils.getString(R.string.settings_bandwidth), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_BANDWIDTH.ordinal());
        // Eight levels, indexes 0 to 7; the default 2 shows as "3". In the free version, indexes 6
        // and 7 are refused in handleSettingClick.
        item.setOptions(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
        item.setSelectedIndex(getFlashBandwidth());
        items.add(item);
        item = new ListItemObject(CommonUtils.getString(R.string.settings_mode), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_MODE.ordinal());
        item.setOptions(new String[]{"Video", "Game", "Web"});
        item.setSelectedIndex(getFlashMode());
        items.add(item);
        item = new ListItemObject(CommonUtils.getString(R.string.settings_port), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_PORT.ordinal());
        item.setOptions(new String[]{"1", "2", "3", "4"});
        item.setSelectedIndex(getFlashPort());
        items.add(item);

        item = new ListItemObject(CommonUtils.getString(R.string.settings_engine), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_ENGINE.ordinal());
        item.setOptions(new String[]{"1", "2"});
        item.setSelectedIndex(getFlashEngine());
        items.add(item);

        item = new ListItemObject(CommonUtils.getString(R.string.settings_localaccess), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FLASH_LOCAL.ordinal());
        // Index 1 is "off" and is also the default from getFlashLocal.
        item.setOptions(new String[]{CommonUtils.getString(R.string.local_access_mode_ip), CommonUtils.getString(R.string.off), CommonUtils.getString(R.string.local_access_mode_fwd)});
        item.setSelectedIndex(getFlashLocal());
        items.add(item);

        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_privacy), ListItemObject.WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));
        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_clearcache), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_CACHE.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_clearcookie), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_COOKIES.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_clearhistory), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_HISTORY.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_clearall), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_ALL.ordinal()));
        item = new ListItemObject(CommonUtils.getString(R.string.settings_privatebrowsing), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.PRIVACY_PRIVATEBROWSING.ordinal());
        // Private browsing uses the shared on/off labels, so index 0 (on) is what
        // isPrivateBrowsing checks for.
        item.setOptions(states);
        item.setSelectedIndex(getPrivateBrowsing());
        items.add(item);

        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_browser), ListItemObject.WIDGET_TYPE.TYPE_SEPARATOR.ordinal(), -1));
        item = new ListItemObject(CommonUtils.getString(R.string.settings_autofullscreen), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_AUTOFULLSCREEN.ordinal());
        item.setOptions(new String[]{CommonUtils.getString(R.string.auto), CommonUtils.getString(R.string.manual)});
        item.setSelectedIndex(getAutoFullscreenSetting());
        items.add(item);
        item = new ListItemObject(CommonUtils.getString(R.string.settings_popup), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_POPUP.ordinal());
        item.setOptions(new String[]{CommonUtils.getString(R.string.on), CommonUtils.getString(R.string.off)});
        item.setSelectedIndex(getPopupSetting());
        items.add(item);
        item = new ListItemObject(CommonUtils.getString(R.string.settings_adblock), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_ADBLOCK.ordinal());
        item.setOptions(new String[]{CommonUtils.getString(R.string.on), CommonUtils.getString(R.string.off)});
        item.setSelectedIndex(getAdBlockSetting());
        items.add(item);
        item = new ListItemObject(CommonUtils.getString(R.string.settings_useragent), ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_USERAGENT.ordinal());
        item.setOptions(userAgentNames);
        item.setSelectedIndex(getUserAgent());
        items.add(item);

        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_homepage), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.DEFAULT_HOMEPAGE.ordinal()));
        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_textsearch), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(), BrowserSettingsController$BrowserSettings.SETTINGS_SEARCHTEXT.ordinal()));

        item = new ListItemObject("Theme", ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.THEME_COLOR.ordinal());
        item.setOptions(new String[]{"Light", "Blue", "Green"});
        item.setSelectedIndex(getCurrentTheme());
        items.add(item);

        item = new ListItemObject("Font Size", ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal(), BrowserSettingsController$BrowserSettings.FONT_SIZE.ordinal());
        // Default index 3 is "100%".
        item.setOptions(new String[]{"25%", "50%", "75%", "100%", "125%", "150%", "200%"});
        item.setSelectedIndex(getFontSize());
        items.add(item);

        items.add(new ListItemObject(CommonUtils.getString(R.string.settings_emailsupport), ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal(),
                BrowserSettingsController$BrowserSettings.SETTINGS_EMAILSUPPORT.ordinal()));
        // The adapter receives this controller as its SettingChangeListener, which is how spinner
        // changes reach onSettingChanged.
        adapter = new SettingsAdapter(this, activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Starts an in-app purchase on whichever store the build targets. On Amazon it reports when
     * purchasing is unavailable and otherwise buys the entitlement SKU when purchaseOrSubscription
     * is 0 (its default here) or the subscription SKU otherwise; switchToYearly plays no part
     * there. On Google Play it needs a ready billing helper, and when the helper is missing or not
     * ready nothing is shown at all. Other store types do nothing.
     */
    final void startPurchase(boolean switchToYearly, String source) {
        if (CommonUtils.getStoreType() == CommonUtils.StoreTypes.AMAZON) {
            if (!activity.amazonPurchasing.isAvailable()) {
                new AlertDialog.Builder(activity).setTitle(R.string.not_available).setMessage(R.string.we_are_sorry_but_purchase_is_not_available_at_this_time_please_try_again_later)
                        .setPositiveButton(R.string.okay, new BrowserSettingsController$9(this)).show();
            } else {
                if (CommonUtils.getIntSetting(CommonUtils.SettingNames.purchaseOrSubscription, 0) == 0) {
                    CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyClick, source);
                    CommonUtils.log("onBuyEntitlementClick: requestId ("
                            + PurchasingService.purchase(Entitlement.getSku()) + ")");
                } else {
                    CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyClick, source);
                    CommonUtils.log("onBuySubscriptionClick: requestId ("
                            + PurchasingService.purchase(Subscription.getSku()) + ")");
                }
            }
        }
        else if ((CommonUtils.getStoreType() == CommonUtils.StoreTypes.GOOGLEPLAY)
                && (activity.getBillingHelper() != null) && activity.getBillingHelper().isReady()) {
            String itemName;
            Calendar now = Calendar.getInstance();

            // On this path purchaseOrSubscription defaults to 1, not 0, so with nothing stored
            // Google Play sells a yearly item while Amazon sells the entitlement.
            if (CommonUtils.getIntSetting(CommonUtils.SettingNames.purchaseOrSubscription, 1) == 0) {
                itemName = CommonUtils.getString(R.string.com_renrino_photon_lifetime);
            } else if (switchToYearly) {
                // Yearly item ids are a string resource followed by the current four-digit year,
                // so the id changes each calendar year.
                itemName = CommonUtils.getString(R.string.com_renrino_photon_yeardisc) + now.get(Calendar.YEAR);
            } else {
                itemName = CommonUtils.getString(R.string.com_renrino_photon_yearlypass) + now.get(Calendar.YEAR);
            }
            CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyClick, source);
            activity.getBillingHelper().purchase(activity, itemName);
        }
    }


    /**
     * Reads the stored session counter, 0 if it was never set, and logs it.
     */
    public static long getCurrentSessions() {
        long cursess = CommonUtils.getLongSetting(CommonUtils.SettingNames.cursess, 0L);
        CommonUtils.log("Setting current sessions:" + cursess);
        return cursess;
    }

    public static void setCurrentSessions(long cursess) {
        CommonUtils.putLongSetting(CommonUtils.SettingNames.cursess, cursess);
        CommonUtils.log("Setting current sessions:" + cursess);
    }

    public static void setAdLaunchCount(int count) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.adalc, count);
    }

    public static String encodedTokenOne = "tW65SC5CrGVho3Ijjuf1MyR+ykLL+7L03rvkRUPEh";
    public static String encodedTokenTwo = "i2CdwKdxXHM4Ov5pJKpHWsvPOgWsfcUWRyWO9lPQI5qyaQgLL1XkQ";

    public static void setDeviceNumber(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.dnum, value);
    }

    /**
     * Falls back to 1,000,000 (1e6) when no limit is stored.
     */
    public static long getMaxSessions() {
        return CommonUtils.getLongSetting(CommonUtils.SettingNames.maxsess, (long) (1e6));
    }

    public static void setAdsContinue(boolean adsContinue) {
        CommonUtils.putBooleanSetting(CommonUtils.SettingNames.adscont, adsContinue);
    }

    public static int getUserAgent() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_USERAGENT, 0);
    }

    /**
     * Stores the new index, then asks every open tab to refresh its agent, so a change reaches
     * tabs already open.
     */
    public void setUserAgent(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.SETTINGS_USERAGENT, value);
        for (BrowserObject browser : browserHost.getBrowserObjects()) {
            browser.refreshUserAgent();
        }
        reportSettings();
    }

    public void showColorPicker() {
        AmbilWarnaDialog picker = new AmbilWarnaDialog(activity, 0xff000000, new BrowserSettingsController$10(this));
        picker.c();
    }

    /**
     * Order matters: history clearing reloads each tab's homepage and only then are tabs cleared,
     * the first tab selected and the strip redrawn.
     */
    public void clearAllData() {
        clearBrowserCache();
        clearCookies();
        clearBrowsingHistory();
        browserHost.clearTabs();
        browserHost.selectTab(0);
        browserHost.refreshTabs(true);
    }

    /**
     * Default 1 means off.
     */
    public static int getPopupSetting() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_POPUP, 1);
    }

    private void setPopupSetting(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.SETTINGS_POPUP, value);
        reportSettings();
    }

    /**
     * Default 1 means off, which matches the free-version rule that only allows index 1.
     */
    public static int getAdBlockSetting() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_ADBLOCK, 1);
    }

    private void setAdBlockSetting(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.SETTINGS_ADBLOCK, value);
        reportSettings();
    }

    /**
     * Default 1 means off.
     */
    public static int getDoNotTrackSetting() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_DONOTTRACK, 1);
    }

    private static void setDoNotTrack(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.SETTINGS_DONOTTRACK, value);
        reportSettings();
    }


    /**
     * Raw spinner index; isPrivateBrowsing turns index 0 into true.
     */
    private int getPrivateBrowsing() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.PRIVACY_PRIVATEBROWSING, 1);
    }

    public boolean isPrivateBrowsing() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.PRIVACY_PRIVATEBROWSING, 1) == 0;
    }

    private void setPrivateBrowsing(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.PRIVACY_PRIVATEBROWSING, value);
        reportSettings();
    }


    /**
     * 0 means auto and 1 means manual, following the spinner's option order.
     */
    static int getAutoFullscreenSetting() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.SETTINGS_AUTOFULLSCREEN, 0);
    }


    private void setAutoFullscreen(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.SETTINGS_AUTOFULLSCREEN, value);
        reportSettings();
    }

    public static int getFlashNavigation() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_NAVIGATION, 0);
    }

    public void setFlashNavigation(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_NAVIGATION, value);
        reportSettings();
    }

    /**
     * Clears every tab's WebView cache including disk files, since true is passed as clearCache's
     * includeDiskFiles argument. Tabs without a WebView are skipped, and any exception ends the
     * loop silently, so some tabs may keep their cache.
     */
    final void clearBrowserCache() {
        try {
            ArrayList<BrowserObject> objects = browserHost.getBrowserObjects();
            for (BrowserObject object : objects) {
                if (object.getBrowser() != null) {
                    object.getBrowser().clearCache(true);
                }
            }
        } catch (Exception ex) {
        }
    }

    final void clearCookies() {
        // CookieSyncManager.createInstance must have run before CookieManager is used on older
        // platform versions.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();

        // The host keeps its own cookie list beside the WebView store, so that list is cleared
        // too.
        if (browserHost.getCookieList() != null) {
            browserHost.getCookieList().clear();
        }
    }

    /**
     * For each tab, clears the app's own history list and the WebView back/forward history, then
     * loads the current homepage and shows it with a blank title. The homepage load happens after
     * clearHistory, so each tab ends with that page as its only entry.
     */
    final void clearBrowsingHistory() {
        ArrayList<BrowserObject> objects = browserHost.getBrowserObjects();
        for (BrowserObject object : objects) {
            if (object.getHistoryList() != null) {
                object.getHistoryList().clear();
            }

            if (object.getBrowser() != null) {
                object.getBrowser().clearHistory();
                object.getBrowser().loadUrl(getHomepage());
                object.updateLocation(" ", getHomepage());
            }
        }

        browserHost.refreshTabs(true);
    }

    private static void setFlashPort(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_PORT, value);
        reportSettings();
    }

    /**
     * Required by SettingChangeListener; selection changes are handled in onSettingChanged
     * instead.
     */
    @Override
    public void onSettingSelectedIndex(int position) {
    }

    public static int getFlashMode() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_MODE, 0);
    }

    private static void setFlashMode(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_MODE, value);
        reportSettings();
    }


    public static int getFlashBandwidth() {
        // Default index 2, shown as "3" in the bandwidth spinner.
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_BANDWIDTH, 2);
    }

    private static void setFlashBandwidth(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_BANDWIDTH, value);

        reportSettings();
    }

    public static int getFlashLocal() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_LOCAL, 1);
    }

    /**
     * A changed value with an active session brings up a warning that offers to end the session
     * now or later. The dialog does not block, so the new value is stored at once whichever button
     * is chosen.
     */
    private void setFlashLocal(int value) {
        int currentValue = getFlashLocal();
        if (value != currentValue) {
            if (browserHost.flashSession.isActive()) {
                new AlertDialog.Builder(activity).setTitle("Local Access")
                        .setMessage(R.string.local_access_warning)
                        .setPositiveButton("Terminate Remote Browsing Session", new BrowserSettingsController$13(this))
                        .setNegativeButton("Do it Later", new BrowserSettingsController$11(this)).show();
            }
        }
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_LOCAL, value);
        reportSettings();
    }


    public static int getFlashPort() {
        // Default index 2, shown as "3" in the port spinner.
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_PORT, 2);
    }

    private void setFontSize(int value) {
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FONT_SIZE, value);
        browserHost.applyFontSize();
    }


    public static int getFontSize() {
        // Default 3 maps to "100%" in the font size options.
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FONT_SIZE, 3);
    }

    public static int getFlashEngine() {
        return CommonUtils.getIntSetting(CommonUtils.SettingNames.FLASH_ENGINE, 1);
    }

    /**
     * Same pattern as setFlashLocal: warn only when the value really changes during an active
     * session, and store the value at once either way.
     */
    private void setFlashEngine(int value) {
        int currentValue = getFlashEngine();
        if (value != currentValue) {
            if (browserHost.flashSession.isActive()) {
                new AlertDialog.Builder(activity).setTitle(CommonUtils.getString(R.string.settings_engine))
                        .setMessage(R.string.engine_warning)
                        .setPositiveButton("Terminate Flash Session", new BrowserSettingsController$15(this))
                        .setNegativeButton("Do it Later", new BrowserSettingsController$14(this)).show();
            }
        }
        CommonUtils.putIntSetting(CommonUtils.SettingNames.FLASH_ENGINE, value);
        reportSettings();
    }

    /**
     * Defaults to false, so the first history tap shows a tip instead of the history.
     */
    private static boolean isHistoryShortcutUsed() {
        return CommonUtils.getBooleanSetting(CommonUtils.SettingNames.historyShortcutUsed, false);
    }

    /**
     * The free version always gets the host's default homepage and ignores any stored custom
     * value.
     */
    public String getHomepage() {
        if (CommonUtils.isFreeVersion()) {
            return browserHost.defaultHomepage;
        }
        return CommonUtils.getStringSetting(CommonUtils.SettingNames.DEFAULT_HOMEPAGE, browserHost.defaultHomepage);
    }

    /**
     * Free users get a premium prompt. Others get an editor prefilled with the current homepage,
     * with OK (validate and store), Default (reset) and Cancel.
     */
    public void showHomepageDialog() {
        if (CommonUtils.isFreeVersion()) {
            new AlertDialog.Builder(activity).setTitle(R.string.premium_required).setMessage(R.string.homepage_premium_upgrade)
                    .setPositiveButton(R.string.upgrade, new BrowserSettingsController$17(this))
                    .setNegativeButton(R.string.maybe_later, new BrowserSettingsController$16(this)).show();
        } else {
            final EditText text = new EditText(activity);
            text.setText(getHomepage());
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Set Homepage")
                    .setCancelable(true)
                    .setNeutralButton("Default", new BrowserSettingsController$20(this))
                    .setPositiveButton(R.string.okay, new BrowserSettingsController$19(this, text))
                    .setNegativeButton("Cancel", new BrowserSettingsController$18(this));
            // The editor is set on the created dialog rather than the builder, after create() and
            // before show().
            AlertDialog dialog = builder.create();
            dialog.setView(text);
            dialog.show();
        }
    }

    // handle click events
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap passes selectedIndex 0; spinner rows get their real index through
        // onSettingChanged.
        int itemCode = items.get(position).getSettingId();
        handleSettingClick(itemCode, position, 0);
    }

    /**
     * Dispatches one setting by its id, compared against enum ordinals. Ids below 0 are separator
     * rows and are ignored. Each branch tests a different ordinal, so at most one matches. Spinner
     * branches update the row first, then store the value, then notify listeners, so the list, the
     * store and the listeners agree.
     */
    private void handleSettingClick(int itemCode, final int position, int selectedIndex) {
        if (itemCode < 0) return;

        final ListItemObject selectedItem = items.get(position);
        if (itemCode == BrowserSettingsController$BrowserSettings.HISTORY_SHORTCUT.ordinal()) {
            refreshHostState();
            if (!isHistoryShortcutUsed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("History Shortcut").setMessage(
                                "You can also look at your history by holding the back or forward " +
                                        "button on the top left hand corner of the toolbar for a second.")
                        .setPositiveButton("Dismiss", new BrowserSettingsController$1(this));
                // Showing a dialog on an activity that is finishing can fail, so the tip is
                // skipped then.
                if (!activity.isFinishing()) builder.show();
            } else {
                browserHost.showHistory();
            }
        } else if (itemCode == BrowserSettingsController$BrowserSettings.BOOKMARKS_SHORTCUT.ordinal()) {
            refreshHostState();
            browserHost.showBookmarks();
        } else if (itemCode == BrowserSettingsController$BrowserSettings.DESKTOP_SITE.ordinal()) {
            refreshHostState();
            // Desktop mode is turned on for the active tab even in flash mode; only a normal
            // WebView tab is reloaded, and only when getDesktopUrl gives a URL for its current
            // page.
            BrowserObject browserObject = browserHost.browserTabs.getActiveObject();
            if (browserObject != null) {
                browserObject.enableDesktopVersion();
                if (!browserObject.isFlashMode() && browserObject.getBrowser() != null) {
                    WebView browser = browserObject.getBrowser();
                    String desktopUrl = CommonUtils.getDesktopUrl(browser.getUrl());
                    if (desktopUrl != null) {
                        browser.loadUrl(desktopUrl);
                    }
                }
            }
        } else if (itemCode == BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_COOKIES.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_clearcookie)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new BrowserSettingsController$21(this))
                    .setNegativeButton(R.string.no, new BrowserSettingsController$12(this));

            AlertDialog alert = builder.create();
            alert.show();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_HISTORY.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_clearhistory)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new BrowserSettingsController$23(this))
                    .setNegativeButton(R.string.no, new BrowserSettingsController$22(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_CACHE.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_clearcache)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new BrowserSettingsController$25(this))
                    .setNegativeButton(R.string.no, new BrowserSettingsController$24(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.PRIVACY_CLEAR_ALL.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_clearall)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new BrowserSettingsController$27(this))
                    .setNegativeButton(R.string.no, new BrowserSettingsController$26(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.PRIVACY_PRIVATEBROWSING.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setPrivateBrowsing(selectedIndex);
            // The notice appears only when private browsing is switched on (index 0).
            if (selectedIndex == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.dialog_privatebrowsing)
                        .setCancelable(false)
                        .setNegativeButton(R.string.dismiss, new BrowserSettingsController$2(this));

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_AUTOFULLSCREEN.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            // The value is stored before the host's fullscreen update is called.
            setAutoFullscreen(selectedIndex);
            browserHost.updateFullscreen();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.CONTENT_BOOKMARKS.ordinal()) {
            browserHost.showBookmarks();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.CONTENT_HISTORY.ordinal()) {
            browserHost.showHistory();
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.CONTENT_FULLSCREEN.ordinal()) {
            browserHost.enterFullscreen();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_SEARCHTEXT.ordinal()) {
            browserHost.showSearchText();
            refreshHostState();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.DEFAULT_HOMEPAGE.ordinal()) {
            showHomepageDialog();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_COLORS.ordinal()) {
            refreshHostState();
            showColorPicker();
        }
        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_USERAGENT.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setUserAgent(selectedIndex);
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_POPUP.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setPopupSetting(selectedIndex);
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_DONOTTRACK.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setDoNotTrack(selectedIndex);
            // Stores the value, then passes the new index to every registered listener.
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.SETTINGS_DONOTTRACK, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_ADBLOCK.ordinal()) {
            // Ad blocking on (index 0) needs premium in the free version. The row and the store
            // are forced back to 1 (off) and the adapter is refreshed so the spinner shows off
            // again; only then does the user choose in the prompt.
            if ((selectedIndex == 0) && (CommonUtils.isFreeVersion()))    //premium upgrade is needed
            {
                new AlertDialog.Builder(activity).setTitle(R.string.premium_required).setMessage(R.string.adblock_premium_upgrade)
                        .setPositiveButton(R.string.upgrade, new BrowserSettingsController$4(this))
                        .setNegativeButton(R.string.maybe_later, new BrowserSettingsController$3(this)).show();
                selectedItem.setSelectedIndex(1);
                setAdBlockSetting(1);
                adapter.notifyDataSetChanged();
                return;
            }
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setAdBlockSetting(selectedIndex);
        }


        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_BUY.ordinal()) {
            browserHost.hideSettings();
            checkUpgradeAndBuy(false, "SettingsMenuBuy");
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_PREMIUM.ordinal()) {
            browserHost.hideSettings();
            checkUpgradeAndBuy(false, "SettingsMenuPremium");
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_BANDWIDTH.ordinal()) {
            // The labels "7" and "8" (indexes 6 and 7) are premium; a free user picking either is
            // capped at index 5, the label "6", and the list is refreshed to show it.
            if ((CommonUtils.isFreeVersion()) && ((selectedIndex == 6) || (selectedIndex == 7))) //the two highest values need premium
            {
                new AlertDialog.Builder(activity).setTitle(R.string.premium_required).setMessage(R.string.bandwidth_upgrade)
                        .setPositiveButton(R.string.upgrade, new BrowserSettingsController$6(this))
                        .setNegativeButton(R.string.maybe_later, new BrowserSettingsController$5(this)).show();
                selectedItem.setSelectedIndex(5);
                setFlashBandwidth(5);
                adapter.notifyDataSetChanged();
                return;
            }
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFlashBandwidth(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.FLASH_BANDWIDTH, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_LOCAL.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFlashLocal(selectedIndex);
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_MODE.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFlashMode(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.FLASH_MODE, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FONT_SIZE.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFontSize(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.FONT_SIZE, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.THEME_COLOR.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            // applyTheme restarts the activity when the theme changes, so the event is dispatched
            // during that restart.
            applyTheme(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.THEME_COLOR, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_PORT.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFlashPort(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.FLASH_PORT, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_ENGINE.ordinal()) {
            if (selectedItem != null) selectedItem.setSelectedIndex(selectedIndex);
            setFlashEngine(selectedIndex);
            dispatchSettingEvent(new BrowserSettingEvent(this, BrowserSettingsController$BrowserSettings.FLASH_ENGINE, selectedIndex));
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.FLASH_TIME.ordinal()) {
            refreshHostState();
            browserHost.showFlashTime();
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_EMAILSUPPORT.ordinal()) {
            refreshHostState();
            // The support mail body ends with the app info, the diagnostic id and code, and the
            // device model, product and SDK level, so replies can be matched to a device.
            CommonUtils.sendEmail(activity,
                    new String[]{"support@company.example"}, "",
                    CommonUtils.getString(R.string.app_name) + " Help",
                    "<br/><br/>------------------------------------------" +
                            "<br/>Please be specific about the nature of problem you " +
                            "encountered, help needed or features you are requesting so " +
                            "we can help better.<br/><br/>We always try to reply to support email" +
                            " within 3 business days though this may not always be possible." +
                            "<br/><br/>" +
                            CommonUtils.getAppInfo(activity) +
                            " - " + CommonUtils.getDiagnosticId() + ":" + CommonUtils.getDiagnosticCode() + " - " +
                            android.os.Build.MODEL + "-" + android.os.Build.PRODUCT + "-v" + android.os.Build.VERSION.SDK_INT);
        }

        if (itemCode == BrowserSettingsController$BrowserSettings.SETTINGS_RUN_TUTORIAL_AGAIN.ordinal()) {
            browserHost.hideSettings();
            // The help stage is reset to 0 before showHelp, so the tutorial starts from the
            // beginning.
            CommonUtils.putIntSetting(CommonUtils.SettingNames.helpStage, 0);
            browserHost.showHelp(false);
        }
    }

    /**
     * All it does is hide the settings panel; branches that open another view call it first.
     */
    public void refreshHostState() {
        browserHost.hideSettings();
    }

    /**
     * Delivered in insertion order on the caller's thread. The cast holds for every entry added
     * through addListener.
     */
    void dispatchSettingEvent(BrowserSettingEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            SettingEventListener listener = (SettingEventListener) listeners.get(i);
            listener.onSettingEvent(event);
        }
    }

    public void addListener(SettingEventListener listener) {
        // Duplicates are skipped using equals, so a listener registered twice is still notified
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the upgrade panel when its template "upgrade.zip" loads, and otherwise goes straight
     * to startPurchase. The panel is added to the main layout with Upgrade and Close buttons that
     * carry the same switchToYearly and source. This method never removes the panel.
     */
    public void checkUpgradeAndBuy(boolean switchToYearly, String source) {
        UpgradePanel panel = new UpgradePanel(activity);
        if (!panel.loadTemplate("upgrade.zip")) { //no upgrade template, go straight to the purchase
            startPurchase(switchToYearly, source);
        } else {
            CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyShowMessage, source);

            ViewGroup group = (ViewGroup) activity.findViewById(R.id.mainLayout);
            group.addView(panel);
            panel.addButton("Upgrade", new BrowserSettingsController$7(this, switchToYearly, source));
            panel.addButton("Close", new BrowserSettingsController$8(this, source));
        }
    }

    @Override
    public void onSettingChanged(SettingsAdapter adapter, int position, int selectedIndex) {
        // The spinner's new index goes to the same handler as taps, keyed by the setting id stored
        // in that row.
        int participantID = items.get(position).getSettingId();
        handleSettingClick(participantID, position, selectedIndex);
    }

    /**
     * Picking the current theme does nothing. A different index is stored, then the activity
     * finishes and a fresh instance of the same class is started so the new theme takes effect.
     */
    private void applyTheme(int index) {
        int curTheme = CommonUtils.getIntSetting(CommonUtils.SettingNames.currentTheme, 0);
        if (index != curTheme) {
            CommonUtils.putIntSetting(CommonUtils.SettingNames.currentTheme, index);
            activity.finish();
            activity.startActivity(new Intent(activity, activity.getClass()));
        }
    }
}
