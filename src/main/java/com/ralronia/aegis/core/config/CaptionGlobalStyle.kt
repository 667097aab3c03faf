/*
 * Caption appearance: optional colour strings, four paddings, maximum font size and scale factor.
 */
package com.ralronia.aegis.core.config

data class CaptionGlobalStyle(
    val color: String?,
    val backgroundColor: String?,
    val paddingLeft: Float,
    val paddingTop: Float,
    val paddingRight: Float,
    val paddingBottom: Float,
    val captionMaxFont: Float,
    val captionScaleFactor: Float,
)
