package com.ralronia.aegis.core.clearstorage;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;

    public final ClearStorageSheet owner;

    public ActionClickListener(ClearStorageSheet owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Actions 0, 1 and 2 delete the ids in unusedSevenDaysIds, unusedMonthIds or allIds. Clicks
        // arriving before stats are computed do nothing, and any other action dismisses the sheet.
        switch (action) {
            case 0x0:
                if (owner.stats != null) {
                    owner.deleteMedia(owner.stats.unusedSevenDaysIds);
                }
                break;
            case 0x1:
                if (owner.stats != null) {
                    owner.deleteMedia(owner.stats.unusedMonthIds);
                }
                break;
            case 0x2:
                if (owner.stats != null) {
                    owner.deleteMedia(owner.stats.allIds);
                }
                break;
            default:
                owner.dismiss();
        }
    }
}
