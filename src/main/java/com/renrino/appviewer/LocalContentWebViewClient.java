/*
 * Serves every request for the host richdialog.example from the dialog's zip archive, and turns
 * requests for the path "do" into action posts. Requests for other hosts load normally.
 */
package com.renrino.appviewer;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class LocalContentWebViewClient extends WebViewClient
{
    final RichDialogView dialogView;

    LocalContentWebViewClient(RichDialogView dialogView)
    {
        this.dialogView = dialogView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, final String url)
    {
        try {
            Uri uri = Uri.parse(url);
            // Returning null lets the WebView fetch any other host itself.
            if (!"richdialog.example".equals(uri.getHost()))
                return null;

            String path = uri.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            if (path.equalsIgnoreCase("do")) {
                final String actionId = uri.getQueryParameter("action");
                // The action is posted to the view's handler because this method runs off the UI
                // thread; with no callback the action is dropped, but the empty page is still
                // returned.
                if (dialogView.callback != null) {
                    dialogView.getHandler().post(new RemoveViewRunnable(this,actionId));
                }

                ByteArrayInputStream io = new ByteArrayInputStream("<html><body></body></html>".getBytes());
                return new WebResourceResponse("text/html","utf-8",io);
            }

            // any other path is served from the dialog's zip archive
            ZipEntry entry = dialogView.zipFile.getEntry(path);
            if (entry == null)
                throw new Exception("unknown file");

            String encoding = "utf-8";
            InputStream io = dialogView.zipFile.getInputStream(entry);
            String mimeType;
            // The type is picked from the URL's ending, so a URL with a query string falls through
            // to application/octet-stream; images get no text encoding.
            if (url.endsWith(".html") || url.endsWith(".htm")) {
                mimeType = "text/html";
            } else if (url.endsWith(".png")) {
                mimeType = "image/png";
                encoding = null;
            } else if (url.endsWith(".jpg")) {
                mimeType = "image/jpeg";
                encoding = null;
            } else if (url.endsWith(".css")) {
                mimeType = "text/css";
            } else {
                mimeType = "application/octet-stream";
            }

            return new WebResourceResponse(mimeType, encoding, io);
        } catch (Exception e) {
            // Any failure, including a missing entry, yields an empty response, so the request
            // never reaches the network.
            ByteArrayInputStream io = new ByteArrayInputStream(new byte[0]);
            return new WebResourceResponse("application/octet-stream", null, io);
        }
    }
}
