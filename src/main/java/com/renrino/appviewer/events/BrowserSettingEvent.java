/*
 * Immutable once built: setting and value are final and have only getters. getSource comes from
 * EventObject, which rejects a null source.
 */
package com.renrino.appviewer.events;

import com.renrino.appviewer.controller.BrowserSettings;

import java.util.EventObject;

/**
 * A changed setting and its new value (the stored spinner position), sent by SettingsMenu.
 */
public class BrowserSettingEvent extends EventObject {
    private final BrowserSettings setting;
    private final int value;

    public BrowserSettingEvent(Object source, BrowserSettings setting, int value) {
        super(source);
        this.setting = setting;
        this.value = value;
    }

    public BrowserSettings getSetting() {
        return setting;
    }

    public int getValue() {
        return value;
    }
}
