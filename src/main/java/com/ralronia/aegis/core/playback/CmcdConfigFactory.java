/*
 * Builds per-item CMCD configuration from three parts: the shared generator's session id, the
 * item's media id as content id, and a request config that leaves throughput unchanged.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.ralronia.aegis.core.session.SessionIdGenerator;

public final class CmcdConfigFactory implements CmcdConfiguration.Factory {

    @Override
    public CmcdConfiguration createCmcdConfiguration(MediaItem mediaItem) {
        SessionIdGenerator generator = SessionIdGenerator.getInstance();
        String sessionId = generator.sessionId;
        // A null id is generated on first use, then reused for later items.
        if (sessionId == null) {
            generator.generateSessionKey();
            sessionId = generator.sessionId;
        }
        return new CmcdConfiguration(
                sessionId,
                mediaItem.mediaId,
                new IdentityRequestConfig()
        );
    }
}
