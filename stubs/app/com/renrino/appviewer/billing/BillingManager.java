// Stand-in for the store's in-app billing helper (com.renrino.appviewer.billing.BillingManager),
// whose billing service this machine lacks: its setup never completes and nothing is purchased.
package com.renrino.appviewer.billing;

import android.content.Intent;

import com.renrino.appviewer.MainActivity;

public class BillingManager {
    public BillingManager(MainActivity activity) {
    }

    /** Setup never completes: no store service to bind. */
    public boolean isSetupDone() {
        return false;
    }

    /** Never reached while setup is not done; buys nothing. */
    public void launchPurchase(MainActivity activity, String sku) {
    }

    /** No purchase flow is ever running, so no result is consumed. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
