package com.ralronia.aegis.core.http

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The setting that points the SDK's own servers at another address: with the system property
 * "aegis.server" set (for example "http://127.0.0.1:8080"), requests to those hosts go there with
 * their path and query. Other hosts, and the default addresses when it is unset, stay as they are.
 */
internal object ServerOverride : Interceptor {
    val hosts = setOf("meta.player-service.example", "www.video-vendor.example", "telemetry.example",
        "dev.player-api.example", "cdn.example")

    override fun intercept(chain: Interceptor.Chain): Response {
        val server = System.getProperty("aegis.server")?.toHttpUrlOrNull()
        val url = chain.request().url
        if (server == null || url.host !in hosts) return chain.proceed(chain.request())
        val local = url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(chain.request().newBuilder().url(local).build())
    }
}
