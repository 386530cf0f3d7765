/*
 * A frame with a centred hint label and a square arrow that a finger drags to the right along the
 * track. Each move shifts the arrow by the clamped drag distance and reports the progress to the
 * swipe listener. On release, one of three outcomes applies. A touch that never went past the slop
 * counts as a tap. A drag of at least COMPLETE of the track snaps the arrow to the end and reports
 * that the swipe finished. Anything shorter, and a cancel, animates the arrow back and reports
 * zero.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An unlock strip: the arrow follows a finger dragged to the right. Letting go past most of the
 * track completes the swipe; short of it the arrow goes back. A tap without a drag is an ad click.
 */
public class SwipeRightView extends FrameLayout {
    /**
     * The share of the track the arrow must reach on release; with a 300 px track that is 240 px.
     */
    private static final float COMPLETE = 0.8f;

    public interface OnSwipeRightListener {
        /** progress runs from 0 to 1; swiping is true while the finger is down. */
        void onSwipeProgress(float progress, boolean swiping, boolean finished);
    }

    public interface OnAdClickListener {
        void onAdClick();
    }

    /**
     * The arrow is public, so code outside this class can read or move it directly.
     */
    public TextView arrowView;
    private OnSwipeRightListener swipeListener;
    private OnAdClickListener adClickListener;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeRightView(Context context) {
        this(context, null);
    }

    public SwipeRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TextView hint = new TextView(context);
        hint.setText("右滑解锁");
        hint.setTextColor(Color.WHITE);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        arrowView = new TextView(context);
        arrowView.setText(">>");
        arrowView.setGravity(Gravity.CENTER);
        arrowView.setTextColor(Color.WHITE);
        arrowView.setBackgroundColor(Color.parseColor("#66FFFFFF"));
        // 48 dp converted to pixels for this display gives the arrow's square size.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        addView(arrowView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnSwipeRightListener(OnSwipeRightListener listener) {
        swipeListener = listener;
    }

    public void setOnClickAdListener(OnAdClickListener listener) {
        adClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The track is the distance the arrow can travel. The floor of 1 keeps the divisions below
        // finite before layout, when both widths are 0.
        float track = Math.max(getWidth() - arrowView.getWidth(), 1);
        // The drag is clamped to [0, track]. For a 400 px view and a 100 px arrow, the track is
        // 300, so a 350 px drag gives 300 and a leftward drag gives 0. On DOWN this value uses the
        // previous downX and is not read.
        float dx = Math.max(0, Math.min(event.getX() - downX, track));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true for the rest of the gesture, even if the finger
                // comes back near the start.
                if (dx > touchSlop) {
                    dragging = true;
                }
                arrowView.setTranslationX(dx);
                notifyProgress(dx / track, true, false);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap needs both a gesture that never passed the slop and a release within it.
                if (!dragging && dx <= touchSlop) {
                    arrowView.setTranslationX(0);
                    if (adClickListener != null) {
                        adClickListener.onAdClick();
                    }
                } else if (dx / track >= COMPLETE) {
                    // The arrow snaps instantly to the track's end. Only this path reports
                    // finished as true.
                    arrowView.setTranslationX(track);
                    notifyProgress(1f, false, true);
                } else {
                    arrowView.animate().translationX(0).start();
                    notifyProgress(0f, false, false);
                }
                return true;
            // A cancelled gesture, for example one taken by a parent, is treated like a short
            // release.
            case MotionEvent.ACTION_CANCEL:
                arrowView.animate().translationX(0).start();
                notifyProgress(0f, false, false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyProgress(float progress, boolean swiping, boolean finished) {
        if (swipeListener != null) {
            swipeListener.onSwipeProgress(progress, swiping, finished);
        }
    }
}
