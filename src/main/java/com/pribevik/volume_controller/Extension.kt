package com.pribevik.volume_controller

import android.media.AudioManager

/**
 * Current music stream volume as a fraction of the maximum, rounded to four decimals.
 */
fun AudioManager.volumeFraction(): Double =
    (getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
            / getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()).let { Math.rint(it * 10000.0) / 10000.0 }
