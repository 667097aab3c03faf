// Stand-in for the Cast SDK's LaunchOptions (play-services-cast): how the receiver app is launched.
package com.google.android.gms.cast;

public class LaunchOptions {
    private boolean relaunchIfRunning;

    public boolean getRelaunchIfRunning() { return relaunchIfRunning; }

    public static final class Builder {
        private final LaunchOptions options = new LaunchOptions();

        public Builder setRelaunchIfRunning(boolean relaunch) { options.relaunchIfRunning = relaunch; return this; }
        public LaunchOptions build() { return options; }
    }
}
