/*
 * Tests that MPLoginFragment rejects an account made only of spaces. After the login button is
 * clicked, the fragment shows a toast asking for the account and opens no dialog.
 */
package com.td.macaupay.sdk.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.belredor.deliverydriver.JobTest;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MPLoginFragmentTest extends JobTest {

    @Test
    public void blankAccountIsAskedForAndNotSent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MPLoginFragment login = new MPLoginFragment(new MPOrder(), new MPUser(), new Handler());
        // commitNow attaches the fragment at once, so getView is ready for the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login).commitNow();

        ((EditText) login.getView().findViewById(M.findIdByName(activity, "user_name", "id"))).setText("  ");
        login.getView().findViewById(M.findIdByName(activity, "apsdk_bt_login", "id")).performClick();
        // Idling the main looper runs whatever the click posted before the toast and the dialog
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
