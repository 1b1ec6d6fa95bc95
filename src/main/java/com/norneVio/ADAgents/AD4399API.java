/*
 * Holds the one shared link to the 4399 ad SDK. init stores the activity before the SDK is
 * started, and the splash agent later reads it back through getActivity, so init must run before
 * any ad is opened. The SDK's answer is logged, then passed on. The listener field is read only
 * when that answer arrives, so the listener set at that moment gets it, not the one set when init
 * was called.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.Log;

import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.listener.OnAuInitListener;

/**
 * Starts the 4399 ad SDK and hands its outcome to the agent's listener. It keeps the activity that
 * the SDK was started with.
 */
public class AD4399API {

    public static final String TAG = "AD4399API";

    public interface OnAgentInitListener {
        void onSucceed();

        void onFailed(String msg);
    }

    private static final AD4399API instance = new AD4399API();

    private OnAgentInitListener onAgentInitListener;
    private Activity mActivity;

    public static AD4399API getInstance() {
        return instance;
    }

    public void setOnAgentInitListener(OnAgentInitListener listener) {
        this.onAgentInitListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void init(Activity activity, String appId) {
        // Stored before AdUnionSDK.init so that getActivity already returns this activity while
        // the SDK's answer is still pending.
        this.mActivity = activity;
        AdUnionSDK.init(activity, appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                Log.i(TAG, "init success");
                // Reads the field at callback time, so setOnAgentInitListener may still be called
                // after init as long as it happens before the SDK answers.
                onAgentInitListener.onSucceed();
            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "init failed: " + msg);
                onAgentInitListener.onFailed(msg);
            }
        });
    }
}
