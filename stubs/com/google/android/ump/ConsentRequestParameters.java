package com.google.android.ump;

/**
 * Stand-in for the consent SDK, which no registry here serves: only what FuelActivity calls.
 */
public class ConsentRequestParameters {

    public static class Builder {
        /**
         * Ignored here, unlike the SDK, which sends it.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
