/*
 * Publishes a Boolean connectivity flag to observers. While at least one observer is active, it
 * seeds a value from the current network state and then follows the default network through a
 * registered callback, which it unregisters once the last observer leaves. connectivityManager
 * must be assigned before onActive runs.
 */
package com.ralronia.aegis.core.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

public final class ConnectivityLiveData extends LiveData<Boolean> {
    public ConnectivityManager connectivityManager;
    public ConnectivityCallback callback;

    @Override
    public void onActive() {
        super.onActive();

        // Both values here go through postValue, and LiveData only dispatches the last value
        // posted before the main thread runs. So when there is an active network, the capability
        // check below supersedes this one: a network with only an ethernet transport first posts
        // true, then false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        postValue(connected);

        final Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if(networkCapabilities != null) {
                postValue(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            } else {
                postValue(false);
            }
        }
        callback = new ConnectivityCallback(this);
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    @Override
    public void onInactive() {
        super.onInactive();
        connectivityManager.unregisterNetworkCallback(callback == null ? null : callback);
    }

    public static final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        public final ConnectivityLiveData owner;

        public ConnectivityCallback(ConnectivityLiveData owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void onAvailable(Network network) {
            owner.postValue(true);
        }

        @Override
        public void onLost(Network network) {
            owner.postValue(false);
        }
    }
}
