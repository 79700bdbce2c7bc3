/*
 * Robolectric tests that start MainActivity against a local Play68Backend and the stubbed ad and
 * analytics libraries, then act as the page by posting JSON to the Play68Sdk bridge. They read
 * outcomes from logs, toasts, dialogs, started intents and the last JavaScript the WebView
 * evaluated. start creates a fresh backend for each test and @After stops it, so every test must
 * call start first. post delivers a message and runs the UI queue; reply adds the callback c and
 * polls until a new script is evaluated.
 */
package com.seldalia.wackybullets;

import android.app.*;
import android.content.Intent;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;

import com.seldalia.play68appsdk.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Play68Backend backend;
    private ActivityController<MainActivity> controller;
    private ShadowWebView web;

    /**
     * The tests rely on the installed versionCode being 1: a latest code of 2 brings the upgrade
     * offer, and 1 does not.
     */
    private MainActivity start(int latestVersionCode) throws Exception {
        backend = new Play68Backend(latestVersionCode);
        // Must come before setup(), which creates the activity.
        Play68SdkManager.BASE_URL = backend.url();
        // A fixed device id, which the saveUser answer is later expected to contain.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Child 1, because the SDK's WebView is added after the activity's own layout at index 0.
        web = shadowOf((WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(1));
        return controller.get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Polls at most 200 times, 25 ms apart (about 5 s), running the main looper each time so
     * posted UI work runs; on timeout it just returns, and the assertion that follows fails.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void post(String json) throws Exception {
        Object page = web.getJavascriptInterface("Play68Sdk");
        Method postMessage = page.getClass().getMethod("postMessage", String.class);
        // The bridge object is an anonymous class, so its method is not accessible without this.
        postMessage.setAccessible(true);
        postMessage.invoke(page, json.replace('\'', '"'));
        // Running the looper executes the onMessage call that webViewCallback posted.
        shadowOf(getMainLooper()).idle();
    }

    // ' stands for "; reply() adds the callback c.
    private String reply(String json) throws Exception {
        String before = web.getLastEvaluatedJavascript();
        // Replaces the final brace, so {'action':'x'} becomes {'action':'x','callback':'c'}.
        post(json.replaceFirst("}$", ",'callback':'c'}"));
        // Waits for a change, so two identical replies in a row would end only by timeout.
        await(() -> !Objects.equals(web.getLastEvaluatedJavascript(), before));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void startShowsTheGameStartsTheSdksAndExitsOnBackTwice() throws Exception {
        MainActivity activity = start(1);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(logs("MobileAds").contains("initialized " + activity.getString(R.string.admob_app_id)));
        controller.pause().resume();
        assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());
        KeyEvent back = new KeyEvent(ACTION_DOWN, KEYCODE_BACK);
        assertFalse(activity.onKeyDown(KEYCODE_VOLUME_UP, new KeyEvent(ACTION_DOWN, KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KEYCODE_BACK, back));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds exceed the 2000 ms window, so the next press re-arms the timer instead of
        // exiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertTrue(activity.onKeyDown(KEYCODE_BACK, back) && !activity.isFinishing());
        assertTrue(activity.onKeyDown(KEYCODE_BACK, back) && activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void updateIsOfferedForANewerVersion() throws Exception {
        MainActivity activity = start(2);
        // The offer comes after the asynchronous check-upgrade reply, hence the polling.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.seldalia.wackybullets", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logEventReachesEveryLoggerAndOtherMessagesAreErrors() throws Exception {
        start(1);
        post("not json");
        post("{'action':'fly'}");
        // Invalid JSON and an unknown action each log one error.
        assertEquals(2, logs("PLAY68_SDK_ERROR").size());
        post("{'action':'logEvent','eventName':'level_up','valueToSum':'2.5','parameters':'{}'}");
        // The expected log shows the unparsable value reaching the custom handler as 0.0.
        post("{'action':'logEvent','eventName':'bad_value','valueToSum':'abc'}");
        post("{'action':'logEvent','eventName':'plain'}");
        assertEquals("[open, level_up 2.5, bad_value 0.0, plain]", logs("AppEventsLogger").toString());
        assertTrue(logs("FirebaseAnalytics").get(0).matches("level_up .*2\\.5.*"));
        assertEquals("[initialized ga-game-key, design level_up, design bad_value, design plain]", logs("GameAnalytics").toString());
    }

    @Test
    public void showAdAndShareReplyToThePage() throws Exception {
        MainActivity activity = start(1);
        // The ad stub rewards one coin for any non-empty unit and fails with code 1 for an empty
        // one.
        assertEquals("c(true,\"coin 1\")", reply("{'action':'showAd','adUnitId':'rewarded-1'}"));
        assertEquals("c(false,\"error code 1\")", reply("{'action':'showAd','adUnitId':''}"));
        // Uses its own callback s, since the answer comes only after the chooser result.
        post("{'action':'share','link':'https://example.com/play?score=5','callback':'s'}");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps the send intent as its EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The code after the prefix comes from the Dynamic Links stub's base-36 hash.
        assertTrue(link, send.getType().equals("text/plain") && link.matches("https://wackybullets\\.page\\.link/[0-9a-z]+"));
        // Delivering the result reaches onActivityResult, which answers the share with the link.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("s(true," + JSONObject.quote(link) + ")", web.getLastEvaluatedJavascript());
    }

    @Test
    public void backendMessagesReplyWithTheAnswerOrTheRefusal() throws Exception {
        start(1);
        // The nested data object reaches the backend as JSON text.
        assertTrue(reply("{'action':'setData','data':{'uid':'u5','app_id':'wb','level':7,'coins':120}}").startsWith("c(true,"));
        assertEquals("c(true,\"{\\\"level\\\":7,\\\"coins\\\":120}\")", reply("{'action':'getData','uid':'u5','appId':'wb','keys':'level,coins'}"));
        // Without appId, the request is refused, and the page receives false with the reason.
        assertEquals("c(false,\"uid or appId is null\")", reply("{'action':'getData','uid':'u5','keys':'level'}"));
        String user = reply("{'action':'saveUser','id':'7','name':'Ann'}");
        assertTrue(user, user.startsWith("c(true,") && user.contains("Ann") && user.contains("id-1"));
        assertTrue(reply("{'action':'saveToken','token':'tok-123'}").startsWith("c(true,"));
        assertNull("the version is the latest", ShadowAlertDialog.getLatestAlertDialog());
    }
}
