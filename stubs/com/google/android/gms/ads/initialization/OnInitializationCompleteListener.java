// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (play-services-ads, not
// served by any package registry reachable here): the callback type that MyApplication hands to
// MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
