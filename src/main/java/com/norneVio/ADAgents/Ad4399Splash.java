/*
 * Shows a splash ad by adding a full-screen FrameLayout to the activity stored in AD4399API and
 * giving it to AdUnionSplash. The SDK's callbacks are turned into updates on the ADParam and a
 * report to ADManager.onADTJ. The container is added before the SDK is asked for an ad, so the ad
 * has somewhere to draw. It is taken off again when the ad fails or is dismissed. AD4399API.init
 * must have run first, because the activity comes from there.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mob4399.adunion.AdUnionSplash;
import com.mob4399.adunion.listener.OnAuSplashAdListener;
import com.norneVio.ADManager;
import com.norneVio.ADParam;

/**
 * Shows the 4399 splash ad over the content of the activity that the SDK was started with.
 */
public class Ad4399Splash {

    public static final String TAG = "Ad4399Splash";

    public void openSplash(String code, String appId, String extra, final ADParam adParam) {
        Log.d(TAG, "openSplash code=" + code);
        Activity activity = AD4399API.getInstance().getActivity();
        final FrameLayout container = new FrameLayout(activity);
        // MATCH_PARENT on both axes makes the container cover the whole existing content.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new AdUnionSplash(activity, container, code, new OnAuSplashAdListener() {
            @Override
            public void onSplashShown() {
                adParam.openSuccess();
                // Type 1 with result 1 is logged as a successful show.
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onSplashFailed(String msg) {
                Log.e(TAG, "onSplashFailed " + msg);
                removeContainer();
                adParam.openFail();
                // A splash that cannot be shown is reported as type 0, a load, with result 0, a
                // failure.
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onSplashClicked() {
                adParam.onClicked();
                // Type 2 with result 1 is logged as a successful click.
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onSplashDismissed() {
                // Removing the container uncovers the activity again; the status then records that
                // the ad is closed.
                removeContainer();
                adParam.setStatusClosed();
            }

            // The parent is the content frame that addContentView attached the container to.
            private void removeContainer() {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        });
    }
}
