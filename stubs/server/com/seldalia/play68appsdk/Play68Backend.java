// Stand-in for the Play68 backend on 127.0.0.1, kept in memory.
package com.seldalia.play68appsdk;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

import okhttp3.HttpUrl;

public class Play68Backend {
    private final HttpServer server;
    private final Map<String, JSONObject> records = new HashMap<>();

    public Play68Backend(int latestVersionCode) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            HttpUrl url = HttpUrl.get("http://backend/?" + (query != null ? query : new Scanner(exchange.getRequestBody()).useDelimiter("\\A").next()));
            String answer;
            try {
                JSONObject form = new JSONObject();
                for (String name : url.queryParameterNames()) {
                    form.put(name, url.queryParameter(name));
                }
                answer = answer(exchange.getRequestURI().getPath(), form, latestVersionCode);
            } catch (Exception e) {
                answer = e.toString();
            }
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, JSONObject form, int latestVersionCode) throws Exception {
        switch (path) {
            case "/app/check-upgrade":
                return new JSONObject().put("upgrade", form.getInt("versionCode") < latestVersionCode).toString();
            case "/data-v1/set-data":
                JSONObject data = new JSONObject(form.getString("data"));
                return merge(record("data", data.getString("app_id"), data.getString("uid")), data);
            case "/data-v1/get-data":
                JSONObject values = new JSONObject(), stored = record("data", form.getString("app_id"), form.getString("uid"));
                for (String key : form.getString("keys").split(",")) {
                    values.putOpt(key, stored.opt(key));
                }
                return values.toString();
            case "/user/save":
                return merge(record("user", form.getString("appId"), form.getString("deviceId")), form);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private JSONObject record(String kind, String owner, String id) {
        return records.computeIfAbsent(kind + "/" + owner + "/" + id, key -> new JSONObject());
    }

    private static String merge(JSONObject record, JSONObject values) throws Exception {
        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
            String name = names.next();
            record.put(name, values.get(name));
        }
        return record.toString();
    }
}
