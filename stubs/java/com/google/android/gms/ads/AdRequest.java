// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest: only its
// error codes are used here, as passed to AdListener.onAdFailedToLoad.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
