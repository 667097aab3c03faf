// Stand-in for the Cast SDK's Cast (play-services-cast): only its Listener, told of receiver
// volume changes by the stand-in CastSession.
package com.google.android.gms.cast;

public final class Cast {
    private Cast() {
    }

    public abstract static class Listener {
        public void onVolumeChanged() {
        }
    }
}
