/*
 * Shows how much space offline video downloads use and lets the user delete them in three groups:
 * those last played more than 7 days ago, more than 30 days ago, or all of them. onCreateView
 * binds the views and onViewCreated sets the localized labels, then asks the download manager for
 * active downloads. refreshStats takes candidate ids and download statuses, drops ids with pending
 * deletion entries, reads last-played times from the auto_resume table, and writes sizes and
 * counts into a fresh StorageStats and onto the labels. deleteMedia removes the chosen ids through
 * the download manager, defers the currently playing one to a WorkManager job, and recomputes the
 * figures. Both methods need onViewCreated to have run first.
 */
package com.ralronia.aegis.core.clearstorage;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.binding.ClearStorageBinding;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.RemoveRunnable;
import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.workers.DeleteOfflineMediaWorker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ClearStorageSheet extends BottomSheetDialogFragment {

    /**
     * Set only when onCreateView finds every required view; the other methods use it without a
     * null check, so they need the view to exist.
     */
    public ClearStorageBinding binding;
    public String currentMediaId;
    public VdoDownloadManager downloadManager;
    /**
     * Media ids the sheet may delete: the list last given to refreshStats, minus ids with a
     * pending deletion entry. deleteMedia removes from it and reuses it to recompute the figures
     * without a new query.
     */
    public final ArrayList<String> deletableIds = new ArrayList<>();
    /**
     * Last download statuses given to refreshStats, kept so deleteMedia can recompute sizes from
     * them.
     */
    public final ArrayList<DownloadStatus> downloadStatuses = new ArrayList<>();

    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.vdo_fragment_bottomsheet_clear_storage, container, false);
        // id of the view being looked up, reported if it is missing
        int id;
        // Each lookup stores its resource id in id before searching, so breaking out of this block
        // leaves id naming the first missing view for the exception below.
        bindViews:
        {
            id = R.id.ic_close;
            AppCompatImageView icClose = ViewBindings.findChildViewById(root, id);
            if (icClose == null) {
                break bindViews;
            }
            id = R.id.ic_delete_all;
            AppCompatImageView icDeleteAll = ViewBindings.findChildViewById(root, id);
            if (icDeleteAll == null) {
                break bindViews;
            }
            id = R.id.ic_delete_last_7;
            AppCompatImageView icDeleteLast7 = ViewBindings.findChildViewById(root, id);
            if (icDeleteLast7 == null) {
                break bindViews;
            }
            id = R.id.ic_delete_last_one_month;
            AppCompatImageView icDeleteLastOneMonth = ViewBindings.findChildViewById(root, id);
            if (icDeleteLastOneMonth == null) {
                break bindViews;
            }
            // The statistics container must exist, but it is not kept in the binding.
            id = R.id.ll_statistics;
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) == null) {
                break bindViews;
            }
            id = R.id.tv_delete_all_videos;
            AppCompatTextView tvDeleteAllVideos = ViewBindings.findChildViewById(root, id);
            if (tvDeleteAllVideos == null) {
                break bindViews;
            }
            id = R.id.tvDeleteUnusedVideoInAMonth;
            AppCompatTextView tvDeleteUnusedVideoInAMonth = ViewBindings.findChildViewById(root, id);
            if (tvDeleteUnusedVideoInAMonth == null) {
                break bindViews;
            }
            id = R.id.tv_files_count;
            AppCompatTextView tvFilesCount = ViewBindings.findChildViewById(root, id);
            if (tvFilesCount == null) {
                break bindViews;
            }
            id = R.id.tv_last_month_count;
            AppCompatTextView tvLastMonthCount = ViewBindings.findChildViewById(root, id);
            if (tvLastMonthCount == null) {
                break bindViews;
            }
            id = R.id.tv_last_seven_days;
            AppCompatTextView tvLastSevenDays = ViewBindings.findChildViewById(root, id);
            if (tvLastSevenDays == null) {
                break bindViews;
            }
            id = R.id.tv_last_seven_days_count;
            AppCompatTextView tvLastSevenDaysCount = ViewBindings.findChildViewById(root, id);
            if (tvLastSevenDaysCount == null) {
                break bindViews;
            }
            id = R.id.tv_saved_files_count;
            AppCompatTextView tvSavedFilesCount = ViewBindings.findChildViewById(root, id);
            if (tvSavedFilesCount == null) {
                break bindViews;
            }
            id = R.id.tvSavedVideo;
            AppCompatTextView tvSavedVideo = ViewBindings.findChildViewById(root, id);
            if (tvSavedVideo == null) {
                break bindViews;
            }
            id = R.id.tv_subtitle;
            AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(root, id);
            if (tvSubtitle == null) {
                break bindViews;
            }
            id = R.id.tv_title;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(root, id);
            if (tvTitle == null) {
                break bindViews;
            }
            id = R.id.tv_total_size;
            AppCompatTextView tvTotalSize = ViewBindings.findChildViewById(root, id);
            if (tvTotalSize == null) {
                break bindViews;
            }
            id = R.id.tvUsedSpace;
            AppCompatTextView tvUsedSpace = ViewBindings.findChildViewById(root, id);
            if (tvUsedSpace == null) {
                break bindViews;
            }
            id = R.id.tv_video_size_7;
            AppCompatTextView tvVideoSize7 = ViewBindings.findChildViewById(root, id);
            if (tvVideoSize7 == null) {
                break bindViews;
            }
            id = R.id.tv_video_size_all;
            AppCompatTextView tvVideoSizeAll = ViewBindings.findChildViewById(root, id);
            if (tvVideoSizeAll == null) {
                break bindViews;
            }
            id = R.id.tv_video_size_one_month;
            AppCompatTextView tvVideoSizeOneMonth = ViewBindings.findChildViewById(root, id);
            if (tvVideoSizeOneMonth == null) {
                break bindViews;
            }
            binding = new ClearStorageBinding((LinearLayout) root,
                    icClose, icDeleteAll, icDeleteLast7, icDeleteLastOneMonth, tvDeleteAllVideos,
                    tvDeleteUnusedVideoInAMonth, tvFilesCount, tvLastMonthCount, tvLastSevenDays, tvLastSevenDaysCount,
                    tvSavedFilesCount, tvSavedVideo, tvSubtitle, tvTitle, tvTotalSize,
                    tvUsedSpace, tvVideoSize7, tvVideoSizeAll, tvVideoSizeOneMonth);
            // Copies the activity window's layout direction so that right-to-left layouts mirror
            // the host screen.
            int layoutDirection = requireActivity().getWindow().getDecorView().getLayoutDirection();
            binding.rootView.setBackgroundResource(R.drawable.vdo_rounded_dialog);
            binding.rootView.setLayoutDirection(layoutDirection);
            return binding.rootView;
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.NoBackgroundDialogTheme);
        // Starts the sheet fully expanded rather than at its collapsed peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set here, before the query below and before any call to refreshStats or
        // deleteMedia, which both use it.
        downloadManager = VdoDownloadManager.getInstance(requireContext());

        this.binding.icClose.setOnClickListener(new ActionClickListener(this, 3));

        Bundle arg = requireArguments();
        // May be null when the argument is absent; deleteMedia then has no playing media to defer.
        currentMediaId = arg.getString("current_playing_media_id");

        binding.tvTitle.setText(PlayerUtils.getLocalizedString(R.string.vdo_clear_storage, requireContext(),
                "CLEAR_OFFLINE_VIDEOS"));
        binding.tvSubtitle.setText(PlayerUtils.getLocalizedString(R.string.vdo_manage_your_saved_video_files,
                requireContext(), "MANAGE_YOUR_SAVED_VIDEO_FILES"));
        binding.tvLastSevenDays.setText(PlayerUtils.getLocalizedString(R.string.vdo_delete_videos_unused_from_last_7_days,
                requireContext(), "DELETE_VIDEOS_UNUSED_FROM_LAST_7_DAYS"));
        binding.tvSavedVideo.setText(PlayerUtils.getLocalizedString(R.string.vdo_saved_file_s, requireContext(),
                "SAVED_FILES"));
        binding.tvUsedSpace.setText(PlayerUtils.getLocalizedString(R.string.vdo_used_space, requireContext(),
                "USED_SPACE"));
        binding.tvDeleteUnusedVideoInAMonth.setText(PlayerUtils.getLocalizedString(
                R.string.vdo_delete_videos_unused_from_last_one_month, requireContext(),
                "DELETE_VIDEOS_UNUSED_FROM_LAST_ONE_MONTH"));
        binding.tvDeleteAllVideos.setText(PlayerUtils.getLocalizedString(R.string.vdo_delete_all_saved_videos,
                requireContext(), "DELETE_ALL_SAVED_VIDEOS"));

        // Results go to a DownloadQueryListener holding this sheet; the size and count labels keep
        // their layout text until refreshStats runs.
        downloadManager.queryActiveDownloads(new VdoDownloadManager.Query(), new DownloadQueryListener(this));
    }

    /**
     * Rebuilds stats from scratch and rewrites the size and count labels. The caller's
     * deletableIds list is changed in place: ids returned by getDeletionEntries are removed first,
     * so media already scheduled for deletion are left out of every figure.
     */
    public final void refreshStats(ArrayList<String> deletableIds, ArrayList<DownloadStatus> statuses) {
        deletableIds.removeAll(OfflineStore.getInstance(requireContext()).getDeletionEntries());
        // Clearing before adding means the arguments must not be these same fields; deleteMedia
        // passes copies for that reason.
        this.deletableIds.clear();
        this.deletableIds.addAll(deletableIds);
        this.downloadStatuses.clear();
        this.downloadStatuses.addAll(statuses);

        String[] ids = this.deletableIds.toArray(new String[0]);
        downloadManager.threadGuard.recordUsage();
        SQLiteDatabase readableDatabase = OfflineStore.getInstance(downloadManager.context).database
                .getReadableDatabase();
        // Builds one placeholder per id, separated by commas. For example, three ids give "? ,? ,?
        // ", so the ids are bound as query arguments rather than pasted into the SQL.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            placeholders.append("? ");
            if (i != ids.length - 1) {
                placeholders.append(",");
            }
        }
        Cursor cursor = readableDatabase.rawQuery(
                "select * from auto_resume where mediaId in (" + placeholders + ") ", ids);
        // A media id with no auto_resume row gets no entry, and one whose timestamp fails to parse
        // maps to null; in both cases the media is counted only in the total.
        HashMap<String, Date> lastPlayedAt = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                String lastPlayedText = cursor.getString(cursor.getColumnIndexOrThrow("last_played_at"));
                String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                // Only text in exactly this pattern parses; anything else goes to the
                // ParseException branch and yields null.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date;
                try {
                    date = format.parse(lastPlayedText);
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    date = null;
                }
                lastPlayedAt.put(mediaId, date);
            }
        } finally {
            cursor.close();
        }
        stats = new StorageStats(lastPlayedAt);

        // Statuses whose id is not in deletableIds are skipped, so they add to no size or count.
        for (DownloadStatus status : statuses) {
            String mediaId = status.mediaInfo.trackId;
            long size = status.downloadedBytes;
            if (!this.deletableIds.contains(mediaId)) {
                continue;
            }
            Date lastPlayed = stats.lastPlayedAt.get(mediaId);
            if (lastPlayed != null) {
                Calendar calendar = Calendar.getInstance();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date now;
                try {
                    // Formatting and then reparsing the current time drops its milliseconds, so
                    // both dates have the same second precision.
                    now = format.parse(format.format(calendar.getTime()));
                } catch (ParseException e) {
                    Log.getStackTraceString(e);
                    now = null;
                }
                long numberOfDays;
                if (now == null) {
                    // If the reparse fails, the media is treated as unused for an unbounded time
                    // and lands in both the seven-day and the month groups.
                    numberOfDays = Integer.MAX_VALUE;
                } else {
                    // Counts whole days by integer division: 10 days and 23 hours gives 10, which
                    // passes the over-7 test but not the over-30 one.
                    numberOfDays = (now.getTime() - lastPlayed.getTime()) / 1000L / 60L / 60L / 24L;
                }
                // The test is strictly greater, so media last played exactly 7 days ago is not
                // counted. Anything over 30 days also passes this test, so the month figures are a
                // subset of the seven-day ones.
                if (numberOfDays > 7) {
                    stats.sevenDaysSize += size;
                    stats.unusedSevenDaysIds.add(mediaId);
                }
                if (numberOfDays > 30) {
                    stats.monthSize += size;
                    stats.unusedMonthIds.add(mediaId);
                }
            }
            // Every deletable status adds to the total and to allIds, whether or not it has a
            // last-played date.
            stats.totalSize += size;
            stats.allIds.add(mediaId);
        }

        binding.tvVideoSize7.setText(StorageStats.formatSize(stats.sevenDaysSize));
        binding.tvVideoSizeOneMonth.setText(StorageStats.formatSize(stats.monthSize));
        binding.tvVideoSizeAll.setText(StorageStats.formatSize(stats.totalSize));
        binding.tvTotalSize.setText(StorageStats.formatSize(stats.totalSize));

        String videoLabel = PlayerUtils.getLocalizedString(R.string.vdo_video, requireContext(), "VIDEO");
        String videosLabel = PlayerUtils.getLocalizedString(R.string.vdo_videos, requireContext(), "VIDEOS");

        binding.tvSavedFilesCount.setText(stats.allIds.size() + "");
        int count = stats.unusedSevenDaysIds.size();
        // The singular label is used only for a count of exactly one; zero gets the plural videos
        // label.
        binding.tvLastSevenDaysCount.setText(count + " " + (count == 1 ? videoLabel : videosLabel));
        count = stats.unusedMonthIds.size();
        binding.tvLastMonthCount.setText(count + " " + (count == 1 ? videoLabel : videosLabel));
        count = stats.allIds.size();
        binding.tvFilesCount.setText(count + " " + (count == 1 ? videoLabel : videosLabel));
    }

    /**
     * Changes the caller's list in place. The currently playing id, if present, is taken out and
     * deleted later by a scheduled job instead of at once. The rest are removed on the download
     * manager's worker handler and dropped from deletableIds, and then the figures are recomputed.
     */
    public final void deleteMedia(ArrayList<String> mediaIds) {
        if (currentMediaId != null && mediaIds.contains(currentMediaId)) {
            mediaIds.remove(currentMediaId);
            scheduleDownloadRemoveDelayed("deletingSavedMedia_", currentMediaId);
        }
        String[] ids = mediaIds.toArray(new String[0]);
        downloadManager.threadGuard.recordUsage();
        downloadManager.workerHandler.post(new RemoveRunnable(downloadManager, ids));
        deletableIds.removeAll(mediaIds);
        // Copies are passed because refreshStats clears these same fields before refilling them
        // from its arguments. The playing id is still in deletableIds at this point, so it is left
        // out of the figures only if getDeletionEntries returns it.
        refreshStats(new ArrayList<>(deletableIds), new ArrayList<>(downloadStatuses));
    }

    /**
     * Records the media in the deletion_entry table with canDelete set to 1, then enqueues a
     * one-time DeleteOfflineMediaWorker that carries the id under media_id. The job is tagged with
     * the prefix plus the id, for example deletingSavedMedia_abc for id abc.
     */
    private void scheduleDownloadRemoveDelayed(String tagPrefix, String currentMediaId) {
        OfflineStore instance = OfflineStore.getInstance(requireContext());
        ContentValues values = new ContentValues();
        values.put("mediaId", currentMediaId);
        values.put("canDelete", 1);
        if (!instance.insertRow("deletion_entry", values)) {
            char[] chars = PlaybackUtils.HEX_DIGITS;
        }

        // No constraints are set, so nothing but the delay holds the job back.
        Constraints constraints = new Constraints.Builder().build();
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("media_id", currentMediaId);
        Data input = dataBuilder.build();
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DeleteOfflineMediaWorker.class);
        requestBuilder.addTag(tagPrefix.concat(currentMediaId));
        // The work starts no sooner than 30 minutes from now; if the worker asks for a retry, the
        // waits grow linearly from 30 seconds.
        OneTimeWorkRequest request = requestBuilder
                .setConstraints(constraints)
                .setInputData(input)
                .setInitialDelay(30L, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30L, TimeUnit.SECONDS)
                .build();

        WorkManager.getInstance(requireContext()).enqueue(Collections.singletonList(request));
    }

    /**
     * Totals for one refreshStats pass. Each size is a sum of downloadedBytes, and each id list
     * holds the media counted in the matching size.
     */
    public static class StorageStats {
        public final HashMap<String, Date> lastPlayedAt;
        public final ArrayList<String> allIds = new ArrayList<>();
        public final ArrayList<String> unusedSevenDaysIds = new ArrayList<>();
        public final ArrayList<String> unusedMonthIds = new ArrayList<>();
        public long totalSize = 0L;
        public long sevenDaysSize = 0L;
        public long monthSize = 0L;

        public StorageStats(HashMap<String, Date> lastPlayedAt) {
            this.lastPlayedAt = lastPlayedAt;
        }

        /**
         * The largest unit with a value of at least one is used, rounded to one decimal place. For
         * example, 1,572,864 bytes gives "1.5 MB". 500 bytes gives "0.5 KB".
         */
        public static String formatSize(long bytes) {
            double bytesAsKb = bytes / 1024.0;
            double bytesAsMb = bytesAsKb / 1024.0;
            double bytesAsGb = bytesAsMb / 1024.0;
            if (bytesAsGb >= 1) {
                // For example, 1,610,612,736 bytes is 1.5 GB. Multiplying by 10, rounding and
                // dividing by 10.0 keeps one decimal, and a whole value still prints with .0, such
                // as 1.0 GB.
                return Math.round(bytesAsGb * 10) / 10.0 + " GB";
            }
            if (bytesAsMb >= 1) {
                return Math.round(bytesAsMb * 10) / 10.0 + " MB";
            }
            // Anything under 1 MB is shown in KB, so 0 bytes gives "0.0 KB".
            return Math.round(bytesAsKb * 10) / 10.0 + " KB";
        }
    }

    /**
     * Replaced on each refreshStats call, and null until the first one.
     */
    public StorageStats stats;
}
