/*
 * Shows the controls' search button once subtitles are parsed and hides it on any error, so
 * searching is offered only when cues exist.
 */
package com.ralronia.aegis.ui.view.internal

import android.view.View
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener

internal class SubtitleVisibilityCallback(private val owner: ControlView) : com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener {
    override fun onSubtitlesParsed(cueList: ArrayList<*>?) {
        owner.setViewVisibility(View.VISIBLE, owner.searchButton)
    }

    override fun onError(error: SubtitleSearchListener.Error?) {
        owner.setViewVisibility(View.GONE, owner.searchButton)
    }
}
