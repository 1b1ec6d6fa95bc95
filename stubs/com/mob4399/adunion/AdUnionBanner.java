// Stand-in for the 4399 ad SDK (not the real SDK): a banner hands its view to the listener, which
// places it; the SDK's registries a_2 and b_2 hold the banners that are out, by code.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mob4399.adunion.a.a.a_2;
import com.mob4399.adunion.a.a.b_2;
import com.mob4399.adunion.listener.OnAuBannerAdListener;

public class AdUnionBanner {

    private final Activity activity;
    private final String code;
    private final OnAuBannerAdListener listener;

    /** listener may be null: the banner then loads without telling anyone. */
    public AdUnionBanner(Activity activity, String code, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
    }

    public void loadAd() {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) {
                    if (listener != null) {
                        listener.onBannerFailed("code is empty");
                    }
                    return;
                }
                View view = PlainAd.make(activity, code, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onDestroy();
                        listener.onBannerClosed();
                    }
                });
                a_2.getInstance().put(code, view);
                b_2.getInstance().put(code, AdUnionBanner.this);
                if (listener != null) {
                    listener.onBannerLoaded(view);
                }
            }
        });
    }

    public void onDestroy() {
        a_2.getInstance().remove(code);
        b_2.getInstance().remove(code);
    }
}
