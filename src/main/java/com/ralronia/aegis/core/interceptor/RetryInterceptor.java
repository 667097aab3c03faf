/*
 * Sends each request with retries on one host and failover to other hosts. proceedWithRetries
 * tries one host up to three times, pausing between tries, while a 500, 502, 503 or 504 status or
 * an IOException occurs. proceedWithHost starts at index -1, which means the request's own URL. It
 * moves on to hosts[0], hosts[1] and so on when the host is unknown or still returns a retry
 * status, and reports each failed URL to the listener.
 */
package com.ralronia.aegis.core.interceptor;

import com.ralronia.aegis.core.http.FailureListener;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {
   /**
    * Entries are host names, optionally written as host:port, tried in list order after the
    * original host.
    */
   public final List hosts;
   public final FailureListener failureListener;
   public final List retryCodes;

   public RetryInterceptor(List hosts, FailureListener failureListener) {
      this.hosts = hosts;
      this.failureListener = failureListener;
      this.retryCodes = CollectionsKt.listOf(new Integer[]{500, 502, 503, 504});
   }

   public final Response proceedWithHost(Chain chain, int hostIndex) throws IOException {
      Request request = chain.request();
      HttpUrl originalUrl = request.url();
      if (hostIndex >= 0) {
          String host = (String) this.hosts.get(hostIndex);
          int port = 0;
          // a host entry may carry a port as "host:port"
          if (StringsKt.contains(host, ":", false)) {
              String hostName = (String) StringsKt.split(host, new String[]{":"}, false, 0).get(0);
              port = Integer.parseInt((String) StringsKt.split(host, new String[]{":"}, false, 0).get(1));
              host = hostName;
          }

          HttpUrl hostUrl = originalUrl.newBuilder().host(host).build();
          // Port 0 means no port was given, so the original URL's port is kept.
          HttpUrl targetUrl = port != 0 ? hostUrl.newBuilder().port(port).build() : hostUrl;
          request = request.newBuilder().url(targetUrl).build();
      }

      Response response;
      try {
         response = this.proceedWithRetries(chain, request);
      } catch (IOException error) {
         // Failover needs another host left. With two hosts the order is -1, 0, 1; at index 1 the
         // check 1 < 1 fails and the error is rethrown. With an empty list, -1 < -1 fails at once.
         if (error instanceof UnknownHostException && hostIndex < this.hosts.size() - 1) {
            FailureListener listener = this.failureListener;
            if (listener != null) {
               String failedUrl = request.url().toString();
               listener.onError(failedUrl, error);
            }

            int nextIndex = hostIndex + 1;
            response = this.proceedWithHost(chain, nextIndex);
         } else {
            FailureListener listener = this.failureListener;
            if (listener != null) {
               String failedUrl = request.url().toString();
               listener.onError(failedUrl, error);
            }

            throw error;
         }
      }

      int statusCode = response.code();
      if (this.retryCodes.contains(statusCode) && hostIndex < this.hosts.size() - 1) {
         try {
             // The retryable response is closed before the next host is tried; on the last host it
             // is returned unchanged.
             response.close();
         } catch (Exception ignored) {}

         int nextIndex = hostIndex + 1;
         return this.proceedWithHost(chain, nextIndex);
      } else {
         return response;
      }
   }

   public final Response proceedWithRetries(Chain chain, Request request) throws IOException {
      IOException lastError = new IOException("Failed after 2 retries");
      int retry = 0;

      Response response = null;
      while(retry <= 2) {

         // A retryable response from the previous pass is closed before proceeding again so that
         // its connection is freed.
         if(response != null){
            try {
               response.close();
            } catch (Exception exception) {}
         }

         try {
            response = chain.proceed(request);
            // Traced with a host that always answers 503: retry becomes 1 and then 2, with a wait
            // each time; the third 503 makes retry 3, and that response is returned.
            if (this.retryCodes.contains(response.code()) && ++retry <= 2) {
               try {
                  BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new DelayOneSecond().invoke(cont));
               } catch (InterruptedException e) {
                  throw new java.io.InterruptedIOException();
               }
               continue;
            } else {
               return response;
            }
         } catch (IOException error) {
            lastError = error;
            if(response != null){
               try {
                  response.close();
               } catch (Exception exception) {}
            }
            response = null;

            // Three IOExceptions in a row push retry to 3, which ends the loop with response null,
            // so the last error is thrown.
            retry++;
            try {
                  BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new DelayOneSecondAlt().invoke(cont));
               } catch (InterruptedException e) {
                  throw new java.io.InterruptedIOException();
               }
         }
      }

      if (response == null) {
         throw lastError;
      }
      return response;
   }

   @Override
   public Response intercept(Chain chain) throws IOException {
      return this.proceedWithHost(chain, -1);
   }
}
