// Stand-in for the app store's subscription service (the billing library is not served here
// and is not rebuilt). It always answers unpaid and sells nothing; only a test's own call to
// setOwnedForTest may mark the crowdsource subscription owned.
package com.cyvetor.chartplotter.global;

import android.app.Activity;
import android.widget.Toast;

public class CrowdSourceSubscription {

    public interface SubscriptionResult {
        void onOK();
        void onPurchase();
    }

    private SubscriptionResult result;
    private boolean owned = false;

    public void setAct(SubscriptionResult result) {
        this.result = result;
    }

    // Asks whether the crowdsource subscription is owned.
    public void queryPurchases(Activity activity) {
        if (owned) {
            result.onOK();
        }
        else {
            result.onPurchase();
        }
    }

    // The purchase flow: nothing can be bought in this build.
    public void queryProductDetails(Activity activity) {
        Toast.makeText(activity, "Subscriptions are not available in this build", Toast.LENGTH_LONG).show();
    }

    public void setOwnedForTest(boolean owned) {
        this.owned = owned;
    }
}
