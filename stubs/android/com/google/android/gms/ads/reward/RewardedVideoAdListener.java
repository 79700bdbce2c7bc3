// Stand-in for Google Mobile Ads' rewarded video listener.
package com.google.android.gms.ads.reward;

/**
 * The real listener declares more callbacks.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
