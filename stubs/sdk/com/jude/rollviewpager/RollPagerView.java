package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

/**
 * Stand-in for the RollViewPager library, which no package registry serves: a carousel on the
 * support library's ViewPager that turns to the next page every play delay, with a row of points
 * (one a page) at its foot.
 */
public class RollPagerView extends RelativeLayout {
    private ViewPager viewPager;
    private ColorPointHintView hintView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int playDelay;
    private int animationDuration = 250;

    private Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                updateHint();
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, playDelay);
        }
    };

    /**
     * Unlike RollViewPager, which also reads its play delay and hint settings from XML attributes,
     * this stub passes the attributes only to RelativeLayout, so pages turn on their own only
     * after setPlayDelay and points show only after setHintView.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(android.R.id.list);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
        try {
            // the pager's own scroller decides how long a page turn takes
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new Scroller(context, (Interpolator) null) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, animationDuration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // the pager keeps its own duration
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        updateHint();
    }

    public void setPlayDelay(int delay) {
        playDelay = delay;
        handler.removeCallbacks(turn);
        if (delay > 0) {
            handler.postDelayed(turn, delay);
        }
    }

    public void setAnimationDurtion(int duration) {
        animationDuration = duration;
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(hint, params);
        updateHint();
    }

    private void updateHint() {
        if (hintView != null && viewPager.getAdapter() != null) {
            hintView.setCurrent(viewPager.getAdapter().getCount(), viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(turn);
    }
}
