/*
 * Opens the message center, waits for three messages, and checks that they are ordered newest
 * first. Clicking the task-reward message opens a web page for the task reward built for this
 * driver, while another message opens its own link under its own title.
 */
package com.belredor.deliverydriver.ui.mine.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MsgCenterActivityTest extends JobTest {

    @Test
    public void listsMessagesNewestFirstAndOpensThem() throws Exception {
        loginAsDriver();
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        waitUntil("the messages", () -> lv.getAdapter().getCount() == 3);
        // Creates the row views so that getChildAt can return them.
        shadowOf(lv).populateItems();
        // Index 0 holds the newest message and index 2 the oldest.
        assertEquals("六月任务奖励已开启", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("系统升级通知", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        // 任务奖励消息打开本司机的任务奖励页，而不是消息自带的链接
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent reward = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("任务奖励", reward.getStringExtra("title"));
        String url = reward.getStringExtra("url");
        // The reward URL has to carry this driver's account as the first query value, plus an
        // authorization parameter.
        assertTrue(url, url.contains("/v232/user/taskreward?account=" + ACCOUNT + "&") && url.contains("authorization="));

        // The second message opens the URL and title stored with it.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals("端午节活动", other.getStringExtra("title"));
        assertEquals(server.url() + "/h5/activeCenter/index.html", other.getStringExtra("url"));
    }
}
