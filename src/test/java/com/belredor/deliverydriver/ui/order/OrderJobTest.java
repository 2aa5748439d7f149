/*
 * Shared helpers for the order tests, built on JobTest. give edits seeded orders in place, and
 * shoot and alert consume the camera intent and the prompt dialog. The lookups read views by id or
 * by exact text.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/** 订单各步的测试共用：把种子订单交给司机、相机、提示框、按文字找控件 */
abstract class OrderJobTest extends JobTest {

    /** 种子里的订单，由种子司机接下并处于 status（后台能做的那样） */
    JsonObject give(String orderNum, int status) {
        // orderState hands back the live order object, so assertions made later on the returned
        // object see the changes the app caused.
        JsonObject o = orderState(orderNum);
        o.addProperty("driver", ACCOUNT);
        o.addProperty("status", status);
        return o;
    }

    /** 相机拍下一张照片交回界面（相机的 intent 不再算作下一个打开的界面） */
    void shoot(Activity screen) throws Exception {
        // Checking the capture intent also takes it off the started-activity queue.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app()).getNextStartedActivity().getAction());
        answerCamera(screen);
    }

    /** 等到弹出内容以 content 开头的提示框 */
    Dialog alert(String content) {
        return dialog(R.id.dialog_operate_content, content);
    }

    /** 屏幕上文字正好是 text 的那个控件 */
    static View byText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches every view whose text contains the string, ignoring case, so
        // the loop keeps only an exact match.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // An AssertionError makes a missing view fail the test the same way a failed assertion
        // does.
        throw new AssertionError("no view reads " + text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(Activity a) {
        return text(a, R.id.title_view_tv_text);
    }
}
