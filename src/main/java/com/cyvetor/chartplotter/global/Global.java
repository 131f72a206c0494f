/*
 * Holds one subscription object, shared app-wide through a static field.
 */
package com.cyvetor.chartplotter.global;

public class Global {
    public static CrowdSourceSubscription subscription = new CrowdSourceSubscription();
}
