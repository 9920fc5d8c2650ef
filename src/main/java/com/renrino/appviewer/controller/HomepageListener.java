package com.renrino.appviewer.controller;

import android.content.DialogInterface;

  class HomepageListener implements DialogInterface.OnClickListener
{ final SettingsMenu manager;
  HomepageListener(SettingsMenu menu){ manager = menu; }

  @Override
  public void onClick(DialogInterface dialog, int which)
  { manager.startUpgradeFlow(false, "SetHomepage");
  }
  }
