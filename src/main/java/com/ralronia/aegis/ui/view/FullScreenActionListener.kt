package com.ralronia.aegis.ui.view

/**
 * Receives full-screen change requests; the returned flag reports whether the listener handled the
 * change.
 */
interface FullScreenActionListener {
    /**
     * Called when full-screen mode is to be changed.
     * @param isFullScreen Whether the player view is to be displayed in full-screen mode.
     * @return Whether the state change has been handled.
     */
    fun onFullScreenChange(isFullScreen: Boolean): Boolean
}
