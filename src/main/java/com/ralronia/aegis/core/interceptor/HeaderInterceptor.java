/*
 * Rewrites every outgoing OkHttp request to carry this client's User-Agent, a JSON Content-Type,
 * an SDK header and Accept-Language. header() replaces any value the caller already set.
 */
package com.ralronia.aegis.core.interceptor;

import android.content.res.Resources;
import android.os.LocaleList;

import com.ralronia.aegis.core.net.UserAgentHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    public final String language;

    public HeaderInterceptor(String acceptLanguage) {
        this.language = acceptLanguage;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        String userAgentFromParts = UserAgentHolder.UserAgentBuilder.buildUserAgent();

        String defaultLocale;
        // A null language falls back to the first system locale on each request; for example, a
        // device set to French in Canada sends fr-CA.
        if(language != null) {
            defaultLocale = language;
        } else {
            Resources systemResources = Resources.getSystem();
            LocaleList systemLocales = systemResources.getConfiguration().getLocales();
            defaultLocale = systemLocales.get(0).toLanguageTag();
        }

        Request builtRequest = chain.request()
                .newBuilder()
                .header("User-Agent", userAgentFromParts)
                .header("Content-Type", "application/json")
                .header("vdo-sdk", "Aegis/1.29.6")
                .header("Accept-Language", defaultLocale)
                .build();

        return chain.proceed(builtRequest);
    }
}
