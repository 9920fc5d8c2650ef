/*
 * Handles declining the SetHomepage offer by sending only a Commerce DeclineBuy tracking event. No
 * setting changes, and the SettingsMenu argument is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;

class DeclineHomepageListener implements DialogInterface.OnClickListener
{ DeclineHomepageListener(SettingsMenu menu){ }

  @Override
  public void onClick(DialogInterface dialog, int which)
  { AppUtils.trackEvent(EventCategory.Commerce, EventAction.DeclineBuy, "SetHomepage");
  }
}
