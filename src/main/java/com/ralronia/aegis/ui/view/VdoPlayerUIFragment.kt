package com.ralronia.aegis.ui.view

import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralronia.aegis.R
import com.ralronia.aegis.cast.CastSessionAvailabilityListener
import com.ralronia.aegis.cast.CastVdoPlayer
import com.ralronia.aegis.cast.internal.CastConnectView
import com.ralronia.aegis.core.clearstorage.AudioFocusHelper
import com.ralronia.aegis.core.clearstorage.ClearStorageSheet
import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog
import com.ralronia.aegis.core.clearstorage.MenuListener
import com.ralronia.aegis.core.clearstorage.OptionSelectListener
import com.ralronia.aegis.core.clearstorage.PlayerGestureListener
import com.ralronia.aegis.core.clearstorage.ReportConstants.ReportReasons
import com.ralronia.aegis.core.net.ConnectivityLiveData
import com.ralronia.aegis.core.net.LocalizationManager
import com.ralronia.aegis.core.net.PlayerUtils
import com.ralronia.aegis.core.net.ReportClickListener
import com.ralronia.aegis.core.session.AnalyticsSession
import com.ralronia.aegis.core.session.SessionCache
import com.ralronia.aegis.core.offline.OfflineStore
import com.ralronia.aegis.core.usage.ApiUsageLogger
import com.ralronia.aegis.core.util.PlaybackUtils
import com.ralronia.aegis.media.Chapter
import com.ralronia.aegis.media.ErrorDescription
import com.ralronia.aegis.media.PlayerOption
import com.ralronia.aegis.media.Track
import com.ralronia.aegis.offline.DownloadStatus
import com.ralronia.aegis.offline.VdoDownloadManager
import com.ralronia.aegis.player.PlayerHost
import com.ralronia.aegis.player.VdoInitParams
import com.ralronia.aegis.player.VdoPlayer
import com.ralronia.aegis.player.VdoPlayerSupportFragment
import com.ralronia.aegis.ui.view.internal.ControlView
import com.ralronia.aegis.ui.view.internal.OptionsBottomSheet
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Objects
import kotlin.jvm.internal.Ref
import org.json.JSONException

/**
 * Fragment class for VdoPlayerUI
 */
