/*
 * Names a chapter by its title and start time and is java.io.Serializable. Equality and hash use
 * both fields, so the same title at two different start times gives two distinct chapters.
 */
package com.ralronia.aegis.media

class Chapter(
    val title: String,
    val startTime: Int
) : java.io.Serializable {

    override fun toString(): String {
        return "Chapter(title=$title, startTime=$startTime)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Chapter) return false

        if (title != other.title) return false
        if (startTime != other.startTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + startTime.hashCode()
        return result
    }
}
