/*
 * Hosts a row's content and a trailing holder view side by side in a horizontal LinearLayout, and
 * reveals the holder by scrolling the whole view left by up to the holder's width.
 * onInterceptTouchEvent watches for a horizontal move past the touch slop and then claims the
 * gesture from the parent; onTouchEvent follows the finger and, on release, snaps open or shut.
 * Snapping goes through smoothScrollTo, which starts a Scroller animation that computeScroll
 * advances frame by frame and reports OFF or ON to the listener; START_SCROLL is reported when a
 * drag begins.
 */
package com.privezo.stockexchangeapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.privezo.stockexchangeapp.R;

/**
 * A list row that slides sideways to show its delete holder (R.id.holder) and handles its own
 * horizontal drags.
 */
public class SlideView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    // 2: 滑开状态
    public static final int SLIDE_STATUS_ON = 2;

    /**
     * Container from the inflated layout that receives the row content through setContentView.
     */
    private LinearLayout viewContent;
    /**
     * Its width is both the maximum scroll distance and, halved, the snap threshold.
     */
    private View holder;
    private Scroller scroller;
    private OnSlideListener onSlideListener;
    /**
     * Distance in pixels the finger must move sideways before a gesture counts as a drag.
     */
    private int touchSlop;
    /**
     * X of the last ACTION_DOWN, used for the slop test.
     */
    private float downX;
    /**
     * X of the previous event, so each move scrolls by the change since then rather than from the
     * start.
     */
    private float lastX;
    /**
     * True from the moment a horizontal drag is recognised until the finger lifts or the gesture
     * is cancelled.
     */
    private boolean dragging;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflating with this view as the root attaches slide_view's children directly to it, so
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.slide_view, this);
        viewContent = (LinearLayout) findViewById(R.id.view_content);
        holder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        viewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Closes an open row; when the row is already at 0 it does nothing, so no OFF event is sent.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A down event always resets the drag state, and because dragging is then false the press
        // still reaches the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(event.getX() - downX) > touchSlop) {
            // 横向滑动由本行处理，纵向滑动留给列表
            dragging = true;
            // Stops the list from intercepting the rest of this gesture, so later vertical drift
            // does not hand it back.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (onSlideListener != null) {
                onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
            }
        }
        // Once true, the framework sends this and later events to onTouchEvent instead of the
        // child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also recorded here for a down that reaches this view directly, for example when
                // no child consumes it.
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left lowers X, so lastX minus X is positive and the scroll
                // grows, revealing the holder. Example: scrollX 40, lastX 200, X 180 gives 60.
                int scrollX = getScrollX() + (int) (lastX - event.getX());
                lastX = event.getX();
                // Clamped to the range from 0 to the holder width: with a 120 px holder, a
                // computed 150 becomes 120 and -10 becomes 0.
                scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps open only past half the holder: with 120 px, a release at 61 opens to 120,
                // while 60 closes to 0 because 120 / 2 is 60 and the test is strictly greater.
                smoothScrollTo(getScrollX() > holder.getWidth() / 2 ? holder.getWidth() : 0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void smoothScrollTo(int x) {
        // The animation lasts 200 ms from the current offset; the listener hears the target state
        // when the animation starts, not when it ends.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        // The redraw calls computeScroll, which moves the view one step along the animation.
        invalidate();
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, x == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is finished, which ends the chain
        // of postInvalidate calls.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
