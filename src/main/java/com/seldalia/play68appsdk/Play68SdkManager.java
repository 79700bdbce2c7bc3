/*
 * Hosts a game page in a full-screen WebView and turns the JSON messages the page posts to
 * window.Play68Sdk into analytics events, rewarded ads, sharing and backend calls. Each posted
 * string goes to the bridge given to loadWebView, and the host hands it on to webViewCallback,
 * which moves it to the UI thread where onMessage dispatches on "action". Results travel back
 * through Reply, which evaluates the page's named callback as callback(success,"message"). The
 * setters must run before loadWebView, and the init methods before any message that uses them. The
 * lifecycle methods work only after loadWebView has created mWebView.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.play68appsdk.Lib.ShortUri;
import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.service.Play68Request;
import com.seldalia.play68appsdk.service.SaveData;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleExtrasBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Shows the game page in a web view and acts on the page's messages.
public class Play68SdkManager {
    public interface JavascriptJavaBridge{
        void evalString(String jsonStr);
    }
    public interface CustomLogEventHandler{
        void logEvent(String eventName, String valueToSum, String parameters);
    }
    /**
     * Static and set by every constructor, so the newest manager's activity wins.
     */
    public static String PACKAGE_NAME;
    public static String DEVICE_ID;
    /**
     * Public and writable; the test points it at a local server before the activity starts.
     */
    public static String BASE_URL = "https://backend.example";
    /**
     * onActivityResult treats only results carrying this code as share results.
     */
    private static final int SHARE_REQUEST_CODE = 6801;
    private Activity mActivity;
    private String mGameUrl;
    private boolean mEnableCheckUpgrade;
    private String mShortUriPrefix;
    private CustomLogEventHandler mCustomLogEventHandler;
    private WebView mWebView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean mGameAnalyticsStarted;
    private RewardedVideoAd mRewardedVideoAd;
    private AdRequest mAdRequest;
    /**
     * Only the latest showAd reply is kept, and the ad listener answers through it, so a second
     * showAd replaces the first one's callback.
     */
    private Reply mAdReply;
    /**
     * A share message sets this, and the share's result clears it, so a later unrelated result is
     * ignored.
     */
    private Reply mShareReply;
    private String mShareLink;
    /**
     * Zero means no back press has been recorded yet.
     */
    private long mBackDownTime;

    public Play68SdkManager(Activity activity, String gameUrl) {
        mActivity = activity;
        // A null URL falls back to the page bundled in the app's assets.
        mGameUrl = gameUrl != null ? gameUrl : "file:///android_asset/index.html";
        PACKAGE_NAME = activity.getPackageName();
        DEVICE_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setEnableCheckUpgrade(boolean enableCheckUpgrade) {
        mEnableCheckUpgrade = enableCheckUpgrade;
    }

    public void setShortUriPrefix(String shortUriPrefix) {
        mShortUriPrefix = shortUriPrefix;
    }

    public void setCustomLogEventHandler(CustomLogEventHandler customLogEventHandler) {
        mCustomLogEventHandler = customLogEventHandler;
    }

    public void loadWebView(JavascriptJavaBridge bridge) {
        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript sees this object as window.Play68Sdk; WebView calls its methods on a
        // background thread, not on the UI thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String jsonStr) {
                bridge.evalString(jsonStr);
            }
        }, "Play68Sdk");
        // addContentView puts the view on top of the activity's existing content rather than
        // replacing it.
        mActivity.addContentView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(mGameUrl);
        // The upgrade check runs only if setEnableCheckUpgrade(true) was called before this
        // method.
        if(!mEnableCheckUpgrade) {
            return;
        }
        String versionCode;
        // If the package info can't be read, the error is logged and no check is made.
        try {
            versionCode = String.valueOf(mActivity.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode);
        } catch (Exception e) {
            Util.error(e.getLocalizedMessage());
            return;
        }
        Play68Request.checkUpgrade(PACKAGE_NAME, versionCode, (success, message) -> {
            try {
                // A failed request, a body that isn't a JSON object, or a missing "upgrade" key
                // all mean no dialog; a parse error lands in the catch, which logs the raw body.
                if(success && new JSONObject(message).optBoolean("upgrade")) {
                    // The callback isn't tied to the UI thread, so the dialog is posted there;
                    // "Update" opens the store page for this package.
                    mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity).setMessage("A new version is available.")
                            .setPositiveButton("Update", (dialog, which) -> mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME))))
                            .setNegativeButton("Later", null).show());
                }
            } catch (Exception e) {
                Util.error(message);
            }
        });
    }

    public void initFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    public void initGameAnalytics(String gameKey, String secretKey) {
        GameAnalytics.initializeWithGameKey(mActivity, gameKey, secretKey);
        // logEvent sends design events only after this flag is set.
        mGameAnalyticsStarted = true;
    }

    public void initAdMobManager(String appId, String[] placements, String testDeviceId) {
        MobileAds.initialize(mActivity, appId);
        // The same request, with the Vungle placements and the test device, is reused for every
        // showAd.
        mAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(VungleAdapter.class, new VungleExtrasBuilder(placements).build()).addTestDevice(testDeviceId).build();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown as soon as it loads, so a single showAd message both loads and
                // plays it.
                mRewardedVideoAd.show();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The reply text joins type and amount: a reward of type "coin" and amount 1 gives
                // "coin 1".
                mAdReply.onResponse(true, reward.getType() + " " + reward.getAmount());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                mAdReply.onResponse(false, "error code " + errorCode);
            }
        });
    }

    /**
     * Missing keys and JSON null both give null; other values come back as text, so 7 becomes "7"
     * and a nested object becomes its JSON text.
     */
    private static String field(JSONObject message, String name) {
        return message.isNull(name) ? null : message.optString(name);
    }

    public void webViewCallback(String jsonStr) {
        // Messages arrive on the WebView's background thread, and onMessage uses the activity and
        // the WebView, which belong to the UI thread.
        mActivity.runOnUiThread(() -> onMessage(jsonStr));
    }

    private void onMessage(String jsonStr) {
        JSONObject message;
        try {
            message = new JSONObject(jsonStr);
        } catch (Exception e) {
            Util.error("not a JSON object: " + jsonStr);
            return;
        }
        // Every message gets a Reply; without a "callback" key, its answers are dropped.
        Reply reply = new Reply(field(message, "callback"));
        // A missing action gives "", which falls to the default branch and is logged as unknown.
        String action = message.optString("action");
        switch (action) {
            case "logEvent":
                logEvent(field(message, "eventName"), field(message, "valueToSum"), field(message, "parameters"));
                break;
            case "share":
                // The reply waits here until onActivityResult reports what the chooser returned.
                mShareReply = reply;
                new ShortUri(mActivity, mShortUriPrefix, shortLink -> {
                    // The short link is kept so onActivityResult can send it back with the
                    // outcome.
                    mShareLink = shortLink;
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shortLink);
                    mActivity.startActivityForResult(Intent.createChooser(intent, null), SHARE_REQUEST_CODE);
                }).getShortUri(field(message, "link"));
                break;
            case "showAd":
                // The reply must be stored before loadAd, since the listener may answer during the
                // call; initAdMobManager must have run first.
                mAdReply = reply;
                mRewardedVideoAd.loadAd(field(message, "adUnitId"), mAdRequest);
                break;
            case "setData":
                Play68Request.setData(field(message, "data"), reply);
                break;
            case "getData":
                Play68Request.getData(field(message, "uid"), field(message, "appId"), field(message, "keys"), reply);
                break;
            case "saveToken":
                SaveData.saveToken(field(message, "token"), reply);
                break;
            case "saveUser":
                Map<String, String> userInfo = new HashMap<>();
                // Only keys that are present and non-null are copied, so {"id":"7","name":"Ann"}
                // gives a map without "photo".
                for (String key : new String[]{"id", "name", "photo"}) {
                    if(!message.isNull(key)) {
                        userInfo.put(key, message.optString(key));
                    }
                }
                SaveData.saveUser(userInfo, reply);
                break;
            default:
                Util.error("unknown action: " + action);
        }
    }

    private void logEvent(String eventName, String valueToSum, String parameters) {
        // The three loggers are independent: each one that is set up receives the event, and none
        // of them is required.
        if(mCustomLogEventHandler != null) {
            mCustomLogEventHandler.logEvent(eventName, valueToSum, parameters);
        }
        if(mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Absent values arrive as null and go into the bundle as null.
            bundle.putString("value", valueToSum);
            bundle.putString("parameters", parameters);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
        if(mGameAnalyticsStarted) {
            GameAnalytics.addDesignEventWithEventId(eventName);
        }
    }

    /**
     * One object serves as both response types, so Play68Request and SaveData answer the page in
     * the same way.
     */
    private class Reply implements Play68Request.HttpResponse, SaveData.SaveDataResponse {
        private final String mCallback;

        Reply(String callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(Boolean success, String message) {
            if(mCallback != null) {
                // The message is quoted as a JSON string literal, so callback c with true and
                // "coin 1" yields c(true,"coin 1"); the call is posted to the UI thread because
                // replies may come from other threads.
                mActivity.runOnUiThread(() -> mWebView.evaluateJavascript(mCallback + "(" + success + "," + JSONObject.quote(message) + ")", null));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SHARE_REQUEST_CODE && mShareReply != null) {
            // The link is sent back whatever the result, with success true only for RESULT_OK.
            mShareReply.onResponse(resultCode == Activity.RESULT_OK, mShareLink);
            mShareReply = null;
        }
    }

    /**
     * Back presses are always consumed, while other keys return false so the activity handles
     * them; a second back press within 2000 ms of the recorded one finishes the activity.
     */
    public boolean twiceActionDown(int keyCode, KeyEvent event) {
        if(keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // For example, a press at 10000 ms records the time and shows the toast; one at 11500
        // (1500 ms later) finishes; one at 13000 instead re-arms the timer and toasts again.
        if(mBackDownTime != 0 && now - mBackDownTime < 2000) {
            mActivity.finish();
        } else {
            mBackDownTime = now;
            Util.toast(mActivity, "Press back again to exit");
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK asks for no permission, so it has nothing to act on.
    }

    /**
     * mWebView exists only after loadWebView, so these three must not be called before it.
     */
    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        mWebView.destroy();
    }
}
