/*
 * Checks the main screen after login. Its start-up requests fill user info, push settings and
 * evaluation labels into preferences; each indicator child shows its own fragment in the home
 * frame; and a single back press only warns, while a second one exits. A second test sets isFreeze
 * on the server's driver and follows the freeze dialog through to logout.
 */
package com.belredor.deliverydriver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.ui.find.FindFragment;
import com.belredor.deliverydriver.ui.home.HomeListFragment;
import com.belredor.deliverydriver.ui.message.MessageListFragment;
import com.belredor.deliverydriver.ui.mine.MineFragment;
import com.belredor.deliverydriver.ui.order.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NMainActivityTest extends JobTest {

    @Test
    public void fiveTabsSwitchTheirPagesTheDriverLoadsAndBackTwiceExits() throws Exception {
        loginAsDriver();
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        // One wait covers all three start-up results; the labels are stored as JSON array text,
        // hence the opening bracket.
        waitUntil("user info, push settings and evaluation labels", () -> "张建国".equals(sp().getStringData("realName", ""))
                && sp().getLongData("pushNewTimer", 0) > 0 && sp().getStringData("comment_label", "").startsWith("["));
        assertEquals("Y", sp().getStringData("status", ""));
        // A normal account gets no dialog, unlike the frozen case below.
        assertNull(ShadowDialog.getLatestDialog());

        Class<?>[] pages = {HomeListFragment.class, OrderFragment.class, FindFragment.class, MessageListFragment.class, MineFragment.class};
        // Walks the tabs from last to first, so each click lands on a different tab from the one
        // before and the final click returns to the first tab.
        for (int i = pages.length - 1; i >= 0; i--) {
            main.mHomeIndicator.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = null;
            // Keeps the last visible fragment hosted in the home frame; if none is visible, shown
            // stays null and the assertion's getClass call fails.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                shown = f.isVisible() && f.getId() == R.id.mHomeFrame ? f : shown;
            }
            assertEquals(pages[i], shown.getClass());
        }

        back(main);
        // The first back press only shows the toast and leaves the activity running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void frozenAccountShowsItsDialogAndLogsOut() throws Exception {
        loginAsDriver();
        driver().addProperty("isFreeze", true);
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        dialog(R.id.title, "您的账号已被冻结").findViewById(R.id.ok_btn).performClick();
        nextActivity(WebViewActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(sp().getBooleanData("login", false));
        // After logout the account id is kept while the login flag is cleared.
        assertEquals(ACCOUNT, sp().getStringData("userid", ""));
        // The server's token is awaited rather than checked at once.
        waitUntil("the logout", () -> driver().get("token").getAsString().isEmpty());
    }

    /**
     * Sends a full down and up pair as a real key press does, then runs queued main-looper work
     * such as the toast.
     */
    private static void back(NMainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
