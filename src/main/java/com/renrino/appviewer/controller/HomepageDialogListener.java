/*
 * Checks the home page typed into the dialog and, if it is a web URL, saves it as the default home
 * page setting; otherwise it shows an error dialog. A saved page also sends an analytics event and
 * records its host as a user dimension.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Patterns;
import android.widget.EditText;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.appviewer.utils.CommonUtils.UserDimension;

class HomepageDialogListener implements DialogInterface.OnClickListener {
    HomepageDialogListener(SettingsMenu owner, EditText editText) {
        this.owner = owner;
        this.urlInput = editText;
    }

    public void onClick(DialogInterface dialog, int id) {
        Uri uri;
        String url;
        boolean validWeb = false;

        url = urlInput.getText().toString();

        if (Patterns.WEB_URL.matcher(url).matches()) {
            validWeb = true;

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
        }

        if (!validWeb) {
            new AlertDialog.Builder(this.owner.activity).setTitle("Invalid home page").setMessage("The home page specified is not valid. Please try again.")
                    .setPositiveButton("Dismiss", new NoOpDialogListener(this))
                    .show();
        } else {
            AppUtils.setStringSetting(CommonUtils.SettingNames.DEFAULT_HOMEPAGE, url);
            // The setting is already saved at this point, so a failure while parsing the host or
            // tracking does not undo it.
            try {
                uri = Uri.parse(url);
                String host = uri.getHost();
                AppUtils.trackEvent(CommonUtils.EventCategory.Settings, CommonUtils.EventAction.SetHomepage, "customHomepage");
                AppUtils.setUserDimension(CommonUtils.UserDimension.Homepage, host);
            } catch (Exception e1) {

            }
        }
    }

    final SettingsMenu owner;
    final EditText urlInput;
}
