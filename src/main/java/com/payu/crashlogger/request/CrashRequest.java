/*
 * Plain holder of public, mutable fields with a no-argument constructor, and no logic, validation
 * or equality of its own; every field starts null until a caller sets it.
 */
package com.payu.crashlogger.request;

public final class CrashRequest {
    public ContextInfo context;
    public String errorType;
    public SessionInfo session;
    public String message;
    public String stackTrace;
    public String stack;
    public ThreadInfo thread;
    public AppInfo appInfo;
    public String packageName;
    public DeviceInfo device;
    public Extras extras;
    public String processName;
    public String sdkVersion;

    public CrashRequest() {}
}
