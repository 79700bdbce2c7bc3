/*
 * Static helpers that write messages to the Android log under two fixed tags and show short
 * toasts, replacing a null message with the text "null" first.
 */
package com.seldalia.play68appsdk.Lib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Util {

    public static void log(String message) {
        if(message==null) {
            message="null";
        }
        // Ordinary log messages also go out at error level, so they still appear under an
        // error-only logcat filter.
        Log.e("PLAY68_SDK_LOG", message);
    }
    public static void log(int message) {

        Util.log(String.valueOf(message));
    }
    public static void error(String message) {
        if(message==null) {
            message="null";
        }
        Log.e("PLAY68_SDK_ERROR", message);
    }

    public static void toast(Context context,String message){
        if(message==null) {
            message="null";
        }
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
    public static void toast(Context context,int message){
        Toast.makeText(context,String.valueOf(message),Toast.LENGTH_SHORT).show();
    }

}
