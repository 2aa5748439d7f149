/*
 * Tests TabIndicator with five identical tabs: initializeData makes one child view per tab, and a
 * click on a child selects it and reports its index to the listener. onDataChanged shows or hides
 * the child's view tagged dot.
 */
package com.belredor.deliverydriver.view.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.belredor.deliverydriver.model.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabIndicatorTest {

    @Test
    public void tappedTabIsSelectedAndOpensItsPageAndShowsItsDot() {
        TabIndicator indicator = new TabIndicator(RuntimeEnvironment.getApplication());
        ArrayList<Tab> tabs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            tabs.add(new Tab(android.R.drawable.star_on, android.R.string.ok));
        }
        indicator.initializeData(tabs);
        final List<Integer> opened = new ArrayList<>();
        indicator.setOnTabClickListener(new TabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                opened.add(index);
            }
        });
        // setCurrentTab also reaches the listener, which is why index 0 comes before 3 in the
        // opened list.
        indicator.setCurrentTab(0);
        indicator.getChildAt(3).performClick();
        assertEquals(5, indicator.getChildCount());
        assertEquals("[0, 3]", opened.toString());
        assertTrue(indicator.getChildAt(3).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        // A count of 1 for tab 4 makes its dot visible, and a count of 0 hides it as GONE rather
        // than INVISIBLE.
        indicator.onDataChanged(4, 1);
        assertEquals(View.VISIBLE, indicator.getChildAt(4).findViewWithTag("dot").getVisibility());
        indicator.onDataChanged(4, 0);
        assertEquals(View.GONE, indicator.getChildAt(4).findViewWithTag("dot").getVisibility());
    }
}
