/*
 * Runs a subtitle search as the query text changes. Non-empty text switches the controls to the
 * search step and asks the player to search, and results go to a new SubtitleSearchCallback. Empty
 * text clears the results and hides the status.
 */
package com.ralronia.aegis.ui.view.internal

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import com.ralronia.aegis.core.clearstorage.SearchSource

internal class SearchQueryListener(
    private val statusView: AppCompatTextView,
    private val adapter: SubtitleSearchAdapter,
    private val parent: ControlView
) : SearchView.OnQueryTextListener {
    /**
     * Returning false leaves submit handling to SearchView; searching is done on each change.
     */
    override fun onQueryTextSubmit(query: String?) = false

    override fun onQueryTextChange(newText: String): Boolean {
        if (newText.isNotEmpty()) {
            parent.setCurrentStep(SearchSource.SEARCH)
            parent.player?.let {
                it.searchSubtitles(
                    newText,
                    SubtitleSearchCallback(statusView, adapter, parent)
                )
            }
        } else {
            // Clears the list directly, so the whole list is redrawn.
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            statusView.visibility = View.GONE
        }
        return true
    }
}
