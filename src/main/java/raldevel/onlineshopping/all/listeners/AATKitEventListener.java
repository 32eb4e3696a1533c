/*
 * Callbacks that report ad events for a placement id: no ad, ad ready, VAST ad with its data,
 * incentive earned, and resuming after an ad.
 */
package raldevel.onlineshopping.all.listeners;

import com.taltator.addapptr.ad.VASTAdData;

public interface AATKitEventListener {
    void onNoAd(final int placementId);
    void onHaveAd(final int placementId);
    void onHaveVASTAd(final int placementId, final VASTAdData vastAdData);
    void onUserEarnedIncentive(final int placementId);
    void onResumeAfterAd(final int placementId);
}
