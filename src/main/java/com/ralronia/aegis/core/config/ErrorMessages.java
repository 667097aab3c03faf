/*
 * Maps integer error codes to short English texts used for error reporting. A static initializer
 * fills one shared SparseArray once, when the class loads, so the table is ready before getMessage
 * can run. getMessage asks the LocalizationManager instance first, if one exists, then this table,
 * then a default chosen by range. Codes are grouped by hundreds and thousands with gaps left
 * empty, and a gap falls through to the default.
 */
package com.ralronia.aegis.core.config;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ralronia.aegis.core.net.LocalizationManager;

import java.util.HashMap;

/**
 * Abstract and made only of static members, so it is used through its statics and never
 * instantiated.
 */
public abstract class ErrorMessages {

    /**
     * SparseArray keeps its keys sorted and finds them by binary search, so the order of the puts
     * below has no effect, and a second put of the same code replaces the first text.
     */
    public static final SparseArray<String> messages = new SparseArray<>();

    static {
        putMessages();
    }

    /**
     * Lookup order: first a localized text, if a localization manager is returned and has the
     * code. Next comes this table. Codes 2000 to 2999 found in neither get the fixed permission
     * text, with "error" for any other code.
     */
    @NonNull
    public static String getMessage(int code) {
        // When this returns null, localized texts are skipped and only the table below is used.
        LocalizationManager localizationManager = LocalizationManager.peekInstance();
        if (localizationManager != null) {
            HashMap<Integer, ErrorMessage> localErrorMessages = localizationManager.errorMessages;
            // containsKey is checked before get, so a code missing from the localized map falls
            // through to the table instead of dereferencing a null ErrorMessage.
            if (localErrorMessages.containsKey(code)) {
                return localErrorMessages.get(code).message;
            }
        }
        // Worked examples: 1251 returns its table text; 2005 returns its own entry although it
        // lies in the permission range; 2100 has no entry and returns "permission denied"; 1305
        // and 3000 have no entry and lie outside 2000 to 2999, so both return "error".
        return messages.get(code, (code >= 2000 && code < 3000) ? "permission denied" : "error");
    }

