package com.quanevo.unemployment.ads;

import android.support.v7.app.e;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanevo.unemployment.AppConfig;

/**
 * Static state shared by every screen. Clicks and taps each count toward their own interval, and
 * showing an ad resets both counters.
 */
public class AdManager {
    private static InterstitialAd interstitial;
    private static int tapCount ;
    public static int clickCount ;
    private static Boolean adLoaded = false;

    public static void loadInterstitial(e activity) {
        if (AppConfig.interstitialAdUnitId != null && AppConfig.interstitialAdUnitId.length() > 0) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AppConfig.interstitialAdUnitId);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The flag is set only on a failed load. The count-back and re-request in
                    // countClickAndShow and countTapAndShow run only while it is set, and they
                    // clear it.
                    adLoaded = true;
                }

                @Override
                public void c() {
                    requestNewAd();
                }
            });

            requestNewAd();
        }
    }

    public static void loadBanner(e activity, LinearLayout l) {
        if (AppConfig.bannerAdUnitId != null && AppConfig.bannerAdUnitId.length() > 0) {
            final LinearLayout layout = l;
            AdView bannerView = new AdView(activity);
            bannerView.setAdUnitId(AppConfig.bannerAdUnitId);
            bannerView.setAdSize(AdSize.g);
            AdRequest adRequest = new AdRequest.Builder().a();
            bannerView.loadAd(adRequest);
            // The layout stays hidden until the listener below makes it visible, so no empty strip
            // shows while loading.
            layout.setVisibility(View.GONE);
            layout.removeAllViews();
            layout.addView(bannerView);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * With clicked false, a ready ad is shown at once without counting. Without a unit id the
     * counter is only reset.
     */
    public static void countClickAndShow(boolean clicked) {
        if (AppConfig.interstitialAdUnitId != null && AppConfig.interstitialAdUnitId.length() > 0) {
            if (clicked) {
                clickCount++;
                if (AppConfig.interstitialInterval <= clickCount) {
                    if (interstitial.a()) {
                        interstitial.b();
                        clickCount = 0;
                        tapCount = 0;
                    } else {
                        // not ready: move the counter back part of the interval and request again
                        if (adLoaded && AppConfig.interstitialInterval > 1) {
                            // Example: with interval 10, the counter drops to 7, so three more
                            // clicks pass before the next try; interval 4 gives 2 and interval 3
                            // gives 1. Interval 1 is excluded by the guard, so the counter just
                            // keeps growing.
                            clickCount = AppConfig.interstitialInterval < 5 ? AppConfig.interstitialInterval / 2 : AppConfig.interstitialInterval * 3 / 4;
                            adLoaded = false;
                            requestNewAd();
                        }
                    }
                }
            } else {
                if (interstitial.a()) {
                    interstitial.b();
                }
            }
        } else {
            clickCount = 0;
        }
    }
    private static void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitial.loadAd(adRequest);
    }

    public static void countTapAndShow(boolean clicked) {
        if (AppConfig.interstitialAdUnitId != null && AppConfig.interstitialAdUnitId.length() > 0) {
            if (clicked) {
                tapCount++;
                if (AppConfig.tapInterval <= tapCount) {
                    if (interstitial.a()) {
                        interstitial.b();
                        tapCount = 0;
                        clickCount = 0;
                    } else {
                        if (adLoaded && AppConfig.tapInterval > 1) {
                            // Same count-back as for clicks, using tapInterval.
                            tapCount = AppConfig.tapInterval < 5 ? AppConfig.tapInterval / 2 : AppConfig.tapInterval * 3 / 4;
                            adLoaded = false;
                            requestNewAd();
                        }
                    }
                }
            } else {
                if (interstitial.a()) {
                    interstitial.b();
                }
            }
        } else {
            tapCount = 0;
        }
    }

}
