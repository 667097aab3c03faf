package com.ralronia.aegis.core.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp keep its cookies in a java.net cookie handler, so that FallbackDataSource's OkHttp
 * requests share cookies with the rest of the process.
 */
public final class CookieJarAdapter implements CookieJar {
    private final CookieHandler cookieHandler;

    public CookieJarAdapter(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> values = new ArrayList<>();
        for (Cookie cookie : cookies) {
            values.add(cookie.toString());
        }
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Set-Cookie", values);
        try {
            cookieHandler.put(url.uri(), headers);
        } catch (IOException ignored) {
            // cookies that can't be stored are dropped
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            headers = cookieHandler.get(url.uri(), Collections.emptyMap());
        } catch (IOException e) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                for (String pair : header.split(";")) {
                    HttpCookie cookie = HttpCookie.parse("Set-Cookie: " + pair.trim()).get(0);
                    cookies.add(new Cookie.Builder().name(cookie.getName()).value(cookie.getValue())
                            .domain(url.host()).build());
                }
            }
        }
        return cookies;
    }
}
