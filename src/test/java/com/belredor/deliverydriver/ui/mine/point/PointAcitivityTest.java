/*
 * Opens the points screen and checks the total, the record list, the mall toast and the rules
 * screen. A second test fills the driver's records past one page and then imitates a scroll to the
 * bottom, which loads the next page.
 */
package com.belredor.deliverydriver.ui.mine.point;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.PointModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 我的积分：总分、积分记录（滚到底再取下一页）、积分商城、积分规则。 */
public class PointAcitivityTest extends JobTest {

    @Test
    public void showsPointsRecordsAndRules() throws Exception {
        loginAsDriver();
        PointAcitivity a = Robolectric.buildActivity(PointAcitivity.class).setup().get();
        TextView total = a.findViewById(R.id.tv_point);
        ListView records = a.findViewById(R.id.lv);
        // Waits for both the total and the two default records before asserting anything.
        waitUntil("points and records", () -> total.getText().length() > 0 && records.getAdapter().getCount() == 2);
        assertEquals("320分", total.getText().toString());

        // The mall button only shows a notice toast.
        a.findViewById(R.id.bt_exit).performClick();
        assertEquals("积分商城正努力开发中，敬请期待", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.title_view_tv_right).performClick();
        // Builds the rules screen from the intent the title bar's right button started.
        PointRoleActivity r = Robolectric.buildActivity(PointRoleActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView rules = r.findViewById(R.id.common_lv);
        waitUntil("the rules", () -> rules.getAdapter().getCount() == 3);
        assertEquals("每完成一单获得10积分", rules.getAdapter().getItem(0));
    }

    @Test
    public void recordsLoadPageByPageAtTheBottom() throws Exception {
        loginAsDriver();
        // Adds ten records to the driver's two default ones, 12 in all. The first page shows 10
        // and the second the last 2, so index 11 is the last record.
        JsonArray points = driver().getAsJsonArray("points");
        for (int i = 0; i < 10; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("score", 10);
            p.addProperty("desc", "完成订单 " + i);
            // i % 9 + 1 keeps the day digit between 1 and 9, so every date stays valid.
            p.addProperty("time", "2024-06-0" + (i % 9 + 1) + " 10:00:00");
            points.add(p);
        }
        PointAcitivity a = Robolectric.buildActivity(PointAcitivity.class).setup().get();
        ListView records = a.findViewById(R.id.lv);
        waitUntil("the first page", () -> records.getAdapter().getCount() == 10);
        // 滚到列表底部停下：取第二页（接口的 pageSize 是页码）
        a.onScroll(records, 5, 5, 10);
        a.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("the second page", () -> records.getAdapter().getCount() == 12);
        // Index 11 is the final record, one of the driver's original two.
        assertEquals("邀请好友注册", ((PointModel) records.getAdapter().getItem(11)).desc);
    }
}
