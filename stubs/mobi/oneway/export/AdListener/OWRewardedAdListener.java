// Stand-in for the OneWay SDK's listener of a rewarded ad: the same callbacks as the interstitial's.
package mobi.oneway.export.AdListener;

public interface OWRewardedAdListener extends OWInterstitialAdListener {
}
