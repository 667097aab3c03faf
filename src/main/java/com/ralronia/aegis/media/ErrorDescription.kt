/*
 * Carries an error's code, message and detail code, and equality and hash use all three. toString
 * prints them in brackets, so code 404, message "Not found" and detail 2 print as "[404, Not
 * found, 2]".
 */
package com.ralronia.aegis.media

class ErrorDescription(
    val code: Int,
    val message: String,
    val detailCode: Int
) {
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + detailCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "[$code, $message, $detailCode]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorDescription) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (detailCode != other.detailCode) return false

        return true
    }
}
