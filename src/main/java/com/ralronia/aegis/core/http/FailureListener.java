/*
 * Receives the URL and the IOException of a request that failed.
 */
package com.ralronia.aegis.core.http;

import java.io.IOException;

public interface FailureListener {
   void onError(String url, IOException exception);
}
