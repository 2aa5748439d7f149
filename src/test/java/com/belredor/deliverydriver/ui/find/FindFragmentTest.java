/*
 * Opens the main screen's third tab, the discover page, whose function grid and banner come from
 * the server's discover state. The tests click grid items, the banner and the title bar's button.
 * openDiscover logs in and keeps the fragment and grid in fields for the tests, and item finds a
 * grid cell by its label by asking the adapter for a fresh view per position. The checks cover the
 * URLs and title flags each link opens, the status gate on car-sticker links, and the activity
 * centre's bridge call that returns to a tab.
 */
package com.belredor.deliverydriver.ui.find;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends JobTest {

    /**
     * Set by openDiscover and null until it runs, so each test calls it first.
     */
    private Fragment find;
    private GridView grid;

    /** 主页的“发现”标签：宫格与轮播来自后台 */
    private void openDiscover() throws Exception {
        loginAsDriver();
        // Index 2, counting from zero, is the third tab.
        find = openTab(2, "FindFragment");
        grid = find.getView().findViewById(R.id.gv_find);
        // The grid fills after the server answers; the 加油卡 item shows that the function list has
        // arrived.
        waitUntil("the function grid", () -> item("加油卡") != null);
    }

    /**
     * Builds each position's view from the adapter instead of reading the grid's children, so
     * items off screen are found too; returns null when no label matches.
     */
    private View item(String name) {
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            TextView t = v == null ? null : v.findViewById(R.id.tvContent);
            if (t != null && name.contentEquals(t.getText())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void itemsAndBannersOpenTheirPagesWithPlaceholdersFilled() throws Exception {
        JsonObject soon = new JsonObject();
        soon.addProperty("name", "敬请期待");
        // The extra item goes into the server state before the tab opens, so the first grid load
        // includes it.
        server.state().getAsJsonObject("discover").getAsJsonArray("functions").add(soon);
        openDiscover();
        // an item without a link opens nothing
        item("敬请期待").performClick();
        item("招募司机").performClick();
        Intent page = nextActivity(WebViewActivity.class);
        // The message argument prints the actual URL when the check fails.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/h5/ecort/index.html?account=" + ACCOUNT + "&userType=D&origin=hd"));
        // With true as the default, the extra must be present and false: this page keeps the app's
        // title bar.
        assertFalse(page.getBooleanExtra("DontShowTitle", true));

        ViewPager banners = find.getActivity().findViewById(R.id.find_ViewPager);
        waitUntil("the banner", () -> banners.getChildCount() > 0);
        // the banner (the grid's header) stands above the first row of items
        View header = grid.getChildAt(0), firstItem = grid.getChildAt(grid.getNumColumns());
        assertTrue(header.getHeight() > 0);
        assertTrue(firstItem.getTop() >= header.getBottom());
        banners.getChildAt(0).findViewById(R.id.iv_image).performClick();
        page = nextActivity(WebViewActivity.class);
        assertEquals("活动中心", page.getStringExtra("title"));
        // The banner link ends with the stored authorization appended.
        assertTrue(page.getStringExtra("url").endsWith("hasTitle=false&authorization=" + sp().getStringData("authorization", "")));
        assertTrue(page.getBooleanExtra("DontShowTitle", false));
    }

    @Test
    public void carStickerLinksNeedAVerifiedDriver() throws Exception {
        openDiscover();
        // Status must read Y before the verified path is tried.
        waitUntil("the driver's status", () -> "Y".equals(sp().getStringData("status", "")));
        item("车贴申请").performClick();
        nextActivity(ApplyCarActivity.class);

        sp().setStringData("status", "I");
        item("车贴任务").performClick();
        assertEquals("您的资料尚未审核通过，暂不能使用该功能", ShadowToast.getTextOfLatestToast());
    }

    /** The title bar's activity-centre button; the page's 我的订单 goes back to the order tab. */
    @Test
    public void activityCentrePageGoesBackToATab() throws Exception {
        openDiscover();
        find.getView().findViewById(R.id.title_view_iv_right).performClick();
        WebViewActivity centre = Robolectric.buildActivity(WebViewActivity.class, nextActivity(WebViewActivity.class)).setup().get();
        WebView web = centre.findViewById(R.id.web_view);
        // The WebView runs no script, so the test checks the page's HTML for the bridge call and
        // then makes that call itself.
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("android.backToMainTab('1')"));
        ((WebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).backToMainTab("1");
        assertTrue(centre.isFinishing());
        FragmentActivity main = find.getActivity();
        // backToMainTab("1") finishes the centre page and leaves the main activity showing the
        // order tab.
        waitUntil("the order tab", () -> main.getSupportFragmentManager().findFragmentByTag("OrderFragment") != null);
    }
}
