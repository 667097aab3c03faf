/*
 * Static slot sharing one cache data source factory; null until assigned.
 */
package com.ralronia.aegis.core.cache;

import androidx.media3.datasource.cache.CacheDataSource;

public abstract class CacheFactoryHolder {

    public static CacheDataSource.Factory factory;

}
