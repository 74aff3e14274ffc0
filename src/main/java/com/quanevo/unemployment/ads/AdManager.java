/*
 * Loads AdMob banner and interstitial ads for the IDs in AppConfig and decides when to show the
 * interstitial. All state is static: one shared InterstitialAd, a click counter and a tap counter
 * compared with AppConfig.interstitialClick and AppConfig.interstitialSlide, and a flag set when
 * an interstitial load fails. With an interstitial ID configured, loadInterstitial must run before
 * either count method, since both call methods on the interstitial. Showing an ad resets both
 * counters, and closing it requests the next one.
 */
package com.quanevo.unemployment.ads;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanevo.unemployment.AppConfig;

public class AdManager {
    private static InterstitialAd interstitial;
    private static int tapCount ;
    public static int clickCount ;
    /**
     * Set true only when an interstitial load fails and cleared when a count method retries, so a
     * new request from the count methods follows only a failure.
     */
    private static Boolean adLoaded = false;

    public static void loadInterstitial(AppCompatActivity activity) {
        if (AppConfig.interstitialId != null && AppConfig.interstitialId.length() > 0) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AppConfig.interstitialId);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load is not retried here; the next count that reaches its interval
                    // requests again.
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    // A fresh ad is requested as soon as one closes, so the next show has one
                    // loading.
                    requestNewAd();
                }
            });

            requestNewAd();
        }
    }

    public static void loadBanner(AppCompatActivity activity, final LinearLayout layout) {
        if (AppConfig.bannerId != null && AppConfig.bannerId.length() > 0) {
            AdView bannerView = new AdView(activity);
            bannerView.setAdUnitId(AppConfig.bannerId);
            bannerView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
            // The layout is hidden and emptied before the new AdView goes in, and shown only once
            // an ad loads, so a failed banner leaves no empty gap.
            layout.setVisibility(View.GONE);
            layout.removeAllViews();
            layout.addView(bannerView);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public static void countClickAndShow(boolean clicked) {
        if (AppConfig.interstitialId != null && AppConfig.interstitialId.length() > 0) {
            // With clicked false a loaded ad is shown at once and neither counter changes.
            if (clicked) {
                clickCount++;
                if (AppConfig.interstitialClick <= clickCount) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        clickCount = 0;
                        tapCount = 0;
                    } else {
                        // not ready: move the counter back part of the interval and request again
                        if (adLoaded && AppConfig.interstitialClick > 1) {
                            // Interval 4 sets the counter to 2, so two more clicks reach the
                            // threshold again; interval 8 sets it to 6; interval 1 skips this
                            // branch, so each later click just rechecks isLoaded.
                            clickCount = AppConfig.interstitialClick < 5 ? AppConfig.interstitialClick / 2 : AppConfig.interstitialClick * 3 / 4;
                            adLoaded = false;
                            requestNewAd();
                        }
                    }
                }
            } else {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        } else {
            // With no interstitial ID the counter is held at zero.
            clickCount = 0;
        }
    }
    /**
     * interstitial must already exist; loadInterstitial creates it before its first call here.
     */
    private static void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public static void countTapAndShow(boolean clicked) {
        if (AppConfig.interstitialId != null && AppConfig.interstitialId.length() > 0) {
            if (clicked) {
                tapCount++;
                // Works like countClickAndShow but with its own counter and the interstitialSlide
                // threshold; a shown ad still resets both counters.
                if (AppConfig.interstitialSlide <= tapCount) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        tapCount = 0;
                        clickCount = 0;
                    } else {
                        if (adLoaded && AppConfig.interstitialSlide > 1) {
                            // Same count-back as for clicks, using interstitialSlide.
                            tapCount = AppConfig.interstitialSlide < 5 ? AppConfig.interstitialSlide / 2 : AppConfig.interstitialSlide * 3 / 4;
                            adLoaded = false;
                            requestNewAd();
                        }
                    }
                }
            } else {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        } else {
            tapCount = 0;
        }
    }

}