open class VdoPlayerUIFragment : Fragment() {
    /**
     * Set per video in onLoaded from SessionCache; until then sendAnalyticsEvent silently drops
     * every event.
     */
    var analytics: AnalyticsSession? = null
    /**
     * Raised on initialization failure and on player release, cleared on initialization success;
     * gesture, audio-focus and player-state callbacks return early while it is true.
     */
    var initFailed = false
    /**
     * The local player handed over by onInitializationSuccess; it stays null until initialization
     * succeeds, so menu and focus callbacks check it first.
     */
    var player: VdoPlayer? = null
    /**
     * The view subtree that moveToFullscreenContainer and removeFullscreenContainer carry between
     * rlVideo and fullscreenContainer.
     */
    var rlView: RelativeLayout? = null
    /**
     * Child fragment found in onViewCreated; layout changes resize its root view, and
     * setFullscreen and onConfigurationChanged return early while it is null.
     */
    var supportFragment: VdoPlayerSupportFragment? = null
    /**
     * Looked up in onViewCreated only when showControls is true and set to null in onDestroy, so
     * callbacks that may run without it null-check it first.
     */
    @JvmField
    var controlView: VdoPlayerControlView? = null
    var audioFocusHelper: AudioFocusHelper? = null
    var initParams: VdoInitParams? = null
    /**
     * Last known orientation, refreshed in onViewCreated and onConfigurationChanged;
     * onPictureInPictureModeChanged reads it to decide whether the container move is needed.
     */
    var orientation = 0
    var rlVideo: RelativeLayout? = null
    var rlFastForward: RelativeLayout? = null
    var tvRight: TextView? = null
    var tvLeft: TextView? = null
    /**
     * Built in onInitializationSuccess only when the control view exists; onLoaded may later turn
     * its double tap off.
     */
    var touchHelper: PlayerGestureListener? = null
    /**
     * True between setFullscreen(true) and setFullscreen(false); back handling, layout params in
     * onConfigurationChanged and the system UI flags all follow it.
     */
    @JvmField
    var isFullscreen = false
    /**
     * The support fragment root's layout params as first inflated, reapplied when the orientation
     * is neither portrait nor landscape.
     */
    var defaultLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Black full-size container created lazily; it is attached to the activity's content view only
     * while fullscreen or picture-in-picture holds rlView.
     */
    var fullscreenContainer: LinearLayout? = null
    /**
     * Set when the view starts in landscape, or when a video with aspect ratio below 1 is seen in
     * landscape; onConfigurationChanged uses it when going back to portrait.
     */
    var wasLandscape = false
    /**
     * The activity's requested orientation as captured in onViewCreated; setFullscreen(true)
     * overwrites the request, and setFullscreen(false) writes this value back.
     */
    var savedOrientation = 0
    /**
     * Set when entering picture-in-picture moved the player into the fullscreen container.
     */
    @JvmField
    var inPictureInPicture = false
    /**
     * Raised when save-offline is picked from the menu and cleared by onDownloadStarted once the
     * matching download starts, so the toast shows at most once per request.
     */
    @JvmField
    var saveOfflinePending = false
    /**
     * Decor view system UI flags captured in onCreate; applyFullscreenSystemUi writes them back
     * when fullscreen ends.
     */
    var savedUiVisibility = 0
    /**
     * Read from the handleBackPress XML attribute with default true; when false, every back press
     * goes straight to the activity.
     */
    var handleBackPress = true
    /**
     * Read from the showControls argument or XML attribute, default true; when false, cast setup,
     * control wiring, download listening and save-state handling are all skipped.
     */
    var showControls = true
    /**
     * Registered in onViewCreated with the view lifecycle owner and removed in onDestroyView, so
     * it only sees back presses while the view exists.
     */
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // On a TV whose playback has ended, the press is consumed: only cancelHideControls
            // runs and the activity is not told.
            if (isTvMode() && controlView!!.isPlaybackEnded()) {
                controlView!!.cancelHideControls()
            } else if (handleBackPress) {
                // Exits fullscreen only off TV, and only when the container is missing or visible,
                // so a hidden container does not swallow a press meant for the activity.
                if (!isTvMode() && isFullscreen && (fullscreenContainer == null || fullscreenContainer!!.visibility == View.VISIBLE)) {
                    setFullscreen(false)
                    controlView!!.setFullscreenState(false)
                } else {
                    // Disabling first keeps the dispatcher from routing the re-sent press back
                    // into this same callback, so the activity's own back handling runs.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            } else {
                isEnabled = false
                requireActivity().onBackPressed()
            }
        }
    }
    /**
     * Whether the support action bar was showing in onCreate; leaving fullscreen shows it again
     * only if this is true.
     */
    var hadActionBar = false
    /**
     * Rebuilt from the CastContext in each onResume when Cast is available, and released and set
     * to null in onPause or onStop depending on SDK level.
     */
    var castPlayer: CastVdoPlayer? = null
    /**
     * The player now driving playback, local or cast; switchPlayer compares against it so a switch
     * to the same player does nothing.
     */
    var currentPlayer: VdoPlayer? = null
    /**
     * Holds the last playWhenReady from onPlayerStateChanged, or the outgoing player's isPlaying
     * during switchPlayer; switchPlayer copies it into autoplayEnabled.
     */
    var wasPlaying = false

    // chromecast
    var castContextRef: WeakReference<*>? = null
    /**
     * Shown in place of controlView while a cast session is connected; the cast session callbacks
     * swap the two views' visibility.
     */
    var castConnectView: CastConnectView? = null
    /**
     * Publishes each cast state to PlayerUtils.castState and refreshes the cast button; added in
     * onResume and removed in onPause or onStop.
     */
    val castStateListener: CastStateListener = object : CastStateListener {
        override fun onCastStateChanged(i: Int) {
            // Stored before the control view check so the shared state stays current even after
            // the control view is cleared.
            PlayerUtils.castState = i
            if (controlView != null) {
                controlView!!.updateCastVisibility()
            }
        }
    }
    /**
     * Click listener for the save-offline button; markNotSavedOffline attaches it and
     * markSavedOffline detaches it.
     */
    val saveOfflineClickListener = DownloadOptionsClickListener(this)
    @JvmField
    val downloadSelectionHandler = DownloadSelectionHandler(this)
    /**
     * Holds the last about or feedback dialog shown from the options menu.
     */
    @JvmField
    var dialog: Dialog? = null
    /**
     * Created in onCreate or onInflate; onStart, onStop and onConfigurationChanged dereference it
     * with !! and so rely on one of those having run first.
     */
    var playerSessionHelper: ApiUsageLogger? = null
    /**
     * Added to the support fragment by registerInitListener and removed in onDestroy; each event
     * updates this fragment's state first and then goes on to initializationListener.
     */
    val initListener: PlayerHost.InitializationListener = object : PlayerHost.InitializationListener {
        override fun onInitializationSuccess(playerHost: PlayerHost, player: VdoPlayer, restored: Boolean) {
            Log.i("VdoPlayerUIFragment", "onInitializationSuccess")
            initFailed = false
            this@VdoPlayerUIFragment.player = player
            // Without a control view the player is still kept, but no event listener, control
            // listener or gesture helper is attached.
            if (controlView != null) {
                Log.i("VdoPlayerUIFragment", "onInitializationSuccess addPlaybackEventListener")
                player.addPlaybackEventListener(playbackEventListener)
                controlView!!.setPlayer(player)
                controlView!!.setPipRequestListener(pipRequestListener)
                controlView!!.setFullscreenActionListener(fullscreenActionHandler)
                controlView!!.setControllerVisibilityListener(controllerVisibilityListener)
                controlView!!.setMenuListener(menuListener)
                // A new gesture helper is built on each success, bound to the fast-forward overlay
                // and its two labels, and forwards seeks and zooms to ControllerEventListener.
                touchHelper = PlayerGestureListener(
                    requireActivity(),
                    controlView,
                    rlFastForward,
                    tvRight,
                    tvLeft,
                    ControllerEventListener(this@VdoPlayerUIFragment)
                )
                controlView!!.setOnTouchListener(touchHelper)
            }

            // When the host restored the player and params were recovered from saved state,
            // loading them again resumes the same media.
            if (restored && initParams != null) {
                player.load(initParams!!)
            }

            // pass the event to initializationListener
            initializationListener!!.onInitializationSuccess(playerHost, player, restored)
            // A cast player with no remote media client means no cast session is active, so
            // playback moves to the new local player; restored is passed as complete, so a
            // restored player skips the seek and autoplay step.
            if (castPlayer != null) {
                val usageLogger = castPlayer!!.usageLogger
                if (usageLogger != null) {
                    usageLogger.recordUsage()
                }
                if (castPlayer!!.remoteMediaClient == null) {
                    switchPlayer(player, restored)
                }
            }
        }

        // Marks the fragment failed before forwarding, so gestures and focus changes stop acting
        // on a player that never came up.
        override fun onInitializationFailure(playerHost: PlayerHost, errorDescription: ErrorDescription) {
            initFailed = true
            Log.e(
                "VdoPlayerUIFragment",
                "onInitializationFailure: errorCode = " + errorDescription.code + ": " + errorDescription.message
            )
            initializationListener!!.onInitializationFailure(playerHost, errorDescription)
        }

        // Turns the controls into a placeholder: every playback control is hidden and the controls
        // are forced visible with playerUnavailable set.
        override fun onPlayerReleased() {
            initFailed = true
            if (controlView != null) {
                val controls = controlView!!
                // Replaces the play button's click handler and removes the pending auto-hide
                // action, so the placeholder controls stay on screen.
                controls.playClickListener = DownloadSelectionHandler(this@VdoPlayerUIFragment)
                controls.removeCallbacks(controls.hideAction)
                controls.playButton.setImageDrawable(
                    ResourcesCompat.getDrawable(controls.resources, R.drawable.vdo_ic_play, null)
                )
                controls.seekBar.visibility = View.INVISIBLE
                controls.positionView.visibility = View.INVISIBLE
                controls.durationView.visibility = View.INVISIBLE
                controls.separatorView?.visibility = View.INVISIBLE
                controls.rewindButton.visibility = View.INVISIBLE
                controls.forwardButton.visibility = View.INVISIBLE
                controls.settingsButton.visibility = View.INVISIBLE
                controls.fullscreenButton.visibility = View.INVISIBLE
                controls.speedButton.visibility = View.INVISIBLE
                controls.captionButton.visibility = View.INVISIBLE
                controls.qualityButton.visibility = View.INVISIBLE
                controls.pipButton.visibility = View.INVISIBLE
                controls.castButton.visibility = View.INVISIBLE
                controls.loadingView.visibility = View.GONE
                // Set before showControls so the control view shows its unavailable state rather
                // than normal playback controls.
                controls.playerUnavailable = true
                controls.showControls()
            }

            // release audio focus
            if (audioFocusHelper != null) {
                // Nothing plays after release, so audio focus is given back to other apps.
                audioFocusHelper!!.abandonFocus()
            }
            // pass the event to initializationListener
            initializationListener!!.onPlayerReleased()
        }
    }
    /**
     * Opens an OptionsBottomSheet for the given menu type with the current selection; picks come
     * back through optionSelectionListener.
     */
    val menuListener: MenuListener =
        object : MenuListener {
            override fun onShowOptions(type: Int, selected: String, items: List<*>) {
                val bottomSheet = OptionsBottomSheet(
                    type,
                    selected,
                    ArrayList(items)
                )
                bottomSheet.selectionListener = optionSelectionListener
                bottomSheet.show(childFragmentManager, OptionsBottomSheet::class.java.name)
            }

            // Uses player!!, so it needs a player; the playing track id reaches ClearStorageSheet
            // under the key current_playing_media_id.
            override fun onClearOfflineVideos() {
                val requested = player!!.getMediaInfo().trackId
                val bundle = Bundle()
                bundle.putString("current_playing_media_id", requested)
                val bottomSheetFragment = ClearStorageSheet()
                bottomSheetFragment.arguments = bundle
                bottomSheetFragment.show(
                    childFragmentManager,
                    ClearStorageSheet::class.java.name
                )
            }
        }
    /**
     * Dispatches a menu pick on its type: 1 sets speed, 3 and 6 select a track, 2 seeks to a
     * chapter, 4 opens a submenu. Nothing happens while player is null, and an item of the wrong
     * class for its type falls through with no effect.
     */
    val optionSelectionListener: OptionSelectListener =
        object : OptionSelectListener {
            override fun onOptionSelected(item: Any?, index: Int, type: Int?) {
                if (player != null) {
                    if (1 == type) {
                        // speed menu item
                        val speed = if (item is Number) item.toFloat() else 1f
                        // A non-numeric item falls back to normal speed: a Double 1.5 gives 1.5f,
                        // while a String gives 1f.
                        player!!.setPlaybackSpeed(speed)
                        return
                    }
                    if (3 == type && item is ControlView.TrackMenuItem) {
                        player!!.selectTracks(arrayOf(item.track))
                        return
                    }
                    if (6 == type && item is ControlView.TrackMenuItem) {
                        player!!.selectTracks(arrayOf(item.track))
                        return
                    }
                    // Chapter start times are taken as seconds: a startTime of 90 seeks to 90000
                    // ms.
                    if (2 == type && item is Chapter) {
                        // update chapter
                        player!!.seekTo(item.startTime * 1000L)
                        return
                    }
                    // Each branch below matches when its keyword contains the selected string;
                    // they are tried in order and the first match wins, so an exact keyword such
                    // as speed reaches its own branch.
                    if (4 == type && item is String) {
                        // submenu item selected
                        val selectedValue = item.toString()
                        if ("captions".contains(selectedValue)) {
                            // show available caption tracks
                            controlView!!.showTrackMenu(
                                3,
                                controlView!!.playerOption?.playerConfig?.options
                                    ?.qualityTrackLabel
                            )
                        } else if ("aboutPlayer".contains(selectedValue)) {
                            // Builds the about sheet from a layout, filling the localized tagline
                            // and the version text and wiring the close icon to cancel.
                            val ctx = requireContext()
                            val aboutVdoBottomSheetDialog =
                                BottomSheetDialog(ctx, R.style.NoBackgroundDialogTheme)
                            aboutVdoBottomSheetDialog.setContentView(R.layout.vdo_about_player_dialog_view)
                            val closeLogo =
                                aboutVdoBottomSheetDialog.findViewById<ImageView>(R.id.iv_close)
                            val tvVersion =
                                aboutVdoBottomSheetDialog.findViewById<TextView>(R.id.tvVersion)
                            val tvSecureVideoStreamingRalronia =
                                aboutVdoBottomSheetDialog.findViewById<TextView>(R.id.tvSecureVideoStreaming)
                            if (tvSecureVideoStreamingRalronia != null) {
                                tvSecureVideoStreamingRalronia.text =
                                    PlayerUtils.getLocalizedString(
                                        R.string.vdo_secure_video_ralronia,
                                        ctx,
                                        "SECURE_VIDEO_STREAMING"
                                    )
                            }
                            if (closeLogo != null) {
                                closeLogo.setOnClickListener { aboutVdoBottomSheetDialog.cancel() }
                            }
                            tvVersion?.text = "1.29.6"
                            // Forces the sheet to STATE_EXPANDED once shown, so its whole content
                            // is visible on open.
                            aboutVdoBottomSheetDialog.setOnShowListener { _ ->
                                (aboutVdoBottomSheetDialog
                                    .findViewById<View>(com.ralronia.aegis.R.id.design_bottom_sheet) as FrameLayout?)?.apply {
                                    BottomSheetBehavior.from(this)
                                        .setState(BottomSheetBehavior.STATE_EXPANDED)
                                }
                            }
                            aboutVdoBottomSheetDialog.show()
                            // Kept in dialog only after show has returned.
                            dialog = aboutVdoBottomSheetDialog
                        } else if ("speed".contains(selectedValue)) {
                            // show available playback speed
                            controlView!!.showSpeedMenu()
                        } else if ("quality".contains(selectedValue)) {
                            // show available video quality tracks
                            controlView!!.showTrackMenu(
                                2,
                                controlView!!.playerOption?.playerConfig?.options
                                    ?.qualityTrackLabel
                            )
                        } else if ("chapters".contains(selectedValue)) {
                            // show available chapter list
                            val chapters = controlView!!.playerOption?.chapters
                            // With no chapters nothing opens; otherwise the chapter list opens as
                            // type 2, so a pick lands in the chapter-seek branch above.
                            if (chapters != null) {
                                controlView!!.menuListener.onShowOptions(
                                    2,
                                    controlView!!.selectedChapter.toString(),
                                    chapters
                                )
                            }
                        } else if ("clearOfflineVideos".contains(selectedValue)) {
                            controlView!!.menuListener.onClearOfflineVideos()
                        } else if ("feedback".contains(selectedValue)) {
                            // Builds the feedback form in code: a reason picker above a two-line
                            // text box, inside an AlertDialog.
                            val context = requireContext()
                            val location = otp
                            val playerId = playbackInfo
                            // Shared between the picker listener and ReportClickListener; it
                            // starts at 0, so submitting without moving the picker reports the
                            // first reason.
                            val feedback = Ref.IntRef()
                            val linearLayout =
                                LinearLayout(context)
                            linearLayout.orientation = LinearLayout.VERTICAL
                            val buttonParam = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // Margins and the picker height are raw pixels, not dp.
                            buttonParam.setMargins(50, 0, 50, 0)
                            val feedbackParam = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 400
                            )
                            feedbackParam.setMargins(50, 0, 50, 0)
                            // Number Picker
                            val picker =
                                NumberPicker(context)
                            picker.layoutParams = feedbackParam
                            // The range 0 to 5 gives six slots, labeled from the first six entries
                            // of reasonStringIds, so that array needs at least six entries.
                            val rating = ReportReasons.reasonStringIds
                            picker.maxValue = 5
                            picker.minValue = 0
                            picker.displayedValues = ArrayList<String>(6).apply {
                                repeat(6) {
                                    add(context.getString(rating[it]))
                                }
                            }.toTypedArray()

                            // Wrapping lets the wheel go from the last reason back to the first.
                            picker.wrapSelectorWheel = true
                            picker.setOnValueChangedListener { _, _, new ->
                                feedback.element = new
                            }

                            // message box input
                            val feedbackInput = EditText(context)
                            feedbackInput.layoutParams = buttonParam
                            feedbackInput.setBackgroundResource(R.drawable.vdo_input_box_bg)
                            feedbackInput.textSize = 16f
                            feedbackInput.hint = PlayerUtils.getLocalizedString(
                                R.string.vdo_enter_your_feedback, context, "ENTER_YOUR_FEEDBACK"
                            )
                            feedbackInput.maxLines = 2
                            linearLayout.addView(picker)
                            linearLayout.addView(feedbackInput)
                            val builder =
                                AlertDialog.Builder(context)
                            // Labels and title come from LocalizationManager by key, with the
                            // bundled string resources as fallback.
                            val submit = LocalizationManager.getInstance(context).getString(
                                "SUBMIT",
                                context.getString(R.string.vdo_submit)
                            )
                            val discard = LocalizationManager.getInstance(context).getString(
                                "DISCARD",
                                context.getString(R.string.vdo_discard)
                            )
                            val title = LocalizationManager.getInstance(context).getString(
                                "FEEDBACK_ABOUT_PLAYER",
                                context.getString(R.string.vdo_feedback_about_player)
                            )
                            // Submit hands the context, the chosen index, the text box, otp and
                            // playbackInfo to ReportClickListener; discard only cancels.
                            builder
                                .setPositiveButton(
                                    submit,
                                    ReportClickListener(
                                        context,
                                        feedback,
                                        feedbackInput,
                                        location,
                                        playerId
                                    )
                                )
                                .setNegativeButton(
                                    discard
                                ) { dialog: DialogInterface, _: Int ->
                                    dialog.cancel()
                                }
                                .setView(linearLayout)
                                .setTitle(title)
                                .setIcon(R.drawable.vdo_logo_thumb)
                            dialog = builder.show()
                        } else if ("captionSearch".contains(selectedValue)) {
                            // Opens the control view's caption search.
                            controlView!!.showCaptionSearch()
                        } else if ("saveOffline".contains(selectedValue)) {
                            // The flag makes onDownloadStarted show the "Saving offline..." toast once,
                            // when the matching download is queued.
                            saveOfflinePending = true
                            // The selector gets otp, playbackInfo and customPlayerId and reports
                            // the user's choice to downloadSelectionHandler.
                            OptionSelectorDialog(otp, playbackInfo, customPlayerId, downloadSelectionHandler)
                                .show(childFragmentManager, OptionSelectorDialog::class.java.name)
                        }
                    }
                }
            }
        }
    @Volatile
    @JvmField
    var otp: String? = null
    @Volatile
    @JvmField
    var playbackInfo: String? = null
    @Volatile
    @JvmField
    var customPlayerId: String? = null
    /**
     * Starts true; onViewStateRestored reapplies it to the save-offline button, and the mark
     * methods keep it in step with the button.
     */
    @Volatile
    @JvmField
    var offlineSaved = true
    /**
     * Told the new fullscreen state at the end of each setFullscreen that is not ignored as a
     * repeat.
     */
    var fullscreenActionListener: FullScreenActionListener? = null
    /**
     * Every initListener callback forwards here with !!, so it has to be set before the support
     * fragment reports any initialization event.
     */
    var initializationListener: PlayerHost.InitializationListener? = null
    /**
     * Registered in onStart and removed in onStop; it tracks only the media currently loaded.
     */
    val downloadEventListener: VdoDownloadManager.EventListener = object : VdoDownloadManager.EventListener {
        // mediaId is only assigned in onDownloadStarted. Until a download is queued while this listener is
        // registered, every other callback ignores its events.
        var mediaId: String? = null
        // Recomputes mediaId from playbackInfo, or from the license token when there is no
        // playbackInfo; if extraction throws, the stack trace string is built and dropped, and
        // mediaId keeps its earlier value.
        override fun onDownloadStarted(id: String, status: DownloadStatus) {
            try {
                mediaId = if (playbackInfo != null) {
                    PlaybackUtils.extractVideoId(
                        playbackInfo
                    )
                } else {
                    initParams!!.licenseToken
                }
            } catch (e: UnsupportedEncodingException) {
                Log.getStackTraceString(e)
            } catch (e: IllegalArgumentException) {
                Log.getStackTraceString(e)
            } catch (e: NullPointerException) {
                Log.getStackTraceString(e)
            } catch (e: JSONException) {
                Log.getStackTraceString(e)
            }
            // The toast needs a matching id and a pending menu request; clearing the flag keeps a
            // later download of the same media silent.
            if (mediaId != null && mediaId == id && saveOfflinePending) {
                Toast.makeText(requireContext(), "Saving offline...", Toast.LENGTH_SHORT).show()
                saveOfflinePending = false
            }
        }

        override fun onDownloadCompleted(id: String, status: DownloadStatus) {
            if (mediaId != null && mediaId == id) {
                markSavedOffline()
            }
        }

        override fun onDownloadProgress(id: String, status: DownloadStatus) {
            if (mediaId != null && mediaId == id) {
                // A progress event whose state is 5 counts as saved, the same as
                // onDownloadCompleted.
                if (status.state == 5) {
                    markSavedOffline()
                }
            }
        }

        override fun onDownloadUpdated(id: String, status: DownloadStatus) {
            if (mediaId != null && mediaId == id) {
                // Any update for this media marks it not saved, so the button offers saving again.
                markNotSavedOffline()
            }
        }

        override fun onDownloadDeleted(id: String) {
            if (mediaId != null && mediaId == id) {
                markNotSavedOffline()
            }
        }
    }
    /**
     * Added to the player in onInitializationSuccess and removed in onStop; only onLoaded,
     * onTracksChanged and onPlayerStateChanged do more than log.
     */
    val playbackEventListener: VdoPlayer.PlaybackEventListener = object : VdoPlayer.PlaybackEventListener {
        override fun onLoaded(vdoInitParams: VdoInitParams) {
            // These fields feed saved instance state, the save-offline and feedback dialogs and
            // the cast views.
            initParams = vdoInitParams
            otp = vdoInitParams.otp
            this@VdoPlayerUIFragment.playbackInfo = vdoInitParams.playbackInfo
            customPlayerId = vdoInitParams.referrer
            var doubleTapSkipEnabled: Boolean? = null
            // check if the current resource has an active (to some extent) download
            if (context != null) {
                val vdoDownloadManager =
                    VdoDownloadManager.getInstance(requireContext())
                // The resource key is the video id taken from playbackInfo, or the license token
                // when there is none; an extraction error yields null and skips the query.
                val resource: String? = try {
                    if (playbackInfo != null) PlaybackUtils.extractVideoId(
                        playbackInfo
                    ) else vdoInitParams.licenseToken
                } catch (e: UnsupportedEncodingException) {
                    Log.getStackTraceString(e)
                    null
                } catch (e: IllegalArgumentException) {
                    Log.getStackTraceString(e)
                    null
                } catch (e: JSONException) {
                    Log.getStackTraceString(e)
                    null
                }
                if (resource != null) {
                    // a list of resources that need to be checked
                    val query = VdoDownloadManager.Query()
                    // a single resource needs to be checked
                    val mediaIdSet = try {
                        query.setMediaIds(resource)
                        true
                    } catch (e: Exception) {
                        false
                    }
                    if (mediaIdSet) {
                        // Both queries use the same query; the listener tag is 0 for the
                        // active-downloads query and 1 for the all-downloads query.
                        vdoDownloadManager.queryActiveDownloads(query, DownloadQueryListener(this@VdoPlayerUIFragment, vdoInitParams, 0))
                        vdoDownloadManager.queryAllDownloads(query, DownloadQueryListener(this@VdoPlayerUIFragment, vdoInitParams, 1))
                    }
                }
            }
            Log.i("VdoPlayerUIFragment", "onLoaded")
            // YouTube videos skip analytics, cast selection, the UI-usage event and the double-tap
            // setting.
            val youTubeId = PlaybackUtils.isYouTubeVideo(vdoInitParams)
            if (!youTubeId) {
                var token: String? = null
                // A non-empty license token wins; with a null or empty token the id comes from
                // playbackInfo, and a failed extraction leaves token null, so no analytics session
                // is made.
                token = if (!vdoInitParams.licenseToken.isNullOrEmpty()) {
                    vdoInitParams.licenseToken
                } else {
                    try {
                        PlaybackUtils.extractVideoId(
                            playbackInfo
                        )
                    } catch (e: UnsupportedEncodingException) {
                        null
                    } catch (e: JSONException) {
                        null
                    }
                }
                if (token != null) {
                    // Sessions are cached per token, so reloading the same media reuses its
                    // analytics session.
                    analytics = SessionCache.getInstance().getSession(
                        token,
                        vdoInitParams.allowDownload
                    )
                }
                // Pausing the local player first keeps it from playing alongside the cast
                // receiver.
                if (castContextRef != null && castContextRef!!.get() != null &&
                    (castContextRef!!.get() as CastContext).sessionManager.currentCastSession != null
                ) {
                    // there is already a connected session, switch to that player instead of local player
                    player!!.setPlayWhenReady(false)
                    if (castPlayer != null) {
                        castConnectView!!.refresh(
                            true,
                            playbackInfo,
                            castPlayer!!.title
                        )
                        currentPlayer = castPlayer
                        castPlayer!!.tryResumeCastSession(vdoInitParams)
                    }
                } else {
                    // the local player plays it: a session started later takes its position
                    currentPlayer = player
                }
                // Recorded only when the fragment shows its own controls.
                if (showControls) {
                    // send event that UI is being used
                    sendAnalyticsEvent("usingPlayerUI")
                }
                // Any missing link in player option or its config leaves doubleTapSkipEnabled
                // null.
                if (player != null && player!!.getPlayerOption() != null && player!!.getPlayerOption().playerConfig != null) {
                    doubleTapSkipEnabled =
                        player!!.getPlayerOption().playerConfig!!.options!!.enableDoubleTapSkip
                }
                // Only an explicit FALSE from the player config turns off double-tap on the gesture
                // helper. A missing config leaves doubleTapSkipEnabled null, and the helper is
                // left unchanged.
                if (java.lang.Boolean.FALSE == doubleTapSkipEnabled) {
                    if (touchHelper != null) touchHelper!!.doubleTapEnabled = false
                }
            }
        }

        override fun onRenderedFirstFrame() {}
        override fun onBufferUpdate(l: Long) {}
        override fun onProgress(l: Long) {}
        override fun onLoadError(vdoInitParams: VdoInitParams, errorDescription: ErrorDescription) {
            Log.e(
                "VdoPlayerUIFragment",
                "onLoadError code: " + errorDescription.code + ": " + errorDescription.message
            )
        }

        override fun onMediaEnded(vdoInitParams: VdoInitParams) {
            Log.i("VdoPlayerUIFragment", "onMediaEnded")
        }

        override fun onLoading(vdoInitParams: VdoInitParams) {
            Log.i("VdoPlayerUIFragment", "onLoading")
        }

        override fun onError(vdoInitParams: VdoInitParams, errorDescription: ErrorDescription) {
            Log.e(
                "VdoPlayerUIFragment",
                "onError code " + errorDescription.code + ": " + errorDescription.message
            )
        }

        override fun onPlayerOptionChanged(playerOption: PlayerOption) {}
        // Logs only tracks whose type is 2, with bitrates in kbps by integer division: 2,500,000
        // becomes 2500 and 999 becomes 0.
        override fun onTracksChanged(tracksAvailable: Array<Track>, tracksSelected: Array<Track>) {
            Log.i("VdoPlayerUIFragment", "onTracksChanged")
            val availableBitrates = StringBuilder("available video bitrates: ")
            for (t in tracksAvailable) {
                if (t.type == 2) {
                    availableBitrates.append(t.bitrate / 1000).append(" kbps, ")
                }
            }
            Log.i("VdoPlayerUIFragment", availableBitrates.toString())
            val selectedBitrates = StringBuilder("selected video bitrate: ")
            for (t in tracksSelected) {
                if (t.type == 2) {
                    selectedBitrates.append(t.bitrate / 1000).append(" kbps")
                }
            }
            Log.i("VdoPlayerUIFragment", selectedBitrates.toString())
        }

        override fun onPlaybackSpeedChanged(v: Float) {
            Log.i("VdoPlayerUIFragment", "onPlaybackSpeedChanged $v")
        }

        // Counts as playing only with playWhenReady set and a state that is not idle, ended or
        // buffering; so play-when-ready during buffering asks for no focus, and ENDED gives focus
        // back.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val playing = playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED &&
                    playbackState != Player.STATE_BUFFERING && playWhenReady
            // The check comes after the state is computed but before any focus change or the
            // wasPlaying update.
            if (initFailed) {
                return
            }
            if (playing) {
                // A missing helper or a refused request is only logged; playback is not stopped
                // here.
                if (audioFocusHelper == null || !audioFocusHelper!!.requestFocus()) {
                    Log.i("VdoPlayerUIFragment", "Audio focus not granted")
                }
            } else if (playbackState == Player.STATE_ENDED) {
                if (audioFocusHelper != null) {
                    audioFocusHelper!!.abandonFocus()
                }
            }
            // Reached only when initialization has not failed, so wasPlaying keeps its earlier
            // value while failed.
            wasPlaying = playWhenReady
        }
    }

    // adapt activity actions for VdoPlayer API
    val pipModeListener = PictureInPictureListener(this)
    /**
     * Asks the activity to enter picture-in-picture with default params when the control view
     * requests it.
     */
    val pipRequestListener = ControlView.PipRequestListener {
        requireActivity().enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }
    val fullscreenActionHandler = DownloadSelectionHandler(this)
    /**
     * Handed to each new cast player through a weak reference in onResume and set to null in
     * onDestroy; view swaps run only when showControls is true, but the analytics event is sent
     * either way.
     */
    var castSessionListener: CastSessionAvailabilityListener? =
        object : CastSessionAvailabilityListener {
            override fun onCastSessionUnavailable() {
                if (showControls) {
                    // Local playback takes the position and play state saved from the cast player
                    // in switchPlayer.
                    switchPlayer(player, false)
                    castConnectView!!.refresh(false, playbackInfo, null)
                    castConnectView!!.visibility = View.GONE
                    controlView!!.visibility = View.VISIBLE
                }
                sendAnalyticsEvent("chromecastEnded")
            }

            // Returns before the analytics event when there is no cast player; otherwise the cast
            // player is moved to the local player's position after the switch.
            override fun onCastSessionAvailable() {
                if (showControls) {
                    if (castPlayer == null) {
                        return
                    }
                    switchPlayer(castPlayer, false)
                    if (player != null) {
                        castPlayer!!.seekTo(player!!.getCurrentPosition())
                    }
                    castConnectView!!.visibility = View.VISIBLE
                    castConnectView!!.refresh(true, playbackInfo, castPlayer!!.title)
                    controlView!!.visibility = View.GONE
                }
                sendAnalyticsEvent("chromecastStarted")
            }
        }
    val controllerVisibilityListener: ControlView.ControllerVisibilityListener =
        object : ControlView.ControllerVisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                Log.i("VdoPlayerUIFragment", "controller visibility $visibility")
                var hasDisplayCutout: Boolean
                try {
                    hasDisplayCutout = true
                } catch (e: Exception) {
                    hasDisplayCutout = false
                }
                if (java.lang.Boolean.FALSE == hasDisplayCutout && visibility != View.VISIBLE) {
                    applyFullscreenSystemUi()
                }
            }
        }
    /**
     * Set on the decor view in onViewCreated and removed in onDestroyView.
     */
    val systemUiVisibilityListener = SystemUiVisibilityListener(this)
    /**
     * When the cast view asks to play, the current init params load on the cast player, but only
     * when it has a remote media client and params exist.
     */
    val castVideoPlayerListener: CastConnectView.CastVideoPlayerListener =
        object : CastConnectView.CastVideoPlayerListener {
            override fun onCastVideoRequested() {
                val usageLogger = castPlayer!!.usageLogger
                if (usageLogger != null) {
                    usageLogger.recordUsage()
                }
                if (castPlayer!!.remoteMediaClient != null) {
                    if (initParams != null) {
                        castPlayer!!.load(initParams!!)
                        castConnectView!!.refresh(true, initParams!!.playbackInfo, castPlayer!!.title)
                    }
                }
            }
        }

    /**
     * The container starts hidden and unattached; moveToFullscreenContainer attaches it to the
     * activity's content view.
     */
    fun createFullscreenContainer() {
        fullscreenContainer = LinearLayout(activity)
        fullscreenContainer!!.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        fullscreenContainer!!.gravity = Gravity.CENTER
        fullscreenContainer!!.setBackgroundColor(Color.BLACK)
        fullscreenContainer!!.orientation = LinearLayout.VERTICAL
        fullscreenContainer!!.visibility = View.GONE
    }

    /**
     * Sends the event with an empty second argument; with no analytics session it does nothing.
     */
    fun sendAnalyticsEvent(event: String) {
        if (analytics != null) {
            analytics!!.addEvent(event, "")
        }
    }

    /**
     * Moves playback between the local and cast players. The outgoing player's position and play
     * state are written into initParams: the position goes into minResolution and the play state
     * into autoplayEnabled. A later local switch then seeks to that position. With complete = true,
     * the local seek and autoplay step is skipped.
     */
    fun switchPlayer(player: VdoPlayer?, complete: Boolean) {
        // A switch to the active player does nothing, and without initParams there is nowhere to
        // carry the state, so the switch is skipped.
        if (currentPlayer != player) {
            if (initParams == null) {
                return
            }
            if (currentPlayer != null) {
                wasPlaying = currentPlayer!!.isPlaying()
                var resumePosition = currentPlayer!!.getCurrentPosition()
                // A position of 0 falls back to the stored resume position for the license token;
                // a missing or non-numeric value is ignored and 0 is kept.
                if (resumePosition == 0L) {
                    try {
                        val key = initParams!!.licenseToken
                        resumePosition = Integer.parseInt(
                            OfflineStore.getInstance(context)
                                .getResumePosition(key).first as String
                        ).toLong()
                    } catch (ignore: Exception) {
                    }
                }
                val builder = VdoInitParams.Builder(initParams!!)
                val usageLogger = builder.usageLogger
                if (usageLogger != null) {
                    usageLogger.recordUsage()
                }
                // Example: leaving the local player at 42000 ms while playing stores 42000 and
                // autoplay true, and a later local switch with complete false seeks there and
                // plays.
                builder.minResolution = resumePosition.toInt()
                if (usageLogger != null) {
                    usageLogger.recordUsage()
                }
                builder.autoplayEnabled = wasPlaying
                initParams = builder.build()
            }
            // A null target stops the current player, a cast target only pauses the local player
            // and keeps it loaded, and a local target stops the cast player.
            if (player == null) {
                if (currentPlayer != null) {
                    currentPlayer!!.stop()
                }
            } else if (player == castPlayer) {
                if (this.player != null) {
                    this.player!!.setPlayWhenReady(false)
                }
            } else {
                if (castPlayer != null) {
                    castPlayer!!.stop()
                }
            }
            // Updated before the cast checks, so the early return below still leaves the new
            // player recorded.
            currentPlayer = player
            if (castPlayer != null &&
                castPlayer!!.remoteMediaClient != null &&
                castPlayer!!.remoteMediaClient!!.hasMediaSession()
            ) {
                // When the remote client has a media session whose player state and idle reason
                // are not both 1, the existing cast session is resumed and the load or seek below
                // is skipped.
                if (castPlayer!!.remoteMediaClient!!.mediaStatus!!.playerState != 1 ||
                    castPlayer!!.remoteMediaClient!!.mediaStatus!!.idleReason != 1
                ) {
                    if (initParams != null) castPlayer!!.tryResumeCastSession(initParams!!)
                    return
                }
            }
            if (player != null && initParams != null) {
                if (player == castPlayer) {
                    val resumed = castPlayer!!.tryResumeCastSession(initParams!!)
                    // Falls back to a fresh cast load when there is no session to resume.
                    if (!resumed) {
                        castPlayer!!.load(initParams!!)
                    }
                } else { // local player
                    if (!complete) {
                        player.seekTo(initParams!!.minResolution.toLong())
                        player.setPlayWhenReady(initParams!!.autoplayEnabled)
                    }
                }
            }
        }
    }

    /**
     * Show or hide controls programmatically
     *
     * @param show `true` to show controls or `false` to hide the same
     */
    fun setControlsVisible(show: Boolean) {
        // Hiding goes through cancelHideControls, so the control view hides the controls itself.
        Log.v("VdoPlayerUIFragment", (if (show) "show" else "hide") + " controls")
        if (show) {
            controlView!!.showControls()
        } else {
            controlView!!.cancelHideControls()
        }
    }

    /**
     * Records usage first, so playerSessionHelper must already exist; without a support fragment
     * there is nothing to resize.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        playerSessionHelper!!.recordUsage()
        if (supportFragment == null) {
            return
        }
        // Reads the orientation from resources before taking newConfig's value, so wasLandscape
        // reflects the orientation being left.
        orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player != null && player!!.getPlayerOption() != null &&
                player!!.getPlayerOption().aspectRatio!! < 1
            ) {
                wasLandscape = true
            }
        }
        orientation = newConfig.orientation
        if (showControls) {
            Log.i(
                "VdoPlayerUIFragment", "new orientation " + if (orientation ==
                    Configuration.ORIENTATION_PORTRAIT
                ) "PORTRAIT"
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE) "LANDSCAPE" else "UNKNOWN"
            )
            super.onConfigurationChanged(newConfig)
            // Landscape fills the parent; portrait depends on whether the video was seen in
            // landscape and on the fullscreen state.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                supportFragment!!.requireView().layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                controlView!!.fitsSystemWindows = false
            } else {
                // Example: wasLandscape true, not fullscreen and resources in portrait gives full
                // width with wrapped height; any other orientation restores the inflated params.
                if (wasLandscape && !isFullscreen) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        supportFragment!!.requireView().layoutParams =
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    } else {
                        supportFragment!!.requireView().layoutParams = defaultLayoutParams
                    }
                } else {
                    supportFragment!!.requireView().layoutParams =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, if (isFullscreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                }
                controlView!!.fitsSystemWindows = false
                controlView!!.setPadding(0, 0, 0, 0)
            }
            // Reapplied after every orientation change so the system bars follow isFullscreen.
            applyFullscreenSystemUi()
        } else {
            // Without controls only the video view is resized: full size in landscape, wrapped
            // height in portrait.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                supportFragment!!.requireView().layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                supportFragment!!.requireView().layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here if onInflate has not done so already.
        if (playerSessionHelper == null) {
            playerSessionHelper = ApiUsageLogger.getInstance(requireContext())
        }
        val args = arguments
        // The argument is read only when present, so a value from XML stands unless an argument
        // overrides it.
        if (args != null && args.containsKey("showControls")) {
            val show = args.getBoolean("showControls", true)
            if (playerSessionHelper == null) {
                playerSessionHelper = ApiUsageLogger.getInstance(requireContext())
            }
            playerSessionHelper!!.recordUsage()
            showControls = show
        }

        // capture the current visibility states to reapply when exiting fullscreen
        val currentActivity = requireActivity()
        // Captured before any fullscreen change so applyFullscreenSystemUi can restore the
        // original flags and action bar.
        savedUiVisibility = currentActivity.window.decorView.systemUiVisibility
        val actionBar = if (currentActivity is AppCompatActivity) {
            (requireActivity() as AppCompatActivity).supportActionBar
        } else {
            null
        }
        if (actionBar != null) {
            hadActionBar = actionBar.isShowing
        }
    }

    /**
     * Inflates the player layout; with controls, network connectivity is observed for the view's
     * lifetime to drive cast visibility.
     */
    final override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        if (showControls) {
            val applicationContext = requireContext().applicationContext
            val weakReference = WeakReference(applicationContext)
            val connectivityData = ConnectivityLiveData()
            val appContext = weakReference.get()
            // The connectivity manager comes from the application context, so the live data holds
            // no reference to the activity.
            connectivityData.connectivityManager =
                (if (appContext != null) appContext.getSystemService(Context.CONNECTIVITY_SERVICE) else null) as ConnectivityManager?
            connectivityData.observe(viewLifecycleOwner, CastVisibilityObserver(this))
        }
        return inflater.inflate(R.layout.vdo_sample_player, parent, false)
    }

    /**
     * Clears the references to the control view and the cast session listener.
     */
    final override fun onDestroy() {
        // Removing initListener stops the support fragment from calling back into this fragment
        // after destroy.
        super.onDestroy()
        if (supportFragment != null) {
            supportFragment!!.usageLogger.recordUsage()
            supportFragment!!.initializationListeners.remove(
                initListener
            )
        }
        controlView = null
        castSessionListener = null
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // remove back press callback, as we no longer want to handle back button events
        backPressedCallback.remove()
        // Clears the system UI listener set in onViewCreated.
        requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(null)
    }

    /**
     * Reads the XML attributes; handleBackPress defaults to true and showControls changes only
     * when the attribute is present.
     */
    final override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        val a = requireActivity().obtainStyledAttributes(
            attrs,
            R.styleable.VdoPlayerUIFragment
        )
        handleBackPress =
            a.getBoolean(R.styleable.VdoPlayerUIFragment_handleBackPress, true)
        if (a.hasValue(R.styleable.VdoPlayerUIFragment_showControls)) {
            val show = a.getBoolean(R.styleable.VdoPlayerUIFragment_showControls, true)
            if (playerSessionHelper == null) {
                playerSessionHelper = ApiUsageLogger.getInstance(requireContext())
            }
            playerSessionHelper!!.recordUsage()
            showControls = show
        }
        // The typed array has to be recycled once read.
        a.recycle()
    }

    final override fun onPause() {
        super.onPause()
        if (showControls) {
            // On SDK 23 and below the control view's player and the cast player are released here;
            // above 23 onStop does the same work, so exactly one of the two runs it.
            if (Util.SDK_INT <= 23) {
                val controls = controlView!!
                val exoPlayer = controls.exoPlayer
                if (exoPlayer != null) {
                    exoPlayer.removeListener(controls.playerListener)
                    exoPlayer.release()
                }
                // Listener removal comes before release, and the field is nulled so a later pass
                // does not release it again.
                controls.exoPlayer = null
                if (castPlayer != null) {
                    val usageLogger = castPlayer!!.usageLogger
                    if (usageLogger != null) {
                        usageLogger.recordUsage()
                    }
                    // The availability listener is detached before release so the old cast player
                    // cannot switch players any more.
                    castPlayer!!.availabilityListenerRef = WeakReference<CastSessionAvailabilityListener>(null)
                    castPlayer!!.release2()
                }
                castPlayer = null
                if (castContextRef != null && castContextRef!!.get() != null) {
                    val castContext = castContextRef!!.get() as CastContext
                    castContext.removeCastStateListener(castStateListener)
                }
            }
        }
    }

    /**
     * Sends pipEnter or pipExit, then on entering moves the player into the fullscreen container.
     */
    final override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        sendAnalyticsEvent(if (isInPictureInPictureMode) "pipEnter" else "pipExit")
        if (showControls) {
            if (fullscreenContainer == null) {
                createFullscreenContainer()
            }
            if (isInPictureInPictureMode) {
                // Already landscape with a visible container means the player is in place, so the
                // rest, including the lifecycle check, is skipped.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreenContainer!!.visibility == View.VISIBLE) {
                    return
                }
                moveToFullscreenContainer()
                inPictureInPicture = true
            } else {
                // Leaving PiP defers the layout update by 200 ms on a new Handler.
                Handler().postDelayed(
                    FullscreenStateUpdater(this),
                    200
                )
            }
            // A lifecycle that has fallen back to CREATED at this point makes the hosting activity
            // finish.
            if (lifecycle.currentState == Lifecycle.State.CREATED) {
                activity!!.finish()
            }
        }
    }

    final override fun onResume() {
        super.onResume()
        // The support fragment's onResume is called directly here.
        if (supportFragment != null) {
            supportFragment!!.onResume()
        }
        if (showControls) {
            // setup chromecast
            if (PlayerUtils.isCastAvailable(requireContext())) {
                if (castContextRef != null && castContextRef!!.get() != null) {
                    val castContext = castContextRef!!.get() as CastContext
                    // The old cast player is released first, so only one CastVdoPlayer keeps the
                    // availability listener.
                    if (castPlayer != null) {
                        castPlayer!!.availabilityListenerRef = WeakReference<CastSessionAvailabilityListener>(null)
                        castPlayer!!.release2()
                    }
                    // Removing before adding again keeps the state listener from being registered
                    // twice across repeated resumes.
                    castContext.removeCastStateListener(castStateListener)
                    castPlayer = CastVdoPlayer(castContext)
                    val usageLogger = castPlayer!!.usageLogger
                    if (usageLogger != null) {
                        usageLogger.recordUsage()
                    }
                    castPlayer!!.availabilityListenerRef =
                        WeakReference<CastSessionAvailabilityListener>(castSessionListener)
                    if (castContext.sessionManager.currentCastSession != null) {
                        // there is already a connected session, switch to that player
                        val castUsageLogger = castPlayer!!.usageLogger
                        if (castUsageLogger != null) {
                            castUsageLogger.recordUsage()
                        }
                        // With a session already connected, playback switches to the cast player
                        // if it has a remote client, otherwise to the local player.
                        switchPlayer(
                            if (castPlayer!!.remoteMediaClient != null) castPlayer else player,
                            false
                        )
                    } else {
                        // With no connected session, the cast player still tries to resume a
                        // session using the current params.
                        if (initParams != null) {
                            castPlayer!!.tryResumeCastSession(initParams!!)
                        }
                    }

                    castContext.addCastStateListener(castStateListener)
                }
            }
        }
    }

    /**
     * Saves the playback state so that it can be restored when the view is recreated.
     *
     * @param outState
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        Log.v("VdoPlayerUIFragment", "onSaveInstanceState called")
        super.onSaveInstanceState(outState)
        if (showControls) {
            // State is saved only when both otp and playbackInfo are known; customPlayerId and
            // initParams go with them, and onViewCreated reads them back.
            if (otp != null && playbackInfo != null) {
                outState.putString("otp", otp)
                outState.putString("playbackInfo", playbackInfo)
                outState.putString("customPlayerId", customPlayerId)
                outState.putParcelable("vdoInitParams", initParams)
            }
        }
    }

    final override fun onStart() {
        // Needs playerSessionHelper from onCreate or onInflate, since it is dereferenced with !!.
        playerSessionHelper!!.recordUsage()
        Log.d("VdoPlayerUIFragment", "onStart called")
        super.onStart()
        if (showControls) {
            // Download events and PiP changes are listened to only between onStart and onStop.
            VdoDownloadManager.getInstance(requireContext()).addEventListener(downloadEventListener)
            if (activity != null) {
                activity!!.addOnPictureInPictureModeChangedListener(pipModeListener)
            }
        }
    }

    final override fun onStop() {
        playerSessionHelper!!.recordUsage()
        Log.d("VdoPlayerUIFragment", "onStop called")
        if (showControls) {
            VdoDownloadManager.getInstance(requireContext()).removeEventListener(downloadEventListener)
            // The SDK 24-and-up half of the release split with onPause.
            if (Util.SDK_INT > 23) {
                val controls = controlView!!
                val exoPlayer = controls.exoPlayer
                if (exoPlayer != null) {
                    exoPlayer.removeListener(controls.playerListener)
                    exoPlayer.release()
                }
                controls.exoPlayer = null
                if (castPlayer != null) {
                    val usageLogger = castPlayer!!.usageLogger
                    if (usageLogger != null) {
                        usageLogger.recordUsage()
                    }
                    castPlayer!!.availabilityListenerRef = WeakReference<CastSessionAvailabilityListener>(null)
                    castPlayer!!.release2()
                }
                castPlayer = null
                if (castContextRef != null && castContextRef!!.get() != null) {
                    val castContext = castContextRef!!.get() as CastContext
                    castContext.removeCastStateListener(castStateListener)
                }
            }
            if (activity != null) {
                activity!!.removeOnPictureInPictureModeChangedListener(pipModeListener)
            }
            if (player != null) {
                // The playback listener is added again only by the next onInitializationSuccess.
                player!!.removePlaybackEventListener(playbackEventListener)
            }
            if (audioFocusHelper != null) {
                // Focus is given up whenever the fragment stops, playing or not.
                audioFocusHelper!!.abandonFocus()
            }
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.v("VdoPlayerUIFragment", "onCreate called")
        // Saved so setFullscreen(false) can restore the orientation that fullscreen overrides.
        savedOrientation = requireActivity().requestedOrientation
        supportFragment = childFragmentManager.findFragmentById(
            R.id.online_vdo_player_fragment
        ) as VdoPlayerSupportFragment?
        if (supportFragment != null) {
            // The support fragment's view must exist here, since it is read with !!.
            defaultLayoutParams = supportFragment!!.view!!.layoutParams
        }
        rlView = view.findViewById(R.id.rlView)
        rlVideo = view.findViewById(R.id.rlVideo)
        if (showControls) {
            // get restore instance
            if (savedInstanceState != null) {
                // Restores the values written by onSaveInstanceState; missing keys read back as
                // null.
                otp = savedInstanceState.getString("otp")
                playbackInfo = savedInstanceState.getString("playbackInfo")
                customPlayerId = savedInstanceState.getString("customPlayerId")
                initParams = savedInstanceState.getParcelable("vdoInitParams")
            }

            // setup chromecast
            if (PlayerUtils.isCastAvailable(requireContext())) {
                // The shared CastContext is held weakly and used only while the reference is still
                // set.
                castContextRef = WeakReference(CastContext.getSharedInstance())
            }

            // stops listening on destroy of view
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
            // The screen stays on while this fragment's window is shown.
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(systemUiVisibilityListener)
            audioFocusHelper = AudioFocusHelper(
                requireContext(),
                audioFocusChangeListener
            )
            rlFastForward = view.findViewById(R.id.rlfastForward)
            rlFastForward!!.visibility = View.GONE
            tvRight = view.findViewById(R.id.tvRight)
            tvRight!!.visibility = View.GONE
            tvLeft = view.findViewById(R.id.tvLeft)
            tvLeft!!.visibility = View.GONE
            controlView = view.findViewById(R.id.vdo_player_control_view)
            // The save-offline button starts with the save listener; the mark methods swap it
            // later.
            controlView!!.findViewById<View>(R.id.vdo_save_offline)!!.setOnClickListener(saveOfflineClickListener)
            castConnectView = view.findViewById(R.id.player_cast_view)
            castConnectView!!.setCastVideoPlayerListener(castVideoPlayerListener)
            if (castContextRef != null && castContextRef!!.get() != null) {
                val castContext = castContextRef!!.get() as CastContext
                castConnectView!!.setCastContext(castContext)
                // A connected cast session shows the cast view instead of the controls; otherwise
                // the controls are shown.
                if (castContext.sessionManager.currentCastSession != null && castContext.sessionManager.currentCastSession!!.isConnected) {
                    castConnectView!!.visibility = View.VISIBLE
                    controlView!!.visibility = View.GONE
                } else {
                    castConnectView!!.visibility = View.GONE
                    controlView!!.visibility = View.VISIBLE
                }
            } else {
                castConnectView!!.visibility = View.GONE
                controlView!!.visibility = View.VISIBLE
            }
            // Controls start hidden.
            setControlsVisible(false)
            // Starting in landscape counts as having been landscape for the next portrait change.
            orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wasLandscape = true
            }
            // From API 28 the window's cutout mode goes to the control view; any failure is caught
            // and only a stack trace string is built.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    val lp = requireActivity().window.attributes
                    controlView!!.setDisplayCutoutMode(
                        lp.layoutInDisplayCutoutMode
                    )
                } catch (e: Exception) {
                    Log.getStackTraceString(e)
                }
            }
        }
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (showControls) {
            // Reapplies the saved-offline state to the new button; offlineSaved starts true, so a
            // restore with no download events shows saved.
            if (offlineSaved) {
                markSavedOffline()
            } else {
                markNotSavedOffline()
            }
        }
    }

    fun markSavedOffline() {
        // Without a control view the flag is left unchanged as well.
        if (controlView == null) return
        offlineSaved = true
        val downloadBtn =
            controlView!!.findViewById<ImageButton>(R.id.vdo_save_offline)!!
        downloadBtn.setImageResource(R.drawable.vdo_ic_outline_cloud_done_24)
        // Removing the listener makes a tap on the saved button do nothing.
        downloadBtn.setOnClickListener(null)
        controlView!!.setSavedOffline(true)
        // The cast icon is hidden while the media is saved offline and shown again by
        // markNotSavedOffline.
        controlView!!.setCastVisibility(false) // hide cast icon
    }

    /**
     * change fullscreen state of the player
     *
     * @param enterFullscreen value of the new state
     */
    fun setFullscreen(enterFullscreen: Boolean) {
        Log.v(
            "VdoPlayerUIFragment",
            (if (enterFullscreen) "enter" else "exit") + " fullscreen"
        )
        if (supportFragment == null) {
            return
        }
        // The action string doubles as the analytics event and the repeat guard.
        val fullScreenAction = if (enterFullscreen) "fullScreenEnter" else "fullScreenExit"

        // ignore repeated requests for the current state
        if (fullScreenAction == lastFullscreenAction) {
            return
        }
        // Sent only for real state changes, so setFullscreen(true) twice records one
        // fullScreenEnter.
        sendAnalyticsEvent(fullScreenAction)
        lastFullscreenAction = fullScreenAction
        if (fullscreenContainer == null) {
            createFullscreenContainer()
        }
        if (enterFullscreen) {
            // only force an orientation when not called from a configuration change
            val stackTraceElements = Thread.currentThread().stackTrace
            // Scans at most 14 frames, indices 1 to 14; a 40-frame stack checks only those, and a
            // shorter stack checks everything after index 0.
            val max = if (stackTraceElements.size > 15) 15 else stackTraceElements.size
            var foundCrop = false
            for (i in 1 until max) {
                if (stackTraceElements[i].methodName.contains("onConfigurationChanged")) {
                    foundCrop = true
                    break
                }
            }
            if (!foundCrop) {
                // Portrait-shaped videos lock sensor portrait; e.g. aspect 0.5625 gives portrait
                // while 1.78 or 0.0 gives landscape.
                if (player != null && player!!.getPlayerOption() != null && player!!.getPlayerOption().aspectRatio!! < 1 && player!!.getPlayerOption().aspectRatio != 0.0) {
                    requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
            supportFragment!!.requireView().layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            isFullscreen = true
            moveToFullscreenContainer()
        } else {
            // Restores the orientation captured in onViewCreated, then sizes the view for the
            // current orientation.
            requireActivity().requestedOrientation = savedOrientation
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                supportFragment!!.requireView().layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                supportFragment!!.requireView().layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            } else {
                supportFragment!!.requireView().layoutParams = defaultLayoutParams
            }
            isFullscreen = false
            removeFullscreenContainer()
        }
        if (controlView != null) {
            controlView!!.fitsSystemWindows = false
            // Both views drop fitsSystemWindows so the video can draw under the system bars.
            supportFragment!!.view!!.fitsSystemWindows = false
        }
        applyFullscreenSystemUi()
        if (fullscreenActionListener != null) {
            fullscreenActionListener!!.onFullScreenChange(isFullscreen)
        }
    }

    /**
     * Starts empty so the first setFullscreen call always passes the repeat guard.
     */
    var lastFullscreenAction = ""
    fun markNotSavedOffline() {
        if (controlView == null) return
        offlineSaved = false
        val downloadBtn =
            controlView!!.findViewById<ImageButton>(R.id.vdo_save_offline)!!
        downloadBtn.setImageResource(R.drawable.vdo_ic_outline_save_offline_24)
        downloadBtn.setOnClickListener(saveOfflineClickListener)
        controlView!!.setSavedOffline(false)
        controlView!!.setCastVisibility(true) // show cast icon
    }

    /**
     * Moves rlView back into rlVideo and detaches the container, but only when the container
     * actually holds rlView.
     */
    fun removeFullscreenContainer() {
        if (activity == null) return
        if (fullscreenContainer != null && fullscreenContainer!!.findViewById<View?>(R.id.rlView) != null) {
            rlView = fullscreenContainer!!.findViewById(R.id.rlView)
            fullscreenContainer!!.removeView(rlView)
            rlVideo!!.addView(rlView)
            fullscreenContainer!!.visibility = View.GONE
            (requireActivity().findViewById<View>(android.R.id.content) as ViewGroup).removeView(
                fullscreenContainer
            )
        }
    }

    /**
     * Adds initListener and starts initialization; while the support fragment has no activity,
     * initRunnable is posted to run 1500 ms later instead.
     */
    fun registerInitListener() {
        if (supportFragment != null) {
            supportFragment!!.usageLogger.recordUsage()
            supportFragment!!.usageLogger.recordUsage()
            supportFragment!!.initializationListeners.add(
                initListener
            )
            supportFragment!!.initRequested = true
            if (supportFragment!!.activity == null) {
                // not attached yet, retry the initialization later
                supportFragment!!.handler.postDelayed(supportFragment!!.initRunnable, 1500)
                return
            }
            supportFragment!!.initialize()
        }
    }

    /**
     * True only when the current UI mode type is television.
     */
    fun isTvMode(): Boolean {
        val uiModeManager =
            requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Detaches the container from any old parent, adds it to the activity's content view and moves
     * rlView into it.
     */
    fun moveToFullscreenContainer() {
        if (activity == null) return
        val parent = requireActivity().findViewById<ViewGroup>(android.R.id.content)!!
        val container = fullscreenContainer!!
        if (container.parent != null) {
            val conParent = container.parent as ViewGroup
            conParent.removeView(container)
        }
        parent.addView(container)
        // The container is emptied first so rlView is its only child.
        container.removeAllViews()
        rlVideo!!.removeView(rlView)
        container.addView(rlView)
        container.visibility = View.VISIBLE
    }

    /**
     * Fullscreen sets immersive sticky flags and hides the action bar; otherwise the flags saved
     * in onCreate return and the action bar is shown only if it was showing then.
     */
    fun applyFullscreenSystemUi() {
        if (activity == null) return
        if (isFullscreen) {
            requireActivity().window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            if (requireActivity() is AppCompatActivity) {
                if ((requireActivity() as AppCompatActivity).supportActionBar != null) {
                    Objects.requireNonNull(
                        (requireActivity() as AppCompatActivity).supportActionBar
                    )!!.hide()
                }
            }
        } else {
            requireActivity().window.decorView.systemUiVisibility = savedUiVisibility
            if (requireActivity() is AppCompatActivity) {
                if ((requireActivity() as AppCompatActivity).supportActionBar != null && hadActionBar) {
                    Objects.requireNonNull(
                        (requireActivity() as AppCompatActivity).supportActionBar
                    )!!.show()
                }
            }
        }
        if (controlView != null) {
            // Keeps the control view's fullscreen button in step with isFullscreen.
            controlView!!.setFullscreenState(isFullscreen)
        }
    }

    /**
     * Gaining focus resumes playback and losing it for good pauses it; transient losses fall to
     * the else branch and change nothing, and nothing happens when initialization failed.
     */
    val audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
        object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> if (player != null && !initFailed) {
                        player!!.setPlayWhenReady(true)
                    }

                    AudioManager.AUDIOFOCUS_LOSS -> if (player != null && !initFailed) {
                        player!!.setPlayWhenReady(false)
                    }

                    else -> {}
                }
            }
        }

    interface OnSaveOfflineListener
    interface OnSaveOfflineListenerV2
}
