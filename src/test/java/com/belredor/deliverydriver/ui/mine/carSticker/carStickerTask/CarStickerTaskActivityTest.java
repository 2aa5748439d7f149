package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ConfirmReceiptActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class CarStickerTaskActivityTest extends JobTest {

    @Test
    public void uploadsTodaysStickerPhotos() throws Exception {
        loginAsDriver();
        JsonArray days = new JsonArray();
        days.add(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        server.state().getAsJsonObject("rules").getAsJsonObject("carPaste").add("taskDays", days);

        CarStickerTaskActivity tasks = Robolectric.buildActivity(CarStickerTaskActivity.class).setup().get();
        TextView progress = tasks.findViewById(R.id.tvProgress);
        waitUntil("the tasks", () -> progress.getText().length() > 0);
        System.out.println("XX " + progress.getText() + " " + ((TextView) tasks.findViewById(R.id.tvTime)).getText() + " " + ((TextView) tasks.findViewById(R.id.tvRewardDay)).getText()+ " " + ((TextView) tasks.findViewById(R.id.tvMonth)).getText());
        tasks.findViewById(R.id.ll_currentTak).performClick();
        ActivityController<TaskDetailsActivity> dc = Robolectric.buildActivity(TaskDetailsActivity.class, nextActivity()).setup();
        TaskDetailsActivity details = dc.get();
        ListView list = details.findViewById(R.id.taskDetails_list);
        waitUntil("the days", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        System.out.println("XX " + ((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText() + ((TextView) details.findViewById(R.id.tvTaskHint)).getText());
        shadowOf(list).performItemClick(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult up = shadowOf(details).getNextStartedActivityForResult();
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class, up.intent).setup().get();
        waitUntil("info", () -> true);
        takePhoto(receipt, R.id.ivLeft);
        waitUntil("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        takePhoto(receipt, R.id.ivRight);
        waitUntil("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        receipt.findViewById(R.id.subBtn).performClick();
        waitUntil("submitted", receipt::isFinishing);
        shadowOf(details).receiveResult(up.intent, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        waitUntil("reload", () -> { shadowOf(list).populateItems(); return "审核中".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString()); });
    }

    private void takePhoto(Activity a, int slot) throws Exception {
        a.findViewById(slot).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
