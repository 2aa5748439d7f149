/*
 * Drives a paid order from the rating screen to the red packet. Preferences are first seeded the
 * way the main screen leaves them. Each screen's started intent is then built into the next
 * activity. At the end, the order's live JSON and the driver's balance are read back to check what
 * the server recorded.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends OrderJobTest {

    @Test
    public void ratesTheShipperAndOpensTheRedPacket() throws Exception {
        loginAsDriver();
        // 主界面登录后存下的评价标签与奖励开关
        sp().setStringData("comment_label", server.state().getAsJsonObject("rules").get("evaluationLabels").toString());
        // With the reward switch at 1, the test expects a finished rating to lead on to
        // GetPcketActivity.
        sp().setIntData("isOpenReward", 1);
        String orderNum = "DD20240601001";
        JsonObject o = give(orderNum, 13);
        server.markPaid(orderNum, 6);
        // Read before the packet is opened, so the later check can expect exactly this plus 1.26;
        // for example, 10.00 becomes 11.26.
        double balance = driver().get("amount").getAsDouble();

        // 订单行“评价领红包”打开评价页
        Intent toComment = new Intent(app(), CommentActivity.class).putExtra("id", orderNum).putExtra("payType", 6);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
        comment.findViewById(R.id.btn_sure).performClick();
        // Submitting before any star is set is refused with a toast.
        assertEquals("必须选择评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rb_start)).setRating(4);
        // Labels are found by their visible text, and the server stores the two picked here as
        // "装卸顺利#沟通顺畅".
        byText(comment, "装卸顺利").performClick();
        byText(comment, "沟通顺畅").performClick();
        ((EditText) comment.findViewById(R.id.feedback_et_content)).setText("很好");
        comment.findViewById(R.id.btn_sure).performClick();
        Intent toPacket = nextActivity(GetPcketActivity.class);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isFinishing());
        // The score, the joined labels and the free text all land on the order itself, as
        // driverEvaluationScore, driverLabel and driverComment.
        assertEquals(4.0, o.get("driverEvaluationScore").getAsDouble(), 0);
        assertEquals("装卸顺利#沟通顺畅", o.get("driverLabel").getAsString());
        assertEquals("很好", o.get("driverComment").getAsString());

        GetPcketActivity packet = Robolectric.buildActivity(GetPcketActivity.class, toPacket).setup().get();
        packet.findViewById(R.id.iv_get_packet_open).performClick();
        Intent toInfo = nextActivity(RedPacketInfoActivity.class);
        assertTrue(packet.isFinishing());
        RedPacketInfoActivity info = Robolectric.buildActivity(RedPacketInfoActivity.class, toInfo).setup().get();
        assertEquals("恭喜获得我要56评价红包！", text(info, R.id.tv_title));
        assertEquals("  1.26 元", text(info, R.id.tv_red_packet));
        // The delta absorbs floating-point error from adding 1.26 to a double balance.
        assertEquals(balance + 1.26, driver().get("amount").getAsDouble(), 1e-6);
        info.findViewById(R.id.tv_red_packet_go).performClick();
        assertTrue(info.isFinishing());
    }
}
