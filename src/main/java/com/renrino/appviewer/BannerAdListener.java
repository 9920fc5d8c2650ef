/*
 * Reacts to banner ad callbacks for MainLayout. Every failure removes the banner, and when
 * AppUtils.isExpired() is false a successful load removes it as well. When isExpired() is true, a
 * failure swaps in the house ad, and a load does so only on a random draw against the controller's
 * houseAdPercent. Loads and clicks are sent to tracking.
 */
package com.renrino.appviewer;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.google.android.gms.ads.AdListener;

/**
 * Banner ad events for the main layout; under some conditions the banner is replaced by a house
 * ad.
 */
class BannerAdListener extends  AdListener
{
    /**
     * Shared with MainLayout; onAdLoaded reads its random and controller fields.
     */
    final MainLayout layout;

    BannerAdListener(MainLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        AppUtils.log(BannerAdListener.class.getName() + " - Failed to receive ad (" + errorCode + ")");
        // Both branches remove the banner; the house ad is shown only when AppUtils.isExpired() is
        // true.
        if(!AppUtils.isExpired())
        {
            layout.removeAdView();
        }else
        {
            layout.removeAdView();
            layout.showHouseAd();
        }

    }

    @Override
    public void onAdLoaded()
    {
        // nextInt(100) gives 0 to 99, compared inclusively with houseAdPercent as a show percent.
        // For example, 30 matches 31 of the 100 values.
        int randomValue = layout.random.nextInt(100);
        AppUtils.log("House Ad Random:" + randomValue + " House Ad Show percent:" + layout.controller.houseAdPercent);
        // Example with houseAdPercent 30 and isExpired() true: a draw of 12 replaces the banner,
        // and a draw of 75 keeps it.
        if(!AppUtils.isExpired())
        {
            layout.removeAdView();

        }else if(randomValue <= layout.controller.houseAdPercent)
        {
            layout.removeAdView();

            layout.showHouseAd();
        }

        // Tracked as shown even when the banner was just removed.
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.ShowAd,"ShowBannerAd");

    }

    @Override
    public void onAdOpened()
    {
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.ShowAd,"BannerClicked");
    }


}
