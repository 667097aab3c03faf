/*
 * RecyclerView adapter that lists subtitle cues as rows of start time and text and forwards row
 * clicks to a SubtitleClickListener. setCues replaces the whole list and then refreshes every row.
 * With filterByRange it keeps only cues wholly inside the clip window and shifts them to
 * clip-relative times. Each bind formats the cue's start time and attaches a ResultClickListener
 * for that cue.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SubtitleSearchAdapter extends RecyclerView.Adapter<SubtitleSearchAdapter.ResultViewHolder> {

    public final LayoutInflater inflater;
    public List<SubtitleCue> items = new ArrayList<>();
    /**
     * Clip window in milliseconds, applied only when filterByRange is true; CueOffsetConsumer also
     * reads startMs as the shift.
     */
    public final long startMs, endMs;
    public final boolean filterByRange;
    public final SubtitleClickListener clickListener;

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView startTimeView, subtitleView;
        public final ConstraintLayout rootLayout;

        public ResultViewHolder(View itemView) {
            super(itemView);
            startTimeView = itemView.findViewById(R.id.tv_start_time);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            rootLayout = itemView.findViewById(R.id.ll_root);
        }
    }

    public SubtitleSearchAdapter(Context context, boolean filterByRange, long clipStartTime, long clipEndTime, SubtitleClickListener subtitleClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.startMs = clipStartTime;
        this.endMs = clipEndTime;
        this.filterByRange = filterByRange;
        this.clickListener = subtitleClickListener;
    }

    /**
     * Every call rebuilds items from scratch and signals a full data change, since old and new
     * lists are never compared.
     */
    public final void setCues(ArrayList<SubtitleCue> subtitleCues) {
        items.clear();
        if (!filterByRange) {
            // A copy, so later changes to the caller's list do not alter the rows.
            items = new ArrayList<>(subtitleCues);
        } else {
            // keep cues inside the clip and shift them to clip-relative times
            items = subtitleCues.parallelStream()
                    .filter(cue -> cue.startTime >= startMs && cue.endTime <= endMs)
                    .peek(new CueOffsetConsumer(this))
                    .collect(Collectors.toList());
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull ResultViewHolder holder, final int position) {
        SubtitleCue cue = items.get(position);
        // Whole seconds drive the display: 3725000 ms gives 3725 s, shown as 01:02:05, while
        // 125000 ms has no hour and shows 02:05. Hours wrap at 24, so 90000 s shows 01:00:00.
        long start = cue.startTime / 1000;
        long second = start % 60;
        long minute = (start / 60) % 60;
        long hour = (start / 3600) % 24;
        holder.subtitleView.setText(cue.getText() + "");
        String time;
        if (hour > 0) {
            time = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            time = String.format(Locale.US, "%02d:%02d", minute, second);
        }
        holder.startTimeView.setText(time);
        holder.rootLayout.setOnClickListener(new ResultClickListener(this, cue));
    }

    @NonNull
    @Override
    public final ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        return new ResultViewHolder(inflater.inflate(R.layout.vdo_subtile_search_result_view, parent, false));
    }

    public interface SubtitleClickListener {
        void onCueClick(SubtitleCue cue);
    }
}
