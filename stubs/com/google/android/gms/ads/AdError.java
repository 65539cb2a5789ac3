package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK, which no registry here serves: only what FuelActivity calls.
 * The stand-in never fails, so no error is ever made.
 */
public class AdError {
}
