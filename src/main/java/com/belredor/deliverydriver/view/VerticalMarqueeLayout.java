/*
 * Configured through the chainable datas, builder and listener setters; commit then inflates a
 * single item view and binds position 0 through the builder. startScroll posts the next runnable.
 * That runnable advances position around the list, rebinds the same view, plays a slide-in from
 * the layout's full height and reposts itself every INTERVAL until stopScroll. Only one view is
 * ever inflated, and scrolling replaces its contents rather than the view.
 */
package com.belredor.deliverydriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows one item of datas at a time, built from the item layout by the OnItemBuilder; while
 * scrolling, the next item slides in from below every INTERVAL ms, back to the first after the
 * last. A click reports the shown item's position.
 */
public class VerticalMarqueeLayout<T> extends LinearLayout {

    public static final int INTERVAL = 3000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * An inner, non-static class so assemble can take the layout's T; each instance needs an
     * enclosing VerticalMarqueeLayout.
     */
    public abstract class OnItemBuilder {
        public abstract void assemble(View view, T t);
    }

    private List<T> datas;
    private int layoutId;
    private OnItemBuilder builder;
    private OnItemClickListener listener;
    private View itemView;
    /**
     * Index into datas of the item on show; the click listener reads it at click time, so it
     * reports the item shown at that moment.
     */
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (datas != null && !datas.isEmpty()) {
                // Wraps to 0 after the last item: with 3 items, position 2 becomes 0.
                position = (position + 1) % datas.size();
                // If commit has not built a view yet, bind runs commit, which resets position to
                // 0.
                bind();
                TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
                in.setDuration(500);
                itemView.startAnimation(in);
            }
            // Reposts even while datas is empty, so the loop continues until stopScroll.
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalMarqueeLayout(Context context) {
        super(context);
    }

    public VerticalMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMarqueeLayout<T> datas(List<T> datas, int layoutId) {
        // The list reference is stored as given; the view shows it only after commit or at the
        // next scroll step.
        this.datas = datas;
        this.layoutId = layoutId;
        return this;
    }

    public VerticalMarqueeLayout<T> builder(OnItemBuilder builder) {
        this.builder = builder;
        return this;
    }

    public VerticalMarqueeLayout<T> listener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the item view and shows the first item.
     */
    public void commit() {
        // Clears the view and position before checking datas, so a null or empty list leaves the
        // layout blank.
        removeAllViews();
        itemView = null;
        position = 0;
        if (datas == null || datas.isEmpty()) {
            return;
        }
        itemView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        addView(itemView);
        bind();
    }

    public void startScroll() {
        // Removing any pending step first keeps a single step queued, however often this is
        // called.
        stopScroll();
        postDelayed(next, INTERVAL);
    }

    public void stopScroll() {
        removeCallbacks(next);
    }

    private void bind() {
        if (itemView == null) {
            // No view yet means commit never ran, so this builds it; commit then calls bind again
            // once itemView exists.
            commit();
        } else if (builder != null) {
            builder.assemble(itemView, datas.get(position));
        }
    }
}
