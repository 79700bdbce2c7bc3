// Stand-in for Google Mobile Ads' rewarded video: an empty ad unit fails with code 1, any other
// rewards one "coin".
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once inside loadAd; real loading is asynchronous.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onRewardedVideoAdFailedToLoad(1);
        } else {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public void show() {
        listener.onRewarded(new RewardItem("coin", 1));
    }
}
