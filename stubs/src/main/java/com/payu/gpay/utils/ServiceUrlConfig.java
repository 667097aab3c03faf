package com.payu.gpay.utils;

/** Stand-in for PayU's Google Pay service addresses. */
public enum ServiceUrlConfig {
    SINGLETON;

    private String webServiceUrl;
    private String postUrl;

    public String getWebServiceUrl() { return webServiceUrl; }
    public void setWebServiceUrl(String url) { webServiceUrl = url; }
    public String getPostUrl() { return postUrl; }
    public void setPostUrl(String url) { postUrl = url; }
}
