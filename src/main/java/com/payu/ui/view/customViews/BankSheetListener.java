/*
 * Bottom-sheet callbacks for the bank sheet whose only behaviour is making the close icon of the
 * inflated view dismiss the dialog; the close, attach and detach callbacks do nothing.
 */
package com.payu.ui.view.customViews;

import android.view.View;
import android.widget.ImageView;

import com.payu.ui.R;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;

/**
 * Bottom sheet listener that closes the sheet from its close icon
 */
public final class BankSheetListener implements RoundedCornerBottomSheet.OnBottomSheetListener {

    @Override
    public void handleBottomSheetClose() {
    }

    @Override
    public void getInflatedView(View view, RoundedCornerBottomSheet dialog) {
        ImageView ivBankDownClose = view.findViewById(R.id.ivBankDownClose);
        // If the inflated layout has no ivBankDownClose, findViewById returns null and this call
        // throws.
        ivBankDownClose.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void bottomSheetAttach() {
    }

    @Override
    public void bottomSheetDetach() {
    }
}
