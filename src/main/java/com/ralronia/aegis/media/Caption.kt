/*
 * Holds one caption track's nullable URL, language, label, default flag and name. Equality and
 * hash cover all five fields, so two captions built from the same values compare equal and hash
 * alike.
 */
package com.ralronia.aegis.media

class Caption(
    val url: String?,
    val lang: String?,
    val label: String?,
    val isDefault: Boolean?,
    val captionName: String?
) {

    override fun toString(): String {
        return "Caption(url=$url, lang=$lang, label=$label, isDefault=$isDefault, captionName=$captionName)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Caption) return false

        if (url != other.url) return false
        if (lang != other.lang) return false
        if (label != other.label) return false
        if (isDefault != other.isDefault) return false
        if (captionName != other.captionName) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, and each step multiplies by 31 before adding the next field,
        // so the order of the fields affects the hash.
        var result = url?.hashCode() ?: 0
        result = 31 * result + (lang?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (isDefault?.hashCode() ?: 0)
        result = 31 * result + (captionName?.hashCode() ?: 0)
        return result
    }

    companion object
}
