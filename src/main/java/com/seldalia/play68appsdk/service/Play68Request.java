/*
 * Sends three kinds of requests to the backend at Play68SdkManager.BASE_URL: an upgrade check by
 * GET with query parameters, and data store and fetch calls by POST with form bodies. Each public
 * method checks its inputs and reports a missing one to the callback at once. It then passes the
 * built request to doRequest, which enqueues it on a fresh OkHttp client. The callback's boolean
 * tells whether a response arrived, not whether the server accepted the request. On failure the
 * message is the exception text.
 */
package com.seldalia.play68appsdk.service;

import android.support.annotation.NonNull;

import com.seldalia.play68appsdk.Play68SdkManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Play68Request {
    public interface HttpResponse{
        void onResponse(Boolean success, String message);
    }
    /**
     * Both callback paths run on an OkHttp worker thread, not the main thread, so any UI work done
     * in the callback has to be posted back.
     */
    private static void doRequest(Request request,final HttpResponse callback) {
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
                    // Any HTTP status counts as success here, 404 or 500 included; the body text
                    // is passed through, and a missing body becomes an empty string.
                    String resBody = responseBody!=null?responseBody.string():"";
                    callback.onResponse(true,resBody);
                }
                response.close();
            }
        };

        // A new client with a 5 s connect and 10 s read timeout is built for each request, so
        // calls share no connection pool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(okhttpCallback);

    }
    public static void checkUpgrade(String packageName,String versionCode,HttpResponse callback) {
        if(packageName==null||versionCode==null) {
            if(callback!=null){
                callback.onResponse(false,"packageName or versionCode is null");
            }
            return;
        }
        HttpUrl url = HttpUrl.parse(Play68SdkManager.BASE_URL + "/app/check-upgrade");
        // HttpUrl.parse returns null when the base URL is not a valid http or https address.
        if(url==null) {
            if(callback!=null) {
                callback.onResponse(false,"url parse null");
            }
            return ;
        }
        HttpUrl.Builder httpBuilder = url.newBuilder();
        httpBuilder.addQueryParameter("packageName",packageName);
        httpBuilder.addQueryParameter("publish","gp");
        httpBuilder.addQueryParameter("versionCode",versionCode);
        Request request = new Request.Builder().url(httpBuilder.build()).get().build();
        doRequest(request,callback);
    }
    public static void setData(String data, final HttpResponse callback) {
        if(data==null) {
            if (callback != null) {
                callback.onResponse(false, "data is null");
            }
            return;
        }
        FormBody requestBody = new FormBody.Builder().add("platform", "android").add("data", data).build();
        Request request = new Request.Builder().url(Play68SdkManager.BASE_URL + "/data-v1/set-data").post(requestBody).build();
        doRequest(request,callback);
    }

    public static void getData(String uid,String appId,String keys, final HttpResponse callback) {
        if(uid==null||appId==null) {
            if (callback != null) {
                callback.onResponse(false, "uid or appId is null");
            }
            return;
        }
        if(keys==null) {
            if (callback != null) {
                callback.onResponse(false, "keys is null");
            }
            return;
        }
        FormBody requestBody = new FormBody.Builder().add("platform", "android").add("app_id", appId).add("uid", uid).add("keys", keys).build();
        Request request = new Request.Builder().url(Play68SdkManager.BASE_URL + "/data-v1/get-data").post(requestBody).build();
        doRequest(request,callback);
    }


}
