/*
 * Timer callback that passes the browser and the already doubled, capped delay to the static
 * BrowserController.fetchFlashConfig.
 */
package com.renrino.appviewer.controller;

class FlashConfigRetryTask implements Runnable
{ final FlashConfigRetryRunnable owner;
  final double delay;
  FlashConfigRetryTask(FlashConfigRetryRunnable retry, double delay){ owner = retry; this.delay = delay; }

  @Override
  public void run(){ BrowserController.fetchFlashConfig(owner.browser, delay); }

    }
