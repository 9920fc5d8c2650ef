/*
 * Builds and shows, on the main thread, the alert dialog a script asked for through
 * AVScriptHelper.showMessage. The dialog cannot be cancelled, so only its Close button, through
 * ShowMessageClickListener, clears the showingMessage flag set here.
 */
package com.renrino.config;

import android.app.AlertDialog;

import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.utils.AppUtils;

class ShowMessageTask implements Runnable {
    //region Constructors
    ShowMessageTask(AVScriptHelper owner, String title, String message) {
        this.title = title;
        this.message = message;
    }
    //endregion

    //region Private fields
    private final String title;
    private final String message;
    //endregion

    //region Implementation of Runnable
    @Override
    public void run() {
        // Drops a message that was queued while another dialog is still open.
        if (AVScriptHelper.showingMessage)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Close", new ShowMessageClickListener(this));
        try {
            builder.show();
            // Set only after show returns, so a failed show leaves new messages allowed.
            AVScriptHelper.showingMessage = true;
        }
        catch (Exception x)
        {
            AppUtils.log("Cannot show dialog in scrip helper");
        }
    }
    //endregion
}
