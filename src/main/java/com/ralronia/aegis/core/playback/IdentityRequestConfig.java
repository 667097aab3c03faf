/*
 * CMCD request config that reports the measured throughput back unchanged as the requested
 * maximum.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.exoplayer.upstream.CmcdConfiguration;

class IdentityRequestConfig implements CmcdConfiguration.RequestConfig {

    public IdentityRequestConfig() {}

    @Override
    public final int getRequestedMaximumThroughputKbps(int throughputKbps) {
        return throughputKbps;
    }
}
