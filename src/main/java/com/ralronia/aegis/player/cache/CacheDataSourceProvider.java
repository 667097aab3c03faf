/*
 * Hands out, each time invoke runs, either a new media3 CacheDataSource.Factory bound to the
 * shared SimpleCache or that SimpleCache itself, depending on the type given at construction. The
 * factory serves reads from the cache, stores fetched data back into the same cache through a
 * CacheDataSink, and fetches misses through a FallbackDataSource factory built on a CronetEngine
 * with the built user-agent string.
 */
package com.ralronia.aegis.player.cache;

import android.content.Context;

import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;

import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.net.CronetEngineProvider;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.UserAgentHolder;

import kotlin.jvm.functions.Function0;

import org.chromium.net.CronetEngine;

public final class CacheDataSourceProvider implements Function0 {
    public final int type;
    public final VdoPreCacheManager manager;

    public CacheDataSourceProvider(VdoPreCacheManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    // type 0 builds the cache-backed data source factory, any other type returns the shared cache
    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                {
                    Context context = manager.getContext();
                    CacheDataSource.Factory factory;
                    // All cache and engine setup runs under the DownloadManagerHolder class lock,
                    // so it cannot interleave with other code that synchronizes on that class.
                    synchronized (DownloadManagerHolder.class) {
                        Context applicationContext = context.getApplicationContext();
                        SimpleCache cache = DownloadManagerHolder.getCache(applicationContext);
                        String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
                        CronetEngine engine = new CronetEngineProvider(applicationContext).engine;
                        factory = new CacheDataSource.Factory();
                        factory.setCache(cache);
                        CacheDataSink.Factory sinkFactory = new CacheDataSink.Factory();
                        sinkFactory.setCache(cache);
                        factory.setCacheWriteDataSinkFactory(sinkFactory);
                        FallbackDataSource.FallbackDataSourceFactory upstreamFactory = new FallbackDataSource.FallbackDataSourceFactory(engine);
                        upstreamFactory.userAgent = userAgent;
                        factory.setUpstreamDataSourceFactory(upstreamFactory);
                        // With this flag, a cache read error makes the source read from upstream
                        // and bypass the cache for the rest of that request instead of failing.
                        factory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
                    }
                    return factory;
                }
            default:
                // Unlike case 0, this passes the manager's context as is rather than its
                // application context, and takes no lock.
                return DownloadManagerHolder.getCache(manager.getContext());
        }
    }
}
