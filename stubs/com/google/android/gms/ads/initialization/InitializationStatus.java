// Stand-in for the Google Mobile Ads SDK's InitializationStatus (play-services-ads, not served by
// any package registry reachable here). The app only names the type in its empty completion
// listener, so it has no members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
