// Stand-in for com.santalu.autoviewpager.AutoViewPager (library not served): a support
// ViewPager that, while auto scroll is enabled and it is on screen, moves to the next page on a
// Handler timer. Indeterminate: after the last page it goes back to the first one.
package com.santalu.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoViewPager extends ViewPager {

    private static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean indeterminate;
    private boolean autoScrollEnabled;
    private boolean attached;

    private final Runnable pageOn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    setCurrentItem(next, true);
                } else if (indeterminate) {
                    setCurrentItem(0, true);
                }
            }
            schedule();
        }
    };

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(pageOn);
        if (autoScrollEnabled && attached) {
            handler.postDelayed(pageOn, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(pageOn);
        super.onDetachedFromWindow();
    }
}
