// Stand-in for the 4399 ad SDK (not the real SDK): the outcome of starting the SDK.
package com.mob4399.adunion.listener;

public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String msg);
}
