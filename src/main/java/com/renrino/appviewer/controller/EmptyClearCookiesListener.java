/*
 * A no-op button handler for the clear-cookies dialog; the click only closes it, and the argument
 * is ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class EmptyClearCookiesListener implements DialogInterface.OnClickListener {
    EmptyClearCookiesListener(BookmarkController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
