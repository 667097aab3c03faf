package com.ralronia.aegis.core.config

/** A playback speed factor (1.0 is normal); MediaMetadata2 fills the options with Doubles. */
typealias PlaybackSpeed = Double
