/*
 * Describes a failed request for error reporting. A null url or response is stored as NA, so those
 * two fields are never null.
 */
package com.ralronia.aegis.core.playback;

public class RequestError {

    public final String name;
    public final int statusCode;
    public final String url;
    public final String response;
    /**
     * Decides whether PlaybackReporter fails the session or records a beat.
     */
    public final boolean fatal;

    /**
     * The short form always builds a non-fatal error.
     */
    public RequestError(String name, int statusCode, String url, String response) {
        this(name, statusCode, url, response, false, null, null);
    }

    public RequestError(String name, int statusCode, String url, String response, boolean fatal, String path, String arg) {
        this.name = name;
        this.statusCode = statusCode;
        this.url = (url == null) ? "NA" : url;
        this.response = (response == null) ? "NA" : response;
        this.fatal = fatal;
    }

    @Override
    public final String toString() {
        return "name = " + name + ", statusCode = " + statusCode + ", url = " + url + ", response = " + response;
    }

}
