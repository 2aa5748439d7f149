/*
 * Drives the update flow through JobTest's server and Robolectric's records of started services
 * and activities. Those starts are only recorded, not run, so the test starts UpdateService itself
 * and polls with waitUntil until the download finishes.
 */
package com.belredor.deliverydriver.widgets.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.service.UpdateService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.zip.ZipFile;

public class AlertDialogTest extends JobTest {

    /** 服务端发布了新版本：首页弹出更新框，点“更新”由 UpdateService 下载安装包，通知栏显示进度，下完点进度条安装。 */
    @Test
    public void newerVersionIsDownloadedWithProgress() throws Exception {
        JsonObject v = server.state().getAsJsonObject("rules").getAsJsonObject("appVersion");
        v.addProperty("versionCode", 2);
        v.addProperty("versionName", "1.1");
        v.addProperty("url", "{base}/download/deliverydriver_1.1.apk");
        v.addProperty("updateLog", "修复已知问题");
        loginAsDriver();
        Robolectric.buildActivity(NMainActivity.class).setup();
        Dialog d = dialog(R.id.dialog_operate_content, "版本号：1.1");

        d.findViewById(R.id.ok_btn).performClick();
        // Clicking update may start other services first, so recorded start requests are skipped
        // until the one for UpdateService appears.
        Intent start = shadowOf(app()).getNextStartedService();
        while (!UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app()).getNextStartedService();
        }
        // Robolectric only records startService, so the service is built from the recorded intent
        // and given one start command here.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        assertEquals("下载进度0%", progress());
        waitUntil("the download", () -> "更新完成，点击安装".equals(text(d, R.id.pb_tv)) && "下载完成,点击安装".equals(progress()));
        // The downloaded file's name is read from the shared preference updateFileName, and the
        // file sits in the app's external cache.
        File apk = new File(app().getExternalCacheDir(), sp().getStringData("updateFileName", ""));
        try (ZipFile zip = new ZipFile(apk)) {
            // The file opens as a zip that holds classes.dex, which shows a real package arrived
            // rather than an error page.
            assertNotNull(zip.getEntry("classes.dex"));
        }

        while (shadowOf(app()).getNextStartedActivity() != null) {
            // 下载完成时 UpdateService 已自动打开过一次安装
        }
        // With earlier starts drained, the next recorded activity is the one this click starts: a
        // view intent with the package MIME type pointing at the downloaded file.
        d.findViewById(R.id.pb_view).performClick();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    private String progress() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
