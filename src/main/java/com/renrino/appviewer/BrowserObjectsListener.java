package com.renrino.appviewer;

/**
 * Listener for tab changes in a BrowserObjects collection. Most events name the tab by its
 * position in the collection; onTabAdded passes the tab itself.
 */
public interface BrowserObjectsListener
{
    /**
     * Event handler to receive notification when a <rc>BrowserObject<rc> has been removed.
     * @param tabs The tab collection from which the tab was removed.
     * @param index The index the removed tab had.
     */
    void onTabRemoved(BrowserObjects tabs,int index);

    /**
     * Event handler to receive notification when a <rc>BrowserObject<rc> has been updated.
     * @param tabs The tab collection holding the tab.
     * @param index The index of the tab which was updated.
     */
    void onTabUpdated(BrowserObjects tabs,int index,BrowserObject browserObject);

    /**
     * Event handler to receive notification when a <rc>BrowserObject</rc> has been added.
     * @param tabs The tab collection to which the tab was added.
     * @param added The tab which was added.
     */
    void onTabAdded(BrowserObjects tabs,BrowserObject added);

    /**
     * Event handler to receive notification when the active <rc>BrowserObject<rc> has changed.
     * @param tabs The tab collection from which the tab was selected.
     * @param index The index of the tab which is now active, or -1 for none.
     */
    void onActiveTabChanged(BrowserObjects tabs,int index);
}
