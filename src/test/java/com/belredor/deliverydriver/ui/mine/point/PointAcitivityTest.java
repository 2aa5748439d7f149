package com.belredor.deliverydriver.ui.mine.point;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PointAcitivityTest extends JobTest {

    @Test
    public void showsPointsRecordsAndRules() throws Exception {
        loginAsDriver();
        PointAcitivity a = Robolectric.buildActivity(PointAcitivity.class).setup().get();
        TextView total = a.findViewById(R.id.tv_point);
        ListView records = a.findViewById(R.id.lv);
        waitUntil("points and records", () -> total.getText().length() > 0 && records.getAdapter().getCount() > 0);
        assertEquals("320分", total.getText().toString());
        assertEquals(2, records.getAdapter().getCount());

        a.findViewById(R.id.bt_exit).performClick();
        assertEquals("积分商城正努力开发中，敬请期待", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.title_view_tv_right).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        PointRoleActivity r = Robolectric.buildActivity(PointRoleActivity.class, rules).setup().get();
        ListView list = r.findViewById(R.id.common_lv);
        waitUntil("the rules", () -> list.getAdapter().getCount() > 0);
        assertEquals("每完成一单获得10积分", list.getAdapter().getItem(0));
    }
}
