/*
 * Keeps the ordered list of browser tabs and the index of the active one, and reports each
 * addition, removal, update and activation change to a BrowserObjectsListener. Tabs made through
 * add take this collection as their parent, so their updateLocation calls come back through
 * tabUpdated. The listener is transient and used without a null check. setDelegate must therefore
 * run before add, remove, tabUpdated or any activation change, and again after deserialization.
 */
package com.renrino.appviewer;

import android.webkit.WebView;

import com.renrino.appviewer.controller.RemoteViewBrowser;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.LRUSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class BrowserObjects implements Iterable<BrowserObject>, Serializable {

    public static final int MAX_COOKIE_URL_CACHE_SIZE = 1000;
    private static final long serialVersionUID = 1;
    ArrayList objects = new ArrayList();
    transient BrowserObjectsListener callback;
    /**
     * -1 means no tab is active; remove also sets it to -1 when the active tab is removed.
     */
    int activeIndex = -1;
    /**
     * Built with MAX_COOKIE_URL_CACHE_SIZE as its size; getCopy clones it rather than sharing it.
     */
    public LRUSet domainsVisited = new LRUSet(MAX_COOKIE_URL_CACHE_SIZE);

    public int add(BrowserObject creator, RemoteViewBrowser remoteBrowser, WebView objectBrowser, String pwebtitle, String pweburl, boolean intentCreated, String tabId, boolean flashMode) {
        BrowserObject newObject = new BrowserObject(this, creator, remoteBrowser, objectBrowser, pwebtitle, pweburl, intentCreated, tabId, flashMode);
        objects.add(newObject);
        callback.onTabAdded(this, newObject);
        // The new tab always goes at the end, so its index is the size minus one.
        return (objects.size() - 1);
    }

    public int findObjectByUniqueId(UUID uniqueId) {
        for (int i = 0; i < objects.size(); i++) {
            if (((BrowserObject) objects.get(i)).getUniqueId().equals(uniqueId)) {
                return i;
            }
        }
        // Linear scan; returns -1 when no tab has that id.
        return -1;
    }

    public BrowserObject get(int index) {
        return (BrowserObject) objects.get(index);
    }

    public BrowserObject getActiveObject() {
        int index = 0;
        // An out-of-range index, including -1, falls back to the first tab. For example,
        // activeIndex -1 with three tabs returns tab 0, and activeIndex itself is not changed.
        if (activeIndex >= 0 && activeIndex <= (objects.size() - 1)) {
            index = activeIndex;
        } else {
            if (size() == 0) {
                return null;
            } else {
                index = 0;
            }
        }
        return get(index);
    }

    public int getActiveObjectIndex() {
        return activeIndex;
    }

    public BrowserObjects getCopy() {
        BrowserObjects box = new BrowserObjects();
        // The copy shares the listener. Each copied tab still has this original collection as its
        // parent, because BrowserObject.getCopy passes the same parent.
        box.callback = this.callback;
        box.activeIndex = this.activeIndex;
        box.objects = new ArrayList();
        for (Object o : this.objects) {
            BrowserObject tab = (BrowserObject) o;
            box.objects.add(tab.getCopy());
        }
        box.domainsVisited = (LRUSet) domainsVisited.clone();
        return box;
    }

    public BrowserObject getObjectForWebview(WebView webview) {
        for (int i = 0; i < objects.size(); i++) {
            // Matches by reference, so only the exact WebView instance a tab holds is found.
            if (((BrowserObject) objects.get(i)).getBrowser() == webview) {
                return (BrowserObject) objects.get(i);
            }
        }
        return null;
    }

    @Override
    public Iterator<BrowserObject> iterator() {
        return objects.iterator();
    }

    /**
     * Removing a tab before the active one shifts the active index down; for example, active 3
     * with 1 removed becomes 2. Removing the active tab sets it to -1. onTabRemoved always
     * receives the removed index, which may now name the next tab or be out of range.
     */
    public void remove(int index) {
        objects.remove(index);

        /* if we are deleting something before the active one we update the active one index */
        if (activeIndex > index) {
            activeIndex--;
        } else {
            /* If we are deleting the active we will tell the callback to reset the active view */
            if (activeIndex == index) {
                activeIndex = -1;
                callback.onActiveTabChanged(this, -1);
            }
        }
        callback.onTabRemoved(this, index);
    }

    public void setActiveObject(BrowserObject object) {
        for (int i = 0; i < objects.size(); i++) {
            // Matches by reference. An object that is not in the list, or is already active,
            // changes nothing and fires no callback. Unlike setActiveObjectIndex, it leaves
            // lastActivatedTime unchanged.
            if (objects.get(i) == object) {
                if (i != activeIndex) {
                    activeIndex = i;
                    callback.onActiveTabChanged(this, i);
                }
            }
        }


    }

    public void setActiveObjectIndex(int index) {
        // Out-of-range indices are logged and ignored instead of throwing.
        if (index < 0 || index >= objects.size()) {
            AppUtils.log("Invalid tab index selected, ignoring");
        } else {
            if (index != activeIndex) {
                activeIndex = index;
                ((BrowserObject) objects.get(index)).lastActivatedTime = System.currentTimeMillis();
                callback.onActiveTabChanged(this, index);
            }
        }
    }

    public void setDelegate(BrowserObjectsListener cb) {
        callback = cb;
    }

    public int size() {
        return objects.size();
    }

    public void tabUpdated(BrowserObject object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                callback.onTabUpdated(this, i, object);
            }
        }
    }
}
