/*
 * Holds init parameters, an enabled flag and a URL as plain public fields.
 */
package com.ralronia.aegis.core.model4;

import com.ralronia.aegis.player.VdoInitParams;

@SuppressWarnings("unused")
public class PlaybackConfig {
    public VdoInitParams initParams;
    public boolean enabled;
    public String url;
}
