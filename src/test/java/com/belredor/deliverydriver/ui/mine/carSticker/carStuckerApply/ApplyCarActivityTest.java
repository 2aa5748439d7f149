/*
 * Drives the car-sticker flow through real activities built with Robolectric: the activity page's
 * JS bridge opens the application form, the record screen shows the review state, and the receipt
 * screen uploads body photos. Each later screen is built from the intent the previous one started,
 * taken with nextActivity, so the steps have to run in the order written. The JSON object from
 * driver() is shared with the server: tests edit it to change what the app is sent, and read it
 * back to check what the app wrote. Every photo is taken by clicking a slot and then calling
 * answerCamera, and each upload is awaited through its success toast.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 车贴：从活动页申请、后台审核、确认签收（拍照上传）。 */
public class ApplyCarActivityTest extends JobTest {

    /** 活动页的 JS 桥打开车贴申请（已认证司机）：页面的“车贴申请”按钮 */
    private WebViewActivity.AndroidtoJs page() throws Exception {
        // Confirms the served page really calls the bridge with '1', so calling
        // JSToAppOfCarsticker("1") directly below does what the page's button would do.
        assertTrue(page(server.url() + "/h5/activeCenter/index.html").contains("android.JSToAppOfCarsticker('1')"));
        Intent start = new Intent(app(), WebViewActivity.class).putExtra("title", "活动").putExtra("url", server.url() + "/h5/activeCenter/index.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        // Fetches the object the WebView registered under "android", so the test can call the
        // bridge method without running any JavaScript.
        return (WebViewActivity.AndroidtoJs) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("android");
    }

    @Test
    public void applyThenConfirmReceiptWithPhotos() throws Exception {
        loginAsDriver();
        // Status "Y" passes the bridge's check; the second test shows that "I" is refused. With
        // this car name, left and right photos are enough to submit, as the end of this test
        // shows.
        sp().setStringData("status", "Y");
        sp().setStringData("carName", "小面包车");
        page().JSToAppOfCarsticker("1");
        ApplyCarActivity apply = Robolectric.buildActivity(ApplyCarActivity.class, nextActivity(ApplyCarActivity.class)).setup().get();
        ((EditText) apply.findViewById(R.id.edName)).setText("张建国");
        apply.findViewById(R.id.rl_address).performClick();
        // The region picker opens as a popup window. The nested child path clicks the entry at
        // index 1 of the innermost group, and the address assertion below shows which region that
        // picks.
        ViewGroup picker = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        ((EditText) apply.findViewById(R.id.edDetailsAddr)).setText("机场路1号");
        // A delivery method is required; the second test shows that submitting without one is
        // refused.
        apply.findViewById(R.id.rbMail).performClick();
        apply.findViewById(R.id.sumbitBtn).performClick();

        // Keeps the controller, not just the activity, so the screen can be paused and resumed
        // later to pick up the edited record.
        ActivityController<ApplyCarRecordActivity> rc = Robolectric.buildActivity(ApplyCarRecordActivity.class, nextActivity(ApplyCarRecordActivity.class)).setup();
        TextView status = rc.get().findViewById(R.id.tvStatus);
        waitUntil("the application", () -> "审核中".equals(status.getText().toString()));
        assertEquals("广东省广州市白云区机场路1号", ((TextView) rc.get().findViewById(R.id.tvAddress)).getText().toString());
        // While the application is under review, the confirm-receipt button stays hidden.
        assertEquals(View.GONE, rc.get().findViewById(R.id.okBtn).getVisibility());

        // 后台审核通过并寄出
        JsonObject ap = driver().getAsJsonObject("carPasteApply");
        // Edits the driver's application record in place: checkFlag 2 and an express number are
        // what the next fetch turns into the approved, shipped state checked below.
        ap.addProperty("checkFlag", 2);
        ap.addProperty("expressNum", "SF1001");
        // Cycles the activity through pause and resume so it shows the edited record before the
        // wait below.
        rc.pause().resume();
        Button ok = rc.get().findViewById(R.id.okBtn);
        waitUntil("the approval", () -> "审核通过".equals(status.getText().toString()));
        assertEquals("确认签收", ok.getText().toString());
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("SF1001", ((TextView) rc.get().findViewById(R.id.tvExpressNo)).getText().toString());
        ok.performClick();

        // Opens the receipt screen from the intent started by the confirm button.
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class, nextActivity(ConfirmReceiptActivity.class)).setup().get();
        receipt.findViewById(R.id.ivLeft).performClick();
        answerCamera(receipt);
        waitUntil("the left photo", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the left photo's toast; otherwise the next wait would pass at once on the
        // leftover "上传成功".
        ShadowToast.reset();
        receipt.findViewById(R.id.ivRight).performClick();
        answerCamera(receipt);
        waitUntil("the right photo", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        receipt.findViewById(R.id.subBtn).performClick();

        ConfirmStatusActivity done = Robolectric.buildActivity(ConfirmStatusActivity.class, nextActivity(ConfirmStatusActivity.class)).setup().get();
        TextView result = done.findViewById(R.id.tvStatus);
        waitUntil("the submitted photos", () -> "审核中".equals(result.getText().toString()));
        // Submitting the photos leaves the application at checkFlag 4, which the status screen
        // shows as 审核中.
        assertEquals(4, ap.get("checkFlag").getAsInt());
    }

    @Test
    public void refusesUnverifiedDriversAndIncompleteForms() throws Exception {
        loginAsDriver();
        // Status "I" makes the bridge show a toast instead of starting any screen.
        sp().setStringData("status", "I");
        page().JSToAppOfCarsticker("1");
        assertEquals("您的资料尚未审核通过，暂不能使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Built without an intent to test the form checks in their order: the name first, then the
        // delivery method.
        ApplyCarActivity apply = Robolectric.buildActivity(ApplyCarActivity.class).setup().get();
        apply.findViewById(R.id.sumbitBtn).performClick();
        assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.edName)).setText("张建国");
        apply.findViewById(R.id.sumbitBtn).performClick();
        assertEquals("请选择寄送方式", ShadowToast.getTextOfLatestToast());
        // Failed checks send nothing, so no application record appears for the driver.
        assertFalse(driver().has("carPasteApply"));

        // 微面要三张照片：左、右、后窗
        sp().setStringData("carName", "微面");
        // With this car name the receipt screen asks for three photos; an empty submit names the
        // left photo first.
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class).setup().get();
        receipt.findViewById(R.id.subBtn).performClick();
        assertEquals("请上传车身左侧照片", ShadowToast.getTextOfLatestToast());
        // Fills only the left and right slots, resetting the toast each time so every wait sees
        // the new upload and not the previous one.
        for (int slot : new int[]{R.id.ivLeft, R.id.ivRight}) {
            ShadowToast.reset();
            receipt.findViewById(slot).performClick();
            answerCamera(receipt);
            waitUntil("a photo", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        receipt.findViewById(R.id.subBtn).performClick();
        // With the rear-window photo missing, submission is still refused.
        assertEquals("请上传车身后窗照片", ShadowToast.getTextOfLatestToast());
        assertEquals(4, driver().getAsJsonArray("carPasteRecords").get(0).getAsJsonObject().get("checkFlag").getAsInt());
    }

    @Test
    public void rejectedPhotosAreTakenAgain() throws Exception {
        loginAsDriver();
        // Record 77 has its left photo flagged 1 and its right photo flagged 2; checkDesc is shown
        // as the reason, and only the left photo is retaken below.
        JsonObject rec = new JsonObject();
        rec.addProperty("id", 77);
        rec.addProperty("uploadType", 1);
        rec.addProperty("checkFlag", 1);
        rec.addProperty("leftImg", server.url() + "/img/l.png");
        rec.addProperty("rightImg", server.url() + "/img/r.png");
        rec.addProperty("leftCheckFlag", 1);
        rec.addProperty("rightCheckFlag", 2);
        rec.addProperty("checkDesc", "左侧照片模糊");
        driver().add("carPasteRecords", new com.google.gson.JsonArray());
        driver().getAsJsonArray("carPasteRecords").add(rec);

        ConfirmStatusActivity st = Robolectric.buildActivity(ConfirmStatusActivity.class,
                new Intent(app(), ConfirmStatusActivity.class).putExtra("id", 77)).setup().get();
        TextView status = st.findViewById(R.id.tvStatus);
        waitUntil("the review", () -> "审核不通过".equals(status.getText().toString()));
        assertEquals("原因：左侧照片模糊", ((TextView) st.findViewById(R.id.tvReason)).getText().toString());
        // The reload button starts the receipt screen for a result, which is why the started
        // intent is taken with getNextStartedActivityForResult.
        st.findViewById(R.id.loadBtn).performClick();

        Intent redo = shadowOf(st).getNextStartedActivityForResult().intent;
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class, redo).setup().get();
        assertEquals("确认签收", ((TextView) receipt.findViewById(R.id.title_view_tv_text)).getText().toString());
        receipt.findViewById(R.id.ivLeft).performClick();
        answerCamera(receipt);
        waitUntil("the new photo", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        receipt.findViewById(R.id.subBtn).performClick();
        waitUntil("the submit", receipt::isFinishing);
        // The receipt screen finishes with result code 6. Robolectric does not pass results
        // between separately built activities, so the next line hands the result back to the
        // status screen.
        assertEquals(6, shadowOf(receipt).getResultCode());
        shadowOf(st).receiveResult(redo, 6, shadowOf(receipt).getResultIntent());
        waitUntil("the new review", () -> "审核中".equals(status.getText().toString()));
        // The record's left image now points to an uploaded file, so the retake replaced the
        // rejected photo.
        assertTrue(rec.get("leftImg").getAsString().contains("/upload/"));
    }
}
