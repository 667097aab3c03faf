package com.ralronia.aegis.ui.view

import com.ralronia.aegis.player.VdoInitParams

/**
 * Generator for VdoInitParams instance.
 */
interface VdoParamsGenerator {

    /**
     * Returns an instance of [VdoInitParams].
     */
    fun generateParams(): VdoInitParams
}
