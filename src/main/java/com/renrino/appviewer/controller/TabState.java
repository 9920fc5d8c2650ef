package com.renrino.appviewer.controller;

/**
 * Plain holder for one tab's saved fields; the owner argument is not kept.
 */
class TabState {
    TabState(BrowserController owner) {
    }

    public String searchUrl;
    public String faviconUrl;
    public String url;
    public String title;
    public boolean flashMode;
}
