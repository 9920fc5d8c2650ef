package com.renrino.appviewer.controller;

class ZoomUpdater implements Runnable
{ final ZoomStepper owner;
  final double scale;
  ZoomUpdater(ZoomStepper o, double s){ owner = o; scale = s; }

  @Override
  public void run(){ BrowserController.connectToFlashServer(owner.browser, scale); }

    }
