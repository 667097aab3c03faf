/*
 * Pairs a poster URL with its height and compares both for equality. The hash is 31 times the URL
 * hash plus the height hash, with null counting as 0, so a null URL and height 720 hash to 720.
 */
package com.ralronia.aegis.media

/**
 * Represents the poster of a media object
 */
class Posters(val url: String?, val height: Int?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Posters) return false
        if (url != other.url) return false
        if (height != other.height) return false
        return true
    }

    override fun hashCode(): Int {
        return 31 * (url.hashCode()) + height.hashCode()
    }

    override fun toString(): String {
        return "Posters(url=$url, height=$height)"
    }
}
