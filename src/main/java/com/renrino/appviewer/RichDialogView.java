/*
 * Full-screen popup that shows an HTML page from a zip archive in the app's files directory, with
 * a row of buttons below it. loadArchive opens the archive, builds the WebView and the button bar,
 * and makes this view the activity's activePopup, remembering the popup before it. addButton then
 * adds buttons, and close detaches the view, closes the archive and restores the earlier popup.
 * Page content and "do" action requests are served by LocalContentWebViewClient, which reads
 * zipFile and callback from this view.
 */
package com.renrino.appviewer;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrino.photon.R;

import java.io.IOException;
import java.util.zip.ZipFile;

public class RichDialogView extends RelativeLayout {

    MainActivity activity;
    /**
     * Stays open while the dialog is shown; read by LocalContentWebViewClient and closed by close.
     */
    ZipFile zipFile;
    ActionCallback callback;
    private WebView webView;
    private LinearLayout buttonBar;
    /**
     * The popup that was active before this one, so popups form a chain that close unwinds one
     * step at a time.
     */
    RichDialogView previousView;

    public RichDialogView(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Requires a parent and an open archive from a successful loadArchive; an error while closing
     * the zip is ignored.
     */
    public void close()
    {
        ((ViewGroup)getParent()).removeView(this);

        try {
            zipFile.close();
        } catch (IOException ioe) {
        }

        activity.activePopup = previousView;
    }

    /**
     * Needs the button bar built by loadArchive. Each button gets weight 1, so the buttons share
     * the row evenly.
     */
    public void addButton(String title,final Runnable callback)
    {
        Button button = new Button(getContext());

        button.setText(title);
        button.setBackgroundResource(android.R.color.holo_blue_light);
        button.setOnClickListener(new DismissOnClickListener(this,callback));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
        // 20 dp in pixels: at density 2.0 that is 40 px on each side and below.
        int spacing = (int)(activity.getResources().getDisplayMetrics().density*20.0f);
        lp.leftMargin = spacing;
        lp.rightMargin = spacing;
        lp.bottomMargin = spacing;
        button.setLayoutParams(lp);

        buttonBar.addView(button);
    }

    /**
     * The archive name is resolved under the app's files directory; if it cannot be opened, false
     * is returned and nothing else changes. The view is not attached to a parent here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean loadArchive(String archive)
    {
        try {
            zipFile = new ZipFile(getContext().getFilesDir().getAbsolutePath()+"/"+archive);
        } catch (Exception e) {
            return false;
        }

        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placed above the button bar by id; RelativeLayout resolves the rule at layout time,
        // after the bar has been added below.
        lp.addRule(RelativeLayout.ABOVE,R.id.fullScreenWebViewButtonBar);
        container.setLayoutParams(lp);
        addView(container);

        webView = new WebView(getContext());
        webView.setId(R.id.fullScreenWebViewWebView);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        setBackgroundColor(Color.WHITE);

        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript is on, while file access, plugins and new windows are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);

        container.addView(webView);

        webView.setWebViewClient(new LocalContentWebViewClient(this));
        // LocalContentWebViewClient answers this URL with the archive entry "index.html".
        webView.loadUrl("http://richdialog.example/index.html");

        buttonBar = new LinearLayout(getContext());
        buttonBar.setId(R.id.fullScreenWebViewButtonBar);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        int spacing = (int)(activity.getResources().getDisplayMetrics().density*20.0f);
        lp.leftMargin = spacing;
        lp.rightMargin = spacing;
        lp.bottomMargin = spacing;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonBar.setLayoutParams(lp);
        addView(buttonBar);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // Pushes this view onto the popup chain; close pops it.
        previousView = activity.activePopup;
        activity.activePopup = this;
        return true;
    }
}
