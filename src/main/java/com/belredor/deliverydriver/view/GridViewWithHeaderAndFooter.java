/*
 * A GridView that shows one full-width header above its items. When a header and an adapter are
 * both set, setAdapter wraps the caller's adapter in HeaderAdapter, which shifts every item down
 * by one row. Position 0 is the header in a FullWidthLayout, positions 1 to columns()-1 are spacer
 * cells, and items start at columns(). The column count comes from the setNumColumns override, and
 * GridView's own constructor also calls that override. HeaderAdapter passes data changes from the
 * wrapped adapter to the grid for as long as the grid observes it.
 */
package com.belredor.deliverydriver.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with a header view above the items, as wide as the grid: the header takes the first
 * row (its first cell, drawn across the row; the other cells of that row stay empty, as tall as the header).
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Only one header is kept, and calling addHeaderView again replaces it.
     */
    private View header;
    /**
     * The caller's unwrapped adapter, kept so that adding a header can wrap it afterwards.
     */
    private ListAdapter items;
    /**
     * Recorded through the setNumColumns override, so it is also set when the column count comes
     * from XML.
     */
    private int numColumns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        header = v;
        // Passing the stored adapter to setAdapter again builds a new wrapper that includes the
        // header.
        setAdapter(items);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        items = adapter;
        // Wrapping happens only when both a header and an adapter exist. Otherwise the grid gets
        // the caller's adapter or null unchanged.
        super.setAdapter(header == null || adapter == null ? adapter : new HeaderAdapter());
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    private int columns() {
        // Never below 1. AUTO_FIT (-1) or 0 counts as one column, which puts the items right after
        // the header.
        return Math.max(1, numColumns);
    }

    /**
     * Measured as wide as the grid, so that it spans the whole first row.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus this frame's own padding. Clamping at 0 keeps the
            // width spec from going negative.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        /**
         * Fixed when the wrapper is built. A later setAdapter builds a new wrapper rather than
         * changing this one.
         */
        private final ListAdapter source = items;
        /**
         * Forwards changes and invalidation of the wrapped adapter to this wrapper's observers, so
         * the grid refreshes.
         */
        private final DataSetObserver relay;
        private int observers;

        HeaderAdapter() {
            relay = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // The relay is attached to the wrapped adapter only while this wrapper has at least
            // one observer.
            if (observers++ == 0) {
                source.registerDataSetObserver(relay);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            // The count is checked first so that an extra unregister cannot drive it below zero or
            // detach the relay twice.
            if (observers > 0 && --observers == 0) {
                source.unregisterDataSetObserver(relay);
            }
        }

        @Override
        public int getCount() {
            // For example, 3 columns and 10 items give 13 positions: 0 is the header, 1 and 2 are
            // spacers, and 3 to 12 are items 0 to 9.
            return columns() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            // The header and spacer positions have no data item.
            return position < columns() ? null : items.getItem(position - columns());
        }

        @Override
        public long getItemId(int position) {
            return position < columns() ? -1 : items.getItemId(position - columns());
        }

        @Override
        public boolean isEnabled(int position) {
            // The header and the spacers can never be clicked or selected.
            return position >= columns() && items.isEnabled(position - columns());
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types: n for the header frame and n+1 for spacers, where n is the
            // wrapped adapter's type count.
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // For example, a wrapped adapter with one type gives the header type 1 and spacers
                // type 2, so recycled views never cross between them.
                return items.getViewTypeCount();
            }
            return position < columns() ? items.getViewTypeCount() + 1 : items.getItemViewType(position - columns());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // A View can have only one parent, so an existing frame is returned as it is
                // instead of adding the header to a second frame.
                if (header.getParent() instanceof FullWidthLayout) {
                    return (View) header.getParent();
                }
                FullWidthLayout frame = new FullWidthLayout(getContext());
                frame.addView(header);
                return frame;
            }
            if (position < columns()) {
                // A grid row ends at its last cell's bottom, so the empty cells are as tall as the header.
                return convertView != null ? convertView : new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Each spacer is as wide as its column and takes the height the header
                        // currently has. For example, a 200 px header gives 200 px spacers.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
            }
            // The position is shifted back, so the wrapped adapter sees its own indices from 0.
            return items.getView(position - columns(), convertView, parent);
        }
    }
}
