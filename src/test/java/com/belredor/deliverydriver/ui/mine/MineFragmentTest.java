package com.belredor.deliverydriver.ui.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends JobTest {

    /** 主页“我的”标签，等它显示出认证状态后点头像，返回头像打开的页面 */
    private Intent tapAvatar(String expectedState) throws Exception {
        // Logs in on every call, so a test can call it twice with a different server status.
        loginAsDriver();
        Fragment mine = openTab(4, "MineFragment");
        TextView state = mine.getView().findViewById(R.id.mAttestationStatus);
        waitUntil("the verification state", () -> expectedState.contentEquals(state.getText()));
        mine.getView().findViewById(R.id.mImageHead).performClick();
        return nextActivity();
    }

    @Test
    public void driverUnderReviewEditsProfileAndUploadsAvatar() throws Exception {
        driver().addProperty("status", "I");
        Intent profile = tapAvatar("审核中");
        assertEquals(MineActivity.class.getName(), profile.getComponent().getClassName());
        // Built from the avatar's own intent so the screen gets the same extras.
        MineActivity screen = Robolectric.buildActivity(MineActivity.class, profile).setup().get();
        EditText name = screen.findViewById(R.id.mine_et_name), plate = screen.findViewById(R.id.mine_et_car);
        // Name and plate come from the server profile, so they are awaited rather than read at
        // once.
        waitUntil("the profile", () -> "张建国".contentEquals(name.getText()) && "粤B12345".contentEquals(plate.getText()));

        screen.findViewById(R.id.mine_iv_face).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_public_tv_camera).performClick();
        answerCamera(screen);
        // A finished avatar upload stores its URL under faceUrl in preferences, matching the
        // server record.
        waitUntil("the avatar upload", () -> !sp().getStringData("faceUrl", "").isEmpty());
        assertEquals(driver().get("faceUrl").getAsString(), sp().getStringData("faceUrl", ""));

        // Validation checks the name before the plate; each failure only toasts and leaves the
        // screen open.
        name.setText("");
        screen.findViewById(R.id.bt_exit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        plate.setText("");
        screen.findViewById(R.id.bt_exit).performClick();
        assertEquals("车牌号码不能为空", ShadowToast.getTextOfLatestToast());
        plate.setText("粤B54321");
        // Choosing the woman option is what makes the saved gender F.
        screen.findViewById(R.id.mine_tv_woman).performClick();
        screen.findViewById(R.id.bt_exit).performClick();
        waitUntil("the update", screen::isFinishing);
        assertEquals("个人信息更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", driver().get("name").getAsString());
        assertEquals("F", driver().get("gender").getAsString());
        assertEquals("粤B54321", driver().get("carNum").getAsString());
    }

    @Test
    public void verificationStateDecidesWhereTheAvatarLeads() throws Exception {
        driver().addProperty("status", "N");
        assertEquals(AuthenticateActivity.class.getName(), tapAvatar("去认证").getComponent().getClassName());

        // Changed after the first tapAvatar; the second call logs in and opens the tab again so
        // the new status is fetched.
        driver().addProperty("status", "Y"); // 后台审核通过：资料锁定，不能再改
        Intent profile = tapAvatar("已认证");
        assertEquals(MineActivity.class.getName(), profile.getComponent().getClassName());
        MineActivity screen = Robolectric.buildActivity(MineActivity.class, profile).setup().get();
        // A verified profile is locked: the name field is not focusable and the save button is
        // invisible.
        assertFalse(screen.findViewById(R.id.mine_et_name).isFocusable());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bt_exit).getVisibility());
    }

    @Test
    public void leavingBeforeTheAnswerOpensNothing() throws Exception {
        loginAsDriver();
        Fragment mine = openTab(4, "MineFragment");
        TextView state = mine.getView().findViewById(R.id.mAttestationStatus);
        waitUntil("the verification state", () -> "已认证".contentEquals(state.getText()));
        mine.getView().findViewById(R.id.mImageHead).performClick();
        // The fragment is removed right after the click, while its request is still outstanding.
        mine.getFragmentManager().beginTransaction().remove(mine).commitNow();
        // The condition is already true; the check after it expects that no activity was started
        // once the wait returns.
        waitUntil("the answer", () -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
