package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK, which no registry here serves: only what FuelActivity calls.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
