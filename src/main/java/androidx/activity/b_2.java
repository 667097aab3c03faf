/*
 * Static factories that build Android platform objects: the clear, create and get credential
 * exceptions from a type and a message, an option for a begin-get credential request, and a back
 * gesture event. Each call returns a new instance.
 */
package androidx.activity;

import android.credentials.ClearCredentialStateException;
import android.credentials.CreateCredentialException;
import android.credentials.GetCredentialException;
import android.os.Bundle;
import android.service.credentials.BeginGetCredentialOption;
import android.window.BackEvent;

public abstract class b_2 {
    public static ClearCredentialStateException a(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }

    public static CreateCredentialException b(String type, String message) {
        return new CreateCredentialException(type, message);
    }

    public static GetCredentialException c(String type, String message) {
        return new GetCredentialException(type, message);
    }

    /**
     * Parameter order differs from the constructor: the bundle comes first here but is passed
     * last, after id and type.
     */
    public static BeginGetCredentialOption d(Bundle requestData, String id, String type) {
        return new BeginGetCredentialOption(id, type, requestData);
    }

    /**
     * The swipe edge is taken first but passed last to BackEvent, after touch x, touch y and
     * progress.
     */
    public static BackEvent e(int swipeEdge, float touchX, float touchY, float progress) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    public static void f() {
    }

    public static void g() {
    }

    public static void h() {
    }

    public static void i() {
    }

    public static void j() {
    }
}
