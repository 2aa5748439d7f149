/*
 * Tests VerticalMarqueeLayout with three strings. datas, builder and listener configure it in a
 * chain, and commit creates the displayed item. startScroll then advances the shown item once per
 * INTERVAL on the main looper until stopScroll.
 */
package com.belredor.deliverydriver.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalMarqueeLayoutTest {

    @Test
    public void cyclesThroughItemsAndReportsTheShownOneOnClick() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VerticalMarqueeLayout<String> vm = new VerticalMarqueeLayout<>(activity);
        activity.setContentView(vm);
        final List<Integer> clicked = new ArrayList<>();
        // OnItemBuilder is an inner class, so it is created through the layout instance; assemble
        // writes each string into the row view.
        vm.datas(Arrays.asList("a", "b", "c"), android.R.layout.simple_list_item_1).builder(vm.new OnItemBuilder() {
            @Override
            public void assemble(View view, String s) {
                ((TextView) view).setText(s);
            }
        }).listener(new VerticalMarqueeLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }
        });
        vm.commit();
        // The same child TextView stays in place and only its text changes as the marquee moves,
        // so one reference serves the whole test.
        TextView item = (TextView) vm.getChildAt(0);
        assertEquals("a", item.getText().toString());

        vm.startScroll();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VerticalMarqueeLayout.INTERVAL));
            shown.append(item.getText());
        }
        // Three intervals starting from a show b, then c, then a again, so the index wraps after
        // the last item.
        assertEquals("bca", shown.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VerticalMarqueeLayout.INTERVAL));
        item.performClick();
        // One more interval shows b, and a click on it reports position 1.
        assertEquals(Arrays.asList(1), clicked);

        vm.stopScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VerticalMarqueeLayout.INTERVAL * 2));
        assertEquals("b", item.getText().toString());
    }
}
