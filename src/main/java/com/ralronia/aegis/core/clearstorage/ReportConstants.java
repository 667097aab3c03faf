/*
 * Holds the string resource ids of the report reasons in display order, from playback not starting
 * through to other. The interface constant holder exposes one shared ReportReasons instance.
 */
package com.ralronia.aegis.core.clearstorage;

import com.ralronia.aegis.R;

public interface ReportConstants {
    final class ReportReasons {
        public static final Integer[] reasonStringIds = {
                R.string.vdo_report_does_not_start_playing,
                R.string.vdo_report_got_an_error_message,
                R.string.vdo_report_video_frame_dropping,
                R.string.vdo_report_audio_quality_poor,
                R.string.vdo_report_audio_video_out_of_sync,
                R.string.vdo_report_other
        };
        public static final ReportReasons instance = new ReportReasons();
    }

    ReportReasons holder = ReportReasons.instance;
}
