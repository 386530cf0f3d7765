package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), not served by any registry here.
 * Called with the inflated custom layout so the caller can wire its own buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
