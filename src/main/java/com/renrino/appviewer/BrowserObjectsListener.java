package com.renrino.appviewer;

/**
 * Listener for tab changes in a BrowserObjects collection. Most events name the tab by its
 * position in the collection; onTabChanged passes the tab itself.
 */
public interface BrowserObjectsListener
{
    /**
     * Event handler to receive notification when a <rc>BrowserObject<rc> has been selected.
     * @param tabs The tab collection from which the tab was selected.
     * @param index The index of the tab which was selected.
     */
    void onTabSelected(BrowserObjects tabs,int index);

    /**
     * Event handler to receive notification when a <rc>BrowserObject<rc> has been opened.
     * @param tabs The tab collection from which the tab was selected.
     * @param index The index of the tab which was opened.
     */
    void onTabOpened(BrowserObjects tabs,int index,BrowserObject browserObject);

    /**
     * Event handler to receive notification when the <rc>BrowserObject</rc> has been changed.
     * @param tabs The tab collection from which the tab was selected.
     * @param selected The tab which was activated.
     */
    void onTabChanged(BrowserObjects tabs,BrowserObject selected);

    /**
     * Event handler to receive notification when a <rc>BrowserObject<rc> has been closed.
     * @param tabs The tab collection from which the tab was selected.
     * @param index The index of the tab which was closed.
     */
    void onTabClosed(BrowserObjects tabs,int index);
}
