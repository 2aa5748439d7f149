/*
 * Follows one order from the last unloading step to its receipt. LoadingActivity's confirm moves
 * the order from status 11 to 17 and opens the service-complete screen, which offers a receipt
 * photo upload through LoadReturnActivity. The same screen is then reopened with isLoadReturnImg
 * and the uploaded URL, and its button switches to showing that image in ShowImageActivity.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServerSuccessActivityTest extends OrderJobTest {

    @Test
    public void completesServiceThenUploadsAndViewsTheReceipt() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601001";
        JsonObject o = give(orderNum, 11);
        // The order is marked paid before unloading, and the complete page is then expected to
        // keep payStatus hidden.
        server.markPaid(orderNum, 6);
        Intent i = new Intent(app(), LoadingActivity.class).putExtra("id", orderNum);
        LoadingActivity unload = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
        waitUntil("unloading", () -> "卸货完毕".equals(text(unload, R.id.confirm)));
        unload.findViewById(R.id.confirm).performClick();
        Intent toDone = nextActivity(ServerSuccessActivity.class);
        // Pressing confirm both starts ServerSuccessActivity and moves the server's order from 11
        // to 17.
        assertEquals(17, o.get("status").getAsInt());

        ServerSuccessActivity done = Robolectric.buildActivity(ServerSuccessActivity.class, toDone).setup().get();
        assertEquals("服务完成", title(done));
        assertEquals("货主姓名:李女士", text(done, R.id.senderName_tv));
        assertFalse(done.findViewById(R.id.payStatus).isShown());
        // 微信付款的单完成后有任务奖励提示
        alert("您今天已完成1单").findViewById(R.id.ok_btn).performClick();

        assertEquals("上传回单", text(done, R.id.loadReturnImg));
        done.findViewById(R.id.loadReturnImg).performClick();
        Intent toUpload = nextActivity(LoadReturnActivity.class);
        LoadReturnActivity upload = Robolectric.buildActivity(LoadReturnActivity.class, toUpload).setup().get();
        upload.findViewById(R.id.pick).performClick();
        shoot(upload);
        // The pick button's label changes to 重新拍照(选传) only after the upload, so it serves as the
        // completion signal.
        waitUntil("the receipt uploaded", () -> "重新拍照(选传)".equals(text(upload, R.id.pick)));
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
        // The URL the server stored is kept so the test can check later that it reaches the image
        // viewer.
        String receipt = o.get("completeUploadImg").getAsString();
        byText(upload, "完成").performClick();
        assertEquals(orderNum, nextActivity(OrderDetailActivity.class).getStringExtra("id"));

        // 卸货时拍过回单的，服务完成页改为“查看回单”
        Intent withReceipt = new Intent(toDone).putExtra("isLoadReturnImg", true).putExtra("imgUrl", receipt);
        ServerSuccessActivity done2 = Robolectric.buildActivity(ServerSuccessActivity.class, withReceipt).setup().get();
        assertEquals("查看回单", text(done2, R.id.loadReturnImg));
        done2.findViewById(R.id.loadReturnImg).performClick();
        Intent toShow = nextActivity(ShowImageActivity.class);
        assertEquals(receipt, toShow.getStringExtra("imgUrl"));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, toShow).setup().get();
        assertEquals("回单", title(show));
        ImageView image = show.findViewById(R.id.showImage);
        waitUntil("the receipt image", () -> image.getDrawable() != null);
        // Opening the viewer also finishes the complete page.
        assertTrue(done2.isFinishing());
    }
}
