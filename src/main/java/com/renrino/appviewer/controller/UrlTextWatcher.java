/*
 * Reacts to each edit of the URL field by showing the history dropdown if it is hidden and asking
 * the controller to schedule suggestions; the before and during callbacks only log.
 */
package com.renrino.appviewer.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

class UrlTextWatcher implements TextWatcher {
    final BrowserController controller;

    UrlTextWatcher(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppUtils.log("URLTextField: afterTextChanged");
        EditText urlText = controller.activity.findViewById(R.id.urlText);
        urlText.setCursorVisible(true);
        if (this.controller.urlHistoryList.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controller.urlHistoryList.getLayoutParams();
            // Sized only when the dropdown goes from hidden to shown: two thirds of the field
            // width, but at least 240 dp. A 300 px field at density 2 gives 198 px, which is
            // raised to 480.
            params.width = (int) (((urlText.getWidth()) * .66));
            if (params.width < (240 * this.controller.displayDensity)) {
                params.width = (int) (240 * this.controller.displayDensity);
            }
            this.controller.urlHistoryList.setLayoutParams(params);
            controller.urlHistoryList.setVisibility(View.VISIBLE);
        }
        this.controller.scheduleSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        AppUtils.log("URLTextField: beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppUtils.log("URLTextField: onTextChanged");
    }
}
