package com.ralronia.flutter.vdoplayer;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

/**
 * The player UI fragment as a Flutter view places it: its "showControls" argument decides whether
 * the controls show.
 */
public class VdoFlutterPlayerUiFragment extends VdoPlayerUIFragment {
}
