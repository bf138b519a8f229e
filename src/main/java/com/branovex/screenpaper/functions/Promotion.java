/*
 * Builds one of four Intents into the public intent field for a caller to start. They rate the app
 * or browse apps in the Play Store app, share a text blurb with a store link, or open a Google+
 * page in its app. Each call replaces the previous intent, so callers read the field right after
 * calling.
 */
package com.branovex.screenpaper.functions;

import android.content.Intent;
import android.net.Uri;

public class Promotion {
    public Intent intent;
    /**
     * Passing this to setPackage limits resolution to that one app, so the intent finds no handler
     * if the app is not installed.
     */
    private String playStorePackage ="com.android.vending";
    private String googlePlusPackage ="com.google.android.apps.plus";

    private String branovexMarketPage ="https://play.google.com/store/apps/developer?id=ExampleDev";
    private String appPlayStoreLink ="https://play.google.com/store/apps/details?id=com.branovex.screenpaper";
    /**
     * The market scheme opens the listing in the store app. The https form goes into shared text
     * readable anywhere.
     */
    private String appPlayStoreLinkMobile ="market://details?id=com.branovex.screenpaper";

    @SuppressWarnings("SpellCheckingInspection")
    private String shareSMSText = "#Screenpaper App - Free HD Android Wallpapers & lollipop Wallpapers by #ExampleDev";

    private String googlePlusBranovex="https://plus.google.com/+ExampleDev/";

    public void RateApp() {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(playStorePackage);
        intent.setData(Uri.parse(appPlayStoreLinkMobile));
    }

    public void ShareApp() {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Builds the shared text as the blurb, then a newline, then the web store link.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareSMSText + "\n" + appPlayStoreLink);
    }

    public void GooglePlusFollow() {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(googlePlusPackage);
        intent.setData(Uri.parse(googlePlusBranovex));
    }

    public void MoreFreeApps() {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(playStorePackage);
        intent.setData(Uri.parse(branovexMarketPage));

    }

}
