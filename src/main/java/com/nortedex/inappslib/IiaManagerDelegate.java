package com.nortedex.inappslib;

/**
 * interface that delivers the data IAManager needs
 * from application to IAManager
 */
public interface IiaManagerDelegate {

    /**
     * License key used to create the billing processor
     *
     * @return String
     */
    String getKey();

    /**
     * Callback from IAManager when billing already has initialized
     */
    void onBillingInitialized();
}
