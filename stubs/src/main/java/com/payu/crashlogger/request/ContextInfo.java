package com.payu.crashlogger.request;

/** Stand-in for a part of PayU's crash report; the report only holds it. */
public class ContextInfo {
}
