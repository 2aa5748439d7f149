/*
 * Tests PullToRefreshView around a two-row ListView: setUp builds the view, lays it out at 480x800
 * and counts header and footer callbacks, and each test feeds it synthetic drags through
 * dispatchTouchEvent. Pulling down fires the header listener and pulling up fires the footer
 * listener. setRefreshComplete and setEnablePullLoadMoreDataStatus decide whether a later pull
 * fires again.
 */
package com.belredor.deliverydriver.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshViewTest {

    private PullToRefreshView p2rv;
    private int headers, footers;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        p2rv = new PullToRefreshView(activity);
        ListView lv = new ListView(activity);
        lv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"1", "2"}));
        p2rv.addView(lv);
        // The view is built in code rather than inflated, so onFinishInflate, which Android calls
        // only after XML inflation, is called by hand before layout.
        p2rv.onFinishInflate();
        activity.setContentView(p2rv);
        p2rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        p2rv.layout(0, 0, 480, 800);
        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                headers++;
            }
        });
        p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                footers++;
            }
        });
    }

    /**
     * Sends a down, then ten moves in equal steps, then an up; drag(100, 500) moves 40 pixels per
     * step.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        p2rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            p2rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        p2rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownPastTheHeaderRefreshesOnceUntilComplete() {
        // A 30-pixel pull does not get past the header, so no callback fires.
        drag(100, 130);
        assertEquals(0, headers);
        drag(100, 500);
        // While the first refresh is still running, a second full pull adds no callback.
        drag(100, 500);
        assertEquals(1, headers);
        p2rv.setRefreshComplete();
        drag(100, 500);
        assertEquals(2, headers);
        assertEquals(0, footers);
    }

    @Test
    public void pullUpLoadsMoreOnlyWhileEnabled() {
        p2rv.setEnablePullLoadMoreDataStatus(false);
        // A 500-pixel pull up; with load-more disabled it fires nothing.
        drag(600, 100);
        assertEquals(0, footers);
        p2rv.setEnablePullLoadMoreDataStatus(true);
        drag(600, 100);
        assertEquals(1, footers);
        assertEquals(0, headers);
    }
}
