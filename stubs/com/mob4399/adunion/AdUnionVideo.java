// Stand-in for the 4399 ad SDK (not the real SDK): a rewarded video loads when it is made;
// show() lays it over the activity, and it completes after a short play unless closed first.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuVideoAdListener;

public class AdUnionVideo {

    public static final long PLAY_MILLIS = 3000;

    private final Activity activity;
    private final String code;
    private final OnAuVideoAdListener listener;
    private boolean loaded = false;

    public AdUnionVideo(Activity activity, final String code, final OnAuVideoAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) {
                    listener.onVideoAdFailed("code is empty");
                } else {
                    loaded = true;
                    listener.onVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdComplete();
            }
        };
        PlainAd.showOver(activity, code, new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                PlainAd.MAIN.removeCallbacks(complete);
                listener.onVideoAdClosed();
            }
        });
        listener.onVideoAdShow();
        PlainAd.MAIN.postDelayed(complete, PLAY_MILLIS);
    }
}
