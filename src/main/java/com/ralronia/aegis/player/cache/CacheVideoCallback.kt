/*
 * Turns a fetched metadata reply into a pre-cache job. It parses the metadata, settles on a
 * manifest URI, collects caption and poster details, and enqueues a one-time VideoPreloadWorker
 * through WorkManager. The manager's factory and its shared config reach the worker through static
 * fields, while the simple values travel in the input Data. The error and result callbacks do
 * nothing.
 */
package com.ralronia.aegis.player.cache

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.ralronia.aegis.core.config.MediaMetadata2
import com.ralronia.aegis.core.config.MetaFetcher
import com.ralronia.aegis.core.util.ManifestUtils
import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker

class CacheVideoCallback(
    private val manager: VdoPreCacheManager,
    private val mediaId: String
) : MetaFetcher.FetchListener {
    @OptIn(UnstableApi::class)
    override fun onTimed(metaData: String?, time: Long, url: String?, languageCode: String?) {
        val path = Uri.parse(url).path
        val context = manager.context
        val mediaMetadata = MediaMetadata2(metaData)

        // Metadata with no tech names is dropped before any file is written or any work is
        // enqueued.
        if (mediaMetadata.techNames.size == 0) return
        val manifestUris = mediaMetadata.manifest2
        // A missing manifest2 stops the work here. An empty manifest2 leaves manifestUri null
        // unless a written manifest file supplies one.
        manifestUris?.let {
            var manifestUri: Uri? = null
            if (manifestUris.isNotEmpty()) manifestUri = Uri.parse(manifestUris)
            val playerOption = mediaMetadata.toPlayerOption(mediaId, null, "", null)

            // When ManifestUtils returns a local file, that file replaces the URI taken from the
            // metadata.
            try {
                val writedManifestFile =
                    ManifestUtils.writeManifestFile(context, mediaId, metaData)
                if (writedManifestFile != null) manifestUri = writedManifestFile
            } catch (e: Exception) {
                // keep the manifest URI from the metadata
            }
            manifestUri?.let {
                val cacheDataSourceFactory: CacheDataSource.Factory =
                    manager.cacheDataSourceFactory.value

                val simpleCache = manager.simpleCache.value
                val config = VdoPreCacheManager.config
                val posters = playerOption.posters

                // The worker reads these static fields, so they must be set before enqueuing. A
                // later call overwrites them for any worker that has not started yet.
                VideoPreloadWorker.cacheFactory = cacheDataSourceFactory
                VideoPreloadWorker.config = config

                // The three arrays stay index-aligned, so entry i of each belongs to the same
                // caption, and null values keep their place.
                val captionUrl: MutableList<String?> = ArrayList()
                val captionLabels: MutableList<String?> = ArrayList()
                val captionLangs: MutableList<String?> = ArrayList()

                playerOption.captions?.forEach { caption ->
                    captionUrl.add(caption.url)
                    captionLabels.add(caption.label)
                    captionLangs.add(caption.lang)
                }

                val data = Data.Builder()
                data.putString("manifest_uri", manifestUri.toString())
                data.putStringArray("caption_urls", captionUrl.toTypedArray())
                data.putStringArray("caption_labels", captionLabels.toTypedArray())
                data.putStringArray("caption_langs", captionLangs.toTypedArray())
                data.putString("meta_data", metaData)
                data.putString("meta_url", path)
                data.putString("media_id", mediaId)
                data.putString("language_code", languageCode)
                data.putBoolean("audio_only", playerOption.audioOnly)
                // Only the first poster's URL is passed on, and an empty or missing poster list
                // gives an empty string.
                data.putString("poster_url", if (posters != null && posters.isNotEmpty()) posters[0].url else "")

                val request = OneTimeWorkRequest.Builder(VideoPreloadWorker::class.java)
                    .setInputData(data.build())
                    .build()
                // Unique work is keyed by the manifest URI with KEEP, so a repeat request for a
                // URI that is still pending or running is ignored.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    manifestUri.toString(),
                    ExistingWorkPolicy.KEEP,
                    request
                )
            }
        }
    }

    override fun onError(metaData: String?, code: Int, url: String?, error: Throwable?) {
    }

    override fun onResult(metaData: String?, url: String?) {
    }
}
