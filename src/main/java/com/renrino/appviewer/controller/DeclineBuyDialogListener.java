/*
 * Dialog button listener that records a Commerce DeclineBuy analytics event labelled
 * Discountpopup; the BrowserController passed to the constructor is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class DeclineBuyDialogListener implements DialogInterface.OnClickListener {

    DeclineBuyDialogListener(BrowserController screen) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "Discountpopup");
    }
}
