/*
 * Preloads the start of a DASH or HLS stream into a media cache as background work, and for those
 * streams can also save a poster image with its metadata. doWork reads the manifest URI, caption
 * arrays, poster URL and metadata strings from the input data. It picks a MIME type from the URI
 * path, then launches a GlobalScope coroutine that builds a MediaItem and runs a DASH or HLS
 * downloader through the shared cacheFactory until the downloaded bytes reach config.cacheLimit
 * megabytes. A non-empty poster URL starts a second coroutine that downloads the image and records
 * it in the pre_cache_album_art table, trimming the oldest row once more than ten are counted.
 * doWork returns success right after launching, so nothing waits for either coroutine.
 */
package com.ralronia.aegis.player.internal.cache

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.offline.DashDownloader
import androidx.media3.exoplayer.hls.offline.HlsDownloader
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.common.collect.ImmutableList
import com.ralronia.aegis.core.download.DownloadManagerHolder
import com.ralronia.aegis.core.download.FileDownloader
import com.ralronia.aegis.core.offline.OfflineStore
import com.ralronia.aegis.player.cache.Config
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * WorkManager calls doWork on its own background thread. The companion settings are shared by
 * every instance, while the job handle belongs to one worker.
 */
class VideoPreloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Used by doWork and errorHandler, while the poster cleanup logs under the literal tag
     * "Utils".
     */
    private val tag = VideoPreloadWorker::class.java.simpleName

    /**
     * Holds the handle of the preload coroutine launched by this worker instance. It is only
     * assigned here.
     */
    private var preloadJob : Job? = null

    // Logs what a preload or poster coroutine throws, which would otherwise end the app process.
    private val errorHandler = CoroutineExceptionHandler { _, e -> Log.e(tag, Log.getStackTraceString(e)) }

    /**
     * Holds process-wide settings that every worker reads at run time, so they are assigned from
     * outside the worker before preloads run.
     */
    companion object{

        /**
         * Must be non-null before a DASH or HLS preload runs, because both branches apply !!. A
         * null value throws NullPointerException inside the coroutine, where errorHandler logs it.
         */
        var cacheFactory: CacheDataSource.Factory? = null

        /**
         * Stays at the default Config() until replaced. Only cacheLimit is read, in megabytes,
         * each time doWork runs.
         */
        var config: Config = Config()

    }


    /**
     * Gives Result.failure() when manifest_uri is missing or when reading the input or working out
     * the byte budget and MIME type throws. Otherwise it gives Result.success() as soon as the
     * preload coroutine has been launched.
     */
    override fun doWork(): Result {
        try {
            val uri = inputData.getString("manifest_uri")
            // The caption arrays are matched by index: captionUrl sets how many captions there
            // are, and the language and label at the same index come from the other two arrays.
            val captionUrl = inputData.getStringArray("caption_urls")
            val captionLabel = inputData.getStringArray("caption_labels")
            val captionLanguageCode = inputData.getStringArray("caption_langs")
            val posterUrl = inputData.getString("poster_url")
            val media_data = inputData.getString("meta_data")
            val media_meta_url = inputData.getString("meta_url")
            val media_id = inputData.getString("media_id")
            val language_code = inputData.getString("language_code")
            val audioOnly = inputData.keyValueMap["audio_only"]
            // A missing manifest_uri is the only input that ends the work before anything is
            // launched.
            if (uri == null){
                return Result.failure()
            }

            val manifestUri = uri
            // Converts megabytes to bytes. For example, a cacheLimit of 100 gives 100 * 1024 *
            // 1024 = 104,857,600 bytes as the download budget.
            val totalCache: Long = config.cacheLimit * 1024 * 1024

            // Decided by the end of the URI path, ignoring case. A query string after the
            // suffix, as in "a.mpd?x=1", does not change the result.
            val manifestPath = Uri.parse(manifestUri).path ?: manifestUri
            val mime = when {
                manifestPath.endsWith(".mpd", ignoreCase = true) -> MimeTypes.APPLICATION_MPD
                manifestPath.endsWith(".m3u8", ignoreCase = true)  -> MimeTypes.APPLICATION_M3U8
                else -> MimeTypes.VIDEO_UNKNOWN
            }

            try{
                if (uri != null) {
                    // This uri is the parsed Uri and shadows the String of the same name, so
                    // setUri in the coroutine receives the parsed value.
                    val uri = Uri.parse(uri)
                    if (uri != null) {
                        // Errors thrown inside this coroutine are not seen by the surrounding
                        // catch, which only covers building the URI and the launch itself. They
                        // are logged by the coroutine's exception handler.
                        preloadJob = GlobalScope.launch(Dispatchers.IO + errorHandler){

                            // Sets the MIME type chosen above on the item, so the item matches the
                            // downloader branch picked below.
                            val mediaItemBuilder = MediaItem.Builder().setUri(uri).setMimeType(mime)
                            var mediaItem = mediaItemBuilder.build()
                            // Example: captionUrl ["a.vtt","b.vtt"] with caption_langs ["en"]
                            // makes get(1) throw ArrayIndexOutOfBoundsException. The catch below
                            // then leaves the item with no captions at all.
                            if (captionUrl != null && captionUrl.isNotEmpty()) {
                                try {
                                    val list = ArrayList<MediaItem.SubtitleConfiguration>()
                                    for (i in captionUrl.indices) {
                                        val uri = Uri.parse(captionUrl[i])
                                        // Every caption is typed as WebVTT, whatever its URL ends
                                        // in.
                                        val subtitleConfigurationBuilder = MediaItem.SubtitleConfiguration.Builder(uri)
                                            .setMimeType(MimeTypes.TEXT_VTT)
                                        subtitleConfigurationBuilder.setLanguage(captionLanguageCode?.get(i))
                                        subtitleConfigurationBuilder.setLabel(captionLabel?.get(i))
                                        list.add(subtitleConfigurationBuilder.build())

                                    }
                                    // The item is rebuilt only after the whole list has been
                                    // built, so a failure partway through leaves the earlier item
                                    // unchanged.
                                    mediaItem =
                                        mediaItem.buildUpon()
                                            .setSubtitleConfigurations(ImmutableList.copyOf(list))
                                            .build()
                                } catch (e: Exception) {
                                    // A bad caption entry leaves the item without captions
                                }

                            }

                            // Only .m3u8 takes the HLS branch; VIDEO_UNKNOWN is not preloaded.
                            if (mime == MimeTypes.APPLICATION_MPD){
                                // The downloader writes the manifest's segments into whatever
                                // cache the shared factory is backed by.
                                val downloader = DashDownloader.Factory(cacheFactory!!).create(mediaItem)

                                // The poster is handled in its own coroutine, so it runs alongside
                                // the segment download.
                                if (!posterUrl.isNullOrEmpty()) {
                                    val context = this@VideoPreloadWorker.applicationContext
                                    // With no dispatcher given, this coroutine runs on
                                    // GlobalScope's default dispatcher. Only the file download
                                    // moves to IO.
                                    GlobalScope.launch(errorHandler){
                                        val applicationContext = context.applicationContext
                                        val offlineStore: OfflineStore = OfflineStore.getInstance(applicationContext)
                                        val downloadDir: File = DownloadManagerHolder.getDownloadDirectory(applicationContext)
                                        val fileName = Uri.parse(posterUrl).lastPathSegment
                                        val outputFilePath = File(downloadDir, "posters/$fileName").absolutePath
                                        val savedPath = withContext(Dispatchers.IO) {
                                            // A one-element array lets the listener lambda set a
                                            // flag that the loop below reads. Only the listener
                                            // ever sets it to true.
                                            val completed = BooleanArray(1)
                                            val fd = FileDownloader()
                                            fd.listener = FileDownloader.CompletionListener { completed[0] = true }
                                            // Starts the download task. This IO thread then stays
                                            // blocked in the polling loop until the listener
                                            // fires.
                                            fd.DownloadTask(posterUrl, outputFilePath, media_id).execute()
                                            // Poll until the download task reports completion
                                            while (!completed[0]) {
                                                Thread.sleep(100)
                                            }
                                            // The loop only exits once completed[0] is true, so
                                            // this yields outputFilePath.
                                            if (completed[0]) outputFilePath else null
                                        }
                                        if (savedPath != null) {
                                            var posterCount = 0
                                            // Each database step locks the same OfflineStore
                                            // instance. The lock is released between the count,
                                            // the trim and the insert, so other code locking the
                                            // store can run in between.
                                            synchronized(offlineStore) {
                                                val readableDatabase = offlineStore.database.readableDatabase
                                                // The count is taken before the new row is inserted,
                                                // so the trim decision is based on the rows already
                                                // stored.
                                                val countCursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM pre_cache_album_art", null)
                                                if (countCursor != null) {
                                                    if (countCursor.moveToFirst()) posterCount = countCursor.getInt(0)
                                                    countCursor.close()
                                                }
                                            }
                                            // Over ten stored posters: drop the oldest entry and its file
                                            if (posterCount > 10) {
                                                synchronized(offlineStore) {
                                                    val writableDatabase = offlineStore.database.writableDatabase
                                                    // The oldest row is taken to be the one with the
                                                    // smallest _id.
                                                    val cursor = writableDatabase.rawQuery("SELECT * FROM pre_cache_album_art ORDER BY _id ASC LIMIT 1", null)
                                                    if (cursor != null) {
                                                        if (cursor.moveToFirst()) {
                                                            val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                                                            // The row is deleted first and its file afterwards.
                                                            // A failed or missing file is only logged, and the
                                                            // row stays deleted.
                                                            writableDatabase.delete("pre_cache_album_art", "_id = ?", arrayOf(id.toString()))
                                                            val pathIndex = cursor.getColumnIndex("file_path")
                                                            // getColumnIndex returns -1 when there is no
                                                            // file_path column, and then only the row is
                                                            // removed.
                                                            if (pathIndex >= 0) {
                                                                val filePathToDelete = cursor.getString(pathIndex)
                                                                if (filePathToDelete != null) {
                                                                    val fileToDelete = File(filePathToDelete)
                                                                    if (fileToDelete.exists()) {
                                                                        if (!fileToDelete.delete()) {
                                                                            Log.e("Utils", "Failed to delete file: $filePathToDelete")
                                                                        }
                                                                    } else {
                                                                        Log.e("Utils", "File does not exist: $filePathToDelete")
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        cursor.close()
                                                    }
                                                }
                                            }
                                            synchronized(offlineStore) {
                                                // Stores the poster URL, media id, local path and
                                                // the metadata strings from the input. Inputs that
                                                // were missing are put as null values.
                                                val values = ContentValues()
                                                values.put("uri", posterUrl)
                                                values.put("media_id", media_id)
                                                values.put("file_path", savedPath)
                                                values.put("meta_url", media_meta_url)
                                                values.put("meta_data", media_data)
                                                values.put("language_code", language_code)
                                                // Hands the row to OfflineStore.insertOrReplace
                                                // while still holding the store's lock.
                                                offlineStore.insertOrReplace("pre_cache_album_art", values)
                                            }
                                        }
                                    }
                                }

                                try {
                                    // download blocks this IO coroutine until the stream finishes
                                    // or is cancelled. The listener receives content length, bytes
                                    // downloaded and percent, and only the byte count is used.
                                    downloader.download { _, bytesDownloaded, _ ->
                                        // Stop once the configured cache budget is reached
                                        if (bytesDownloaded >= totalCache) {
                                            downloader.cancel()
                                        }
                                    }
                                }catch (_: CancellationException){

                                }
                            } else if (mime == MimeTypes.APPLICATION_M3U8) {
                                // The HLS branch follows the DASH branch step for step: the same
                                // poster handling and the same byte budget.
                                val downloader = HlsDownloader.Factory(cacheFactory!!).create(mediaItem)

                                // The poster is saved under posters/, the stored rows are counted,
                                // the oldest row is trimmed once more than ten are counted, and
                                // the new row is inserted.
                                if (!posterUrl.isNullOrEmpty()) {
                                    val context = this@VideoPreloadWorker.applicationContext
                                    GlobalScope.launch(errorHandler){
                                        val applicationContext = context.applicationContext
                                        val offlineStore: OfflineStore = OfflineStore.getInstance(applicationContext)
                                        val downloadDir: File = DownloadManagerHolder.getDownloadDirectory(applicationContext)
                                        val fileName = Uri.parse(posterUrl).lastPathSegment
                                        val outputFilePath = File(downloadDir, "posters/$fileName").absolutePath
                                        // Blocks an IO thread until the download listener sets the
                                        // flag.
                                        val savedPath = withContext(Dispatchers.IO) {
                                            val completed = BooleanArray(1)
                                            val fd = FileDownloader()
                                            fd.listener = FileDownloader.CompletionListener { completed[0] = true }
                                            fd.DownloadTask(posterUrl, outputFilePath, media_id).execute()
                                            // Poll until the download task reports completion
                                            while (!completed[0]) {
                                                Thread.sleep(100)
                                            }
                                            if (completed[0]) outputFilePath else null
                                        }
                                        if (savedPath != null) {
                                            var posterCount = 0
                                            synchronized(offlineStore) {
                                                val readableDatabase = offlineStore.database.readableDatabase
                                                val countCursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM pre_cache_album_art", null)
                                                if (countCursor != null) {
                                                    if (countCursor.moveToFirst()) posterCount = countCursor.getInt(0)
                                                    countCursor.close()
                                                }
                                            }
                                            // Over ten stored posters: drop the oldest entry and its file
                                            if (posterCount > 10) {
                                                synchronized(offlineStore) {
                                                    val writableDatabase = offlineStore.database.writableDatabase
                                                    val cursor = writableDatabase.rawQuery("SELECT * FROM pre_cache_album_art ORDER BY _id ASC LIMIT 1", null)
                                                    if (cursor != null) {
                                                        if (cursor.moveToFirst()) {
                                                            val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                                                            // The row is removed before its file, and a file
                                                            // that is missing or fails to delete is only logged.
                                                            writableDatabase.delete("pre_cache_album_art", "_id = ?", arrayOf(id.toString()))
                                                            val pathIndex = cursor.getColumnIndex("file_path")
                                                            if (pathIndex >= 0) {
                                                                val filePathToDelete = cursor.getString(pathIndex)
                                                                if (filePathToDelete != null) {
                                                                    val fileToDelete = File(filePathToDelete)
                                                                    if (fileToDelete.exists()) {
                                                                        if (!fileToDelete.delete()) {
                                                                            Log.e("Utils", "Failed to delete file: $filePathToDelete")
                                                                        }
                                                                    } else {
                                                                        Log.e("Utils", "File does not exist: $filePathToDelete")
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        cursor.close()
                                                    }
                                                }
                                            }
                                            synchronized(offlineStore) {
                                                val values = ContentValues()
                                                values.put("uri", posterUrl)
                                                values.put("media_id", media_id)
                                                values.put("file_path", savedPath)
                                                values.put("meta_url", media_meta_url)
                                                values.put("meta_data", media_data)
                                                values.put("language_code", language_code)
                                                offlineStore.insertOrReplace("pre_cache_album_art", values)
                                            }
                                        }
                                    }
                                }

                                try {
                                    // Blocks until the stream finishes or the budget check below
                                    // cancels it.
                                    downloader.download { _, bytesDownloaded, _ ->
                                        // Stop once the configured cache budget is reached
                                        if (bytesDownloaded >= totalCache) {
                                            downloader.cancel()
                                        }
                                    }
                                }catch (e: CancellationException){
                                    // Unlike the DASH branch, a cancellation here logs its stack
                                    // trace.
                                    Log.e(tag, Log.getStackTraceString(e))
                                }
                            }
                        }
                    }
                }


            } catch (e: Exception){
                try {
                    Log.d(tag, e.toString())
                }catch (e: Exception){
                    // This return is reached only if logging itself throws. Otherwise the method
                    // falls through to success.
                    return Result.failure()
                }
            }
            return try {
                // Success is returned without joining preloadJob, so WorkManager treats the work
                // as finished while both coroutines may still be running.
                Result.success()
            }catch (e: Exception){
                Result.failure()
            }
        } catch ( e: Exception){
            // Covers anything thrown while reading the input data or working out the byte budget
            // and MIME type.
            return Result.failure()
        }
    }


}
