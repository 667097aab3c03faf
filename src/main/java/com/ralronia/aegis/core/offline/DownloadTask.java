/*
 * Runs one step of loading download options for a PlaybackInfoRequest, chosen by taskType. Type 0
 * starts a media3 DownloadHelper on a DASH manifest and returns at once, and TrackListLoader
 * receives the prepared tracks later. Every other type hands payload to the request's callback,
 * either as an error (type 1) or as a DownloadResult. Setup failures in type 0 are turned into
 * errors through postError instead of being thrown.
 */
package com.ralronia.aegis.core.offline;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.DownloadHelper;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.offline.OptionsDownloader;

public final class DownloadTask implements Runnable {

	/*  0 => load tracks for the media type in payload
	 *  1 => deliver the error in payload
	 *  other => deliver the result in payload */
	public final int taskType;

	public final PlaybackInfoRequest downloader;
	public final Object payload; // String(mtype) | ErrorDescription | DownloadResult, by task type

	/**
	 * payload must have the type that taskType expects, or the cast in run throws
	 * ClassCastException.
	 */
	public DownloadTask(PlaybackInfoRequest downloader, Object payload, int taskType) {
		this.taskType = taskType;
		this.downloader = downloader;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (taskType) {
			case 0: {
				String mtype = (String) this.payload;
				try {
					// Only DASH is handled. A null or any other mtype yields error 1222.
					if (mtype != null && mtype.equals("dash")) {
						String manifestUrl = downloader.metadata.getManifest2();
						try {
							// prefer a locally resolved manifest when one is available
							Uri uri = ManifestUtils.writeManifestFile(downloader.context,
									PlaybackUtils.extractVideoId(downloader.playbackInfo), downloader.mediaId);
							if (uri != null) {
								manifestUrl = uri.toString();
							}
						} catch (Exception e) {
							// A failure to write the local manifest is reported asynchronously but
							// is not fatal, and the metadata URL is still used.
							OfflineStore.getInstance(downloader.context).reportErrorAsync(e, null, true);
						}
						// Error 3107 is posted when neither the metadata nor the local file
						// supplied a URL.
						if (manifestUrl == null) {
							downloader.postError(new ErrorDescription(3107, ErrorMessages.getMessage(3107), -1));
						} else {
							TrackListLoader callback = new TrackListLoader();
							Context context = downloader.context;
							callback.listener = downloader;
							// The loader's mediaId field receives the manifest URL, not the
							// request's mediaId.
							callback.mediaId = manifestUrl;
							callback.context = context;
							MediaItem.Builder builder = new MediaItem.Builder();
							builder.setUri(Uri.parse(manifestUrl));
							MediaItem item = builder.build();
							DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context.getApplicationContext());
							renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
							FallbackDataSource.FallbackDataSourceFactory dataSourceFactory = DownloadManagerHolder.getDataSourceFactory(context);
							DownloadHelper.Factory helperFactory = new DownloadHelper.Factory();
							helperFactory.setTrackSelectionParameters(DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS);
							helperFactory.setDrmSessionManager(null);
							helperFactory.setDataSourceFactory(dataSourceFactory);
							helperFactory.setRenderersFactory(renderersFactory);
							// Preparation is asynchronous. TrackListLoader carries the request, URL
							// and context it needs when the tracks become available.
							helperFactory.create(item).prepare(callback);
						}
					} else {
						downloader.postError(new ErrorDescription(1222, ErrorMessages.getMessage(1222), -1));
					}
				} catch (Exception e) {
					// Any exception during setup, including one thrown by create or prepare,
					// becomes error 3107.
					Log.getStackTraceString(e);
					downloader.postError(new ErrorDescription(3107, ErrorMessages.getMessage(3107), -1));
				}
				break;
			}
			case 1: {
				ErrorDescription error = (ErrorDescription) this.payload;
				// The callback is read and invoked while holding the request's monitor, and
				// delivery is skipped when the callback is null.
				synchronized (downloader) {
					OptionsDownloader.Callback callback = downloader.callback;
					if (callback != null) {
						callback.onError(error);
					}
				}
				break;
			}
			default: {
				// This branch covers every taskType other than 0 and 1.
				DownloadResult result = (DownloadResult) this.payload;
				synchronized (downloader) {
					OptionsDownloader.Callback callback = downloader.callback;
					if (callback != null) {
						callback.onMetaLoaded(result);
					}
				}
				break;
			}
		}
	}
}
