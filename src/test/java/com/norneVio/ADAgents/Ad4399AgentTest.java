/*
 * Robolectric tests that drive Ad4399Agent through its BaseADAgent calls against the stub SDK.
 * They check results on ADParam, in the log and in the activity's view tree. The stub SDK posts
 * every answer to the main looper, so nothing reports back until idle() runs those tasks. Ads are
 * found by their label text "Ad " plus the code and by their Close button. The interstitial tests
 * sleep on the wall clock, so they take over a second each.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob4399.adunion.AdUnionVideo;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Ad4399AgentTest {

    /** The interstitial gate lets a load pass only this long after the last one, on the wall clock. */
    private static final long GATE_MILLIS = 1001;

    /**
     * Each test gets a new activity and agent from setUp, so no state carries over between tests.
     */
    private Activity activity;
    private Ad4399Agent agent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = new Ad4399Agent();
    }

    /**
     * Starts the SDK with a non-empty app id and idles so the stub's success answer is delivered;
     * tests that call this begin with a started SDK.
     */
    private void start() {
        agent.init(activity);
        agent.loadAdSource(new ADSourceParam("app"));
        idle();
    }

    /**
     * Runs every task queued on the main looper, which is where the stub SDK posts its loads,
     * shows and init answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first from the decor view and returns the first TextView whose text matches,
     * or null; tests use null to prove an ad view was removed.
     */
    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Button extends TextView, so this also finds the "Close" button of an ad.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String text) {
        // If no view has this text, find returns null and this throws, which fails the test.
        find(text).performClick();
    }

    @Test
    public void initFinishesAndAsksForTheMissingPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is already granted here, so the request is expected to hold only the
        // two location permissions, in this order.
        assertTrue(agent.init(activity));
        // onInitFinish must be the first line logged under the agent's name.
        assertEquals("onInitFinish", ShadowLog.getLogsForTag(Ad4399Agent.AGENTNAME).get(0).msg);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Ad4399Agent.REQUEST_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void initAsksForNothingWhenEveryPermissionIsHeld() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        agent.init(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loadsWaitForTheSdkAndRunOnceItStarts() {
        agent.init(activity);
        ADParam banner = new ADParam(1, "banner");
        ADParam video = new ADParam(2, "video");
        agent.loadBanner(banner);
        agent.loadVideo(video);
        // The SDK has not been started yet, so the load is expected to wait and leave the status
        // untouched.
        assertEquals(ADParam.STATUS_NONE, banner.getStatus());

        agent.loadAdSource(new ADSourceParam("app"));
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, banner.getStatus());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());
    }

    @Test
    public void afterAFailedStartTheNextRequestWaitsAndStartsTheSdkAgain() {
        agent.init(activity);
        // An empty app id makes the stub's init answer onFailed.
        agent.loadAdSource(new ADSourceParam(""));
        idle();
        ADParam plaque = new ADParam(1, "plaque");
        agent.loadIntersitial(plaque);
        idle();
        // Two lines under AD4399API.TAG are expected, one failure for each start attempt; the
        // second attempt is the one the interstitial request triggers.
        assertEquals(2, ShadowLog.getLogsForTag(AD4399API.TAG).size());
        assertEquals(ADParam.STATUS_NONE, plaque.getStatus());

        agent.loadAdSource(new ADSourceParam("app"));
        idle();
        // Once a start succeeds, the request that was waiting is expected to load.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, plaque.getStatus());
    }

    @Test
    public void splashShowsAndReportsClickAndDismiss() {
        start();
        ADParam splash = new ADParam(1, "splash");
        agent.loadSplash(splash);
        // No idle is needed; the agent is expected to mark a splash loaded at once.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, splash.getStatus());

        agent.openSplash(splash);
        idle();
        assertEquals(ADParam.OPEN_SUCCESS, splash.getOpenResult());
        tap("Ad splash");
        assertTrue(splash.isClicked());
        tap("Close");
        // Close dismisses the splash, and its container goes with it, so the label is no longer in
        // the tree.
        assertNull(find("Ad splash"));
        assertEquals(ADParam.STATUS_CLOSED, splash.getStatus());
    }

    @Test
    public void interstitialOpensAndReportsClickAndClose() {
        start();
        ADParam plaque = new ADParam(1, "plaque");
        agent.loadIntersitial(plaque);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, plaque.getStatus());

        agent.openIntersitial(plaque);
        // Opening a loaded interstitial is expected to report success at once, with no idle.
        assertEquals(ADParam.OPEN_SUCCESS, plaque.getOpenResult());
        tap("Ad plaque");
        assertTrue(plaque.isClicked());
        tap("Close");
        assertNull(find("Ad plaque"));
        assertEquals(ADParam.STATUS_CLOSED, plaque.getStatus());
    }

    @Test
    public void interstitialRequestsWaitForTheLoadInFlight() throws InterruptedException {
        start();
        // An empty code makes the stub's interstitial load fail; the request queued behind it is
        // expected to fail too.
        ADParam failing = new ADParam(1, "");
        ADParam waitingOnFailure = new ADParam(2, "waiting");
        agent.loadIntersitial(failing);
        agent.loadIntersitial(waitingOnFailure);
        idle();
        assertEquals(ADParam.STATUS_LOAD_FAIL, failing.getStatus());
        assertEquals(ADParam.STATUS_LOAD_FAIL, waitingOnFailure.getStatus());

        // Waits out the interstitial gate so the next load is let through.
        Thread.sleep(GATE_MILLIS);
        ADParam shown = new ADParam(3, "shown");
        ADParam older = new ADParam(4, "older");
        ADParam newest = new ADParam(5, "newest");
        agent.loadIntersitial(shown);
        agent.loadIntersitial(older);
        agent.loadIntersitial(newest);
        idle();
        agent.openIntersitial(shown);
        // Waits out the gate again so that the load started by closing the shown ad can pass.
        Thread.sleep(GATE_MILLIS);
        tap("Close");
        idle();
        // Of the two requests waiting behind the shown ad, only the newest is expected to load;
        // the older one is expected to fail.
        assertEquals(ADParam.STATUS_LOAD_FAIL, older.getStatus());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, newest.getStatus());
    }

    @Test
    public void openingWithNothingLoadedFailsAndBlocksNothing() throws InterruptedException {
        start();
        ADParam loading = new ADParam(1, "loading");
        ADParam waiting = new ADParam(2, "waiting");
        agent.loadIntersitial(loading);
        agent.loadIntersitial(waiting);
        ADParam unloaded = new ADParam(3, "unloaded");
        // Opening a request that was never loaded is expected to fail at once.
        agent.openIntersitial(unloaded);
        assertEquals(ADParam.OPEN_FAIL, unloaded.getOpenResult());
        // Checked before any idle, so this status is set at once rather than by a posted SDK
        // answer.
        assertEquals(ADParam.STATUS_LOAD_FAIL, waiting.getStatus());
        Thread.sleep(GATE_MILLIS);
        ADParam later = new ADParam(4, "later");
        agent.loadIntersitial(later);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, later.getStatus());

        ADParam unloadedVideo = new ADParam(5, "video");
        agent.openVideo(unloadedVideo);
        assertEquals(ADParam.OPEN_FAIL, unloadedVideo.getOpenResult());
        ADParam video = new ADParam(6, "video");
        agent.loadVideo(video);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());

        ADParam splash = new ADParam(7, "");
        agent.openSplash(splash);
        idle();
        // An empty splash code makes the stub answer onSplashFailed, which Ad4399Splash records as
        // an open failure.
        assertEquals(ADParam.OPEN_FAIL, splash.getOpenResult());
    }

    @Test
    public void bannerShowsAndCloses() {
        start();
        ADParam banner = new ADParam(1, "banner");
        agent.loadBanner(banner);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, banner.getStatus());

        agent.openBanner(banner);
        // The stub's banner load is posted, so the view appears and the open result is set only
        // after idling.
        idle();
        assertEquals(ADParam.OPEN_SUCCESS, banner.getOpenResult());
        tap("Ad banner");
        assertTrue(banner.isClicked());
        agent.closeBanner(banner);
        assertNull(find("Ad banner"));
        assertEquals(ADParam.STATUS_CLOSED, banner.getStatus());
    }

    @Test
    public void bannerFailsAndStaysOffWhenItCannotShow() {
        start();
        agent.loadBanner(new ADParam(1, "banner"));
        ADParam early = new ADParam(2, "early");
        agent.openBanner(early);
        // Closing before the posted load runs is expected to keep the banner from ever appearing.
        agent.closeBanner(early);
        idle();
        assertNull(find("Ad early"));

        ADParam failing = new ADParam(3, "");
        agent.openBanner(failing);
        idle();
        assertEquals(ADParam.OPEN_FAIL, failing.getOpenResult());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the banner open is expected to fail at once, without idling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ADParam offline = new ADParam(4, "offline");
        agent.openBanner(offline);
        assertEquals(ADParam.OPEN_FAIL, offline.getOpenResult());
    }

    @Test
    public void videoPlayedToTheEndOpensSuccessfully() {
        start();
        ADParam video = new ADParam(1, "video");
        agent.loadVideo(video);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());

        agent.openVideo(video);
        // The status is expected to be STATUS_OPENED as soon as the video is shown.
        assertEquals(ADParam.STATUS_OPENED, video.getStatus());
        // Advances the looper by the stub's play time so that its completion fires before Close is
        // tapped; that completion is what turns the open result into success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdUnionVideo.PLAY_MILLIS));
        tap("Close");
        assertEquals(ADParam.OPEN_SUCCESS, video.getOpenResult());
        assertEquals(ADParam.STATUS_CLOSED, video.getStatus());
    }

    @Test
    public void videoClosedEarlyFailsAndLoadsMadeWhileOpenRunAfterIt() {
        start();
        ADParam video = new ADParam(1, "video");
        agent.loadVideo(video);
        idle();
        agent.openVideo(video);
        ADParam next = new ADParam(2, "next");
        agent.loadVideo(next);
        idle();
        // A load requested while a video is open is expected to wait, even after idling.
        assertEquals(ADParam.STATUS_NONE, next.getStatus());

        tap("Close");
        // Close has already removed the stub's pending completion, so advancing the clock cannot
        // turn the result into success; the waiting load is expected to run instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdUnionVideo.PLAY_MILLIS));
        assertEquals(ADParam.OPEN_FAIL, video.getOpenResult());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, next.getStatus());

        agent.openVideo(next);
        tap("Close");
        idle();
        assertEquals(ADParam.STATUS_CLOSED, next.getStatus());
    }
}
