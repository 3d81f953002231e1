// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (no SDK is served): an ad of the network.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
