// Stand-in for the chart vendor's account settings (not served here): holds the signed-in
// user's products, set by the BrinotorMobileServices stand-in.
package com.brinotor.android.nms;

import java.util.List;

public class NMSApplicationSettings {

    static List<NMSBrinotorProduct> products;

    public static List<NMSBrinotorProduct> getProducts() {
        return products;
    }
}
