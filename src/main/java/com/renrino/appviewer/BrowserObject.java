package com.renrino.appviewer;

import android.view.View;
import android.webkit.WebView;

import com.renrino.appviewer.controller.RemoteViewBrowser;
import com.renrino.appviewer.controller.SettingsMenu;
import com.renrino.remote.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BrowserObject implements Serializable {
	/**
	 * Transient fields (views, parent, tabId, flashMode, lastUpdateTime) are not restored on
	 * deserialization, so parent must be reassigned before updateLocation runs.
	 */
	static final long serialVersionUID = 200000000L;
	private String webtitle;
	private String weburl;
	public transient BrowserObjects parent;
	private transient WebView browser;
	public transient RemoteViewBrowser remoteBrowser;
	private transient boolean flashMode;		// if it's true the remoteBrowser object will be used
	/**
	 * Index 0 is the newest entry. historyPosition counts steps back from it, so goBack increments
	 * it and goForward decrements it.
	 */
	private ArrayList historyList;
	private transient long lastUpdateTime = 0;
	private int historyPosition;
	private UUID uniqueId;
	public UUID creatorUniqueId;
	private boolean intentCreator;
	public transient boolean isLoading;
	public long lastActivatedTime = 0;
	private transient String tabId;		// tab identifier
	private boolean useDesktopVersion = false;

	public BrowserObject(BrowserObjects parent, BrowserObject creator, RemoteViewBrowser remoteBrowser, WebView objectBrowser,
						 String pwebtitle, String pweburl, boolean intentCreated, String tabId, boolean flashMode) {
		this.parent = parent;
		this.webtitle = pwebtitle;
		this.weburl = pweburl;
		browser = objectBrowser;
		this.remoteBrowser = remoteBrowser;
		this.flashMode = flashMode;
		this.historyList = new ArrayList();
		historyPosition = 0;
		uniqueId = UUID.randomUUID();
		if (creator != null)
			this.creatorUniqueId = creator.getUniqueId();

		this.intentCreator = intentCreated;
		this.lastActivatedTime = System.currentTimeMillis();
		this.tabId = tabId;
	}

	/**
	 * Drops the entries newer than the current position, then pushes onto the front. For example,
	 * [C,B,A] at position 1 (on B) becomes [D,B,A] at position 0.
	 */
	private void addHistoryEntry(String name, String url) {
		/* Remove all the items between current and 0 position */
		// just a double check
		if (historyPosition <= 0)
			historyPosition = 0;
		for (int i = 0; i < historyPosition ; i++) {
			if (this.getHistoryList().size() > 0) {
				getHistoryList().remove(0);
			}
		}
		historyPosition = 0;
		getHistoryList().add(0,new BrowserURLObject(name, url));
	}

	public void enableDesktopVersion() {
		useDesktopVersion = true;
		refreshUserAgent();
	}


	public WebView getBrowser() {
		return browser;
	}

	/**
	 * Shares parent, views and uniqueId with the original, so both are found by
	 * findObjectByUniqueId. History entries are copied one by one. useDesktopVersion is not
	 * carried over, and lastActivatedTime is reset to now.
	 */
	public BrowserObject getCopy() {
		BrowserObject temp;
		temp = new BrowserObject(parent,null,remoteBrowser,browser,  webtitle, weburl,intentCreator,tabId,flashMode);
		temp.creatorUniqueId = this.creatorUniqueId;
		temp.isLoading = isLoading;
		temp.lastUpdateTime = lastUpdateTime;
		temp.historyPosition = historyPosition;
		temp.uniqueId = uniqueId;
		temp.historyList = new ArrayList<>();
		for(Object o: this.historyList) {
			BrowserURLObject urlObject = (BrowserURLObject) o;
			temp.historyList.add(urlObject.getCopy());
		}
		return temp;
	}

	public UUID getCreatorUniqueId() {
		return creatorUniqueId;
	}

	public ArrayList getHistoryList() {
		return historyList;
	}

	public String getTabId() {
		return tabId;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	/**
	 * The override applies only in desktop mode; otherwise this returns null.
	 */
	public String getUserAgentString() {
		if (useDesktopVersion) {
			return SettingsMenu.userAgentStrings[1];
		} else {
			return null;
		}
	}

	public View getView() {
		if (isFlashMode()) {
			return remoteBrowser;
		} else {
			return getBrowser();
		}
	}

	public String getWebtitle() {
		return webtitle;
	}

	public String getWeburl() {
		return weburl;
	}

	public boolean goBack() {
		if (getHistoryList().size() == 0)
			return false;

		historyPosition++;

		// Clamps at the oldest entry and returns false without loading anything.
		if (historyPosition > getHistoryList().size() - 1) {
			historyPosition = getHistoryList().size() - 1;
			return false;
		}

		BrowserURLObject urlObject = (BrowserURLObject) getHistoryList().get(historyPosition);
		if (urlObject == null)
			return false;

		if (isFlashMode()) {
			if (remoteBrowser != null) {
				remoteBrowser.sendGo(urlObject.getWeburl());
			}
		}
		else {
			if (browser != null) {
				browser.loadUrl(urlObject.getWeburl());
			}
		}

		return true;
	}


	public void goForward() {
		if (getHistoryList().size() == 0)
			return;

		historyPosition--;

		// Already at the newest entry: the position is clamped back to 0 and nothing loads.
		if (historyPosition < 0) {
			historyPosition = 0;
			return;
		}

		BrowserURLObject urlObject = (BrowserURLObject) getHistoryList().get(historyPosition);
		if (urlObject == null)
			return;

		if (isFlashMode()) {
			if (remoteBrowser != null) {
				remoteBrowser.sendGo(urlObject.getWeburl());
			}
		}
		else {
			if (browser != null) {
				browser.loadUrl(urlObject.getWeburl());
			}
		}

	}


	public boolean isFlashMode() {
		return flashMode;
	}

	public boolean isIntentCreated() {
		return intentCreator;
	}

	/**
	 * A tab counts as a popup when it was created from another tab.
	 */
	public boolean isPopup() {
		return this.creatorUniqueId != null;
	}


	public void refreshUserAgent() {
		if (this.getBrowser() != null) {

			int useId = SettingsMenu.getUserAgentSetting();

			// A setting above 4 falls back to index 0.
			String userAgentString = SettingsMenu.userAgentStrings[useId <= 4 ? useId : 0];

			/* in case we are using mobile mode and we have an override saved we need to use it */
			if (useId == 0 && getUserAgentString() != null) {
					userAgentString = getUserAgentString();
			}

			// A new user agent takes effect on the page only after the reload.
			this.getBrowser().getSettings().setUserAgentString(userAgentString);
			this.getBrowser().reload();
		}
	}

	public void reload() {
		if (isFlashMode()) {
			if (remoteBrowser != null) {
				Logger.log("Flash reloading...");
				remoteBrowser.reload();
			}
		}
		else {
			if (browser != null) {
				browser.reload();
			}
		}
	}

	public void setBrowser(WebView browser) {
		this.browser = browser;
	}

	public void setFlashMode(boolean flashMode) {
		this.flashMode = flashMode;
		// A mode switch clears the loading flag, because any load in progress belonged to the
		// other view.
		isLoading = false;
	}

	public void setHistoryList(ArrayList historyList) {
		this.historyList = historyList;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}


	public void updateLocation( String pwebtitle, String pweburl) {
		// Blank URLs are ignored entirely, and a blank title falls back to the URL.
		if ( pweburl == null || pweburl.trim().isEmpty()) {
			return;
		}

		if ( pwebtitle == null || pwebtitle.trim().isEmpty())	{
			pwebtitle = pweburl;
		}

		/* no changes to history if page did not change */
		if ( pwebtitle.equals(this.webtitle) && pweburl.equals(this.weburl) ) {
			return;
		}

		this.webtitle = pwebtitle;
		this.weburl = pweburl;
		// Listeners are notified before the history changes, including the early returns below.
		parent.tabUpdated(this);

		if (this.getHistoryList() == null) {
			this.setHistoryList(new ArrayList());
			historyPosition = 0;

		}

		if (historyPosition < 0)	{
			historyPosition = 0;
		}

		// Clamps the position into [0, size-1] so that the get calls below stay in range.
		if ( historyPosition >= this.getHistoryList().size() && this.getHistoryList().size() > 0 )	{
			historyPosition = this.getHistoryList().size() - 1;
		}

		if ( this.getHistoryList().size() == 0 ) {
			addHistoryEntry(pwebtitle, pweburl);
			lastUpdateTime = System.currentTimeMillis();
		}
		else {
			String lastEntryURL = ((BrowserURLObject)this.getHistoryList().get(historyPosition)).getWeburl();
			String lastEntryTitle = ((BrowserURLObject)this.getHistoryList().get(historyPosition)).getWebtitle();

			/* if last entry has the same URL we just update the title */
			if (lastEntryURL.compareTo(pweburl) == 0 ) {
				((BrowserURLObject)this.getHistoryList().get(historyPosition)).setWebtitle(pwebtitle);
				lastUpdateTime = System.currentTimeMillis();
			}
			else {

				long currentTime = System.currentTimeMillis();

					// we have 2 cases, first when at position 0, the second when we are somewhere else and we just did a history back
				if(historyPosition == 0 && (
						currentTime - lastUpdateTime < 2000 ||   // we have something recently put at position 0 so we just replace it
						(lastEntryURL.equals(lastEntryTitle) && currentTime - lastUpdateTime < 5000)  )) { // we didn't have any title for a while so we use more delay before we will update the title
					((BrowserURLObject)this.getHistoryList().get(0)).setWebtitle(pwebtitle);
					((BrowserURLObject)this.getHistoryList().get(0)).setWeburl(pweburl);
					lastUpdateTime = System.currentTimeMillis();
				}
				else {

					// still we need to check if current position in history is not where we just came from, keep the current position in that case
					if ( historyPosition == 0 ) {
						// proceed
					}
					else {
							// check one position before the current
						if ( ((BrowserURLObject)this.getHistoryList().get(historyPosition - 1)).getWeburl().equals(pweburl) ) {
							return;		// don't change position if we are going back then changing the page to the same entry
						}

						if (this.getHistoryList().size() >= historyPosition + 2 ) {
							// there is a forward position, lets check if it is what we are planning to put here
							if( ((BrowserURLObject)this.getHistoryList().get(historyPosition + 1)).getWeburl().equals(pweburl)  ) {
								return;		// no changes to history, we were moving forward and visiting the same URL - no need to renew history
							}
						}

					}

					Logger.log("more than a second since history insert");
					addHistoryEntry(pwebtitle, pweburl);
					if (historyPosition == 0)
						lastUpdateTime = System.currentTimeMillis();
				}
			}
		}

		// limit history size
		if (this.getHistoryList().size() > 100) {
			this.getHistoryList().remove(this.getHistoryList().size() - 1);
		}

	}

}
