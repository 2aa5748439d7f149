/*
 * Hosts MineCenterFragment in a bare FragmentActivity, committed synchronously into
 * android.R.id.content. The header follows "status" and "realName" from preferences, and each
 * entry starts a specific activity. After status changes to N and the host pauses and resumes, the
 * header shows the account instead of the real name, and the check entry leads to
 * AuthenticateActivity.
 */
package com.belredor.deliverydriver.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.mine.coupon.CouponActivity;
import com.belredor.deliverydriver.ui.mine.msg.MsgCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 旧版“我的”侧栏：程序里没有宿主，这里放进一个空的 FragmentActivity。 */
public class MineCenterFragmentTest extends JobTest {

    /**
     * Pops the next started-activity intent, so each call must follow exactly one click, in order.
     */
    private String next(FragmentActivity host) {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheDriverAndOpensEachEntry() throws Exception {
        loginAsDriver();
        sp().setStringData("status", "Y");
        sp().setStringData("realName", "张建国");
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = c.get();
        MineCenterFragment f = new MineCenterFragment();
        // commitNow makes the fragment's views findable on the very next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TextView check = host.findViewById(R.id.tv_tocheck), name = host.findViewById(R.id.tv_count);
        assertEquals("已认证", check.getText().toString());
        assertEquals("张建国", name.getText().toString());
        check.performClick();
        assertEquals(MineActivity.class.getName(), next(host));
        host.findViewById(R.id.tv_invite).performClick();
        assertEquals(CouponActivity.class.getName(), next(host));
        host.findViewById(R.id.tv_msg).performClick();
        assertEquals(MsgCenterActivity.class.getName(), next(host));
        // Opening the message centre also sets the "read" flag in preferences.
        assertTrue(sp().getBooleanData("read", false));

        // 回到页面时按新的认证状态显示
        sp().setStringData("status", "N");
        // Pause then resume drives the fragment through resume; the asserts below require it to
        // redraw from the new status.
        c.pause().resume();
        assertEquals("去认证", check.getText().toString());
        // With status N the name line falls back to the account.
        assertEquals(ACCOUNT, name.getText().toString());
        check.performClick();
        assertEquals(AuthenticateActivity.class.getName(), next(host));
    }
}
