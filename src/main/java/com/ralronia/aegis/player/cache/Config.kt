/*
 * Holds a mutable cache limit that starts at 5.
 */
package com.ralronia.aegis.player.cache

class Config {
    var cacheLimit: Long = 5
}
