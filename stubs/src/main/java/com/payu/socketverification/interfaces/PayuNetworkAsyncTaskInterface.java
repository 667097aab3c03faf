package com.payu.socketverification.interfaces;

/** Stand-in for PayU's network task listener: the answer's body and the task's tag. */
public interface PayuNetworkAsyncTaskInterface {
    void onPayuNetworkAsyncTaskResponse(String response, String tag);
}
