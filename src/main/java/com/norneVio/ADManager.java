package com.norneVio;

import android.util.Log;

/**
 * Reports ad events, one log line each.
 */
public class ADManager {

    public static final String TAG = "ADManager";

    private static final String[] TYPES = {"load", "show", "click"};

    private static final ADManager instance = new ADManager();

    public static ADManager getInstance() {
        return instance;
    }

    /**
     * @param type   0 load, 1 show, 2 click
     * @param result 1 success, 0 failure
     */
    public void onADTJ(ADParam adParam, int type, int result) {
        Log.i(TAG, "onADTJ id=" + adParam.getId() + ",code=" + adParam.getCode()
                + ",type=" + TYPES[type] + ",result=" + (result == 1 ? "success" : "failure"));
    }
}
