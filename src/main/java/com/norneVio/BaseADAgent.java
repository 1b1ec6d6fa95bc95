package com.norneVio;

import android.app.Activity;
import android.util.Log;

/**
 * Base of every ad agent: the host app drives an agent through these calls, one ADParam per ad
 * request.
 */
public abstract class BaseADAgent {

    public abstract String getAgentName();

    public boolean init(Activity activity) {
        return true;
    }

    /**
     * Called by an agent when its start is done.
     */
    public void onInitFinish() {
        Log.i(getAgentName(), "onInitFinish");
    }

    public abstract void loadAdSource(ADSourceParam adParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);
}
