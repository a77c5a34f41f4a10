// Stand-in for the maker's core library (com.kevin.core, not served): builds a RestClient call.
package com.kevin.core.http.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestClientBuilder {
    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RestClientBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RestClientBuilder params(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RestClientBuilder params(Map<String, ?> map) {
        params.putAll(map);
        return this;
    }

    public <T> RestClient<T> build(Class<T> type) {
        return new RestClient<>(url, params, type);
    }
}
