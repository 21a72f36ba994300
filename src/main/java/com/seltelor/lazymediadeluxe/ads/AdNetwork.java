/*
 * Identifies which ad source an AdItem came from.
 */
package com.seltelor.lazymediadeluxe.ads;

public enum AdNetwork {
    NATIVEAPP,
    STARTAPP,
    APPLOVIN,
    HYPER,
    INMOBY,
    APPNEXT,
    SMAATO,
    MOBPUB,
    ADCEL
}
