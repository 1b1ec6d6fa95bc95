/*
 * Connects the mob4399 adunion SDK to the BaseADAgent interface, serving splash, interstitial,
 * banner and rewarded video ads for one Activity. SDK setup starts in loadAdSource. Until the init
 * listener reports success, load calls are parked in per-type lists and then replayed; after a
 * failure, the next load or open starts setup again. Interstitial and video ads are built at load
 * time and kept in maps keyed by ADParam id until they are opened or closed. A banner is only
 * requested when it is opened, and it is shown in a container laid over the activity's content.
 * Results go back through ADParam status calls and ADManager.onADTJ, with SDK callbacks reading
 * shared fields that the open methods set.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionInterstitial;
import com.mob4399.adunion.AdUnionVideo;
import com.mob4399.adunion.a.a.a_2;
import com.mob4399.adunion.a.a.b_2;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuInterstitialAdListener;
import com.mob4399.adunion.listener.OnAuVideoAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad4399Agent extends BaseADAgent {

    public static final String AGENTNAME = "Ad4399";
    public static final String TAG = "Ad4399Agent";

    /**
     * Set by loadAdSource and empty until then; passed to SDK init and to every splash.
     */
    private String mAppid = "";

    /**
     * SDK setup state: 0 while setup has not finished (including before loadAdSource is ever
     * called), 1 after success, -1 after failure; each load checks it to decide whether to queue.
     */
    private int initStatus = 0;


    /**
     * Created by the first loadBanner that runs after setup; while it is null, closeBanner does
     * nothing and loaded banners are not attached.
     */
    private RelativeLayout mBannerAdContainer = null;


    /**
     * Ads built by loadVideo and loadIntersitial, keyed by ADParam id; a second load with the same
     * id replaces the earlier entry.
     */
    private HashMap<Integer, AdUnionVideo> mVideoAdMap = new HashMap<Integer, AdUnionVideo>();
    private HashMap<Integer, AdUnionInterstitial> mInterstitialAdMap = new HashMap<Integer, AdUnionInterstitial>();

    /**
     * Together with lastLoadTime, keeps a single interstitial request in flight; reset by a load
     * failure, a close, or an open that finds no ad.
     */
    private boolean canload = true;
    private long lastLoadTime = 0;
    /**
     * Interstitial params that arrived while a load was gated; resolved when that load fails, when
     * the ad closes, or when an open finds nothing.
     */
    private List<ADParam> abandonedAdParamList = new ArrayList<ADParam>();
    /**
     * The param last passed to openIntersitial; interstitial click and close callbacks report
     * against it, not against the param they were loaded with.
     */
    private ADParam openPlaqueParam;

    /**
     * Loads received before SDK setup succeeded; replayed and cleared in onSucceed.
     */
    private ArrayList<ADParam> paramLoadInterstitial = new ArrayList<>();
    private ArrayList<ADParam> paramLoadBanner = new ArrayList<>();

    private Activity mActivity;

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        // Must be stored before requestPermissionIfNeed, which uses the activity for both the
        // check and the request.
        this.mActivity = activity;
        requestPermissionIfNeed();
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(ADSourceParam adParam) {
        Log.d(TAG, "loadAdSource");
        mAppid = adParam.getAppId();
        initAdSdk();
    }

    private void initAdSdk() {
        Log.i(TAG, "Ad4399Agent init" );
        // The listener is registered before init so the result is not missed; onSucceed replays
        // queued loads in banner, interstitial, video order.
        AD4399API.getInstance().setOnAgentInitListener(new AD4399API.OnAgentInitListener() {
            @Override
            public void onSucceed() {
                // Set to 1 before replaying, otherwise each replayed load would land back in its
                // queue.
                initStatus = 1;
                if (paramLoadBanner.size() > 0) {
                    for (int i = 0; i < paramLoadBanner.size(); i++) {
                        loadBanner(paramLoadBanner.get(i));
                    }
                    paramLoadBanner.clear();
                }
                if (paramLoadInterstitial.size() > 0) {
                    // When several interstitials were queued, only the first starts a request;
                    // canload is then false, so the rest go to abandonedAdParamList.
                    for (int i = 0; i < paramLoadInterstitial.size(); i++) {
                        loadIntersitial(paramLoadInterstitial.get(i));
                    }
                    paramLoadInterstitial.clear();
                }
                if (paramLoadVideo.size() > 0) {
                    for (int i = 0; i < paramLoadVideo.size(); i++) {
                        loadVideo(paramLoadVideo.get(i));
                    }
                    paramLoadVideo.clear();
                }
            }

            @Override
            public void onFailed(String msg) {
                // Queued params are not failed here; they stay queued until a later load or open
                // calls initAdSdk again and that attempt succeeds.
                initStatus = -1;
            }
        });
        // Back to pending so loads made during this attempt are queued instead of starting another
        // init.
        initStatus = 0;
        AD4399API.getInstance().init(mActivity, mAppid);
    }

    public static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Asks only for the permissions not yet held, all in one request.
     */
    private void requestPermissionIfNeed() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        StringBuilder stringBuilder = new StringBuilder();
        for (String permission : permissions) {
            if (!hasPermissions(permission)) {
                stringBuilder.append(permission + ",");
            }
        }
        if (stringBuilder.length() > 0) {
            // The names are joined with a trailing comma, e.g. "A,B,"; split drops the trailing
            // empty string, giving {A, B}.
            ActivityCompat.requestPermissions(mActivity, stringBuilder.toString().split(","), REQUEST_PERMISSION_CODE);
        }
    }


    private boolean hasPermissions(String permission) {
        boolean flag = true;
        // Below API 23, permissions are granted at install, so they always count as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permission) == PackageManager.PERMISSION_DENIED) {
            flag = false;
        }
        return flag;
    }


    @Override
    public void loadSplash(ADParam adParam) {
        Log.i(TAG, "loadSplash, adParam.getId" + adParam.getId());
        // No SDK request happens here; all splash work is left to openSplash.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(ADParam adParam) {
        Log.d(TAG, "openSplash  adParam.getId:" + adParam.getId());
        // A fresh Ad4399Splash is made for every open, so nothing is kept between splashes.
        Ad4399Splash ad4399Splash = new Ad4399Splash();
        ad4399Splash.openSplash(adParam.getCode(), mAppid, "", adParam);
    }

    /**
     * Offer walls are not handled: load and open do nothing and set no status.
     */
    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }

    @Override
    public void loadIntersitial(final ADParam adParam) {
        // Pending setup queues the param; failed setup queues it and retries setup, so the load
        // runs on the next onSucceed.
        if (initStatus == 0){
            paramLoadInterstitial.add(adParam);
            return;
        } else if (initStatus == -1){
            paramLoadInterstitial.add(adParam);
            initAdSdk();
            return;
        }
        Log.i(TAG, "loadIntersitial adParam.getId:" + adParam.getId());
        Log.i(TAG, "loadIntersitial canload=" + canload);
        // Example: a load at t=0 starts a request; a second load at t=500 ms, or any load while
        // canload is false, is parked in abandonedAdParamList instead.
        if (canload && (System.currentTimeMillis() - lastLoadTime) > 1000) {
            lastLoadTime = System.currentTimeMillis();
            canload = false;
            OnAuInterstitialAdListener listener = new OnAuInterstitialAdListener() {
                @Override
                public void onInterstitialLoaded() {
                    Log.i(TAG, "Intertitial load success,id=" + adParam.getId());
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                }

                @Override
                public void onInterstitialLoadFailed(String msg) {
                    adParam.setStatusLoadFail();
                    Log.e(TAG, "onInterstitialLoadFailed " + msg);
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    // With the ad dropped, a later openIntersitial for this id finds nothing and
                    // reports openFail.
                    mInterstitialAdMap.remove(adParam.getId());
                    canload = true;

                    // Each waiting param is failed as well, because no close will follow to chain
                    // their load.
                    if (abandonedAdParamList.size() > 0) {
                        for (int i = 0; i < abandonedAdParamList.size(); i++) {
                            abandonedAdParamList.get(i).setStatusLoadFail();
                        }
                        abandonedAdParamList.clear();
                    }
                }

                @Override
                public void onInterstitialClicked() {
                    Log.e(TAG, "Intertitial clicked");
                    // Reports against openPlaqueParam, so the click reaches whichever param opened
                    // the ad.
                    ADManager.getInstance().onADTJ(openPlaqueParam, 2, 1);
                    openPlaqueParam.onClicked();

                }

                @Override
                public void onInterstitialClosed() {
                    Log.e(TAG, "Intertitial closed,id=" + adParam.getId());
                    ADManager.getInstance().onADTJ(openPlaqueParam, 1, 1);
                    openPlaqueParam.setStatusClosed();
                    canload = true;

                    // All waiting params except the newest are failed and the newest is loaded.
                    // Example: waiting [p1, p2, p3] fails p1 and p2 and loads p3; if this close
                    // comes within a second of the last load, p3 is parked again by the gate.
                    if (abandonedAdParamList.size() > 0) {
                        for (int i = 0; i < abandonedAdParamList.size()-1; i++) {
                            abandonedAdParamList.get(i).setStatusLoadFail();
                        }
                        ADParam newest = abandonedAdParamList.get(abandonedAdParamList.size()-1);
                        abandonedAdParamList.clear();
                        loadIntersitial(newest);
                    }
                }
            };

            AdUnionInterstitial adUnionInterstitial = new AdUnionInterstitial(mActivity, adParam.getCode(), listener);

            // Stored by id so openIntersitial can find it; the listener reports load success or
            // failure later.
            mInterstitialAdMap.put(adParam.getId(), adUnionInterstitial);
        } else {
            Log.i(TAG, "loadIntersitial abandonedAdParamList.add:" + adParam.getId());
            abandonedAdParamList.add(adParam);
        }
    }

    @Override
    public void openIntersitial(final ADParam adParam) {
        // With setup failed, the open fails at once and setup is retried; unlike loads, nothing is
        // queued.
        if (initStatus == -1){
            initAdSdk();
            adParam.openFail();
            return;
        }
        Log.d(TAG, "openIntersitial");
        openPlaqueParam = adParam;
        AdUnionInterstitial mInterstitialAd = mInterstitialAdMap.get(adParam.getId());
        // Removed before showing, so each loaded interstitial is shown at most once.
        mInterstitialAdMap.remove(adParam.getId());
        if (mInterstitialAd != null) {
            Log.d(TAG, "openIntersitial success");
            adParam.openSuccess();
            mInterstitialAd.show();
        } else {
            // With no ad shown, no close callback will reset canload, so it is reset here and the
            // waiting params are failed.
            canload = true;
            if (abandonedAdParamList.size() > 0) {
                for (int i = 0; i < abandonedAdParamList.size(); i++) {
                    abandonedAdParamList.get(i).setStatusLoadFail();
                }
                abandonedAdParamList.clear();
            }

            adParam.openFail();
        }
    }

    @Override
    public void closeIntersitial(final ADParam adParam) {
        // Only logs; closed state comes from the ad's own onInterstitialClosed callback.
        Log.d(TAG, "closeIntersitial");
    }



    /**
     * The param of the latest openBanner; all banner callbacks report against it.
     */
    private ADParam bannerOpenParam;
    private OnAuBannerAdListener mBannerAdListener;

    @Override
    public void loadBanner(ADParam adParam) {
        // Same queue-or-retry rule as interstitial loads.
        if (initStatus == 0){
            paramLoadBanner.add(adParam);
            return;
        } else if (initStatus == -1){
            paramLoadBanner.add(adParam);
            initAdSdk();
            return;
        }
        Log.d(TAG, "loadBanner  adParam.getId:" + adParam.getId());
        if (mBannerAdContainer == null) {
            mBannerAdContainer = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mBannerAdContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            mBannerAdContainer.setLayoutParams(rllp);
            // The params given to addContentView make the container fill the content area, so the
            // container's gravity is what puts the banner at the bottom centre.
            mActivity.addContentView(mBannerAdContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        // Loading only prepares the container; the SDK request is made in openBanner.
        adParam.setStatusLoadSuccess();
    }

    private AdUnionBanner adUnionBanner;
    /**
     * Hash of the last banner view handled, so a repeated onBannerLoaded for the same view is
     * ignored.
     */
    private int lastBannerHashCode = 0;
    /**
     * Cleared by closeBanner so a banner arriving after a close is not attached; openBanner sets
     * it again.
     */
    private boolean canAddBanner = true;

    @Override
    public void openBanner(final ADParam adParam) {
        // Set before the early returns so an earlier close cannot block this open.
        canAddBanner = true;
        if (initStatus == -1){
            initAdSdk();
            adParam.openFail();
            return;
        }

        if (!isNetworkConnected(mActivity)) {
            Log.d(TAG, "openBanner,network is not available.");
            adParam.openFail();
            return;
        }

        Log.d(TAG, "openBanner,id=" + adParam.getId());
        bannerOpenParam = adParam;
        mBannerAdListener = new OnAuBannerAdListener() {

            @Override
            public void onBannerLoaded(View bannerView) {
                bannerView.setPivotY(0f);
                // Example: a callback delivering the same view again returns here with no stats
                // and no openSuccess; a new view continues.
                if (lastBannerHashCode == bannerView.hashCode()) {
                    return;
                } else {
                    lastBannerHashCode = bannerView.hashCode();
                }
                ADManager.getInstance().onADTJ(bannerOpenParam, 0, 1);
                ADManager.getInstance().onADTJ(bannerOpenParam, 1, 1);
                Log.i(TAG, "banner  onBannerLoaded,id=" + bannerOpenParam.getId());
                // A view can have only one parent, so it is detached before being added to the
                // container.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) (bannerView.getParent())).removeView(bannerView);
                }

                if (mBannerAdContainer != null) {
                    mBannerAdContainer.removeAllViews();
                    // After closeBanner the old views are still removed but the new one is not
                    // added, while openSuccess below is still reported.
                    if (canAddBanner) {
                        mBannerAdContainer.addView(bannerView);
                    }
                }
                bannerOpenParam.openSuccess();
            }

            @Override
            public void onBannerFailed(String msg) {
                Log.i(TAG, "banner,id=" + bannerOpenParam.getId() + ",  onBannerFailed" + msg);
                ADManager.getInstance().onADTJ(bannerOpenParam, 0, 0);
                bannerOpenParam.openFail();

                // The failing banner is destroyed and a new one for the same code is loaded with a
                // null listener, so its outcome is not reported.
                if (adUnionBanner != null) {
                    adUnionBanner.onDestroy();
                    adUnionBanner = new AdUnionBanner(mActivity, adParam.getCode(), null);
                    adUnionBanner.loadAd();
                }

                destroy();

                if (mBannerAdListener != null) {
                    mBannerAdListener = null;
                } else {
                    Log.i(TAG, "mBannerAdListener is null");
                }
            }

            @Override
            public void onBannerClicked() {
                Log.i(TAG, "banner   onBannerClicked,id=" + bannerOpenParam.getId());
                ADManager.getInstance().onADTJ(bannerOpenParam, 2, 1);
                bannerOpenParam.onClicked();
            }

            @Override
            public void onBannerClosed() {
                Log.i(TAG, "banner  onBannerClosed,id=" + bannerOpenParam.getId());
                bannerOpenParam.setStatusClosed();
                // closeBanner empties the container and stops later banners from being attached.
                closeBanner(adParam);
            }
        };

        // Only one AdUnionBanner is kept; the previous one is destroyed before a new request.
        if (adUnionBanner != null) {
            adUnionBanner.onDestroy();
        }
        adUnionBanner = new AdUnionBanner(mActivity, adParam.getCode(), mBannerAdListener);
        adUnionBanner.loadAd();

    }

    // Clears the SDK's internal caches via reflection so a failed banner can be requested again
    private void destroy() {
        // Reads private field "a" of a_2.getInstance() and field "b" of b_2.getInstance(), casts
        // each to Map and empties it; any failure is only printed, so the banner flow continues.
        try {
            Field firstCacheField = a_2.getInstance().getClass().getDeclaredField("a");
            firstCacheField.setAccessible(true);
            Map firstCache = (Map) firstCacheField.get(a_2.getInstance());
            firstCache.clear();

            Field secondCacheField = b_2.getInstance().getClass().getDeclaredField("b");
            secondCacheField.setAccessible(true);
            Map secondCache = (Map) secondCacheField.get(b_2.getInstance());
            secondCache.clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False for a null context or no active network; otherwise the active network's isAvailable
     * result.
     */
    private static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void closeBanner(ADParam adParam) {
        if (mBannerAdContainer != null) {
            // Status is set only when the container exists; before any banner load, a close
            // reports nothing.
            canAddBanner = false;
            mBannerAdContainer.removeAllViews();
            adParam.setStatusClosed();
        }
    }

    /**
     * openParam marks an open video and loadParam holds the single load parked during it.
     */
    private ADParam openParam =null;
    private ADParam loadParam =null;
    private ArrayList<ADParam> paramLoadVideo = new ArrayList<>();
    /**
     * One flag shared by all video ads; set by onVideoAdComplete and read at close to pick
     * openSuccess or openFail.
     */
    private boolean isVideoComplete = false;

    @Override
    public void loadVideo(final ADParam adParam) {
        // Same queue-or-retry rule as the other loads.
        if (initStatus == 0){
            paramLoadVideo.add(adParam);
            return;
        } else if (initStatus == -1){
            paramLoadVideo.add(adParam);
            initAdSdk();
            return;
        }
        Log.d(TAG, "loadVideo" + adParam.getId());
        // While a video is open (openParam set), a load only records its param in loadParam, and
        // just the latest one is kept. That param is loaded once the open video closes or fails.
        if (openParam == null) {
            // Each load builds a new AdUnionVideo whose callbacks capture this adParam.
            AdUnionVideo adUnionVideo = new AdUnionVideo(mActivity, adParam.getCode(), new OnAuVideoAdListener() {

                @Override
                public void onVideoAdLoaded() {
                    Log.i(TAG, "onVideoAdLoaded" + adParam.getId());
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                }

                @Override
                public void onVideoAdShow() {
                    adParam.setStatusOpened();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                    Log.i(TAG, "onVideoAdShow" + adParam.getId());
                }

                @Override
                public void onVideoAdFailed(String msg) {
                    Log.i(TAG, "onVideoAdFailed  " + msg);
                    adParam.setStatusLoadFail();
                    // If a video was open, this failure ends it and the param parked during it is
                    // loaded.
                    if (openParam != null) {
                        openParam = null;
                        if (loadParam != null) {
                            // openParam is already null, so this call builds a new ad instead of
                            // parking again; clearing loadParam afterwards therefore loses
                            // nothing.
                            loadVideo(loadParam);
                            loadParam = null;
                        }
                    }
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }

                @Override
                public void onVideoAdClicked() {
                    Log.i(TAG, "onVideoAdClicked");
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }

                @Override
                public void onVideoAdClosed() {
                    Log.i(TAG, "onVideoAdClosed" + adParam.getId());
                    if (openParam != null) {
                        openParam = null;
                        if (loadParam != null) {
                            loadVideo(loadParam);
                            loadParam = null;
                        }
                    }

                    // Example: a video watched to the end reports openSuccess; one closed early
                    // reports openFail.
                    if (isVideoComplete) {
                        adParam.openSuccess();
                        isVideoComplete = false;
                    } else {
                        adParam.openFail();
                    }
                    adParam.setStatusClosed();

                    // The map entry is dropped at close, not at open.
                    mVideoAdMap.remove(adParam.getId());
                }

                @Override
                public void onVideoAdComplete() {
                    Log.i(TAG, "onVideoAdComplete" + adParam.getId());
                    isVideoComplete = true;
                }
            });
            mVideoAdMap.put(adParam.getId(), adUnionVideo);

        } else {
            loadParam = adParam;
        }

    }

    @Override
    public void openVideo(final ADParam adParam) {
        // Cleared so a completion from an earlier video cannot turn this one into openSuccess.
        isVideoComplete = false;
        AdUnionVideo mVideoAd = mVideoAdMap.get(adParam.getId());
        if (mVideoAd != null) {
            Log.i(TAG, "openVideo" + adParam.getId());
            mVideoAd.show();
            // openParam marks a video as open. It is set only when a loaded ad exists, so a
            // missing ad never blocks later loads.
            openParam = adParam;
        } else {
            Log.d(TAG, "openVideo:Please load the Ad first");
            // No ad is stored for this id, either because it was never loaded or because its entry
            // was removed at close.
            adParam.openFail();
        }
    }

    /**
     * Nothing to do; the close is reported by onVideoAdClosed.
     */
    @Override
    public void closeVideo(final ADParam adParam) {
    }

}
