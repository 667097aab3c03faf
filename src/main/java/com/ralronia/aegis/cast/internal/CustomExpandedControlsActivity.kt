/*
 * Customizes the Cast expanded-controller screen: it inflates its own layout, binds the views by
 * hand, parses a "meta" JSON string from the current remote item's custom data into player
 * options, and uses those options to hide controls or bind them to the UI media controller.
 * Playback speeds from the options are kept with display labels at matching positions.
 * PlaybackEventListener later applies a picked chapter (a seek) or speed (a label and a rate)
 * through the remote media client. CaptionSearchQueryListener searches the first caption's file on
 * a background thread and reports results or errors through CaptionSearchResultListener to an
 * adapter and a status view.
 */
package com.ralronia.aegis.cast.internal

import android.graphics.Insets
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBindings
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.widget.CastSeekBar
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.ralronia.aegis.R
import com.ralronia.aegis.core.binding.ExpandedControllerBinding
import com.ralronia.aegis.core.clearstorage.OptionSelectListener
import com.ralronia.aegis.core.config.MediaMetadata2
import com.ralronia.aegis.core.fetch.RequestCache
import com.ralronia.aegis.core.net.PlayerUtils
import com.ralronia.aegis.media.Caption
import com.ralronia.aegis.media.Chapter
import com.ralronia.aegis.media.PlayerOption
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener
import com.ralronia.aegis.ui.view.internal.SubtitleSearchAdapter

class CustomExpandedControlsActivity : ExpandedControllerActivity() {
    /**
     * Set to a new list in onCreate before it is filled, so it is non-null after onCreate; the
     * caption search reads only its first element.
     */
    private var captions: ArrayList<Caption>? = null
    /**
     * Stays null unless the options hold a non-empty playbackSpeedOptions list; entries line up by
     * position with speedLabels.
     */
    @JvmField var speeds: ArrayList<Float>? = null
    private var speedLabels: ArrayList<String>? = null
    /**
     * The starting value 1 is replaced in onCreate by the PlaybackEventListener-independent lookup
     * against 1f, or by null when no speed list was built.
     */
    @JvmField var speedIndex: Int? = 1
    private var metaParser: MediaMetadata2? = null
    @JvmField var playerOption: PlayerOption? = null
    private lateinit var binding: ExpandedControllerBinding
    /**
     * A single instance for option pickers to call; it reads binding, so it must only be invoked
     * after onCreate has assigned it.
     */
    @JvmField val playbackListener: PlaybackEventListener = PlaybackEventListener()
    /**
     * Null until the shared CastContext task in onResume succeeds.
     */
    @JvmField var sessionManager: SessionManager? = null

