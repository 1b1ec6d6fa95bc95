// Stand-in for the 4399 ad SDK (not the real SDK): a splash ad shown in the given container.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mob4399.adunion.listener.OnAuSplashAdListener;

public class AdUnionSplash {

    public AdUnionSplash(final Activity activity, final ViewGroup container, final String code,
                         final OnAuSplashAdListener listener) {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) {
                    listener.onSplashFailed("code is empty");
                    return;
                }
                container.addView(PlainAd.make(activity, code, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashDismissed();
                    }
                }));
                listener.onSplashShown();
            }
        });
    }
}
