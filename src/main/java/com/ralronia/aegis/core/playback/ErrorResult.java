package com.ralronia.aegis.core.playback;

import java.io.Serializable;

/**
 * An error code with its localized message and the failed request behind it, as handed from the
 * sources and the load pipeline to the player base.
 */
public class ErrorResult implements Serializable {

    public final int code;
    public final String message;
    public final transient RequestError requestError;

    public ErrorResult(int code, String message, RequestError requestError) {
        this.code = code;
        this.message = message;
        this.requestError = requestError;
    }
}
