/*
 * One click handler class whose action code chooses what a control on
 * CustomExpandedControlsActivity opens. Action 0 opens a volume dialog with a cast-aware seek bar,
 * 1 a chapter bottom sheet, 2 a caption search dialog, and any other value a playback speed bottom
 * sheet. Each branch reads the activity state it needs (sessionManager, playerOption, speeds,
 * speedIndex, playbackListener) when clicked, so the sheets reflect current values. Both bottom
 * sheets report choices to the activity's playbackListener and are shown under the
 * VdoPlayerUIFragment class name tag.
 */
package com.ralronia.aegis.cast.internal;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.cast.internal.volume.SeekBarCastAwareVolumizer;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import com.ralronia.aegis.ui.view.internal.OptionsBottomSheet;
import com.ralronia.aegis.ui.view.internal.SubtitleSearchAdapter;

import java.util.ArrayList;

public final class CastControlClickListener implements View.OnClickListener {

    public final int action;
    public final CustomExpandedControlsActivity activity;

    public CastControlClickListener(CustomExpandedControlsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0:
                //show volume control seekbar
                int initialIndex = CustomExpandedControlsActivity.INITIAL_INDEX;
                AlertDialog.Builder layout = new AlertDialog.Builder(activity);
                View myView = activity.getLayoutInflater().inflate(R.layout.vdo_cast_volume, null);
                SeekBar seekBar = (SeekBar) myView.findViewById(R.id.seek_bar_volume);
                layout.setView(myView);
                // The sessionManager is passed as is, null included. Registering the volumizer as
                // a lifecycle observer of the activity ties it to the activity's lifecycle rather
                // than to the dialog.
                SeekBarCastAwareVolumizer volumizer = new SeekBarCastAwareVolumizer(activity, activity.sessionManager != null ? activity.sessionManager : null, seekBar);
                activity.getLifecycle().addObserver(volumizer);
                layout.create();
                layout.setCancelable(true);
                // show() on the builder creates and displays the dialog, so setCancelable must be
                // called before it to take effect.
                layout.show();
                break;

            case 1:
                // The sheet stays null when the activity has no player option or the option has no
                // chapters, and the click then does nothing.
                OptionsBottomSheet sheet = null;
                PlayerOption option = activity.playerOption;
                if (option != null) {
                    ArrayList chapters = option.getChapters();
                    if (chapters != null) {
                        // The chapters are copied into a new list, so the sheet does not hold the
                        // option's own list.
                        sheet = OptionsBottomSheet.Companion.newInstance(2, "", new ArrayList<>(chapters));
                    }
                }
                if (sheet != null) {
                    sheet.setSelectionListener(activity.playbackListener);
                }
                if (sheet != null) {
                    sheet.show(activity.getSupportFragmentManager(), VdoPlayerUIFragment.class.getName());
                }
                break;

            case 2:
                //show caption search dialog
                int initialIndex0 = CustomExpandedControlsActivity.INITIAL_INDEX;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.vdo_caption_search_dialog_view, null, false);
                SearchView searchView = (SearchView) dialogView.findViewById(R.id.et_search);
                String typeHere = activity.getString(R.string.vdo_type_here);
                searchView.setQueryHint(LocalizationManager.getInstance(activity)
                    .getString("TYPE_HERE", typeHere));
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_search_result);
                AppCompatTextView errorAppCompatTextView = (AppCompatTextView) dialogView.findViewById(R.id.tv_error_msg);
                builder.setView(dialogView);
                // The dialog is created before showing so its window can be configured first.
                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // This keeps the soft keyboard visible whenever the dialog window takes focus,
                    // ready for typing a search.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                SubtitleSearchAdapter subtitleSearchAdapter = new SubtitleSearchAdapter(activity, false, 0L, 0L,
                    new CaptionCueSeekListener(activity, dialog));
                recyclerView.setAdapter(subtitleSearchAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                // Typed queries go to CaptionSearchQueryListener, which is given both the result
                // adapter and the error text view.
                searchView.setOnQueryTextListener(new CustomExpandedControlsActivity.CaptionSearchQueryListener(errorAppCompatTextView, activity, subtitleSearchAdapter));
                // Layout direction is applied in the show listener, once the dialog window exists.
                dialog.setOnShowListener(new SearchDialogShowListener(dialog, searchView));
                dialog.show();
                break;

            default:
                OptionsBottomSheet bottomSheet = null;
                // A null speeds list shows nothing. Otherwise speedIndex is passed as text, so
                // index 2 becomes "2", together with a copy of the speeds.
                ArrayList speedOptions = activity.speeds;
                if (speedOptions != null) {
                    ArrayList optionList = new ArrayList<>(speedOptions);
                    bottomSheet = OptionsBottomSheet.Companion.newInstance(1, String.valueOf(activity.speedIndex), new ArrayList<>(optionList));
                }
                if (bottomSheet != null) {
                    bottomSheet.setSelectionListener(activity.playbackListener);
                }
                if (bottomSheet != null) {
                    bottomSheet.show(activity.getSupportFragmentManager(), VdoPlayerUIFragment.class.getName());
                }
                break;
        }

    }
}
