// Stand-in for the 4399 ad SDK (not the real SDK): an interstitial loads when it is made, and
// show() lays it over the activity.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuInterstitialAdListener;

public class AdUnionInterstitial {

    private final Activity activity;
    private final String code;
    private final OnAuInterstitialAdListener listener;
    private boolean loaded = false;

    public AdUnionInterstitial(Activity activity, final String code, final OnAuInterstitialAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) {
                    listener.onInterstitialLoadFailed("code is empty");
                } else {
                    loaded = true;
                    listener.onInterstitialLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        PlainAd.showOver(activity, code, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialClosed();
            }
        });
    }
}
