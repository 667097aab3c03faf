/*
 * Bundles what the player needs about one media item: the id and title, duration and aspect ratio,
 * the audio-only flag, the chapter, caption and poster lists, the player configuration and a
 * scrubbing preview URL. The no-argument constructor builds a placeholder with empty strings and
 * lists, zero numbers and a default PlayerConfig. Equality and hash cover all ten fields.
 */
package com.ralronia.aegis.media

import com.ralronia.PlaybackInfo
import com.ralronia.aegis.core.config.PlayerConfig
import com.ralronia.aegis.core.config.PlayerOptions

class PlayerOption(
    val mediaId: String?,
    val title: String?,
    val duration: Long?,
    val aspectRatio: Double?,
    val audioOnly: Boolean,
    var chapters: ArrayList<Chapter>?,
    val captions: ArrayList<Caption>?,
    val posters: ArrayList<Posters>?,
    val playerConfig: PlayerConfig?,
    val scrubbingPreviewUrl: String?
) {

    /**
     * PlayerOptions takes its arguments by position, so inserting or reordering a parameter shifts
     * every later flag. The numeric argument evaluates to 10000, and the quality labels come from
     * an empty builder.
     */
    constructor() : this(
        "",
        "",
        0L,
        0.0,
        false,
        ArrayList(),
        ArrayList(),
        ArrayList(),
        PlayerConfig(
            "",
            "",
            PlayerOptions(
                "",
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                true,
                true,
                true,
                true,
                false,
                10 * 1000,
                true,
                false,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                ArrayList(),
                ArrayList(),
                PlaybackInfo.QualityTrackLabels.newBuilder().build(),
                null
            )
        ),
        ""
    )

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value returns 0 for null. chapters is a var, so
        // reassigning it changes the hash of an instance already used as a HashSet element or
        // HashMap key.
        var result = mediaId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + aspectRatio.hashCode()
        result = 31 * result + audioOnly.hashCode()
        result = 31 * result + chapters.hashCode()
        result = 31 * result + captions.hashCode()
        result = 31 * result + posters.hashCode()
        result = 31 * result + playerConfig.hashCode()
        result = 31 * result + scrubbingPreviewUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayerOption(mediaId=$mediaId, title=$title, duration=$duration, " +
                "aspectRatio=$aspectRatio, audioOnly=$audioOnly, chapters=$chapters, " +
                "captions=$captions, posters=$posters, playerConfig=$playerConfig, " +
                "scrubbingPreviewUrl=$scrubbingPreviewUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerOption) return false

        if (mediaId != other.mediaId) return false
        if (title != other.title) return false
        if (duration != other.duration) return false
        if (aspectRatio != other.aspectRatio) return false
        if (audioOnly != other.audioOnly) return false
        // ArrayList equality compares elements in order through the Chapter, Caption and Posters
        // equals methods, so the same items in another order make the options unequal.
        if (chapters != other.chapters) return false
        if (captions != other.captions) return false
        if (posters != other.posters) return false
        if (playerConfig != other.playerConfig) return false
        if (scrubbingPreviewUrl != other.scrubbingPreviewUrl) return false

        return true
    }
}
