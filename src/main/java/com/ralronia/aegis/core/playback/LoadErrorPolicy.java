/*
 * Decides retries and fallbacks for the player's media loads. Some exception types, and reason
 * 2008 anywhere in the cause chain, stop retries at once; other errors back off linearly up to a
 * cap. Location fallback is preferred over track fallback.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;

import java.io.FileNotFoundException;

public class LoadErrorPolicy implements LoadErrorHandlingPolicy {

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        Throwable throwable = loadErrorInfo.exception;
        // Each of these types returns C.TIME_UNSET at once, which the player treats as a fatal
        // error that is not retried.
        if (throwable instanceof ParserException ||
                throwable instanceof FileNotFoundException ||
                throwable instanceof HttpDataSource.CleartextNotPermittedException ||
                throwable instanceof Loader.UnexpectedLoaderException
        ) {
            return C.TIME_UNSET;
        }

        // errors with reason 2008 anywhere in the cause chain are not retried
        boolean errorCanBeSilenced = false;
        for (int errorCode = DataSourceException.POSITION_OUT_OF_RANGE;
             throwable != null; throwable = throwable.getCause()) {
            if (throwable instanceof DataSourceException
                    && ((DataSourceException) throwable).reason == 2008) {
                errorCanBeSilenced = true;
                break;
            }
        }

        if (errorCanBeSilenced) {
            return C.TIME_UNSET;
        } else {
            // An errorCount of 1 gives 0 ms and 3 gives 2000 ms. At 6 or more the delay is capped at 5000
            // ms.
            return Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000);
        }
    }

    @Override
    public final int getMinimumLoadableRetryCount(int type) {
        // data type 7 (progressive live) gets more retries
        if (type == 7) return 6;
        else return 3;
    }

    @Override
    public final FallbackSelection getFallbackSelectionFor(FallbackOptions fallbackOptions, LoadErrorInfo loadErrorInfo) {
        if (fallbackOptions.isFallbackAvailable(FALLBACK_TYPE_LOCATION)) {
            // Excludes the failing location for 300000 ms, or else a track for 60000 ms; null
            // means no fallback is taken.
            return new FallbackSelection(FALLBACK_TYPE_LOCATION, 5 * 60 * 1000);
        } else if (fallbackOptions.isFallbackAvailable(FALLBACK_TYPE_TRACK)) {
            return new FallbackSelection(FALLBACK_TYPE_TRACK, 60 * 1000);
        }
        return null;
    }
}
