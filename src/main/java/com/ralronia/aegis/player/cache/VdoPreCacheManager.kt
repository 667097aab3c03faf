package com.ralronia.aegis.player.cache

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache

/**
 * Singleton for preCaching media
 */
class VdoPreCacheManager(context: Context) {

    /**
     * Keeps only the application context, so a manager held in the static instance does not pin an
     * Activity.
     */
    val context = context.applicationContext

    /**
     * Created on first value access and reused after that. Kotlin's default lazy is synchronized,
     * so concurrent first access builds one factory.
     */
    @OptIn(UnstableApi::class)
    val cacheDataSourceFactory: Lazy<CacheDataSource.Factory> = lazy {
        CacheDataSourceProvider(this, 0).invoke() as CacheDataSource.Factory
    }

    @OptIn(UnstableApi::class)
    val simpleCache: Lazy<SimpleCache> = lazy {
        CacheDataSourceProvider(this, 1).invoke() as SimpleCache
    }

    companion object {
        /**
         * Volatile so a manager assigned on one thread is seen by others.
         */
        @Volatile
        var instance: VdoPreCacheManager? = null

        /**
         * Shared by all managers. It is read each time a preload is enqueued.
         */
        var config: Config = Config()
    }
}
