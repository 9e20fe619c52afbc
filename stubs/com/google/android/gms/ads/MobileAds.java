// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms:play-services-ads).
// The ads SDK is not served by any package registry reachable here, and the app runs without ads:
// this plain replacement, written from MyApplication's one call, loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Starts nothing. No initialization happens, so the listener is never called (the app's
     * listener is empty and nothing waits for it).
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
