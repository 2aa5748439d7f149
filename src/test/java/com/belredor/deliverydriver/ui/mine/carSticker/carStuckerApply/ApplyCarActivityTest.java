package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ApplyCarActivityTest extends JobTest {

    @Test
    public void applyThenConfirmReceiptWithPhotos() throws Exception {
        loginAsDriver();
        sp().setStringData("carName", "小面包车");
        ApplyCarActivity apply = Robolectric.buildActivity(ApplyCarActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.edName)).setText("张建国");
        ((EditText) apply.findViewById(R.id.edDetailsAddr)).setText("白云区1号");
        apply.findViewById(R.id.rbMail).performClick();
        apply.findViewById(R.id.sumbitBtn).performClick();
        Intent next = nextActivity();
        System.out.println("XX " + ShadowToast.getTextOfLatestToast() + " " + next);

        ApplyCarRecordActivity record = Robolectric.buildActivity(ApplyCarRecordActivity.class, next).setup().get();
        TextView status = record.findViewById(R.id.tvStatus);
        waitUntil("the record", () -> status.getText().length() > 0);
        System.out.println("XX " + status.getText());
        JsonObject ap = server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("carPasteApply");
        ap.addProperty("checkFlag", 2);
        record = Robolectric.buildActivity(ApplyCarRecordActivity.class, next).setup().get();
        Button ok = record.findViewById(R.id.okBtn);
        waitUntil("approved", () -> "确认签收".equals(ok.getText().toString()));
        ok.performClick();
        next = nextActivity();
        System.out.println("XX " + next);
        ConfirmReceiptActivity receipt = Robolectric.buildActivity(ConfirmReceiptActivity.class, next).setup().get();
        takePhoto(receipt, R.id.ivLeft);
        waitUntil("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        takePhoto(receipt, R.id.ivRight);
        waitUntil("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        receipt.findViewById(R.id.subBtn).performClick();
        next = nextActivity();
        System.out.println("XX " + next + " " + ShadowToast.getTextOfLatestToast());
        ConfirmStatusActivity st = Robolectric.buildActivity(ConfirmStatusActivity.class, next).setup().get();
        TextView s = st.findViewById(R.id.tvStatus);
        waitUntil("status", () -> s.getText().length() > 0);
        System.out.println("XX " + s.getText() + " " + ap);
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
