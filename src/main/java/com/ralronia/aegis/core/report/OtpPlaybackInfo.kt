/*
 * Holds the optional OTP and playback info for a report; it compares by both fields and prints
 * itself as a JSON object.
 */
package com.ralronia.aegis.core.report

import org.json.JSONObject

internal class OtpPlaybackInfo(val otp: String?, val playbackInfo: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OtpPlaybackInfo) return false
        if (otp != other.otp) return false
        if (playbackInfo != other.playbackInfo) return false
        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable `hashCode` returns 0 for null, so a null `otp` or `playbackInfo` still
        // hashes without throwing.
        var result = otp.hashCode()
        result = 31 * result + playbackInfo.hashCode()
        return result
    }

    override fun toString(): String {
        // JSONObject.quote escapes each value; a null value is written as JSON null.
        return "{\"otp\":${otp?.let { JSONObject.quote(it) }},\"playbackInfo\":${playbackInfo?.let { JSONObject.quote(it) }}}"
    }
}
