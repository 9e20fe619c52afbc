// Stand-in for the Meta Audience Network SDK entry point (com.facebook.android:audience-network-sdk).
// That SDK is not served by any package registry reachable here, and the app runs without ads: this
// plain replacement, written from MyApplication's one call, never initializes and shows nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /** The network is never initialized here. */
    public static boolean isInitialized(Context context) {
        return false;
    }
}
