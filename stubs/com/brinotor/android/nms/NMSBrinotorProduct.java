// Stand-in for the chart vendor's product record (not served here): a name and an expiry date.
package com.brinotor.android.nms;

public class NMSBrinotorProduct {

    private final String name;
    private final String expiryDate;

    public NMSBrinotorProduct(String name, String expiryDate) {
        this.name = name;
        this.expiryDate = expiryDate;
    }

    public String getName() {
        return name;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
