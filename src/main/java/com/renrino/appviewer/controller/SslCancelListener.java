/*
 * Dialog button handler that answers a pending WebView SSL error by cancelling the load. Only the
 * error handler is kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener
{ final SslErrorHandler handler;
  SslCancelListener(BrowserPageClient client, SslErrorHandler errorHandler){ handler = errorHandler; }

  @Override
  public void onClick(DialogInterface dialog, int which){ handler.cancel(); }

  }
