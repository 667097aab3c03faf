/*
 * Reacts to edits in UpiInputFragment's input field by updating many live-data flags on the
 * fragment's PaymentOptionViewModel. beforeTextChanged saves the pre-edit text on the fragment,
 * and afterTextChanged compares the new text with it. afterTextChanged first resets common flags,
 * then branches on the flow's payment state and, for one state, on the payment type, to check
 * phone numbers, VPAs, or EMI and BNPL eligibility. For UPI payments it then narrows a list of
 * suggested handles to those matching the text from the '@' onward. Finally it moves the cursor to
 * the end when exactly one character was appended.
 */
package com.payu.ui.view.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.payu.base.models.BnplOption;
import com.payu.base.models.EMIOption;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.ui.R;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.PaymentOptionViewModel;
import com.payu.ui.viewmodel.PaymentStateMapping;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.StringsKt;

/**
 * Text watcher for the payment input field (UPI, phone number, EMI and BNPL)
 */
@SuppressWarnings({"SameReturnValue", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class VpaInputWatcher
        implements TextWatcher {

    public final UpiInputFragment fragment;

    public VpaInputWatcher(UpiInputFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // The pre-edit text is what afterTextChanged uses to tell appends from other edits and to
        // decide whether the handle list may be narrowed further; String.valueOf keeps it
        // non-null.
        fragment.previousInput = String.valueOf(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @SuppressWarnings({"MismatchedQueryAndUpdateOfStringBuilder", "CollectionAddedToSelf"})
    @Override
    public void afterTextChanged(Editable editable) {

        PaymentOptionViewModel viewModel = fragment.viewModel;
        if (viewModel != null) {

            MutableLiveData phoneNumberConfirmed = viewModel.phoneNumberConfirmed;
            MutableLiveData infoTextColor = viewModel.infoTextColor;
            Context context = viewModel.context;
            MutableLiveData infoText = viewModel.infoText;
            MutableLiveData errorText = viewModel.getErrorText();
            MutableLiveData infoTextVisible = viewModel.infoTextVisible;
            MutableLiveData phoneNumberValid = viewModel.phoneNumberValid;
            MutableLiveData numericInput = viewModel.numericInput;
            MutableLiveData isSubmitting = viewModel.isSubmitting();
            MutableLiveData vpaInput = viewModel.vpaInput;
            MutableLiveData proceedEnabled = viewModel.getProceedEnabled();
            String text = String.valueOf(editable);

            // Every edit starts from a reset: no option selected, no error shown, vpaInput true,
            // and phone validity and info text false, so each branch below only sets what differs.
            InternalConfig.INSTANCE.setPaymentOptionSelected(false);
            viewModel.getErrorVisible().setValue(false);
            vpaInput.setValue(true);
            phoneNumberValid.setValue(false);
            infoTextVisible.setValue(false);
            // hasPreviousInput is true whenever inputText already held a value before this edit,
            // such as one stored by an earlier edit.
            viewModel.hasPreviousInput = viewModel.inputText != null;
            viewModel.inputText = text;

            PaymentFlowState paymentFlowState = viewModel.getFlowState();
            PaymentState paymentState = (paymentFlowState != null) ? paymentFlowState.getPaymentState() : null;
            // The state ordinal is mapped through the switch table to a case number; a missing
            // flow state or payment state gives -1, which matches no case and leaves only the
            // resets above.
            int stateIndex = (paymentState == null) ? -1
                    : PaymentStateMapping.$SwitchMap$com$payu$base$models$PaymentState[paymentState.ordinal()];

            switch (stateIndex) {
                case 1: {
                    PaymentType paymentType = viewModel.getPaymentType();
                    // Within state case 1 the payment type is mapped the same way; a missing type
                    // gives -1 and nothing further happens.
                    int typeIndex = (paymentType != null)
                            ? PaymentStateMapping.$SwitchMap$com$payu$base$models$PaymentType[paymentType.ordinal()] : -1;

                    switch (typeIndex) {
                        case 1:
                            // Type case 1 enables proceeding only for text that Utils accepts as a
                            // valid phone number.
                            proceedEnabled.setValue(Utils.INSTANCE.isValidPhoneNumber(text));
                            break;
                        case 2:
                            // In type case 2, proceedEnabled is first set from the '@' test, but
                            // it is overwritten at the end of the case by the phone-number check,
                            // so only that last value remains.
                            vpaInput.setValue(false);
                            if (StringsKt.trim(text).toString().length() > 0) {
                                errorText.setValue("");
                                vpaInput.setValue(false);
                                proceedEnabled.setValue(!StringsKt.contains(text, '@', false));
                                // numericInput is true only for text without '@' that Utils
                                // accepts as a number, such as digits typed before any handle.
                                numericInput.setValue(!StringsKt.contains(text, '@', false) && Utils.INSTANCE.isValidNumber(text));
                                isSubmitting.setValue(false);
                                // A valid phone number marks it both valid and confirmed;
                                // otherwise phoneNumberValid stays false from the reset and
                                // phoneNumberConfirmed is left unchanged.
                                if (Utils.INSTANCE.isValidPhoneNumber(text)) {
                                    phoneNumberValid.setValue(true);
                                    phoneNumberConfirmed.setValue(true);
                                }
                            } else {
                                // Blank or whitespace-only text, for example "  ", only clears
                                // numericInput before the closing assignments.
                                numericInput.setValue(false);
                            }
                            isSubmitting.setValue(false);
                            proceedEnabled.setValue(Utils.INSTANCE.isValidPhoneNumber(text));
                            break;
                        case 3: {
                            ArrayList paymentOptionList = viewModel.getPaymentOptions();
                            PaymentOption option = (paymentOptionList != null)
                                    ? (PaymentOption) paymentOptionList.get(0) : null;
                            EMIOption emiOption = (option instanceof EMIOption) ? (EMIOption) option : null;
                            if (emiOption != null) {
                                viewModel.verifyPhoneNumber(emiOption, text, emiOption.isEligible());
                            }
                            break;
                        }
                        case 4: {
                            PaymentOption paymentOption = viewModel.paymentOption;
                            BnplOption bnplOption = (paymentOption instanceof BnplOption) ? (BnplOption) paymentOption : null;
                            if (bnplOption != null) {
                                // BNPL eligibility is a nullable Boolean; when it is null, no
                                // verification runs.
                                Boolean eligible = bnplOption.isEligible();
                                if (eligible != null) {
                                    viewModel.verifyPhoneNumber(bnplOption, text, eligible);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2:
                    // With SI parameters present, proceeding needs any non-blank text, the
                    // supported-VPA info text is shown in its colour, and isSubmitting follows
                    // whether the text contains '@'.
                    if (Utils.INSTANCE.getSIParams() != null) {
                        proceedEnabled.setValue(StringsKt.trim(text).toString().length() > 0);
                        infoText.setValue(context.getString(R.string.payu_vpa_supported_text));
                        infoTextVisible.setValue(true);
                        infoTextColor.setValue(R.color.payu_color_0065ff);
                        isSubmitting.setValue(StringsKt.contains(text, '@', false));
                    } else {
                        // Without SI parameters, vpaInput ends true only for non-blank text
                        // containing '@'; for example "abc" gives false and "abc@x" gives true.
                        vpaInput.setValue(false);
                        if (StringsKt.trim(text).toString().length() > 0) {
                            errorText.setValue("");
                            vpaInput.setValue(StringsKt.contains(text, '@', false));
                            proceedEnabled.setValue(StringsKt.contains(text, '@', false));
                            numericInput.setValue(false);
                            isSubmitting.setValue(StringsKt.contains(text, '@', false));
                        } else {
                            numericInput.setValue(false);
                        }
                        isSubmitting.setValue(StringsKt.contains(text, '@', false));
                        // These closing assignments override the ones in the branch, so
                        // proceedEnabled ends as plain non-blank: "abc" enables proceed even
                        // though it has no '@'.
                        proceedEnabled.setValue(StringsKt.trim(text).toString().length() > 0);
                    }
                    break;
                case 3: {
                    // State case 3 repeats state case 2, adding the numeric-input and phone-number
                    // checks from type case 2 to the non-SI path.
                    if (Utils.INSTANCE.getSIParams() != null) {
                        proceedEnabled.setValue(StringsKt.trim(text).toString().length() > 0);
                        infoText.setValue(context.getString(R.string.payu_vpa_supported_text));
                        infoTextVisible.setValue(true);
                        infoTextColor.setValue(R.color.payu_color_0065ff);
                        isSubmitting.setValue(StringsKt.contains(text, '@', false));
                    } else {
                        vpaInput.setValue(false);
                        if (StringsKt.trim(text).toString().length() > 0) {
                            errorText.setValue("");
                            vpaInput.setValue(StringsKt.contains(text, '@', false));
                            proceedEnabled.setValue(StringsKt.contains(text, '@', false));
                            numericInput.setValue(!StringsKt.contains(text, '@', false) && Utils.INSTANCE.isValidNumber(text));
                            isSubmitting.setValue(StringsKt.contains(text, '@', false));
                            if (Utils.INSTANCE.isValidPhoneNumber(text)) {
                                phoneNumberValid.setValue(true);
                                phoneNumberConfirmed.setValue(true);
                            }
                        } else {
                            numericInput.setValue(false);
                        }
                        isSubmitting.setValue(StringsKt.contains(text, '@', false));
                        proceedEnabled.setValue(StringsKt.trim(text).toString().length() > 0);
                    }
                    break;
                }
                case 4:
                    // State case 4 only clears vpaInput and sets phone validity from the
                    // phone-number check.
                    vpaInput.setValue(false);
                    phoneNumberValid.setValue(Utils.INSTANCE.isValidPhoneNumber(text));
                    break;
            }
        }

        // The handle-suggestion step runs only for UPI payments and after, and independently of,
        // the state switch above.
        if (fragment.viewModel != null ?
                fragment.viewModel.getPaymentType() == PaymentType.UPI : false) {

            View inputContainer = fragment.inputContainer;

            if (inputContainer != null) {
                // The container background and stroke colour are reset on every UPI edit, before
                // any handle filtering.
                inputContainer.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext);
            }

            // requireContext throws IllegalStateException when the fragment is not attached.
            ViewUtils.INSTANCE.updateStrokeColor(fragment.requireContext(), fragment.inputContainer, R.color.payu_color_338f9dbd);

            PaymentOptionViewModel viewModel1 = fragment.viewModel;
            if (viewModel1 != null) {
                ArrayList<String> suggestedHandles = viewModel1.getSuggestedHandles();
                String input = String.valueOf(editable);
                String previousInput = fragment.previousInput;
                // index is -1 when the text has no '@', but it is only used inside the branch
                // below, where an '@' is present.
                int index = StringsKt.indexOf(input, '@', 0, false);
                if (StringsKt.contains(input, "@", false)) {

                    ArrayList<String> handles = new ArrayList<>();
                    int startIndex = StringsKt.indexOf(input, '@', 0, false);
                    if (StringsKt.contains(input, "@", false)) {

                        // domain keeps the '@' itself; for example, input "name@ok" yields "@ok",
                        // and a handle is kept when it starts with that string.
                        String domain = input.substring(startIndex);

                        // The already narrowed suggestedHandles list is refiltered only when the
                        // previous text already held '@', and the text is at least as long as
                        // before and passes the check against it.
                        // Otherwise the search restarts from the full upiHandles list.
                        if (StringsKt.contains(previousInput, "@", false)
                                && input.length() >= previousInput.length() && StringsKt.startsWith(input, previousInput, false)) {

                            // For example, going from "a@o" to "a@ok" refilters the current
                            // suggestions, while deleting back from "a@ok" to "a@" fails the
                            // length test and rescans all UPI handles.
                            Iterator<String> iterator = suggestedHandles.iterator();
                            while (iterator.hasNext()) {
                                String handle = iterator.next();
                                if (StringsKt.startsWith(handle, domain, false)) {
                                    handles.add(handle);
                                }
                            }
                        } else {

                            Iterator<String> iterator = viewModel1.getUpiHandles().iterator();
                            while (iterator.hasNext()) {
                                String handle = iterator.next();
                                if (StringsKt.startsWith(handle, domain, false)) {
                                    handles.add(handle);
                                }
                            }
                        }
                    }

                    // Matches are collected in a separate list before the clear, since the
                    // narrowing branch iterates over suggestedHandles itself.
                    suggestedHandles.clear();
                    suggestedHandles.addAll(handles);
                    // isSubmitting stays true while at least one handle still matches the typed
                    // domain.
                    viewModel1.isSubmitting().setValue(handles.size() > 0);

                    // When the text from '@' onward equals a full handle, for example once the
                    // user finishes typing one, the whole input is sent for verification.
                    if (handles.contains(input.subSequence(index, input.length()).toString())) {

                        viewModel1.verifyInput(input);

                        // hasSubmitted receives the new length only when the text extends the
                        // previous text; for example, appending to "ab@xy" to get "ab@xyz" stores
                        // 6.
                        if (input.subSequence(0, input.length() - 1).toString().equals(previousInput)
                                || StringsKt.startsWith(input, previousInput, false)) {

                            viewModel1.getHasSubmitted().setValue(input.length());
                        }
                    }
                }
            }
        }

        String editableStr = String.valueOf(editable);

        // When the edit appended exactly one character, the cursor is moved to the end; for
        // example, "ab" to "abc" puts it at 3. Empty text is excluded, so subSequence never gets
        // an end index of -1.
        if (editableStr.length() != 0
                && editableStr.subSequence(0, editableStr.length() - 1).toString().equals(fragment.previousInput)) {

            EditText inputField = fragment.inputField;
            if (inputField != null) {
                inputField.setSelection(editableStr.length());
            }
        }
    }
}
