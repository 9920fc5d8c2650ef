/*
 * Handles the page events of a tabbed WebView browser. As pages start and finish, it switches the
 * active tab's progress bar, stop button and refresh button, records each tab's title and URL, and
 * schedules an auto-save. A load error can go three ways: a non-web scheme is handed to another
 * app, a missing network brings up a notice, and an unresolvable address is turned into a search.
 * HTTP auth and SSL problems open dialogs. When ad blocking is on, requests to listed hosts get
 * empty responses. App-store links are sent to a store app rather than loaded.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.StoreTypes;
import com.renrino.photon.R;

import java.net.URL;
import java.util.List;

class BrowserPageClient extends WebViewClient {
    BrowserPageClient(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // getObjectForWebview can return null, so the loading flag is cleared only when some tab
        // owns this WebView.
        BrowserObject browserObject = owner.browserObjects.getObjectForWebview(webView);
        if (browserObject != null)
            browserObject.isLoading = false;

        // The progress bar and the stop and refresh buttons are shared by all tabs. They change
        // only when the finished page belongs to the tab on screen, so a background tab finishing
        // leaves them as they are.
        if ((owner.browserObjects.getActiveObject().getBrowser() != null) && (owner.browserObjects.getActiveObject().getBrowser() == webView)) {
            owner.progressBar.setVisibility(View.GONE);
            owner.stopButton.setVisibility(View.GONE);
            owner.refreshButton.setVisibility(View.VISIBLE);
        }
        for (BrowserObject b : owner.browserObjects) {
            if ((b == null) || (b.getBrowser() == null)) {
                continue;
            }
            // A flash-mode tab keeps its recorded location, and the URL field is not updated, when
            // its page finishes.
            if ((b.getBrowser() == webView) && (b.isFlashMode() == true))
                continue;
            if (b.getBrowser() == webView) {
                if (owner.browserObjects.getActiveObject() == b)
                    owner.updateUrlField(webView.getUrl());

                // Any matching non-flash tab that finishes a page hides the history dropdown, even
                // when it is a background tab.
                owner.urlHistoryList.setVisibility(View.GONE);
                b.updateLocation(webView.getTitle(), webView.getUrl());
            }
        }
        // This runs after every finished page, flash-mode ones included. CookieSyncManager.sync
        // then writes the in-memory cookies to persistent storage.
        owner.scheduleAutoSave(false);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Ads are refreshed on every page start in any tab, before the tab lookup.
        owner.updateAds();

        AppUtils.log("Start page :" + webView.getTitle());

        BrowserObject browserObject = owner.browserObjects.getObjectForWebview(webView);

        if (browserObject != null)
            browserObject.isLoading = true;

        // For the active tab only, the bar is reset to determinate and the stop button replaces
        // refresh. The location is set with an empty title, because the page title isn't known
        // yet; onPageFinished fills it in later.
        if ((owner.browserObjects.getActiveObject().getBrowser() != null) && (owner.browserObjects.getActiveObject().getBrowser() == webView)) {
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.progressBar.setIndeterminate(false);
            owner.stopButton.setVisibility(View.VISIBLE);
            owner.refreshButton.setVisibility(View.GONE);
            owner.browserObjects.getActiveObject().updateLocation("", url);
            owner.updateUrlField(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppUtils.log("Web error code:" + errorCode + "Failing url:" + failingUrl);

        // shouldOverrideUrlLoading hands market: links to the store app, and the WebView's own
        // failed attempt on them ends here with no dialog or search.
        if (failingUrl != null && failingUrl.startsWith("market:"))
            return;

        try {
            // A URL that is not a web URL and has a scheme other than http or https is opened in
            // an app that can handle it, and the tab steps back off the failed page. Any exception
            // in this block is swallowed, including those from a null URL, a null scheme or a null
            // tab, and handling then continues with the network check below.
            if (!Patterns.WEB_URL.matcher(failingUrl).matches()) {
                Uri uri = Uri.parse(failingUrl);
                if (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager packageManager = this.owner.mainLayout.getContext().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    // Checking for a matching activity first avoids ActivityNotFoundException from
                    // startActivity.
                    boolean isIntentSafe = list.size() > 0;
                    if (isIntentSafe) {
                        this.owner.mainLayout.getContext().startActivity(intent);
                        this.owner.browserObjects.getObjectForWebview(view).goBack();
                        return;
                    }
                }
            }
        } catch (Exception e1) {
        }

        // With no network, only a notice dialog appears and no search is tried.
        if (!this.owner.isNetworkAvailable()) {
            AlertDialog alertDialog = new AlertDialog.Builder(owner.activity).setTitle("Internet not available")
                    .setMessage("Internet is currently not available on this device. Please check your network connection and try again")
                    .setPositiveButton("Okay", new AuthNoOpDialogListener(this)).create();
            if (!owner.activity.isFinishing())
                alertDialog.show();
        } else {
            try {
                URL url = new URL(owner.searchUrlTemplate);
                String searchHost = url.getHost();
                // URLs on the search host are excluded, so a failing search page does not start
                // another search.
                if ((errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_HOST_LOOKUP) && (failingUrl != null && !failingUrl.contains(searchHost))) {
                    String searchUrl = owner.searchUrlTemplate;
                    String searchTerms = failingUrl.replaceFirst("http://", "");
                    searchTerms = searchTerms.replaceFirst("https://", "");
                    searchTerms = searchTerms.replaceAll("/", " ");
                    String finalUrl = searchUrl.replace("{search}", Uri.encode(searchTerms));
                    AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Search, "ErrorSearch");
                    AppUtils.trackSearch(failingUrl, owner.browserObjects.getActiveObject().isFlashMode());
                    owner.loadUrlOrSearch(finalUrl);
                } else
                    super.onReceivedError(view, errorCode, description, failingUrl);
            } catch (Exception e) {
                // If searchUrlTemplate is not a valid URL, or anything else in the search step
                // throws, WebView's default error handling runs.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        // Credentials saved for this host and realm are reused without prompting when the handler
        // permits it; both the username and the password must be non-null.
        if (handler.useHttpAuthUsernamePassword()) {
            String[] autoLogin = view.getHttpAuthUsernamePassword(host, realm);
            if (autoLogin != null && autoLogin[0] != null && autoLogin[1] != null) {
                handler.proceed(autoLogin[0], autoLogin[1]);
                return;
            }
        }

        LayoutInflater factory = (LayoutInflater) owner.mainLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The login layout is inflated without a parent and passed, with the handler, to the Login
        // button's listener.
        final View loginLayout = factory.inflate(R.layout.login, null);

        AlertDialog alert = new AlertDialog.Builder(owner.activity).setTitle("Authentication required")
                .setNegativeButton("Cancel",
                        new HttpAuthCancelDialogListener(this, handler))
                .setPositiveButton("Login",
                        new HttpAuthLoginDialogListener(this, loginLayout, handler)).create();
        alert.setView(loginLayout);
        if (!owner.activity.isFinishing())
            alert.show();
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Each flag on the error adds its own sentence, so several problems are all listed. For
        // example, an expired certificate from an untrusted authority yields both the expiry date
        // and the issuer's common name.
        StringBuilder builder = new StringBuilder();

        if (error.hasError(SslError.SSL_DATE_INVALID))
            builder.append("The date of the certificate is invalid. ");
        if (error.hasError(SslError.SSL_EXPIRED))
            builder.append("The certificate has expired on " + error.getCertificate().getValidNotAfterDate().toString());
        if (error.hasError(SslError.SSL_IDMISMATCH))
            builder.append("The name of the certificate " + error.getCertificate().getIssuedTo().getCName() + " does not match the site you are visiting. ");
        if (error.hasError(SslError.SSL_INVALID))
            builder.append("There is some general error with the certificate. ");
        if (error.hasError(SslError.SSL_NOTYETVALID))
            builder.append("The certificate is not yet valid. It is valid from " + error.getCertificate().getValidNotBeforeDate().toString());
        if (error.hasError(SslError.SSL_UNTRUSTED))
            builder.append("The certificate authority " + error.getCertificate().getIssuedBy().getCName() + " is not trusted. ");

        // Fallback text for when none of the checks above matched.
        if (builder.length() == 0)
            builder.append("Some error has occurred with the certificate. ");

        AlertDialog.Builder alert = new AlertDialog.Builder(owner.activity)
                .setTitle("SSL Error")
                .setMessage("Web site you are trying to visit - " + error.getUrl() + " has an SSL Error - " + builder.toString() + "Do you want to continue?")
                .setNegativeButton("No", new SslCancelListener(this, handler))
                .setPositiveButton("Yes", new SslProceedListener(this, handler));

        // When the activity is finishing the dialog is not shown, and the load is cancelled so it
        // isn't left waiting for an answer.
        if (!this.owner.activity.isFinishing())
            alert.show();
        else
            handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            URL originalUrl = new URL(url);
            String host = originalUrl.getHost().toLowerCase().trim();
            String path = originalUrl.getPath();
            if (path == null || path.isEmpty())
                path = "/";

            if (path.endsWith("/") == false)
                path = path + "/";

            // WebView calls shouldInterceptRequest on background threads, so the shared
            // domainsVisited map is locked while it is checked and updated. Each host and path key
            // is stored once, with an empty value.
            synchronized (this.owner.browserObjects.domainsVisited) {
                String v = (String) this.owner.browserObjects.domainsVisited.get(host + ":" + path);
                if (v == null)
                    this.owner.browserObjects.domainsVisited.put(host + ":" + path, "");
            }

            // Blocking is skipped unless the setting is 0 (on).
            boolean skipAdBlock = SettingsMenu.getAdBlock() != 0;

            // An expired app turns blocking off whatever the setting says.
            if (AppUtils.isExpired() == true)
                skipAdBlock = true;

            if (skipAdBlock == true) {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }

            // The lowercased host is checked against adBlockList. A blocked request gets a
            // text/html response with no data stream instead of a network fetch.
            if (this.owner.adBlockList.contains(host)) {
                WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", null);
                AppUtils.log("blocked domain - " + host);
                return response;
            } else {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }
        } catch (Exception e) {
            // If the URL can't be parsed or any other step fails, the request goes through
            // unblocked and unrecorded.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            return response;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String currentUrl) {
        // Store links are opened outside the WebView: the tab first steps back, then an
        // ACTION_VIEW intent launches the store app. If no app can handle it, the
        // ActivityNotFoundException is ignored.
        if ((currentUrl != null) && (currentUrl.startsWith("market:"))) {
            AppUtils.log("WebView url:" + view.getUrl() + " Current url:" + currentUrl);

            this.owner.goBack();
            final Uri uri = Uri.parse(currentUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                this.owner.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            // Returning false lets the WebView still try the market: URL; the error that follows
            // is dropped in onReceivedError.
            return false;
        } else if ((currentUrl != null) && (currentUrl.startsWith("amzn://apps/android?"))) {
            AppUtils.log("WebView url:" + view.getUrl() + " Current url:" + currentUrl);

            this.owner.goBack();
            final Uri uri = Uri.parse(currentUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                this.owner.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return false;
        } else if ((currentUrl != null) && (currentUrl.startsWith("http://www.amazon.com/gp/mas/dl/android?")) && (AppUtils.getStoreType() == CommonUtils.StoreTypes.AMAZON)) {
            this.owner.goBack();
            String finalUrl = "amzn://apps/android?" + currentUrl.substring(40);

            try {
                Uri uri = Uri.parse(finalUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.owner.activity.startActivity(intent);
            } catch (Exception e) {
                AppUtils.log("Amazon url convert error:" + e.getMessage());
            }

            return false;

        } else if ((currentUrl != null) && (currentUrl.startsWith("https://play.google.com/store/apps") || currentUrl.startsWith("http://play.google.com/store/apps"))) {
            AppUtils.log("WebView 1 url:" + view.getUrl());

            try {
                String finalUrl = "market://details?id=" + currentUrl.replace("http://play.google.com/store/apps/details?id=", "").replace("https://play.google.com/store/apps/details?id=", "");
                this.owner.goBack();
                final Uri uri = Uri.parse(finalUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.owner.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

            return false;
        }

        // All other URLs load normally in the WebView.
        return false;
    }

    final BrowserController owner;
}
