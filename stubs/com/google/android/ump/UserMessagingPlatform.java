package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK, which no registry here serves: only what FuelActivity calls.
 * Here no consent is required and no form exists: the status is UNKNOWN until an update, which
 * answers later on the main looper with NOT_REQUIRED, after which ads may be requested.
 */
public class UserMessagingPlatform {
    private static int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener successListener,
                                                 OnConsentInfoUpdateFailureListener failureListener) {
                // Always succeeds and ignores params, unlike the SDK, which asks a server and may
                // call the failure listener.
                new Handler(Looper.getMainLooper()).post(() -> {
                    consentStatus = ConsentStatus.NOT_REQUIRED;
                    successListener.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public boolean isConsentFormAvailable() {
                return false;
            }

            @Override
            public int getConsentStatus() {
                return consentStatus;
            }

            @Override
            public boolean canRequestAds() {
                return consentStatus == ConsentStatus.NOT_REQUIRED
                        || consentStatus == ConsentStatus.OBTAINED;
            }
        };
    }

    /**
     * No form is required, so it is dismissed at once, without error.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
