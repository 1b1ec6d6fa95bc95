package com.norneVio;

/**
 * An ad source: the app id under which an agent starts its SDK.
 */
public class ADSourceParam {

    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
