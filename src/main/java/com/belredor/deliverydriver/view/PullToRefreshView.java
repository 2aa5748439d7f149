/*
 * Adds two zero-height TextViews around the first child from the layout, and that child gets the
 * leftover height. detect runs from both onInterceptTouchEvent and onTouchEvent. It records where
 * the finger went down and marks a header or footer pull once a move passes the touch slop in a
 * direction the child can no longer scroll; that takes the touch away from the child. onTouchEvent
 * then sizes the tip to half the finger travel. On release it either collapses both tips or sets
 * refreshing and fires the matching listener, and refreshing blocks new pulls until
 * setRefreshComplete.
 */
package com.belredor.deliverydriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (list, grid or scroll view) from the layout. Pulling down at its top
 * past the header's height starts onHeaderRefresh; pulling up at its end starts onFooterRefresh
 * while loading more is enabled. The header/footer stay shown until setRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * Which tip the current gesture is pulling; NONE means the touch belongs to the content.
     */
    private static final int NONE = 0, HEADER = 1, FOOTER = 2;

    private TextView header;
    private TextView footer;
    private View content;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean enablePullToRefresh = true;
    private boolean enableLoadMore = true;
    /**
     * Set from a triggered refresh until setRefreshComplete; detect starts no pull while it is
     * set.
     */
    private boolean refreshing;
    private int pulling = NONE;
    private float downY;
    private final int touchSlop;
    /**
     * Tip height at which a release triggers the refresh: 50 dp, for example 150 px at density 3.
     */
    private final int refreshHeight;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = createTip(context);
        footer = createTip(context);
    }

    private TextView createTip(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF666666);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first inflated child is treated as the scrolling content, and it must be read
        // before the header is inserted at index 0.
        content = getChildAt(0);
        if (content != null) {
            // Zero height with weight 1 lets the content fill whatever space the tips leave.
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Tips start at height 0, so they stay hidden until a pull.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
        headerListener = l;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
        footerListener = l;
    }

    public void setEnablePullTorefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        enableLoadMore = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts as soon as detect marks a pull, so later moves come to onTouchEvent instead
        // of the content.
        return detect(ev);
    }

    /**
     * Decides from a down/move whether this touch is a pull on the header or the footer.
     */
    private boolean detect(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Each new gesture clears the previous pull direction.
            pulling = NONE;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == NONE && !refreshing && content != null) {
            float dy = ev.getY() - downY;
            // canScrollVertically(-1) being false means the content is at its top, so a downward
            // drag past the slop becomes a header pull. The footer check mirrors this at the
            // bottom, and both need a listener and the matching enable flag.
            if (dy > touchSlop && enablePullToRefresh && headerListener != null && !content.canScrollVertically(-1)) {
                pulling = HEADER;
            } else if (dy < -touchSlop && enableLoadMore && footerListener != null && !content.canScrollVertically(1)) {
                pulling = FOOTER;
            }
        }
        // Once set, pulling stays set for the rest of the gesture, so later moves keep returning
        // true.
        return pulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!detect(ev)) {
            // When no pull is active, only the down event is claimed, so a gesture no child takes
            // keeps arriving here and can still become a pull.
            return ev.getAction() == MotionEvent.ACTION_DOWN;
        }
        // Tip height is half the drag distance: a 240 px drag gives 120 px.
        int h = (int) Math.abs(ev.getY() - downY) / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pulling == HEADER) {
                    // The label switches once the tip reaches refreshHeight, the point at which a
                    // release would refresh.
                    setTip(header, h, h >= refreshHeight ? "松开后刷新" : "下拉刷新");
                } else {
                    setTip(footer, h, h >= refreshHeight ? "松开后加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Keeps the direction before it is cleared, because the refresh branch below still
                // needs it.
                int was = pulling;
                pulling = NONE;
                // A pull shorter than refreshHeight, or a cancelled gesture, collapses both tips
                // without calling any listener.
                if (h < refreshHeight || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    setRefreshComplete();
                } else if (was == HEADER) {
                    headerRefreshing();
                } else {
                    // The footer load sets the same refreshing flag as a header refresh, so
                    // neither kind of pull can start until setRefreshComplete.
                    refreshing = true;
                    setTip(footer, refreshHeight, "加载中...");
                    footerListener.onFooterRefresh(this);
                }
                break;
        }
        return true;
    }

    /**
     * Shows the header and starts a refresh, as a pull would.
     */
    public void headerRefreshing() {
        // Also usable from code without a pull; the header opens at full refresh height even when
        // no listener is set.
        refreshing = true;
        setTip(header, refreshHeight, "正在刷新...");
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    public void setRefreshComplete() {
        // Must follow each triggered refresh or load, otherwise refreshing stays true and no new
        // pull can start.
        refreshing = false;
        pulling = NONE;
        setTip(header, 0, null);
        setTip(footer, 0, null);
    }

    private void setTip(TextView tip, int height, String text) {
        tip.setText(text);
        // Changes the height inside the tip's existing LayoutParams, which exist only once
        // onFinishInflate has added the tip.
        tip.getLayoutParams().height = height;
        tip.requestLayout();
    }
}
