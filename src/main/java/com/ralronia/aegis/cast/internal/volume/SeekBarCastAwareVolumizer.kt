/*
 * Drives a SeekBar from the volume of either the current Cast session or the device, through a
 * swappable VolumeController delegate. The delegate is picked at construction, replaced by a Cast
 * controller when a session starts, and replaced by a device controller when one ends. Controllers
 * push values into the bar through setProgressAndMax, and bar changes go to the delegate's
 * setVolume. Listening follows the lifecycle: onStart attaches the delegate, bar and session
 * listeners, and onStop detaches all three.
 */
package com.ralronia.aegis.cast.internal.volume

import android.content.Context
import android.widget.SeekBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager

class SeekBarCastAwareVolumizer(
    private val context: Context,
    private val sessionManager: SessionManager,
    private val seekBar: SeekBar
) : CastSessionListener, SeekBar.OnSeekBarChangeListener, VolumeController.VolumeChangeListener,
    DefaultLifecycleObserver {

    private var volumeDelegate: VolumeController

    init {
        // Without saved view state, the bar's position comes only from the delegate.
        seekBar.setSaveEnabled(false)

        // Falls back to device volume when no Cast session is active.
        volumeDelegate =
            sessionManager.currentCastSession?.let { CastSessionVolumeController(it, this) }
            ?: DeviceVolumeController(context, this)
    }

    override fun setProgressAndMax(progress: Int, max: Int) {
        // Detaching first keeps these programmatic updates out of onProgressChanged, so they are
        // not sent back to the delegate as a new volume.
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.setMax(max)
        seekBar.setProgress(progress)
        seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so any change made while the listener is attached reaches the
        // delegate.
        volumeDelegate.setVolume(progress)
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {
        // do nothing
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // do nothing
    }

    override fun onSessionEnded(session: CastSession?, error: Int) {
        val deviceController = DeviceVolumeController(context, this)
        // The old delegate stops before the swap, so only one controller updates the bar.
        volumeDelegate.stopListening()
        volumeDelegate = deviceController
        deviceController.startListening()
    }

    override fun onSessionEnding(session: CastSession) {
        // do nothing
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        // do nothing
    }

    override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
        // do nothing
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        // do nothing
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        // do nothing
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        val castController = CastSessionVolumeController(session, this)
        volumeDelegate.stopListening()
        volumeDelegate = castController
        castController.startListening()
    }

    override fun onSessionStarting(session: CastSession) {
        // do nothing
    }

    override fun onSessionSuspended(session: CastSession, error: Int) {
        // do nothing
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The delegate built in init does not listen until this point.
        volumeDelegate.startListening()
        seekBar.setOnSeekBarChangeListener(this)
        sessionManager.addSessionManagerListener(this, CastSession::class.java)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        volumeDelegate.stopListening()
        seekBar.setOnSeekBarChangeListener(null)
        sessionManager.removeSessionManagerListener(this, CastSession::class.java)
    }

}
