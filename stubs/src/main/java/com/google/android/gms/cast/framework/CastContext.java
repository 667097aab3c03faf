// Stand-in for the Cast framework's CastContext (play-services-cast-framework). The real one
// loads its module from Google Play services, which can't be had here (under Robolectric its
// creation fails with ModuleUnavailableException), so this holds the members the project calls.
// Like the real one it takes its CastOptions from the OptionsProvider named by the application
// meta-data OPTIONS_PROVIDER_CLASS_NAME_KEY (read through the PackageManager; this build's
// manifest can't carry it, so tests and DartConsole put it there). A receiver is "there" when the
// system property cast.standin.device names it when the context is made, or after
// setDevice(name); the cast state then goes from NO_DEVICES_AVAILABLE (1) to NOT_CONNECTED (2),
// and to CONNECTED (4) while a session runs (SessionManager.startSession). Like the real
// framework's discovery, the property's receiver is found after the context is made (posted to
// the main thread), and the change reaches the listeners added by then.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    /** The system property that names a stand-in receiver that is there from the start. */
    public static final String DEVICE_PROPERTY = "cast.standin.device";

    private static CastContext instance;

    final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final CopyOnWriteArrayList<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    CastDevice device;
    private int castState;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        this.sessionManager = new SessionManager(this);
        String name = System.getProperty(DEVICE_PROPERTY);
        this.device = name != null && !name.isEmpty() ? new CastDevice(name) : null;
        this.castState = CastState.NO_DEVICES_AVAILABLE;
        new Handler(Looper.getMainLooper()).post(this::updateCastState);
    }

    /** The context made earlier, or null. */
    public static CastContext getSharedInstance() {
        return instance;
    }

    /**
     * Made once per application. Throws IllegalStateException when the manifest names no
     * OptionsProvider or it can't be made.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CastContext(app, loadOptions(app));
        }
        return instance;
    }

    public static Task<CastContext> getSharedInstance(Context context, Executor executor) {
        try {
            return Tasks.forResult(getSharedInstance(context));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static CastOptions loadOptions(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData != null ? metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY) : null;
            if (name == null) {
                throw new IllegalStateException("The manifest names no OptionsProvider under " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public SessionManager getSessionManager() { return sessionManager; }

    public CastOptions getCastOptions() { return castOptions; }

    public int getCastState() { return castState; }

    public void addCastStateListener(CastStateListener listener) { stateListeners.add(listener); }

    public void removeCastStateListener(CastStateListener listener) { stateListeners.remove(listener); }

    /** Stand-in only: a receiver of this name is there (null: none is). */
    public void setDevice(String friendlyName) {
        device = friendlyName != null ? new CastDevice(friendlyName) : null;
        if (device == null) {
            sessionManager.endCurrentSession(true);
        }
        updateCastState();
    }

    void updateCastState() {
        int state;
        if (sessionManager.getCurrentCastSession() != null) {
            state = CastState.CONNECTED;
        } else {
            state = device != null ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
        }
        if (state != castState) {
            castState = state;
            for (CastStateListener listener : stateListeners) {
                listener.onCastStateChanged(state);
            }
        }
    }
}
