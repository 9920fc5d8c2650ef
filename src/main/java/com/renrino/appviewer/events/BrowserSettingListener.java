/*
 * One call per change; implementations get the setting and its value from the event.
 */
package com.renrino.appviewer.events;

/**
 * Told by SettingsMenu of each setting change it notifies.
 */
public interface BrowserSettingListener {
    void onBrowserSettingChanged(BrowserSettingEvent event);
}
