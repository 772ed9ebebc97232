/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ads are fetched or drawn. */
package com.google.android.gms.ads.rewarded;

/** The reward a finished video grants; the game only notes that one was earned. */
public interface RewardItem {
}
