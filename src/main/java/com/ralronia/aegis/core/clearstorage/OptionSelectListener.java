package com.ralronia.aegis.core.clearstorage;

/** Told which item of an options menu was picked: the item, its position and the menu type. */
public interface OptionSelectListener {
    void onOptionSelected(Object item, int index, Integer type);
}
