// Stand-in for the 4399 ad SDK (not the real SDK): what a splash ad reports.
package com.mob4399.adunion.listener;

public interface OnAuSplashAdListener {
    void onSplashShown();

    void onSplashFailed(String msg);

    void onSplashClicked();

    void onSplashDismissed();
}
