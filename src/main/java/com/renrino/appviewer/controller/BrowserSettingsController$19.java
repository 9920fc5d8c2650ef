/*
 * Click listener for the OK button of the homepage editor: it validates the typed URL and either
 * stores it or shows an error dialog.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Patterns;
import android.widget.EditText;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$19
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;
    /**
     * The editor shown in the dialog; it is read only when OK is pressed, so later edits count.
     */
    final EditText text;

    BrowserSettingsController$19(BrowserSettingsController controller, EditText text) {
        this.controller = controller;
        this.text = text;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        String url = this.text.getText().toString();
        boolean isValid = false;
        if (Patterns.WEB_URL.matcher(url).matches()) {
            isValid = true;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
        }
        if (isValid) {
            // The homepage is saved before the host is parsed, so an exception in the analytics
            // part below skips only the tracking and the save still stands.
            CommonUtils.putStringSetting(CommonUtils.SettingNames.DEFAULT_HOMEPAGE, url);
            try {
                String hostname = Uri.parse(url).getHost();
                CommonUtils.trackEvent(CommonUtils.EventCategory.Settings, CommonUtils.EventAction.SetHomepage, "customHomepage");
                CommonUtils.setUserDimension(CommonUtils.UserDimension.Homepage, hostname);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        // This is reached only when the pattern did not match. The editor dialog has already
        // closed, so the user must reopen it to try again.
        new AlertDialog.Builder(controller.activity)
        .setTitle("Invalid home page")
        .setMessage("The home page specified is not valid. Please try again.")
        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int n) {
                dialogInterface.cancel();
            }
        }).show();
    }
}
