/*
 * A dialog fragment with five menu items, all routed through one click handler to a single
 * WishMenuListener. DialogHelper keeps at most one shown instance in a static field and replaces
 * it on each show call. The fulfilled flag travels to the fragment in its arguments bundle, so the
 * toggle label survives re-creation. The listener is also static and is read at click time, so
 * setListener can be called before or after show.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetix.birthday.R;

/**
 * The menu of a wish screen: edit, share, delete, mark fulfilled or wish again, set as lock
 * screen. DialogHelper shows it and passes each choice to the listener set last.
 */
public class WishMenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The arguments key under which show stores the fulfilled flag and onCreateView reads it.
     */
    private static final String IS_WISH = "isWish";

    public interface WishMenuListener {
        void onEdit();

        void onShare();

        void onDelete();

        /** Marks the wish fulfilled, or, when it already is, wishes it again. */
        void onToggleWish();

        void onSetLockScreen();
    }

    public static class DialogHelper {
        /**
         * These static fields outlive any one screen and hold the last shown dialog and listener.
         */
        private static WishMenuDialog dialog;
        private static WishMenuListener listener;

        public static void setListener(WishMenuListener menuListener) {
            listener = menuListener;
        }

        /** isWish (the wish is fulfilled) picks the label of the toggle. */
        public static void show(Context context, FragmentManager manager, boolean isWish) {
            // Closing the previous instance first means two quick calls never stack two menus.
            dismiss();
            dialog = new WishMenuDialog();
            Bundle args = new Bundle();
            args.putBoolean(IS_WISH, isWish);
            dialog.setArguments(args);
            dialog.show(manager, "WishMenuDialog");
        }

        public static void dismiss() {
            if (dialog != null) {
                // Allowing state loss means dismissing after the host has saved its state does not
                // throw.
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wish_menu, container, false);
        // When there are no arguments, the flag counts as not fulfilled.
        boolean isWish = getArguments() != null && getArguments().getBoolean(IS_WISH);
        ((TextView) view.findViewById(R.id.tv_menu_toggle)).setText(isWish ? "重新许愿" : "已如愿");
        // All five items share this fragment's onClick, which tells them apart by view id.
        int[] ids = {R.id.tv_menu_edit, R.id.tv_menu_share, R.id.tv_menu_delete, R.id.tv_menu_toggle, R.id.tv_menu_lock};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // When no listener has been set, a click does nothing. This handler does not close the
        // dialog either way.
        WishMenuListener listener = DialogHelper.listener;
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_menu_edit) {
            listener.onEdit();
        } else if (id == R.id.tv_menu_share) {
            listener.onShare();
        } else if (id == R.id.tv_menu_delete) {
            listener.onDelete();
        } else if (id == R.id.tv_menu_toggle) {
            listener.onToggleWish();
        } else if (id == R.id.tv_menu_lock) {
            listener.onSetLockScreen();
        }
    }
}
