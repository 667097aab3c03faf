package com.payu.socketverification.bean;

/** Stand-in for PayU's network request: method, URL and form body. */
public class PayUNetworkAsyncTaskData {
    private String httpMethod, url, postData;

    public String getHttpMethod() { return httpMethod; }
    public void setHttpMethod(String httpMethod) { this.httpMethod = httpMethod; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPostData() { return postData; }
    public void setPostData(String postData) { this.postData = postData; }
}
