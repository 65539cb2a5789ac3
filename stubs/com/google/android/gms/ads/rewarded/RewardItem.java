package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the ads SDK, which no registry here serves: only what FuelActivity calls.
 * FuelActivity sets the reward itself, so the item carries nothing.
 */
public class RewardItem {
}
