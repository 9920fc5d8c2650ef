/*
 * Handles the Go action or an Enter key in the URL field: it hides the history dropdown, records a
 * navigation for the active tab, loads the text as a URL or search, and hides the soft keyboard.
 * It returns true for every action, so each one counts as handled, even those it ignores.
 */
package com.renrino.appviewer.controller;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
    final BrowserController controller;

    UrlEditorActionListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == null) {
            return true;
        }
        AppUtils.log("URLTextField: OnEditorAction");
        // event is null for IME actions; since && binds tighter than ||, this reads as Go, or a
        // key event whose code is Enter.
        if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Reads the field by id from the activity rather than using v.
            EditText input = controller.activity.findViewById(R.id.urlText);
            if (input != null) {
                Editable content = input.getText();
                if (content != null) {
                    String url = content.toString();
                    if (url != null) {
                        controller.urlHistoryList.setVisibility(View.GONE);
                        if(controller.browserObjects.getActiveObject() != null){
                            AppUtils.trackNavigation(url, controller.browserObjects.getActiveObject().isFlashMode(), true);
                        }
                        controller.loadUrlOrSearch(url);
                    }
                }
                // The keyboard is hidden even when the text could not be read, provided the field
                // exists and has a window token.
                InputMethodManager imm = (InputMethodManager)controller.activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    IBinder iBinder = input.getWindowToken();
                    if (iBinder != null)
                        imm.hideSoftInputFromWindow(iBinder, 0);
                }
            }
        }
        return true;
    }
}
