/*
 * Exposes the playback controls from ControlView as a public view that can be placed in layouts or
 * created in code.
 */
package com.ralronia.aegis.ui.view

import android.content.Context
import android.util.AttributeSet
import com.ralronia.aegis.ui.view.internal.ControlView

/**
 * Default playback controls UI for the player.
 */
class VdoPlayerControlView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ControlView(context, attrs, defStyleAttr) {
    /**
     * Widens the inherited setter to public and passes the generator to ControlView unchanged.
     */
    public override fun setVdoParamsGenerator(vdoParamsGenerator: VdoParamsGenerator?) {
        super.setVdoParamsGenerator(vdoParamsGenerator)
    }
}
