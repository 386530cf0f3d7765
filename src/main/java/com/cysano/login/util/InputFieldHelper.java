/*
 * Links an EditText to a clear button. A text watcher keeps the button visible exactly while the
 * field is non-empty, and a click empties the field.
 */
package com.cysano.login.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** Helpers for the sign-in forms' input fields. */
public class InputFieldHelper {

    /** Shows the clear button while the field holds text; tapping it empties the field. */
    public static void bindClearButton(final EditText editText, final ImageView clearButton) {
        // Sets the starting state for a field that is already filled, since the watcher fires only
        // on later changes.
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // GONE rather than INVISIBLE, so the hidden button takes no space.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides the button.
                editText.setText("");
            }
        });
    }
}
