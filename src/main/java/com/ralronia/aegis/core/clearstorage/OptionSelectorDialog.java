/*
 * Shows a bottom sheet that loads download options for a video, lists one radio button per video
 * track (or the first audio track when there is no video) and reports the chosen track indices.
 * onCreateView binds the layout, onViewCreated labels it and starts loadData, which fetches
 * metadata on a background thread; the callback swaps the loading header for the list and calls
 * populateOptions. selectedTrackIndices is the shared state: populateOptions seeds it with the
 * first audio track, onCheckedChanged adds and removes choices, and OptionSelectorClickListener
 * reads or clears it.
 */
package com.ralronia.aegis.core.clearstorage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.media3.common.C;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.binding.ScreenBinding;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.OptionsDownloader;
import com.ralronia.aegis.ui.view.DownloadSelectionHandler;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bottom sheet dialog to allow to selection & download of assets
 * present in any asset/download meta.
  */
public class OptionSelectorDialog extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "OptionSelectorDialog";
    /**
     * Indices into options.tracks, kept free of duplicates by onCheckedChanged; the click listener
     * sorts a copy before submitting.
     */
    public final ArrayList<Integer> selectedTrackIndices = new ArrayList<>();
    public Boolean forceDownload = false;
    /**
     * Set only in onCreateView; populateOptions and the options callback dereference it, so the
     * view must exist first.
     */
    public ScreenBinding binding;
    public DownloadResult options;
    public long totalSize;
    public final OnSelectionListener selectionListener;
    public final String otp;
    public final String playbackInfo;
    public final String videoId;

    public OptionSelectorDialog(String otp, String playbackInfo,
                                String videoId, DownloadSelectionHandler listener) {
        selectionListener = listener;
        this.otp = otp;
        this.playbackInfo = playbackInfo;
        this.videoId = videoId;
    }

    /**
     * Sums video and audio bitrates, counting audio as 0 when null, and divides by 1024 with
     * integer division, e.g. 2048000 + 128000 = 2176000 gives 2125 kbps; video must be non-null.
     * The same summed bitrate and totalSize feed PlayerUtils.formatFileSize for the size part.
     */
    public static String formatTrackLabel(Context context, Track video, Track audio, long totalSize) {
        int audioBitrate = audio != null ? audio.bitrate : 0;

        return LocalizationManager.getInstance(context).getString("BITRATE", "Bitrate") + " : " +
                (video.bitrate + audioBitrate) / 1024 + " kbps" +
                ", Size: " + PlayerUtils.formatFileSize(video.bitrate + audioBitrate, totalSize);
    }

    // Function to find indices of tracks for a specific type
    public static int[] findTrackIndices(Track[] tracks, int desiredType) {
        // Returns positions in array order and an empty array when nothing matches; e.g. types [2,
        // 1, 2] with desiredType 2 give [0, 2].
        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            if (desiredType == track.type) {
                list.add(i);
            }
        }

        int[] foundArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            foundArray[i] = list.get(i);
        }

        return foundArray;
    }

    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    /**
     * Needs binding from onCreateView. Stores the metadata and size for the click listener and
     * labels, then adds the radio buttons to the video RadioGroup.
     */
    public void populateOptions(DownloadResult metadata, long size) {
        options = metadata;
        totalSize = size;
        LinearLayout parentLayout = binding.footer;

        // Get the theme attribute for the background
        TypedArray a = requireContext().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.selectableItemBackground });
        int backgroundResId = a.getResourceId(0, 0);
        a.recycle();

        Track[] tracks = options.tracks;
        // track type 1 holds the audio tracks
        int[] audioTracks = findTrackIndices(tracks, C.TRACK_TYPE_AUDIO);
        Log.i(TAG, audioTracks.length + " audio tracks at " + Arrays.toString(audioTracks));
        // When video exists no button carries this audio index, so nothing can remove it and a
        // submitted video choice always carries that audio index with it.
        if (audioTracks.length != 0) selectedTrackIndices.add(audioTracks[0]);

        // Null when there is no audio; formatTrackLabel then counts only the video bitrate.
        Track audioTrack = audioTracks.length != 0 ? tracks[audioTracks[0]] : null;

        // track type 2 holds the video tracks
        int[] videoTracks = findTrackIndices(tracks, C.TRACK_TYPE_VIDEO);
        Log.i(TAG, videoTracks.length + " video tracks at " + Arrays.toString(videoTracks));

        ViewGroup videoOptionSelector = binding.optionGroup;
        // One radio button per video track, labelled with the combined audio and video bitrate
        for (final int index : videoTracks) {
            final Track track = tracks[index];
            RadioButton radioButton = new RadioButton(requireContext());
            radioButton.setText(formatTrackLabel(requireContext(), track, audioTrack, totalSize));
            radioButton.setBackgroundResource(backgroundResId);
            // The tag is the track's position in tracks, read back in onCheckedChanged as the
            // Integer to add or remove.
            radioButton.setTag(index);
            radioButton.setPadding(10, 10, 10, 10);
            radioButton.setOnCheckedChangeListener(this);
            videoOptionSelector.addView(radioButton);
        }

        // Audio-only media gets one button for the first audio track, whose index is already
        // selected, so checking it adds nothing new.
        if (videoTracks.length == 0 && audioTrack != null) {
            RadioButton radioButton = new RadioButton(requireContext());
            radioButton.setText(formatTrackLabel(requireContext(), audioTrack, null, totalSize));
            radioButton.setBackgroundResource(backgroundResId);
            radioButton.setTag(audioTracks[0]);
            radioButton.setPadding(10, 10, 10, 10);
            radioButton.setOnCheckedChangeListener(this);
            videoOptionSelector.addView(radioButton);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) buttonView;
            // index is an Integer, so remove(index) removes that value rather than the element at
            // that position. The buttons sit in a RadioGroup, so checking one unchecks the
            // previous one, which also arrives here with isChecked false and drops its index.
            final Integer index = (Integer) radioButton.getTag();
            if (!radioButton.isChecked()) {
                // unset old option
                selectedTrackIndices.remove(index);
            } else if (!selectedTrackIndices.contains(index)) {
                // add new option
                selectedTrackIndices.add(index);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the same no-background theme as getTheme and opens fully expanded so the whole list
        // shows without dragging the sheet up.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.NoBackgroundDialogTheme);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.vdo_fragment_bottomsheet_option_selector, container, false);

        // Bind every required view; the id of the first missing one is reported
        int missingId = R.id.btn_close;
        // missingId is updated before each lookup, so when any lookup returns null it still names
        // the view that failed and control falls through to the throw.
        AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, missingId);
        if (closeButton != null) {
            missingId = R.id.btn_download;
            AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, missingId);
            if (submitButton != null) {
                missingId = R.id.llProgress;
                LinearLayout header = ViewBindings.findChildViewById(rootView, missingId);
                if (header != null) {
                    missingId = R.id.rg_audio;
                    // rg_audio, tv_audio_tracks and tv_msg are checked for presence only and not
                    // kept in the binding.
                    if ((RadioGroup) ViewBindings.findChildViewById(rootView, missingId) != null) {
                        missingId = R.id.rg_video;
                        RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, missingId);
                        if (optionGroup != null) {
                            missingId = R.id.root;
                            LinearLayout footer = ViewBindings.findChildViewById(rootView, missingId);
                            if (footer != null) {
                                missingId = R.id.scroll_view;
                                ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, missingId);
                                if (scrollContainer != null) {
                                    missingId = R.id.tv_audio_tracks;
                                    if ((AppCompatTextView) ViewBindings.findChildViewById(rootView, missingId) != null) {
                                        missingId = R.id.tvLoading;
                                        TextView titleText = ViewBindings.findChildViewById(rootView, missingId);
                                        if (titleText != null) {
                                            missingId = R.id.tv_msg;
                                            if ((AppCompatTextView) ViewBindings.findChildViewById(rootView, missingId) != null) {
                                                missingId = R.id.tv_title;
                                                AppCompatTextView messageText =
                                                        ViewBindings.findChildViewById(rootView, missingId);
                                                if (messageText != null) {
                                                    missingId = R.id.tv_video_tracks;
                                                    AppCompatTextView footerText =
                                                            ViewBindings.findChildViewById(rootView, missingId);
                                                    if (footerText != null) {
                                                        // Mapping: header is llProgress, footer is root,
                                                        // titleText is tvLoading, messageText is tv_title
                                                        // and footerText is tv_video_tracks.
                                                        binding = new ScreenBinding((LinearLayout) rootView,
                                                                closeButton, submitButton, header, optionGroup,
                                                                footer, scrollContainer, titleText, messageText,
                                                                footerText);

                                                        // RTL support
                                                        int layoutDirection = requireActivity().getWindow()
                                                                .getDecorView().getLayoutDirection();
                                                        binding.root.setBackgroundResource(R.drawable.vdo_rounded_dialog);
                                                        // Copying the decor view's direction makes the sheet
                                                        // follow the host activity's layout direction.
                                                        binding.root.setLayoutDirection(layoutDirection);

                                                        return binding.root;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.messageText.setText(PlayerUtils.getLocalizedString(R.string.vdo_available_tracks,
                requireContext(), "AVAILABLE_TRACKS"));

        binding.footerText.setText(PlayerUtils.getLocalizedString(
                R.string.vdo_select_any_one_to_download, requireContext(), "SELECT_ANY_ONE_TO_DOWNLOAD"));

        binding.submitButton.setText(PlayerUtils.getLocalizedString(R.string.vdo_download,
                requireContext(), "DOWNLOAD"));

        binding.titleText.setText(PlayerUtils.getLocalizedString(R.string.vdo_loading,
                requireContext(), "LOADING"));

        // Loading state: the progress header shows and the track list stays hidden until
        // onMetaLoaded swaps them.
        binding.header.setVisibility(View.VISIBLE);
        binding.scrollContainer.setVisibility(View.GONE);

        // Action 0 is cancel and action 1 is submit.
        OptionSelectorClickListener actionClickListener = new OptionSelectorClickListener(this, 0x0);
        binding.closeButton.setOnClickListener(actionClickListener);

        binding.submitButton.setOnClickListener(new OptionSelectorClickListener(this, 0x1));

        // Failures while starting the load are only logged, leaving the loading header on screen.
        try {
            loadData(otp, playbackInfo, videoId);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void loadData(@Nullable String token, @Nullable String playbackInfo, @Nullable String id) {
        // A new HandlerThread per call; quitSafely right after post still lets the already queued
        // load run, after which the looper stops and the thread ends.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Handler threadHandler = new Handler(handlerThread.getLooper());
        threadHandler.post(() -> new OptionsDownloader(requireContext())
                .loadPlaybackInfo(token, playbackInfo, id, this.optionsCallback));
        handlerThread.quitSafely();
    }

    public final OptionsDownloader.Callback optionsCallback = new OptionsDownloader.Callback() {

        @Override
        public void onMetaLoaded(DownloadResult result) {
            Log.i(TAG, "onOptionsReceived");
            binding.scrollContainer.setVisibility(View.VISIBLE);
            binding.header.setVisibility(View.GONE);
            try {
                // The metadata's mediaInfo.bitrate serves as totalSize in the labels.
                // requireContext inside populateOptions throws IllegalStateException once the
                // fragment is detached, which is caught and logged.
                populateOptions(result, result.mediaInfo.bitrate);
            } catch (IllegalStateException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onError(ErrorDescription errorDescription) {
            // Report the error and dismiss the dialog
            String msg = "onOptionsNotReceived : " + errorDescription.toString();
            Log.e(TAG, msg);
            // The toast shows the raw error text before the sheet closes.
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
            dismiss();
        }

    };

    /**
     * selected holds indices into result.tracks, sorted ascending.
     */
    public interface OnSelectionListener {
        void onSelected(DownloadResult result, int[] selected, boolean forceDownload);
    }
}
