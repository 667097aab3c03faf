package com.payu.india.Payu;

import java.util.HashMap;

/** Stand-in for PayU's HTTP request description, built field by field. */
public class HttpRequest {
    public enum Method { GET, POST }

    public final Method method;
    public final String url;
    public final HashMap<String, String> headers;
    public final String postData;
    public final String contentType;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        headers = builder.headerHashMap;
        postData = builder.postDataString;
        contentType = builder.contentType;
    }

    public static class Builder {
        public Method method = Method.GET;
        public String url;
        public HashMap<String, String> headerHashMap;
        public String postDataString;
        public String contentType;

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
