/*
 * Adds nothing to ClockView: only the two pass-through constructors exist, and the paints keep
 * their default black and red.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clock of lock style 3: the analog ClockView in its own colours (style 1 turns its paints
 * white), ticking each second.
 */
public class ClockView3 extends ClockView {

    public ClockView3(Context context) {
        this(context, null);
    }

    public ClockView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
