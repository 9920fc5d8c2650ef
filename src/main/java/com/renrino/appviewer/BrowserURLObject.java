/*
 * Holds a title and URL pair. getCopy returns a new object holding the same two references, so
 * later setter calls on the copy leave the original unchanged.
 */
package com.renrino.appviewer;

import java.io.Serializable;

/**
 * A history entry or URL-bar row: title and URL. A null URL marks a search suggestion. Saved with
 * the tabs, so it is Serializable.
 */
public class BrowserURLObject implements Serializable {
    /**
     * Part of the serialized form; a different value makes earlier saved tab data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String webtitle;
    private String weburl;

    public BrowserURLObject(String webtitle, String weburl) {
        this.webtitle = webtitle;
        this.weburl = weburl;
    }

    public String getWebtitle() {
        return webtitle;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWebtitle(String webtitle) {
        this.webtitle = webtitle;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public BrowserURLObject getCopy() {
        return new BrowserURLObject(webtitle, weburl);
    }
}