    private static void putMessages() {

        // Code 0 has a success text, so callers can pass any result code here, not only failures.
        messages.put(0, "success");

        // initialization
        messages.put(1201, "internal system error");
        messages.put(1202, "adb debugging enabled");
        messages.put(1203, "media3 not found or version mismatch");

        // delivery
        messages.put(1220, "no supported media delivery format available");
        // 1220 and 1222 share one text, so only the code tells them apart; 1221 alone asks for an
        // SDK upgrade.
        messages.put(1221, "sdk version incompatible, upgrade required");
        messages.put(1222, "no supported media delivery format available");

        // playback initialization
        messages.put(1250, "unknown drm error");
        messages.put(1251, "secure playback not supported");
        messages.put(1252, "security level insufficient");
        messages.put(1253, "device not provisioned");
        messages.put(1260, "provision request denied");

        messages.put(1265, "error generating key request, device not provisioned");

        messages.put(1270, "play integrity verification failed");
        messages.put(1271, "play integrity verification failed, play services not available");

        // play integrity codes
        messages.put(1301, "play integrity no error");
        // The play integrity block runs from 1301 to 1319; the skipped codes 1305, 1311 and 1314
        // have no text and resolve to "error".
        messages.put(1302, "play integrity api not available");
        messages.put(1303, "play integrity play store not found");
        messages.put(1304, "play integrity network error");
        // 1305 skipped
        messages.put(1306, "play integrity app not installed");
        messages.put(1307, "play integrity play services not found");
        messages.put(1308, "play integrity app uid mismatch");
        messages.put(1309, "play integrity too many requests");
        messages.put(1310, "play integrity cannot bind to service");
        // 1311 skipped
        messages.put(1312, "play integrity request hash too long");
        messages.put(1313, "play integrity google server unavailable");
        // 1314 skipped
        messages.put(1315, "play integrity play store version outdated");
        messages.put(1316, "play integrity play services version outdated");
        messages.put(1317, "play integrity internal error");
        messages.put(1318, "play integrity client transient error");
        messages.put(1319, "play integrity cloud project number is invalid");
        // 2005 lies in the 2000 to 2999 range; this entry is returned ahead of the fixed
        // permission text.
        messages.put(2005, "key request failed, illegal request");

        // Codes 3100 to 3108 all share one text, so the message alone cannot tell them apart; keep
        // the code where the exact cause matters.
        messages.put(3100, "meta data in bad format");
        messages.put(3101, "meta data in bad format");
        messages.put(3102, "meta data in bad format");
        messages.put(3103, "meta data in bad format");
        messages.put(3104, "meta data in bad format");
        messages.put(3105, "meta data in bad format");
        messages.put(3106, "meta data in bad format");
        messages.put(3107, "meta data in bad format");
        messages.put(3108, "meta data in bad format");

        // 5135 sits apart from the other 51xx entries in this listing, but lookup by key makes its
        // position irrelevant.
        messages.put(5135, "Invalid video parameters");

        // player params format validation
        messages.put(4010, "token or otp null");
        messages.put(4011, "invalid  token or otp");
        messages.put(4015, "playback info null");
        messages.put(4016, "playback info in bad format");
        messages.put(4017, "playback info invalid");
        messages.put(4100, "init params null");
        messages.put(4101, "init params invalid");
        messages.put(4102, "offline media not found");

        // datasource errors
        messages.put(5110, "network error");
        messages.put(5111, "network unreachable");
        messages.put(5112, "network error, invalid request");
        messages.put(5113, "network error, server error");
        messages.put(5114, "http datasource network error");

        // meta
        messages.put(5120, "error getting meta data");
        messages.put(5121, "error getting meta, network unreachable");
        messages.put(5122, "error getting meta, invalid request");
        messages.put(5123, "error getting meta, server error");
        messages.put(5124, "error getting meta, network io error");

        // 5125 to 5129 reuse the texts of 5120 to 5124, except that 5126 reads as a generic meta
        // failure instead of the unreachable-network text.
        messages.put(5125, "error getting meta data");
        messages.put(5126, "error getting meta data");
        messages.put(5127, "error getting meta, invalid request");
        messages.put(5128, "error getting meta, server error");
        messages.put(5129, "error getting meta, network io error");

        // Manifest
        messages.put(5130, "error getting manifest");
        messages.put(5131, "error getting manifest, network unreachable");
        messages.put(5132, "error getting manifest, invalid request");
        messages.put(5133, "error getting manifest, server error");
        messages.put(5134, "error getting manifest, network io error");


        // keys server
        messages.put(5150, "key request failed");
        messages.put(5151, "key request failed, network io error");
        messages.put(5152, "key request failed, server error");
        messages.put(5153, "key request failed");

        messages.put(5156, "key request failed, unable to establish a secure connection.");
        messages.put(5155, "License url failure.");

        // offline source
        messages.put(5160, "offline source error");
        messages.put(5161, "offline source error, file not found");
        messages.put(5162, "Media source error, file not found");


        // decoding/parsing/rendering
        messages.put(6101, "internal error");
        messages.put(6110, "player host not ready");
        messages.put(6120, "renderer error");
        messages.put(6121, "error setting output surface");
        messages.put(6122, "decoder initialization failed");
        messages.put(6130, "parser error");

        // secure playback handling
        messages.put(6151, "error initiating secure playback");
        messages.put(6152, "error initiating secure playback, illegal state error");
        messages.put(6155, "illegal drm state");
        messages.put(6156, "illegal media drm state");
        messages.put(6157, "drm state reset error");
        messages.put(6160, "error opening secure playback session");
        messages.put(6161, "error opening secure playback session, resource busy");
        messages.put(6162, "error opening secure playback session, illegal state");
        messages.put(6163, "media decryption error");
        messages.put(6164, "secure playback denied by server");
        messages.put(6165, "error creating key request for secure playback");
        messages.put(6166, "error creating key request for secure playback, illegal state");
        messages.put(6170, "key response rejected for secure playback");
        messages.put(6171, "key response rejected for secure playback, denied by server");
        messages.put(6172, "key response rejected for secure playback, illegal state");
        messages.put(6175, "error creating provision request");
        messages.put(6176, "error creating provision request, illegal state");
        messages.put(6177, "provision request failed");
        messages.put(6178, "provision request failed, invalid request");
        messages.put(6179, "provision request failed, server error");
        messages.put(6180, "provision response rejected");
        messages.put(6181, "provision response rejected, illegal state error");
        messages.put(6185, "error restoring keys");
        messages.put(6186, "error restoring keys, illegal state");
        messages.put(6187, "keys expired");
        messages.put(6190, "media crypto error, no key found");
        messages.put(6191, "media crypto error, key expired");
        messages.put(6192, "media crypto error, resource busy");
        messages.put(6193, "media crypto error, insufficient protection");
        messages.put(6194, "media crypto error, session not opened");
        messages.put(6195, "media crypto error, unsupported operation");
        messages.put(6196, "media crypto error, reason unknown");

        // 6197 and 6198 repeat the provision failure text of 6177 outside the 6175 to 6181 run;
        // only 6198 names a network cause.
        messages.put(6197, "provision request failed");
        messages.put(6198, "provision request failed, network error");
    }
}
