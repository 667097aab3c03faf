/*
 * Gets one of three outcomes: a success body, a transport failure, or an error status.
 */
package com.ralronia.aegis.core.http;

import java.io.IOException;

public interface ResponseListener {
   void onSuccess(int statusCode, String response);

   void onFailure(IOException exception);

   void onHttpError(int code, String error);
}