    /**
     * Order matters: the binding must exist before any control is configured, and the options must
     * be parsed before visibility is decided; every visibility test compares with false, so
     * missing options leave a control shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.vdo_custom_expended_ui_controller, null, false)
        // Each lookup records its id so that the first missing view can be reported by name
        var id = R.id.ivBackWard
        binding =
            run bindViews@{
                val ivBackWard =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_caption_search
                val ivCaptionSearch =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_captions
                val ivCaptions =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_chapters
                val ivChapters =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.ivForward
                val ivForward =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_mute_unmute
                val ivMuteUnmute =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_play_pause
                val ivPlayPause =
                    ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@bindViews null
                id = R.id.iv_thumbnail
                val ivThumbnail =
                    ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@bindViews null
                id = R.id.ll_button
                // ll_button and llTitle are only checked for presence; neither is kept in the
                // binding.
                ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bindViews null
                id = R.id.llTitle
                ViewBindings.findChildViewById<LinearLayoutCompat>(view, id) ?: return@bindViews null
                id = R.id.seek_bar
                val seekBar =
                    ViewBindings.findChildViewById<CastSeekBar>(view, id) ?: return@bindViews null
                id = R.id.tvDeviceName
                val tvDeviceName =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                id = R.id.tvSeekTime
                val tvSeekTime =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                id = R.id.tv_sub_title
                val tvSubTitle =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                id = R.id.tv_title
                val tvTitle =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                id = R.id.tvTotalTime
                val tvTotalTime =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                id = R.id.vdo_speed
                val vdoSpeed =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bindViews null
                // The layout root is cast to ConstraintLayout, so a root of any other type throws
                // ClassCastException here.
                ExpandedControllerBinding(
                    view as ConstraintLayout,
                    ivBackWard,
                    ivCaptionSearch,
                    ivCaptions,
                    ivChapters,
                    ivForward,
                    ivMuteUnmute,
                    ivPlayPause,
                    ivThumbnail,
                    seekBar,
                    tvDeviceName,
                    tvSeekTime,
                    tvSubTitle,
                    tvTitle,
                    tvTotalTime,
                    vdoSpeed,
                )
            } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        setContentView(view)
        // Without a remote client, media info or custom data this is null and null is handed to
        // the parser.
        val jsonObjects = uiMediaController.remoteMediaClient?.mediaInfo?.customData
        try {
            metaParser = MediaMetadata2(jsonObjects?.getString("meta"))
        } catch (e: Exception) {
            // finish() does not end this method, so the code below runs with metaParser and
            // playerOption still null and relies on safe calls.
            finish()
        }
        playerOption =
            metaParser?.toPlayerOption(
                null,
                null,
                "",
                null,
            )
        // Because the list is assigned before filling, a null metaParser leaves it empty, which
        // later hides both caption buttons.
        val captionList = ArrayList<Caption>()
        captions = captionList
        metaParser?.buildCaptions(captionList)
        uiMediaController.bindTextViewToMetadataOfCurrentItem(
            binding.tvTitle,
            MediaMetadata.KEY_TITLE,
        )
        uiMediaController.bindTextViewToMetadataOfCurrentItem(
            binding.tvSubTitle,
            MediaMetadata.KEY_SUBTITLE,
        )
        // The thumbnail size hint is the window size in pixels: window metrics on API 30 and up,
        // the default display's metrics below that.
        val imageHints: ImageHints?
        val re: Rect?
        val windowManager: WindowManager? = getSystemService(WindowManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowInsets =
                windowManager!!.currentWindowMetrics.windowInsets
            val a =
                WindowInsetsCompat.toWindowInsetsCompat(
                    windowInsets,
                    this.window.decorView.rootView,
                )
            val inserts = windowInsets.getInsets(WindowInsets.Type.navigationBars())
            val displayCutout = a.displayCutout
            if (displayCutout != null) {
                Insets.max(
                    inserts,
                    Insets.of(
                        displayCutout.safeInsetLeft,
                        displayCutout.safeInsetTop,
                        displayCutout.safeInsetRight,
                        displayCutout.safeInsetBottom,
                    ),
                )
            }
            re =
                Rect(
                    0, 0, windowManager.currentWindowMetrics.bounds.width(), windowManager.currentWindowMetrics.bounds.height(),
                )
        } else {
            re = Rect()
            val metrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getMetrics(metrics)
            // Kotlin's indexed-set operator calls Rect.set(0, 0, width, height), so a 1080 by 2340
            // display gives a 1080 by 2340 rect.
            re[0, 0, metrics.widthPixels] = metrics.heightPixels
        }
        imageHints = ImageHints(
            4,
            re.width(),
            re.height(),
        )
        // The vdo_logo_thumb drawable is the placeholder used when the item has no image.
        uiMediaController.bindImageViewToImageOfCurrentItem(
            binding.ivThumbnail,
            imageHints,
            R.drawable.vdo_logo_thumb,
        )
        // Mute, chapters, caption search and speed share CastControlClickListener, told apart by
        // the second argument: 0, 1, 2 and 3 in that order.
        binding.ivMuteUnmute.setOnClickListener(CastControlClickListener(this, 0))

        // Seek bar, times, skip and play-pause buttons use INVISIBLE and keep their layout space,
        // while chapter, caption and speed controls below use GONE and give it up.
        if (playerOption?.playerConfig?.options?.showProgressBar == false) {
            binding.seekBar.visibility = View.INVISIBLE
        } else {
            uiMediaController.bindSeekBar(
                binding.seekBar,
            )
        }

        if (playerOption?.playerConfig?.options?.showTimeText == false) {
            binding.tvTotalTime.visibility = View.INVISIBLE
            binding.tvSeekTime.visibility = View.INVISIBLE
        } else {
            uiMediaController.bindTextViewToStreamPosition(
                binding.tvSeekTime,
                true,
            )
            uiMediaController.bindTextViewToStreamDuration(
                binding.tvTotalTime,
            )
        }
        if (playerOption?.playerConfig?.options?.showForward == false) {
            binding.ivForward.visibility = View.INVISIBLE
        } else {
            // A fractional skipDuration is truncated, e.g. 10.7 becomes 10; when it is null the
            // button stays visible but is left unbound.
            playerOption?.playerConfig?.options?.skipDuration?.toInt()?.let {
                uiMediaController.bindViewToForward(
                    binding.ivForward,
                    it.toLong(),
                )
            }
        }
        if (playerOption?.playerConfig?.options?.showBackward == false) {
            binding.ivBackWard.visibility = View.INVISIBLE
        } else {
            playerOption?.playerConfig?.options?.skipDuration?.toInt()?.let {
                uiMediaController.bindViewToRewind(
                    binding.ivBackWard,
                    it.toLong(),
                )
            }
        }
        if (playerOption?.playerConfig?.options?.showPlayPauseBtn == false) {
            binding.ivPlayPause.visibility = View.INVISIBLE
        } else {
            // Arguments are play, pause and stop drawables (pause reused for stop), no loading
            // indicator, and no hiding while loading.
            uiMediaController.bindImageViewToPlayPauseToggle(
                binding.ivPlayPause,
                resources.getDrawable(R.drawable.vdo_ic_play, null),
                resources.getDrawable(R.drawable.vdo_ic_pause, null),
                resources.getDrawable(R.drawable.vdo_ic_pause, null),
                null,
                false,
            )
        }

        // Only a non-null empty list counts as missing; null chapters or null options keep the
        // button shown.
        val isChaptersNotAvailable =
            playerOption?.chapters?.size == 0

        if (playerOption?.playerConfig?.options?.showChapters == false ||
            isChaptersNotAvailable
        ) {
            binding.ivChapters.visibility = View.GONE
        } else {
            binding.ivChapters.setOnClickListener(
                CastControlClickListener(
                    this,
                    1,
                ),
            )
        }
        // captions is always non-null here, so this is true exactly when the parser added no
        // captions.
        val isCaptionNotAvailable = captions?.size == 0

        if (playerOption?.playerConfig?.options?.showCaptionsControl == false ||
            isCaptionNotAvailable
        ) {
            binding.ivCaptionSearch.visibility = View.GONE
        } else {
            binding.ivCaptionSearch.setOnClickListener(
                CastControlClickListener(
                    this,
                    2,
                ),
            )
        }

        // The same condition drives both caption buttons, so search and closed-caption toggle are
        // shown or hidden together.
        if (playerOption?.playerConfig?.options?.showCaptionsControl == false ||
            isCaptionNotAvailable
        ) {
            binding.ivCaptions.visibility = View.GONE
        } else {
            uiMediaController.bindViewToClosedCaption(
                binding.ivCaptions,
            )
        }

        if (playerOption?.playerConfig?.options?.showSpeedControl == false) {
            binding.vdoSpeed.visibility = View.GONE
        } else {
            binding.vdoSpeed.setOnClickListener(
                CastControlClickListener(
                    this,
                    3,
                ),
            )
        }
        // The speed lists are built only from a non-empty option list; otherwise speeds stays null
        // and speedIndex becomes null below.
        if (playerOption?.playerConfig?.options?.playbackSpeedOptions != null &&
            !playerOption?.playerConfig
                ?.options
                ?.playbackSpeedOptions
                ?.isEmpty()!!
        ) {
            speeds = arrayListOf()
            speedLabels = arrayListOf()
            for (speed in playerOption?.playerConfig?.options?.playbackSpeedOptions!!) {
                speeds?.add(speed.toFloat())
                // Speeds with a fractional part keep it in the label, whole speeds are shown as integers
                if ((10 * speed.toDouble())
                        .toInt()
                        .mod(10) != 0
                ) {
                    speedLabels?.add(java.lang.String.format("%sx", speed.toFloat()))
                } else {
                    speedLabels?.add(
                        java.lang.String.format(
                            "%sx",
                            speed.toDouble().toInt(),
                        ),
                    )
                }
            }
        }
        val speedIndex1 = speeds
        speeds = speedIndex1
        // speedIndex comes from PlayerUtils.closestIndex over the speeds against 1f, or is null
        // with no speed list; the receiver's rate is then set to 1.0 to match that starting point.
        speedIndex = speedIndex1?.let { PlayerUtils.closestIndex(it.toFloatArray(), 1f) }
        uiMediaController
            .remoteMediaClient
            ?.setPlaybackRate(1.0)
    }

    /**
     * Fills the media_route_menu_item entry with the Cast route button; returning true keeps the
     * menu shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }

    override fun onResume() {
        super.onResume()
        // The shared context loads on the IO executor; only a successful task stores the session
        // manager, and a failure leaves the field unchanged.
        CastContext
            .getSharedInstance(
                this,
                ArchTaskExecutor.getIOThreadExecutor(),
            )
            .addOnSuccessListener { castContext: CastContext ->
                sessionManager =
                    castContext.sessionManager
            }
    }

    /**
     * Handles choices from option pickers: optionType 2 with a Chapter seeks, 1 with a Float
     * changes speed, and anything else, or no remote client, does nothing.
     */
    inner class PlaybackEventListener : OptionSelectListener {
        override fun onOptionSelected(
            value: Any?,
            index: Int,
            optionType: Int?,
        ) {
            if (uiMediaController.remoteMediaClient != null) {
                if (optionType == 2) {
                    if (value is Chapter) {
                        try {
                            // Chapter start times are scaled by 1000 into the millisecond position
                            // the seek options take, so a start of 90 seeks to 90000.
                            uiMediaController.remoteMediaClient!!.seek(
                                MediaSeekOptions
                                    .Builder()
                                    .setPosition(value.startTime * 1000L)
                                    .build(),
                            )
                        } catch (e: Exception) {
                        }
                    }
                } else if (optionType == 1) {
                    if (value is Float) {
                        try {
                            // speedIndex follows the picked value: with speeds [0.5, 1.0, 1.5] and
                            // value 1.5 the label becomes "1.5x"; the rate sent to the receiver is
                            // read from speeds at the index argument.
                            speedIndex =
                                speeds?.let {
                                    PlayerUtils.closestIndex(
                                        it.toFloatArray(),
                                        value,
                                    )
                                }
                            binding.vdoSpeed.text =
                                speedLabels?.get(
                                    speedIndex!!,
                                ) + ""
                            speeds?.get(index)?.let {
                                uiMediaController
                                    .remoteMediaClient!!
                                    .setPlaybackRate(
                                        it.toDouble(),
                                    )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Each non-empty query change starts a separate search on a new thread with a fresh
     * RequestCache and result listener, and an empty query clears the results and hides the status
     * text.
     */
    class CaptionSearchQueryListener
        (
        private val statusText: AppCompatTextView,
        private val activity: CustomExpandedControlsActivity,
        private val captionAdapter: SubtitleSearchAdapter,
    ) : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(query: String): Boolean {
            if (query.length > 0) {
                val requestCache = RequestCache()
                // Only the first caption is searched; a null caption list reports
                // CAPTION_NOT_SELECTED instead.
                val caption = activity.captions?.get(0)
                val resultListener = CaptionSearchResultListener(statusText, activity, captionAdapter)
                if (caption == null) {
                    resultListener.onError(SubtitleSearchListener.Error.CAPTION_NOT_SELECTED)
                } else {
                    val storageLocationManager: String? = caption.url
                    // A caption without a URL starts no search and reports nothing.
                    if(storageLocationManager != null){
                        Thread {
                            requestCache.search(
                                storageLocationManager,
                                query,
                                resultListener,
                            )
                        }.start()
                    }
                }
            } else {
                captionAdapter.items.clear()
                captionAdapter.notifyDataSetChanged()
                statusText.visibility = View.GONE
            }
            // Returning true marks every text change as handled by this listener.
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false leaves submission to the SearchView's default handling.
            return false
        }

        // Shows search outcomes: parsed cues go to the adapter with the status text hidden, and
        // errors show a matching message in the status text.
        class CaptionSearchResultListener(
            private val statusText: AppCompatTextView,
            private val activity: CustomExpandedControlsActivity,
            private val captionAdapter: SubtitleSearchAdapter,
        ) : SubtitleSearchListener {
            override fun onSubtitlesParsed(cues: ArrayList<*>) {
                statusText.visibility = View.GONE
                // The cast is unchecked, so the searcher must deliver SubtitleCue elements or
                // later adapter reads fail.
                @Suppress("UNCHECKED_CAST")
                captionAdapter.setCues(cues as ArrayList<SubtitleCue>)
            }

            /**
             * Each known error maps to its string resource; a null or other error shows the status
             * view with empty text.
             */
            override fun onError(error: SubtitleSearchListener.Error?) {
                statusText.visibility = View.VISIBLE
                var message = ""
                message =
                    if (error == SubtitleSearchListener.Error.CAPTION_NOT_SELECTED) {
                        activity.getString(
                            R.string.vdo_caption_not_selected,
                        )
                    } else if (error ==
                        SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE
                    ) {
                        activity.getString(
                            R.string.vdo_unable_to_parse_caption_file,
                        )
                    } else if (error == SubtitleSearchListener.Error.INVALID_FILE_URL) {
                        activity.getString(
                            R.string.vdo_invalid_file_url,
                        )
                    } else if (error ==
                        SubtitleSearchListener.Error.NETWORK_ERROR
                    ) {
                        activity.getString(
                            R.string.vdo_network_error,
                        )
                    } else {
                        ""
                    }
                statusText.setText(message)
            }
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
