/*
 * Public mutable fields with no checks. The constructor sets nothing, so callers fill them
 * afterwards, and unset strings stay null.
 */
package com.renrino.appviewer.controller;

/**
 * Plain holder for one cookie waiting to be sent to the flash session; the owner argument is not
 * kept.
 */
class PendingCookie {
    PendingCookie(BrowserController owner) {
    }

    public String name;
    public String value;
    public String path;
    public String domain;
    public boolean secure;
}
