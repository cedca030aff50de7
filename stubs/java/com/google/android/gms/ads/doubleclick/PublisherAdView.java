// Stand-in for the Google Mobile Ads SDK class
// com.google.android.gms.ads.doubleclick.PublisherAdView: no ad server here; loadAd answers on the
// main looper with onAdLoaded when the view has an ad unit id and a usable size (showing a grey
// "Ad" placeholder of that size), else with onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static final String TAG = "PublisherAdView";

    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId = "";
    private AdListener adListener;
    private TextView placeholder;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes == null ? new AdSize[0] : adSizes.clone();
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId == null ? "" : adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Answers after the caller's current work on the main thread is done, so a listener set right
     * after this call still hears the result.
     */
    public void loadAd(final PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLoad(request);
            }
        });
    }

    private void finishLoad(PublisherAdRequest request) {
        AdSize size = firstUsableSize();
        if (request == null || adUnitId.isEmpty() || size == null) {
            Log.i(TAG, "ad failed: unit '" + adUnitId + "', no usable request, unit or size");
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        Log.i(TAG, "ad loaded: unit " + adUnitId + ", size " + size
                + ", targeting " + request.getCustomTargeting());
        showPlaceholder(size);
        if (adListener != null) adListener.onAdLoaded();
    }

    private AdSize firstUsableSize() {
        for (AdSize size : adSizes) {
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) return size;
        }
        return null;
    }

    private void showPlaceholder(AdSize size) {
        if (placeholder != null) removeView(placeholder);
        float density = getResources().getDisplayMetrics().density;
        placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(Math.round(size.getWidth() * density),
                Math.round(size.getHeight() * density), Gravity.CENTER));
    }
}
