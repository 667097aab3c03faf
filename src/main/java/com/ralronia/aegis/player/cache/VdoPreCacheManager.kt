package com.ralronia.aegis.player.cache

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import com.ralronia.aegis.core.cache.CacheFactoryHolder
import com.ralronia.aegis.core.config.MetaFetcher
import com.ralronia.aegis.core.util.PlaybackUtils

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

    /**
     * Pre-caches a video: fetches its meta (otp and playbackInfo as for playback) with replies on
     * the calling looper thread, and CacheVideoCallback enqueues VideoPreloadWorker for it. The
     * cache-backed factory becomes the process's CacheFactoryHolder.factory, which players built
     * after this read through.
     */
    @OptIn(UnstableApi::class)
    fun cacheVideo(otp: String, playbackInfo: String) {
        CacheFactoryHolder.factory = cacheDataSourceFactory.value
        val auth = if (PlaybackUtils.isDottedPair(otp)) "token" else "otp"
        MetaFetcher(context).start("https://dev.player-api.example/api/meta/o/$playbackInfo?$auth=$otp",
            null, null, CacheVideoCallback(this, PlaybackUtils.extractVideoId(playbackInfo)))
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
