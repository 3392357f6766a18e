// Stand-in for the nend ad SDK (net.nend.android.NendAdListener): the banner's callbacks.
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView nendAdView);

    void onFailedToReceiveAd(NendAdView nendAdView);

    void onClick(NendAdView nendAdView);

    void onDismissScreen(NendAdView nendAdView);
}
