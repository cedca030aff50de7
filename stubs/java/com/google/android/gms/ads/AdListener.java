// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener: the callbacks
// an ad view reports its load result to. Both default to doing nothing.
package com.google.android.gms.ads;

public class AdListener {

    /** Called once the ad view has an ad to show. */
    public void onAdLoaded() {
    }

    /** Called when no ad could be loaded; errorCode is one of the AdRequest.ERROR_CODE_* values. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
