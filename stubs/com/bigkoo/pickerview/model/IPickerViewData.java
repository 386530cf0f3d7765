package com.bigkoo.pickerview.model;

/**
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), not served by any registry here.
 * An option that shows its own text in an OptionsPickerView wheel.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
