package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK, which no registry here serves: only what FuelActivity calls.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
