/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ads are fetched or drawn. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State {NOT_READY, READY}

    State getInitializationState();

    String getDescription();
}
