// Stand-in for the 4399 ad SDK (not the real SDK): what a banner reports.
package com.mob4399.adunion.listener;

import android.view.View;

public interface OnAuBannerAdListener {
    void onBannerLoaded(View bannerView);

    void onBannerFailed(String msg);

    void onBannerClicked();

    void onBannerClosed();
}
