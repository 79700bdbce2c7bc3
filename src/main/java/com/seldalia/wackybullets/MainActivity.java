/*
 * Hosts the game screen and wires it to the Play68 SDK manager. onCreate shows the layout, pauses
 * the main thread for 1.5 seconds, then builds the manager. It turns on the upgrade check, sets
 * the short-link prefix, loads the web view with a bridge that sends its messages back to the
 * manager, and starts analytics and ads. Facebook app events get an "open" event plus each custom
 * event the manager reports. Lifecycle, result, permission and key callbacks are forwarded to the
 * manager once it exists.
 */
package com.seldalia.wackybullets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.facebook.appevents.AppEventsLogger;
import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.Play68SdkManager;

public class MainActivity extends AppCompatActivity {
    private Play68SdkManager mPlay68SdkManager;
    private AppEventsLogger  mAppEventsLogger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        delay();
        initSdk();

    }

    private void delay() {
        try {
            // This runs on the UI thread, so the screen stays frozen for the whole 1.5 seconds
            // before the SDK is set up.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initSdk() {
        mPlay68SdkManager = new Play68SdkManager(this,null);
        // check upgrade
        mPlay68SdkManager.setEnableCheckUpgrade(true);
        // facebook short share uri prefix
        mPlay68SdkManager.setShortUriPrefix(getString(R.string.short_uri_prefix));
        // load the web view and pass its messages back to the SDK
        mPlay68SdkManager.loadWebView(new Play68SdkManager.JavascriptJavaBridge() {
            @Override
            public void evalString(String jsonStr) {
                Util.log(jsonStr);
                mPlay68SdkManager.webViewCallback(jsonStr);
            }
        });
        // init FirebaseAnalytics
        mPlay68SdkManager.initFirebaseAnalytics();
        // if use gameanalytics
        if(!getString(R.string.ga_game_key).equals("")) {
            mPlay68SdkManager.initGameAnalytics(getString(R.string.ga_game_key),getString(R.string.ga_game_secret));

        }
        // if use ad admob
        String[] placements = {getString(R.string.vungle_placements_id_1), getString(R.string.vungle_placements_id_2)};
        mPlay68SdkManager.initAdMobManager(getString(R.string.admob_app_id),placements,getString(R.string.test_device_id));
        // if use facebook sdk analytics
        mAppEventsLogger = AppEventsLogger.newLogger(this);
        mAppEventsLogger.logEvent("open");
        mPlay68SdkManager.setCustomLogEventHandler(new Play68SdkManager.CustomLogEventHandler() {
            @Override
            public void logEvent(String eventName, String valueToSum, String parameters) {
                // A null or empty value logs a plain event; the parameters string is passed on in
                // neither branch.
                if(valueToSum==null||valueToSum.isEmpty())  {
                    mAppEventsLogger.logEvent(eventName);
                }
                else {
                    // parse valueToSum
                    double dValueToSum=0.0;
                    try {
                        // An unparsable value such as "abc" leaves dValueToSum at 0.0, so the
                        // event is still logged, with a sum of 0.
                        dValueToSum = Double.parseDouble(valueToSum);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    mAppEventsLogger.logEvent(eventName,dValueToSum);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forward is guarded against a manager that was never created.
        if(mPlay68SdkManager!=null) {
            mPlay68SdkManager.onActivityResult(requestCode,  resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager sees the key first. If twiceActionDown returns true, the key is consumed and
        // the activity's default handling, such as finishing on back, is skipped.
        return ((mPlay68SdkManager!=null&&mPlay68SdkManager.twiceActionDown(keyCode, event)) || super.onKeyDown(keyCode, event));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlay68SdkManager!=null) {
            mPlay68SdkManager.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(mPlay68SdkManager!=null) {
            mPlay68SdkManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mPlay68SdkManager!=null) {
            mPlay68SdkManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPlay68SdkManager!=null) {
            mPlay68SdkManager.onResume();
        }
    }
}
