/*
 * Dialog button handler that answers a pending WebView SSL error by telling the WebView to
 * continue loading the page.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener
{ final SslErrorHandler handler;
  SslProceedListener(BrowserPageClient client, SslErrorHandler errorHandler){ handler = errorHandler; }

  @Override
  public void onClick(DialogInterface dialog, int which){ handler.proceed(); }

  }
