/*
 * Draws one page-wide bar whose left edge is padding-left plus the page width times (position +
 * offset). For example, 300px shared by 3 pages at position 1, offset 0.5 puts it at 150.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for ViewPagerIndicator's underline indicator (served only as an apklib): a line under
 * the current page's share of the width that follows the pager as it scrolls. It becomes the
 * pager's page-change listener and passes each change on to the listener set on it; with fades
 * on, the line hides while the pager rests.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean fades = true;
    private boolean moving;
    private int position;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        position = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        position = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // With fades on, the line hides at once while the pager is idle, where the library fades
        // it out gradually after a delay.
        if (adapter == null || adapter.getCount() == 0 || (fades && !moving)) {
            return;
        }
        float page = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) adapter.getCount();
        float left = getPaddingLeft() + page * (position + offset);
        canvas.drawRect(left, getPaddingTop(), left + page, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (!moving) {
            this.position = position;
            offset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        moving = state != ViewPager.SCROLL_STATE_IDLE;
        invalidate();
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
