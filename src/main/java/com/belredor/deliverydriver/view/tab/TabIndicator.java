/*
 * initializeData replaces all children with one equal-width tab per Tab, tags each with its index
 * and routes clicks to onClick. setCurrentTab marks only the matching child selected, which turns
 * its text orange through TEXT_COLORS, and calls the listener even when the index does not change.
 * onDataChanged finds a tab's dot by its tag to show or hide it. createTabView is protected so
 * subclasses can build a different tab while keeping the selection, clicks and index tags.
 */
package com.belredor.deliverydriver.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.model.Tab;

import java.util.ArrayList;

/**
 * A row of equal tabs (icon over text, with a red dot for news). setCurrentTab, or a tap on a
 * tab, selects it and tells the listener, which shows the tab's page.
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /**
     * Tag that marks the dot view so onDataChanged can find it inside a tab without holding a
     * reference.
     */
    protected static final String DOT = "dot";
    /**
     * The first matching state wins: selected views get orange, and all others fall through to
     * grey on the empty state set.
     */
    protected static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFFF8800, 0xFF666666});

    private OnTabClickListener listener;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void initializeData(ArrayList<Tab> tabs) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < tabs.size(); i++) {
            View tab = createTabView(tabs.get(i));
            // Index tag that onClick reads back to know which tab was tapped.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    protected View createTabView(Tab tab) {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(tab.iconResId);
        box.addView(icon, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        TextView text = new TextView(getContext());
        text.setText(tab.infoResId);
        text.setTextSize(12);
        text.setTextColor(TEXT_COLORS);
        box.addView(text);

        FrameLayout frame = new FrameLayout(getContext());
        // -1 is MATCH_PARENT, so the box fills the frame and the dot is drawn over it.
        frame.addView(box, new FrameLayout.LayoutParams(-1, -1));
        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xFFFF0000);
        // A red oval background forms the dot, which starts hidden.
        dot.setBackgroundDrawable(red);
        dot.setTag(DOT);
        dot.setVisibility(GONE);
        // Centred horizontally, then moved 14 dp right and 4 dp down, placing the dot by the top
        // right of the 24 dp icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = (int) (14 * dp);
        lp.topMargin = (int) (4 * dp);
        frame.addView(dot, lp);
        return frame;
    }

    public void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Selecting the frame passes the state on to its children, which colours the tab's
            // text.
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            // The listener is told even when index is out of range or already selected.
            listener.onTabClick(index);
        }
    }

    /**
     * Shows the red dot of tab index when count is above 0.
     */
    public void onDataChanged(int index, int count) {
        // An index past the last tab is ignored, and so are tabs without a dot, such as those
        // TopTabIndicator builds.
        View dot = index < getChildCount() ? getChildAt(index).findViewWithTag(DOT) : null;
        if (dot != null) {
            dot.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the tab's index, set in initializeData.
        setCurrentTab((Integer) v.getTag());
    }
}
