/*
 * Handles the Close button of the message dialog by clearing AVScriptHelper.showingMessage, so a
 * script can show its next message.
 */
package com.renrino.config;

import android.content.DialogInterface;

class ShowMessageClickListener implements DialogInterface.OnClickListener {
    //region Constructors
    ShowMessageClickListener(ShowMessageTask owner)
    {
    }
    //endregion

    //region Implementation of OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AVScriptHelper.showingMessage = false;
    }
    //endregion
}
