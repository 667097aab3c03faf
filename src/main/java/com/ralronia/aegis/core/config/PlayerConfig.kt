/*
 * Pairs an optional player identifier and theme with optional options.
 */
package com.ralronia.aegis.core.config

data class PlayerConfig(
    val id: String?,
    val theme: String?,
    val options: PlayerOptions?
)
