/*
 * Base for pages that build their view once and keep it. The first onCreateView inflates the
 * layout named by setContentView, then calls initData and startLoad in that order, so subclasses
 * can look up views in initData and begin work in startLoad. Later calls hand back the same view.
 */
package com.daldetix.birthday.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page: inflates setContentView(), then runs initData() once and startLoad().
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    private View root;

    protected abstract int setContentView();

    protected abstract void initData();

    protected abstract void startLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view may still sit in its old container, and Android refuses to add a child
        // that already has a parent, so it is detached before being returned.
        if (root == null) {
            context = getActivity();
            root = inflater.inflate(setContentView(), container, false);
            initData();
            startLoad();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    protected View findViewById(int id) {
        // Valid only after the first onCreateView; before that root is null.
        return root.findViewById(id);
    }
}
