/*
 * Tests that a new driver (status N) cannot save until all six photos are uploaded. Each loop pass
 * first tries to save and expects a rejection, then takes one photo through the row's dialog and
 * answerCamera. It waits until the photo's URL appears in preferences and matches the server's
 * driver record. After the sixth photo, save finishes the activity, toasts success and moves the
 * server status to I.
 */
package com.belredor.deliverydriver.ui.mine;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class AuthenticateActivityTest extends JobTest {

    /**
     * ROWS and PHOTOS are parallel arrays: index i pairs a screen row with the key its upload URL
     * is stored under, both in preferences and in the driver record.
     */
    private static final int[] ROWS = {R.id.rl_head_Photo, R.id.rl_idCard_fronPhoto, R.id.rl_idCard_backPhoto,
            R.id.rl_DrivingLicense_photo, R.id.rl_DriveLicense_photo, R.id.rl_CarBody_photo};
    private static final String[] PHOTOS = {"faceUrl", "idCardUrl", "idCardReverseUrl", "drivingLicenseUrl",
            "driverLicenseUrl", "carPhotoUrl"};

    @Test
    public void newDriverUploadsSixPhotosAndSubmits() throws Exception {
        JsonObject driver = driver();
        driver.addProperty("status", "N");
        loginAsDriver();
        AuthenticateActivity screen = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();

        for (int i = 0; i < ROWS.length; i++) {
            // Runs with 0 through 5 photos already uploaded, so every incomplete count is rejected
            // and leaves the status at N.
            screen.findViewById(R.id.bt_save).performClick(); // 缺照片时拒绝提交
            assertEquals("请补全照片", ShadowToast.getTextOfLatestToast());
            assertEquals("N", driver.get("status").getAsString());

            screen.findViewById(ROWS[i]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_public_tv_camera).performClick();
            answerCamera(screen);
            String photo = PHOTOS[i];
            // Copied to a local so the lambda can capture it.
            waitUntil(photo + " uploaded", () -> !sp().getStringData(photo, "").isEmpty());
            assertEquals(driver.get(photo).getAsString(), sp().getStringData(photo, ""));
        }
        screen.findViewById(R.id.bt_save).performClick();
        waitUntil("the request", screen::isFinishing);
        assertEquals("保存资料成功！！！", ShadowToast.getTextOfLatestToast());
        assertEquals("I", driver.get("status").getAsString());
    }
}
