/*
 * Builds the user-agent string from the app's package name and version, the Android release, the
 * default locale, the device model and build ID, and a fixed Aegis token.
 */
package com.ralronia.aegis.core.net;

import android.os.Build;

import java.util.Locale;

public abstract class UserAgentHolder {
    public static final class UserAgentBuilder {
        // <PACKAGE>/<VERSION> (Linux; U; Android <ANDROID_VERSION>; <LOCALE>[; <MODEL>][; Build/<BUILD_ID>]; Aegis/<SDK_VERSION>)
        public static String buildUserAgent() {
            // app package and version
            PackageInfoHolder packageInfo = PackageInfoHolder.Provider2.INSTANCE.getInstance(null);
            String appPackage = packageInfo.getPackageName();
            String appVersion = packageInfo.getVersion();
            // versions
            String userAgentVersion = Build.VERSION.RELEASE;
            // client details
            String language = Locale.getDefault().toString();
            String model = Build.MODEL;
            String buildId = Build.ID;

            // The model and build ID parts, each with its separator, are left out when empty. For
            // example, package com.example.app, version 2.0, Android 13, locale en_US, model X1
            // and build ID AB12 give "com.example.app/2.0 (Linux; U; Android 13; en_US; X1;
            // Build/AB12; Aegis/1.29.6)".
            StringBuilder builder = new StringBuilder()
                    .append(appPackage)
                    .append('/')
                    .append(appVersion)
                    .append(" (Linux; U; Android ")
                    .append(userAgentVersion)
                    .append("; ")
                    .append(language)
                    .append(model.length() > 0 ? "; " + model : "")
                    .append(buildId.length() > 0 ? "; Build/" + buildId : "");
            try {
                builder.append(";").append(" Aegis/1.29.6");
            } catch (Throwable ignored) {
            }

            return builder.append(')').toString();
        }
    }
}
