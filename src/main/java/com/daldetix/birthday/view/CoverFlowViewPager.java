/*
 * Wraps a ViewPager whose side padding, with clipping turned off, shows part of the neighbouring
 * pages. A PageTransformer scales each page by its distance from the centre, and the page-change
 * listener forwards the selected position through select to the OnPageSelectListener. Pages are
 * views from the caller that the adapter adds to and removes from the pager as it scrolls.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldetix.birthday.interf.OnPageSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages with the neighbours peeking in at the sides and shrunk, the middle one full
 * size. select() reports a page to the listener; setCurrentItem() moves to it.
 */
public class CoverFlowViewPager extends FrameLayout {
    private static final float MIN_SCALE = 0.85f;
    private final ViewPager pager;
    private List<View> views = new ArrayList<>();
    private OnPageSelectListener listener;

    public CoverFlowViewPager(Context context) {
        this(context, null);
    }

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setClipToPadding(false);
        // Up to 3 pages on each side stay created, so the peeking neighbours are not removed by
        // destroyItem while they show.
        pager.setOffscreenPageLimit(3);
        // 48 dp converted to pixels, for example 144 px at density 3.
        int side = (int) (48 * getResources().getDisplayMetrics().density);
        pager.setPadding(side, 0, side, 0);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // A centred page (position 0) has scale 1.0 and one a full page away has 0.85; 0.5
                // gives 0.925, and farther pages stay at 0.85.
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setViewList(List<View> list) {
        // The adapter reads this list each time it is asked, and every call builds a new adapter.
        views = list;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter hands back the view itself, so isViewFromObject matches by identity,
                // and each view may sit in the pager only once.
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnPageSelectedListener(OnPageSelectListener l) {
        listener = l;
    }

    /**
     * This only notifies the listener and does not move the pager; setCurrentItem moves it, and a
     * real page change then calls select through onPageSelected.
     */
    public void select(int position) {
        if (listener != null) {
            listener.select(position);
        }
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }
}
