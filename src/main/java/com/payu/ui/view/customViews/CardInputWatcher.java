/*
 * Validates a CardInputView's field after each edit, toggles its submit view, then copies the text
 * into the view's first or second value depending on which field it is. The rule depends on the
 * field's input type: a plain number needs at least 10 characters, an email-typed field must fully
 * match the view's pattern, and any other type always enables submission.
 */
package com.payu.ui.view.customViews;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.TextView;

import com.payu.ui.model.utils.ViewUtils;

import java.util.regex.Matcher;

/**
 * Text watcher that validates the input field and enables or disables the submit view
 */
@SuppressWarnings("SameReturnValue")
public final class CardInputWatcher
        implements TextWatcher {

    public final CardInputView inputView;

    public CardInputWatcher(CardInputView inputView) {

        this.inputView = inputView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        TextView inputField = inputView.inputField;
        // Input types are compared for exact equality, so a number field with extra flags, such as
        // signed or decimal, is not matched and falls through to the enable-always branch.
        if (inputField.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // numeric input needs at least 10 characters
            if (String.valueOf(editable).length() < 10) {
                // Under 10 characters, for example 9 typed digits, keeps the submit view disabled;
                // the tenth digit moves to the enable branch.
                ViewUtils viewUtils = ViewUtils.INSTANCE;
                TextView submitView = inputView.submitView;
                viewUtils.disableView((submitView == null) ? null : submitView);
            } else {
                ViewUtils viewUtils = ViewUtils.INSTANCE;
                TextView submitView = inputView.submitView;
                viewUtils.enableView((submitView == null) ? null : submitView);
            }
        } else if (inputField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
            // matches() requires the whole text to fit the pattern, not just a part of it, and the
            // text is read from the field rather than from the editable.
            Matcher matcher = inputView.pattern.matcher(inputField.getText().toString());
            if (!matcher.matches()) {
                ViewUtils viewUtils = ViewUtils.INSTANCE;
                TextView submitView = inputView.submitView;
                viewUtils.disableView((submitView == null) ? null : submitView);
            } else {
                ViewUtils viewUtils = ViewUtils.INSTANCE;
                TextView submitView = inputView.submitView;
                viewUtils.enableView((submitView == null) ? null : submitView);
            }
        } else {
            ViewUtils viewUtils = ViewUtils.INSTANCE;
            TextView submitView = inputView.submitView;
            viewUtils.enableView((submitView == null) ? null : submitView);
        }

        // The latest text is stored after every edit, valid or not, so the stored first or second
        // value always mirrors what the field shows.
        if (inputView.isFirstField) {
            TextView inputField1 = inputView.inputField;
            inputView.firstValue = inputField1.getText().toString();
        } else {
            TextView inputField1 = inputView.inputField;
            inputView.secondValue = inputField1.getText().toString();
        }
    }
}
