/*
 * Tests the message tab (tab index 3). It adds 17 messages to the fake server and expects a first
 * page of 15, then all 20 after a pull-up gesture. Clicking a message opens WebViewActivity with
 * that message's page, records its id as read in SignMessageImpl and hides its red dot. The
 * task-reward message opens the task-reward page for this account.
 */
package com.belredor.deliverydriver.ui.message;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.db.SignMessageImpl;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageListFragmentTest extends JobTest {

    @Test
    public void pagesOfMessagesOpenTheirPagesAndStayRead() throws Exception {
        // The id also sets the day of the month, so i = 4 gives an addtime of 2024-04-04 09:00:00.
        for (int i = 4; i <= 20; i++) { // 后台另发的 17 条旧消息：共 20 条，两页
            JsonObject m = new JsonObject();
            m.addProperty("id", i);
            m.addProperty("title", "通知" + i);
            m.addProperty("url", "{base}/h5/notice/" + i + ".html");
            m.addProperty("addtime", String.format("2024-04-%02d 09:00:00", i));
            server.state().getAsJsonArray("messages").add(m);
        }
        loginAsDriver();
        Fragment tab = openTab(3, "MessageListFragment");
        ListView list = tab.getView().findViewById(R.id.lv);
        waitUntil("the first page", () -> list.getAdapter().getCount() == 15);

        list.setSelection(14); // 滚到底再上拉，加载下一页
        // The pull-up only loads a page once the list cannot scroll further, so the bottom is
        // awaited first.
        waitUntil("the list's end", () -> !list.canScrollVertically(1));
        View pull = tab.getView().findViewById(R.id.p2rv);
        long t = SystemClock.uptimeMillis();
        // Each pair is {action, y} at a fixed x of 100, dragging from y = 600 up to 100 with one
        // shared timestamp.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        waitUntil("the second page", () -> list.getAdapter().getCount() == 20);

        // Builds a fresh row from the adapter; position 1 is passed as both position and id to
        // performItemClick.
        View row = list.getAdapter().getView(1, null, list); // 第二新的：端午节活动
        assertEquals("端午节活动", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_redDot).getVisibility());
        list.performItemClick(row, 1, 1);
        Intent page = nextActivity(WebViewActivity.class);
        assertEquals(server.url() + "/h5/activeCenter/index.html", page.getStringExtra("url"));
        // Opening message "2" stores its id locally, and a newly built row for it then shows no
        // red dot.
        assertTrue(new SignMessageImpl().isExist("2"));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_redDot).getVisibility());

        // Row 0 is the task-reward message, whose URL must carry the logged-in account.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // 任务奖励消息打开任务奖励页
        page = nextActivity(WebViewActivity.class);
        assertEquals("任务奖励", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("/v232/user/taskreward?account=" + ACCOUNT));
    }
}
