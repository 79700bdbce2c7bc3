/*
 * Posts device-bound user details to the /user/save endpoint, either a push token or a profile
 * read from a map. Both calls start from publicBuilder, which fills shared form fields from static
 * values on Play68SdkManager. They end in doRequest, which enqueues the call on a new OkHttp
 * client. Success in the callback means only that a response came back, whatever its status.
 */
package com.seldalia.play68appsdk.service;

import android.support.annotation.NonNull;

import com.seldalia.play68appsdk.Play68SdkManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SaveData {
    public interface SaveDataResponse{
        void onResponse(Boolean success,String message);
    }
    private static void doRequest(Request request,final SaveDataResponse callback) {
        Callback okhttpCallback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call,@NonNull IOException e) {
                if(callback!=null) {
                    callback.onResponse(false,e.getLocalizedMessage());
                }

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(callback!=null) {
                    ResponseBody responseBody = response.body();
                    String resBody = responseBody!=null?responseBody.string():"";
                    callback.onResponse(true,resBody);
                }
                response.close();
            }
        };
        // Default OkHttpClient timeouts apply here, and a new client is made per call.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(okhttpCallback);

    }

    private static FormBody.Builder publicBuilder() {
        // PACKAGE_NAME and DEVICE_ID are read at call time, so each request carries their current
        // values.
        return new FormBody.Builder().add("platform","gp").add("appId", Play68SdkManager.PACKAGE_NAME).add("deviceId", Play68SdkManager.DEVICE_ID);
    }
    public static void saveToken(String token, final SaveDataResponse callback) {
        if(token==null||token.isEmpty()) {
            if (callback != null) {
                callback.onResponse(false, "token is empty");
            }
            return;
        }

        FormBody requestBody = publicBuilder().add("token", token).build();
        Request request = new Request.Builder().url(Play68SdkManager.BASE_URL + "/user/save").post(requestBody).build();
        doRequest(request,callback);
    }
    public static void saveUser(Map<String,String> userInfo,final SaveDataResponse callback) {
        if(userInfo==null||userInfo.isEmpty()) {
            if (callback != null) {
                callback.onResponse(false, "userInfo is empty");
            }
            return;
        }
        // Missing map keys become empty strings. For a map holding only name "Player1", the form
        // carries userId "", userName "Player1" and userPhoto "".
        FormBody requestBody = publicBuilder().add("userId", userInfo.getOrDefault("id", "")).add("userName", userInfo.getOrDefault("name", "")).add("userPhoto", userInfo.getOrDefault("photo", "")).build();
        Request request = new Request.Builder().url(Play68SdkManager.BASE_URL + "/user/save").post(requestBody).build();
        doRequest(request, callback);
    }

}
