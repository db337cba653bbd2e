package com.nortedex.configurationfetcher;

/**
 * One in-app product of the remote in-app configuration: its id (lower-cased), its type and, when
 * the product grants a period, its length in days.
 */
public class InAppProduct {

    public String productId;
    public String productType;
    /**
     * An Integer rather than an int, so it stays null when the product grants no period.
     */
    public Integer days;
}
