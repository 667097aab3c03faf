package com.payu.paymentparamhelper;

/** Stand-in for PayU's PostData: a code, a status and a result text. */
public class PostData {
    private int code;
    private String status;
    private String result;

    public void setCode(int code) { this.code = code; }
    public int getCode() { return code; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setResult(String result) { this.result = result; }
    public String getResult() { return result; }
}
