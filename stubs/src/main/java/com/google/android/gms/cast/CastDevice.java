// Stand-in for the Cast SDK's CastDevice (play-services-cast): a receiver on the network, known
// here by its name only.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() { return friendlyName; }
}
