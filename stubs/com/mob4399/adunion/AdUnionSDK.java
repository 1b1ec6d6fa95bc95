// Stand-in for the 4399 ad SDK (not the real SDK): starting it succeeds for any app id that is
// not empty, answered on the main looper.
package com.mob4399.adunion;

import android.content.Context;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuInitListener;

public class AdUnionSDK {

    public static void init(Context context, final String appId, final OnAuInitListener listener) {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailed("app id is empty");
                } else {
                    listener.onSucceed();
                }
            }
        });
    }
}
