// Stand-in for the maker's core library (com.kevin.core, not served): a blocking JSON call to the app's server.
// The server's address comes from the system property or environment variable VCHAT_SERVER (http://127.0.0.1:8080 if unset).
package com.kevin.core.http.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kevin.core.http.net.exception.RestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RestClient<T> {
    static final Gson GSON = new Gson();
    private static String token;
    private final String url;
    private final Map<String, Object> params;
    private final Class<T> type;

    RestClient(String url, Map<String, Object> params, Class<T> type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    /** The logged-in user's token, sent with every call; null after logout. */
    public static void setToken(String userToken) {
        token = userToken;
    }

    public static String baseUrl() {
        String base = System.getProperty("VCHAT_SERVER", System.getenv("VCHAT_SERVER"));
        return base == null ? "http://127.0.0.1:8080" : base;
    }

    public T execute() {
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : baseUrl() + url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                answer = body.toString(StandardCharsets.UTF_8);
            }
            ServerTimeManager.getInstance().update(connection.getDate());
        } catch (IOException e) {
            throw new RestException(-1, "Network error, please try again");
        }
        JsonObject json = GSON.fromJson(answer, JsonObject.class);
        int code = json.has("code") ? json.get("code").getAsInt() : 0;
        if (code != 0) {
            throw new RestException(code, json.has("message") ? json.get("message").getAsString() : "");
        }
        return type == String.class ? type.cast(answer) : GSON.fromJson(json, type);
    }
}
