/*
 * Plain field bag for one cookie. The fields are package-private and only the constructor sets
 * them here, so code in the same package reads them directly.
 */
package com.renrino.appviewer;

import java.io.Serializable;

/**
 * A cookie the remote browser sent; kept in the controller's cookie store, which is saved to a
 * file, so it is Serializable.
 */
public class CookieObject implements Serializable {
    private static final long serialVersionUID = 1L;
    String name;
    String value;
    String domain;
    String domain2;
    String path;
    boolean secure;
    boolean httpOnly;
    /**
     * Kept as the String the constructor received; nothing here parses it or checks it against
     * session.
     */
    String expires;
    boolean session;

    public CookieObject(String name, String value, String domain, String domain2, String path, boolean secure, boolean httpOnly, String expires, boolean session) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.domain2 = domain2;
        this.path = path;
        this.secure = secure;
        this.httpOnly = httpOnly;
        this.expires = expires;
        this.session = session;
    }
}
