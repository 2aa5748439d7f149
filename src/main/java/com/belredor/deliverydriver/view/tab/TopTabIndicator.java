/*
 * Overrides only how a single tab is built: centred text filling the tab above a 2 dp strip whose
 * background is the tab's iconResId drawable. Adding, tagging, clicks and selection all stay with
 * the base class, and these tabs have no dot.
 */
package com.belredor.deliverydriver.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.model.Tab;

/**
 * Text tabs with the tab's line drawable under the selected one (the order lists).
 */
public class TopTabIndicator extends TabIndicator {

    public TopTabIndicator(Context context) {
        super(context);
    }

    public TopTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTabView(Tab tab) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        TextView text = new TextView(getContext());
        text.setText(tab.infoResId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(TEXT_COLORS);
        // Weight 1 gives the text all of the height except the strip's.
        box.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        View line = new View(getContext());
        // Selection set on the box by setCurrentTab reaches this view, so a state-list background
        // can change with it.
        line.setBackgroundResource(tab.iconResId);
        box.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density)));
        return box;
    }
}
