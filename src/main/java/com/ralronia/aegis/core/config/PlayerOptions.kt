/*
 * Carries player UI and behaviour settings: control visibility, feature switches, skip duration,
 * speed and quality choices, and caption styling. Most flags are nullable, so an absent value
 * stays distinct from false; primaryColor, showClearStorageOption and collapseInSettings must
 * always be given.
 */
package com.ralronia.aegis.core.config

import com.ralronia.PlaybackInfo

/**
 * Only conserveQualityAcrossSession has a default (false); every other argument must be passed,
 * even if null.
 */
data class PlayerOptions(
    val primaryColor: String,
    val showTimeText: Boolean?,
    val showPlayPauseBtn: Boolean?,
    val showProgressBar: Boolean?,
    val showSpeedControl: Boolean?,
    val showQualityControl: Boolean?,
    val showCaptionsControl: Boolean?,
    val enableCaptionSearch: Boolean?,
    val showFullScreen: Boolean?,
    val showVolume: Boolean?,
    val showForward: Boolean?,
    val showBackward: Boolean?,
    val hideControlsOnPause: Boolean?,
    val enableLockControls: Boolean?,
    val enableDoubleTapSkip: Boolean?,
    val enableAutoResume: Boolean?,
    val confirmBeforeAutoResume: Boolean?,
    val enableSaveOffline: Boolean?,
    val skipDuration: Int?,
    val showReplayAtEnd: Boolean?,
    val showScrubbingPreview: Boolean?,
    val showChapters: Boolean?,
    val enablePip: Boolean?,
    val enableChromecast: Boolean?,
    val showCastWhenDeviceReady: Boolean?,
    val conserveQualityAcrossSession: Boolean? = false,
    val conserveSpeedAcrossSession: Boolean?,
    val conserveSelectedCaptionLanguage: Boolean?,
    val showClearStorageOption: Boolean,
    val collapseInSettings: ArrayList<String>,
    val playbackSpeedOptions: ArrayList<PlaybackSpeed>?,
    val qualityTrackLabel: PlaybackInfo.QualityTrackLabels?,
    val captionGlobalStyle: CaptionGlobalStyle?,
)
