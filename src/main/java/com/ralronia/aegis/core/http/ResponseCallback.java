/*
 * Connects an OkHttp Callback to a ResponseListener: 2xx responses go to onSuccess with the body
 * text, other statuses go to onHttpError, and transport errors go to onFailure.
 */
package com.ralronia.aegis.core.http;

import java.io.IOException;

import kotlin.io.CloseableKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ResponseCallback implements Callback {
    public final ResponseListener listener;

    public ResponseCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        this.listener.onFailure(e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                int code = response.code();
                ResponseBody body = response.body();
                String text;
                // body.string() reads the whole body into memory. A missing body becomes "" on
                // success and "Unknown error" on an HTTP error.
                if (body == null || (text = body.string()) == null) {
                    text = "";
                }
                this.listener.onSuccess(code, text);
            } else {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : null;
                this.listener.onHttpError(response.code(), text == null ? "Unknown error" : text);
            }
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                // Closes the response and rethrows the listener's exception as the one thrown; the
                // normal path closes the response below.
                CloseableKt.closeFinally(response, error);
            }
        }
        response.close();
    }
}
