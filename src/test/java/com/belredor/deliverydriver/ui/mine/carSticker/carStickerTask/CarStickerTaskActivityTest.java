/*
 * Two tests over the car-sticker monthly task. The first makes today a task day in the server
 * rules and calls the web page's JavaScript bridge directly. It follows each started intent
 * through the task, details and upload screens, takes two photos, submits, and hands the upload
 * result back to the details screen, whose row then reads "under review". The second gives a past
 * month a zero reward and expects its days to show "not uploaded", a failure hint, and rows that
 * start nothing when clicked.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ConfirmReceiptActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 车贴月度任务：今天是任务日，上传当天的车贴照片。 */
public class CarStickerTaskActivityTest extends JobTest {

    @Test
    public void uploadsTodaysStickerPhotos() throws Exception {
        loginAsDriver();
        sp().setStringData("status", "Y");
        JsonArray days = new JsonArray();
        // Uses the current day so the task is active whenever the test runs; the details hint
        // later repeats this number.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        days.add(today);
        server.state().getAsJsonObject("rules").getAsJsonObject("carPaste").add("taskDays", days);

        Intent page = new Intent(app(), WebViewActivity.class).putExtra("url", server.url() + "/h5/activeCenter/index.html");
        // Robolectric's WebView runs no script, so the test checks that the served page contains
        // the bridge call and then makes that call itself.
        assertTrue(page(page.getStringExtra("url")).contains("android.JSToAppOfCarsticker('2')"));
        // Fetches the object registered as "android" on the WebView and calls it with "2", which
        // should start CarStickerTaskActivity.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ((WebViewActivity.AndroidtoJs) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("android"))
                .JSToAppOfCarsticker("2");
        // Building from the started intent keeps its extras.
        CarStickerTaskActivity tasks = Robolectric.buildActivity(CarStickerTaskActivity.class, nextActivity(CarStickerTaskActivity.class)).setup().get();
        TextView progress = tasks.findViewById(R.id.tvProgress);
        TextView settlement = tasks.findViewById(R.id.tvRewardDay);
        // Both labels are filled asynchronously from the server, so the test waits until both are
        // non-empty.
        waitUntil("the month's task", () -> progress.getText().length() > 0 && settlement.getText().length() > 0);
        // One task day this month, none uploaded yet: "0/1".
        assertEquals("0/1", progress.getText().toString());
        assertEquals("(每月5日结算上月奖励)", settlement.getText().toString());
        tasks.findViewById(R.id.ll_currentTak).performClick();

        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, nextActivity(TaskDetailsActivity.class)).setup().get();
        ListView list = details.findViewById(R.id.taskDetails_list);
        waitUntil("the task days", () -> list.getAdapter().getCount() == 1);
        assertEquals("备注：每月" + today + "号自动激活上传入口。", ((TextView) details.findViewById(R.id.tvTaskHint)).getText().toString());
        assertEquals("待上传", rowStatus(list));
        shadowOf(list).performItemClick(0);

        // The upload screen is started for a result. The test builds it from that intent and later
        // delivers its result by hand, since Robolectric does not link the two activities.
        Intent upload = shadowOf(details).getNextStartedActivityForResult().intent;
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class, upload).setup().get();
        assertEquals("上传车贴", ((TextView) receipt.findViewById(R.id.title_view_tv_text)).getText().toString());
        // Resetting toasts before each slot makes the wait see only this slot's success toast, not
        // the previous one.
        for (int slot : new int[]{R.id.ivLeft, R.id.ivRight}) {
            ShadowToast.reset();
            receipt.findViewById(slot).performClick();
            answerCamera(receipt);
            waitUntil("a photo", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        receipt.findViewById(R.id.subBtn).performClick();
        waitUntil("the submit", receipt::isFinishing);
        // Passes the receipt screen's result code and intent back to the details screen, which
        // must then show the day as under review.
        shadowOf(details).receiveResult(upload, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        waitUntil("the day under review", () -> "审核中".equals(rowStatus(list)));
    }

    @Test
    public void pastMonthsAreOnlyShownWithTheirOwnReward() throws Exception {
        loginAsDriver();
        // May was missed (no reward) while this month's task pays 100
        driver().getAsJsonArray("historyTask").get(0).getAsJsonObject().addProperty("rewardAmount", 0.0);
        CarStickerTaskActivity tasks = Robolectric.buildActivity(CarStickerTaskActivity.class).setup().get();
        ListView history = tasks.findViewById(R.id.task_list);
        // Only one past month is listed.
        waitUntil("the past months", () -> history.getAdapter().getCount() == 1);
        shadowOf(history).performItemClick(0);

        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, nextActivity(TaskDetailsActivity.class)).setup().get();
        ListView list = details.findViewById(R.id.taskDetails_list);
        // That month has four task days.
        waitUntil("May's task days", () -> list.getAdapter().getCount() == 4);
        assertEquals("未上传", rowStatus(list));
        assertEquals("好可惜，该任务未完成哦！下次继续努力哦！", ((TextView) details.findViewById(R.id.tvTaskHint)).getText().toString());
        shadowOf(list).performItemClick(0);
        // A past month's day row opens no upload screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * populateItems lays out the list so child 0 exists; only the first row's status is read.
     */
    private static String rowStatus(ListView list) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString();
    }
}
