/*
 * Copies each NumberPicker change into the shared IntRef so that holders of the same reference see
 * the current pick.
 */
package com.ralronia.aegis.core.net

import android.widget.NumberPicker

import kotlin.jvm.internal.Ref

internal class SelectedValueListener(val selectedValue: Ref.IntRef) :
        NumberPicker.OnValueChangeListener {

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        selectedValue.element = newVal
    }
}
