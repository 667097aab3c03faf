/*
 * DownloadHelper callback that turns prepared track information into a TrackList and passes it to
 * a TrackListener along with the stored mediaId. context, listener and mediaId are public fields
 * that must be set before preparation finishes, because both callbacks use them without null
 * checks. Only period 0 is read. Text tracks without a label, video tracks without a positive
 * bitrate and video tracks the device decoder cannot handle are dropped.
 */
package com.ralronia.aegis.core.offline;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;

import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Track;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TrackListLoader implements DownloadHelper.Callback {
    public interface TrackListener {
        void onTracksReady(String mediaId, TrackList trackList);

        void onError(IOException e);
    }
    public Context context;
    public TrackListener listener;
    public String mediaId;

    @Override
    public final void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
        ArrayList<Track> tracks = new ArrayList<>();
        Iterator trackGroups = helper.getTracks(0).getGroups().iterator();
        // Counts every group, including groups whose tracks were all dropped, so the index matches
        // the group's position in getGroups.
        int groupIndex = 0;
        while (trackGroups.hasNext()) {
            TrackGroup trackGroup = ((Tracks.Group) trackGroups.next()).getMediaTrackGroup();
            int trackGroupType = trackGroup.type;
            String trackGroupName = trackGroup.id;
            for (int i = 0; i < trackGroup.length; i++) {
                Format format = trackGroup.getFormat(i);
                if (trackGroupType == C.TRACK_TYPE_TEXT && format.label == null) {
                    continue;
                }
                if (trackGroupType == C.TRACK_TYPE_VIDEO && format.bitrate <= 0) {
                    continue;
                }
                Track track = PlaybackUtils.createTrack(
                    groupIndex, trackGroupName, i, trackGroupType, format
                );
                // Decoder support is checked per format, so an unsupported video rendition is
                // skipped while others in the same group are kept.
                if (trackGroupType == C.TRACK_TYPE_VIDEO && !PlayerUtils.INSTANCE.isDecoderSupported(context, format)) {
                    continue;
                }
                tracks.add(track);
            }
            groupIndex++;
        }

        TrackList trackList = new TrackList(tracks.toArray(new Track[0]));
        // An empty TrackList is delivered when every track is filtered out.
        listener.onTracksReady(mediaId, trackList);
    }

    @Override
    public final void onPrepareError(DownloadHelper helper, IOException e) {
        // Passes the preparation error straight through; no TrackList is delivered in this case.
        listener.onError(e);
    }

}
