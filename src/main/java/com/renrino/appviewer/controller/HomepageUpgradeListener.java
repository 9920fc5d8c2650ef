/*
 * Accept handler for the SetHomepage offer. It starts SettingsMenu's upgrade flow with false and
 * the SetHomepage label, and the button index is ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

  class HomepageUpgradeListener implements DialogInterface.OnClickListener
{ final SettingsMenu manager;
  HomepageUpgradeListener(SettingsMenu menu){ manager = menu; }

  @Override
  public void onClick(DialogInterface dialog, int which)
  { manager.startUpgradeFlow(false, "SetHomepage");
  }
  }
