/*
 * Wraps one OkHttpClient with 30-second connect, read and write timeouts and HTTP/2 plus HTTP/1.1.
 * It adds HeaderInterceptor (given the accept language), RetryInterceptor (given the fallbacks and
 * failure listener) and ServerOverride, in that order. Requests for both paths are built through
 * buildRequest. execute runs a call synchronously and turns any outcome, including an exception,
 * into a VdoApiResponse. enqueue sends the call asynchronously and passes the result to a
 * ResponseCallback around the given listener.
 */
package com.ralronia.aegis.core.http

import android.content.Context
import com.ralronia.aegis.core.interceptor.HeaderInterceptor
import com.ralronia.aegis.core.interceptor.RetryInterceptor
import com.ralronia.aegis.core.model2.VdoApiResponse
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient {

    private val client: OkHttpClient

    constructor(
        context: Context?,
        fallbacks: List<String>,
        listener: FailureListener?,
        acceptLanguage: String?
    ) {
        // OkHttp runs application interceptors in the order they are added, so headers are set
        // before the retry interceptor sees the request.
        client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
            .addInterceptor(HeaderInterceptor(acceptLanguage))
            .addInterceptor(RetryInterceptor(fallbacks, listener))
            .addInterceptor(ServerOverride)
            .build()
    }

    /**
     * Builds a client with no fallbacks, failure listener or accept language.
     */
    constructor() : this(null, emptyList(), null, null)

    constructor(context: Context?) : this(context, emptyList(), null, null)

    companion object {
        // Sends synchronously with an empty header set.
        fun executeWithDefaults(
            client: ApiClient,
            url: URL,
            method: HttpMethod = HttpMethod.GET,
            body: String? = null
        ): VdoApiResponse {
            return client.execute(url, method, Headers.Builder().build(), body)
        }

        fun enqueue(
            client: ApiClient,
            url: URL,
            method: HttpMethod = HttpMethod.GET,
            body: String? = null,
            responseListener: ResponseListener
        ) {
            val headers = Headers.Builder().build()
            val request = buildRequest(
                url = url,
                headers = headers,
                method = method,
                requestBody = body.orEmpty().toRequestBody()
            ).build()
            client.client.newCall(request)
                .enqueue(ResponseCallback(responseListener))
        }

        fun buildRequest(
            url: URL,
            headers: Headers,
            method: HttpMethod,
            requestBody: RequestBody
        ): Request.Builder {
            val builder = Request.Builder()
                .url(url)
                .headers(headers)

            when (method) {
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(requestBody)
                HttpMethod.PUT -> builder.put(requestBody)
                HttpMethod.PATCH -> builder.patch(requestBody)
                // Example: a null body becomes "" with contentLength 0, so a bodiless DELETE is
                // sent; any non-empty body is attached.
                HttpMethod.DELETE -> if (requestBody.contentLength() != 0L) {
                    builder.delete(requestBody)
                } else {
                    builder.delete()
                }
            }

            return builder
        }
    }

    /**
     * Blocks the calling thread until the whole response body has been read into a string.
     */
    fun execute(
        url: URL,
        method: HttpMethod,
        headers: Headers,
        body: String?
    ): VdoApiResponse {
        val request = buildRequest(
            url = url,
            headers = headers,
            method = method,
            requestBody = (body ?: "").toRequestBody()
        )

        val httpClient = try {
            client
        } catch (e: Exception) {
            return VdoApiResponse(-1, null, false, "Failed to create HTTP client: ${e.message}", e)
        }

        return try {
            // use closes the response after reading; isSuccessful means a 2xx code, and otherwise
            // the body text doubles as errorMessage.
            httpClient.newCall(request.build()).execute().use { response ->
                val bodyStr = response.body?.string()
                VdoApiResponse(
                    code = response.code,
                    body = bodyStr,
                    successful = response.isSuccessful,
                    errorMessage = if (!response.isSuccessful) bodyStr else null,
                    headers = response.headers
                )
            }
        } catch (e: Exception) {
            // Code -1 marks a failure with no HTTP response, such as a connection error, with the
            // exception attached.
            VdoApiResponse(-1, null, false, e.message, e)
        }
    }

}
