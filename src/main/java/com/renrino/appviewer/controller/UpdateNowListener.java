/*
 * Accept handler of the update prompt. It opens the store listing through AppUtils with the
 * controller's activity as context, and the dialog itself is not touched here.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;

class UpdateNowListener implements DialogInterface.OnClickListener {
    final BrowserController controller;

    UpdateNowListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // Opens the store listing with the controller's activity. The button index is ignored.
        AppUtils.openStoreListing(controller.activity);
    }
}
