/*
 * Handles Android Handler messages for a Play Integrity token flow and dispatches on msg.what.
 * Provider and token results arrive in msg.obj. A failure at either stage is reduced to a numeric
 * reference code, which is passed to ErrorMessages.getMessage.
 */
package com.ralronia.aegis.core.errors;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.ralronia.aegis.core.config.ErrorMessages;

public class IntegrityErrorHandler implements Handler.Callback {

    /**
     * Codes matched against msg.what. Whoever posts a Message must put in msg.obj the type that
     * its case casts to, or a ClassCastException follows.
     */
    private static final int MSG_PROVIDER_READY = 1;
    private static final int MSG_PROVIDER_ERROR = 2;
    private static final int MSG_TOKEN_READY = 3;
    private static final int MSG_TOKEN_ERROR = 4;
    private static final int MSG_FINISH = 5;

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROVIDER_READY: {
                StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider = (StandardIntegrityManager.StandardIntegrityTokenProvider) msg.obj;
                throw null;
            }
            case MSG_TOKEN_READY: {
                String token = (String) msg.obj;
                throw null;
            }
            case MSG_FINISH:
                throw null;
            // Both error codes share one branch, so msg.obj must hold an Exception for either
            // stage.
            case MSG_PROVIDER_ERROR:
            case MSG_TOKEN_ERROR: {
                Exception e = (Exception) msg.obj;
                Log.getStackTraceString(e);

                // Integer.MIN_VALUE means no status was read. Only an ApiException supplies a
                // status, so any other exception ends as reference code 1270.
                int errorCode = Integer.MIN_VALUE;
                if (e instanceof ApiException) {
                    ApiException t1 = (ApiException) e;
                    errorCode = t1.getStatusCode();
                    Log.getStackTraceString(e);
                } else {
                    Log.getStackTraceString(e);
                }

                // maps the integrity API status code to the player's error code
                int errorReferenceCode = (errorCode == Integer.MIN_VALUE) ? 1270 : switch (errorCode) {
                    case -100 -> 1317;
                    case -19 -> 1320;
                    case -18 -> 1318;
                    case -17 -> 1312;
                    case -16 -> 1319;
                    case -15 -> 1316;
                    case -14 -> 1315;
                    case -12 -> 1313;
                    case -9 -> 1310;
                    case -8 -> 1309;
                    case -7 -> 1308;
                    case -6 -> 1307;
                    case -5 -> 1306;
                    case -3 -> 1304;
                    case -2 -> 1303;
                    case -1 -> 1302;
                    // Unlisted statuses such as -4, -10 or 0 fall here. For example, status -12
                    // gives 1313 and -4 gives 1301.
                    default -> 1301;
                };

                ErrorMessages.getMessage(errorReferenceCode);
                throw null;
            }
            default: {
                return true; // to prevent further processing
            }
        }
    }
}
