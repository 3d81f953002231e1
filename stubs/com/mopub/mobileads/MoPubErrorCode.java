// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: why a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    MISSING_AD_UNIT_ID("Unable to find an ad unit id.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
