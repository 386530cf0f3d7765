/*
 * A horizontal row that hides its second child until a leftward horizontal drag reveals it. A drag
 * to the right hides it again. The parent only counts a movement as a swipe once it passes the
 * system touch slop and is more horizontal than vertical. The row then claims the gesture from its
 * children and from the scrolling list around it. The opened listener fires only when the action
 * view goes from hidden to shown, so it fires once per opening.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list row: child 0 is the content, child 1 the action view, which starts hidden. Swiping left
 * shows the action view and tells the listener; swiping right or close() hides it again.
 */
public class SwipeLayout extends LinearLayout {

    public interface OnSwipeLayoutOpenedListener {
        void onSwipeLayoutOpened();
    }

    /**
     * The scaled system slop, read once, is the distance a finger must travel before a movement
     * counts as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    private OnSwipeLayoutOpenedListener listener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipelayoutOpenedListener(OnSwipeLayoutOpenedListener l) {
        listener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row must inflate with at least two children; index 1 is hidden before the row is
        // first shown.
        getChildAt(1).setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Not intercepting the down leaves taps to the children, but the start point is kept
            // for the later swipe test.
            return false;
        }
        // From the first qualifying move on, the gesture is taken from the children and the
        // following events go to onTouchEvent.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claiming the down is what makes the later MOVE and UP events arrive here when no
                // child took them.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isSwipe(ev)) {
                    // Stops the enclosing list from taking over the gesture, for example by
                    // scrolling vertically.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The direction is judged against the down point, so a drag that ends left of
                    // where it started opens the row.
                    if (ev.getX() < downX) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // With a slop of 8 px, dx 20 and dy 5 give a swipe; dx 20 and dy 30 do not, because the
        // drag is mostly vertical.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void open() {
        View action = getChildAt(1);
        // Repeated MOVE events while the row is already open do not notify again.
        if (action.getVisibility() != VISIBLE) {
            action.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onSwipeLayoutOpened();
            }
        }
    }

    public void close() {
        getChildAt(1).setVisibility(GONE);
    }
}
