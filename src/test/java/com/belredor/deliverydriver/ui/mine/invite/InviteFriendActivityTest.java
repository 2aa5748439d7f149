/*
 * Opens the invite screen, waits for the driver's invite code to load, and checks the code line,
 * the invite count with its reward, and that the rules button in the title bar is shown. Clicking
 * that button starts the explanation screen, whose text lists the rules one after another, each
 * followed by a blank line.
 */
package com.belredor.deliverydriver.ui.mine.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InviteFriendActivityTest extends JobTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheInviteCodeAndItsRules() throws Exception {
        loginAsDriver();
        InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        View rules = a.findViewById(R.id.title_view_tv_right);
        // A non-empty code line shows the request has returned; the visibility of the rules button
        // is checked only after that.
        waitUntil("the share code", () -> text(a, R.id.tv_invite_code).length() > 0);
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertEquals("您的邀请码：ZJG10001", text(a, R.id.tv_invite_code));
        assertEquals("已邀请3人，获得奖励60积分", text(a, R.id.tv_invite_notice));

        rules.performClick();
        // Builds the explanation screen from the intent the rules button started.
        Intent next = shadowOf(a).getNextStartedActivity();
        InviteExplanationActivity e = Robolectric.buildActivity(InviteExplanationActivity.class, next).setup().get();
        assertEquals("1、好友通过您的邀请码注册成为司机\n\n2、好友完成首单后您获得20积分\n\n", text(e, R.id.tv));
    }
}
