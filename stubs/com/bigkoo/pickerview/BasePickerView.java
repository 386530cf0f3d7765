package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

/**
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), not served by any registry here.
 * Inflates the caller's custom layout, fills its wheel container with NumberPickers and shows it
 * at the bottom of the activity's content view, or in a dialog when isDialog is set.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final View root;
    private final boolean dialog;
    private Dialog mDialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener, boolean dialog) {
        this.context = context;
        this.dialog = dialog;
        root = LayoutInflater.from(context).inflate(layoutRes, null);
        root.setClickable(true);
        if (customListener != null) {
            customListener.customLayout(root);
        }
    }

    /** The layout's container with the given id name, which holds the wheels. */
    protected LinearLayout container(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return (LinearLayout) root.findViewById(id);
    }

    protected NumberPicker addWheel(LinearLayout container) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Shown at once, with no slide-in animation and no dimmed, tap-to-cancel backdrop, unlike the
     * library, whose picker slides up from the bottom.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        if (dialog) {
            mDialog = new Dialog(context);
            mDialog.setContentView(root);
            mDialog.show();
        } else {
            ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public boolean isShowing() {
        return dialog ? mDialog != null && mDialog.isShowing() : root.getParent() != null;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** Hands the wheels' current choice to the select listener. */
    public abstract void returnData();
}
