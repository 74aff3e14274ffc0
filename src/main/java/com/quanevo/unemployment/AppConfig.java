/*
 * Holds static settings that any class reads or reassigns at run time: the catalogue address, the
 * store search link for more apps, the AdMob identifiers and the two interstitial frequencies.
 */
package com.quanevo.unemployment;

/**
 * App-wide settings. The ad IDs and intervals are read from the saved copy at start and replaced
 * by the catalogue's AdMob section once it has loaded.
 */
public class AppConfig {
    // The catalogue server; the stand-in in stubs/ serves it on this machine.
    public static String wallpapersUrl = "http://localhost:8765/catalogue.json";
    public static String moreUrl = "https://play.google.com/store/search?q=wallpapers&c=apps";

    /**
     * These three start null, and the two ints below start at 0, until something assigns them.
     */
    public static String appId;
    public static String bannerId;
    public static String interstitialId;
    // The interstitial shows every interstitialClick clicks and every interstitialSlide slides.
    public static int interstitialClick;
    public static int interstitialSlide;
}
