// Test hook for casting: Google Play services, a host program on the device, can't be had here, and
// the real GoogleApiAvailability reports it missing (or throws without the manifest's
// com.google.android.gms.version). Under this shadow it reports it there (SUCCESS), so
// PlayerUtils.isCastAvailable goes on to the stand-in CastContext. Use it with
// @Config(shadows = GooglePlayServicesShadow.class).
package com.ralronia.standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class GooglePlayServicesShadow {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
