/*
 * Receives the result of a subtitle search and updates the search screen. Parsed cues replace the
 * adapter contents and hide the status text. An error shows the status text with a localized
 * message chosen by the error kind.
 */
package com.ralronia.aegis.ui.view.internal

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue
import com.ralronia.aegis.R
import com.ralronia.aegis.core.net.PlayerUtils
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener

internal class SubtitleSearchCallback(
    private val statusView: AppCompatTextView,
    private val adapter: SubtitleSearchAdapter,
    private val view: ControlView
) : com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener {
    override fun onSubtitlesParsed(cueList: ArrayList<*>?) {
        statusView.visibility = View.GONE
        // Cues are assumed to be SubtitleCue entries; a null list is passed on to the adapter as
        // it is.
        @Suppress("UNCHECKED_CAST")
        adapter.setCues(cueList as ArrayList<SubtitleCue>?)
    }

    override fun onError(error: SubtitleSearchListener.Error?) {
        statusView.visibility = View.VISIBLE

        // Each known error maps to a string resource, and its name is given to PlayerUtils along
        // with it; a null or unlisted error leaves the visible status empty.
        when (error) {
            SubtitleSearchListener.Error.CAPTION_NOT_SELECTED -> statusView.text =
                PlayerUtils.getLocalizedString(
                    R.string.vdo_caption_not_selected,
                    view.context,
                    "CAPTION_NOT_SELECTED"
                )

            SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE -> statusView.text =
                PlayerUtils.getLocalizedString(
                    R.string.vdo_unable_to_parse_caption_file,
                    view.context,
                    "UNABLE_TO_PARSE_CAPTION_FILE"
                )

            SubtitleSearchListener.Error.INVALID_FILE_URL -> statusView.text =
                PlayerUtils.getLocalizedString(R.string.vdo_invalid_file_url, view.context, "INVALID_FILE_URL")

            SubtitleSearchListener.Error.NETWORK_ERROR -> statusView.text =
                PlayerUtils.getLocalizedString(R.string.vdo_network_error, view.context, "NETWORK_ERROR")

            else -> statusView.text = ""
        }
    }
}
