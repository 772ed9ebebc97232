/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ads are fetched or drawn. */
package com.google.android.gms.ads.rewardedinterstitial;

/** Declared by the game but never loaded or shown. */
public abstract class RewardedInterstitialAd {
}
