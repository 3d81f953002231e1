// Stand-in for Vungle 5's com.vungle.publisher.VungleInitListener (Vungle 5 is not served).
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
