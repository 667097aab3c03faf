// Stand-in for the Cast framework's SessionProvider (play-services-cast-framework); the project
// supplies none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
