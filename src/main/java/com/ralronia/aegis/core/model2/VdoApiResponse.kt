/*
 * Holds one HTTP call's outcome; ApiClient uses code -1 plus an exception when no response
 * arrived. toString shows at most 200 body characters.
 */
package com.ralronia.aegis.core.model2

import okhttp3.Headers

data class VdoApiResponse(
    val code: Int,
    val body: String? = null,
    val successful: Boolean,
    val errorMessage: String?,
    val exception: Exception? = null,
    val headers: Headers? = null
) {
    override fun toString(): String {
        return "VdoApiResponse(code=$code, isSuccessful=$successful, body=${body?.take(200)}, errorMessage=$errorMessage, exception=${exception?.javaClass?.simpleName}: ${exception?.message})"
    }
}
