/*
 * Plays push messages to GetuiReceiver and checks where each message code leads, in the foreground
 * and in the background. A test logs in, sets the foreground with foreground(), pushes JSON
 * payloads with push(), and then reads the posted notifications through tapTarget, the started
 * activities through nextActivity, and the started services through started, run and
 * runUntilActivity. Service starts taken from Robolectric's queue but not yet claimed wait in the
 * services list, so a later started() call in the same test can still find them. Dialog services
 * that work on timers are run with runUntilActivity, which moves the clock on until they open a
 * screen.
 */
package com.belredor.deliverydriver.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.service.CancelDialogService;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.service.GetuiIntentService;
import com.belredor.deliverydriver.service.ElectDialogService;
import com.belredor.deliverydriver.ui.CancelDialogActivity;
import com.belredor.deliverydriver.ui.ElectDialogActivity;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.auth.LoginActivity;
import com.belredor.deliverydriver.ui.home.BancheWebViewActivity;
import com.belredor.deliverydriver.ui.mine.wallet.WalletActivity;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The push server is played through the Getui stand-in (PushManager.deliverPayload/deliverClientId); the
 * top task of ActivityManager tells GetuiReceiver whether the app is in the foreground. Robolectric keeps
 * one GetuiReceiver for all broadcasts (Android makes one per broadcast) and the receiver keeps the last
 * notification target, so each test sends the codes that set no target before those that do.
 */
public class GetuiReceiverTest extends JobTest {

    /**
     * An order whose fields the tests read and change through orderState; most pushes name it.
     */
    private static final String MINE = "DD20240601005";

    /** 首页注册个推服务：clientid 存下并与司机绑定；新订单推送进 DialogService 的队列，透传数据经 GetuiIntentService 弹出抢单框。 */
    @Test
    public void clientIdIsBoundAndNewOrdersReachDialogService() throws Exception {
        loginAsDriver();
        // The foreground must be set before a push, because the receiver decides on it when the
        // message arrives.
        foreground(true);
        Robolectric.buildActivity(NMainActivity.class).setup();
        PushManager.getInstance().deliverClientId(app(), "cid-j11");
        // The client id arrives through a callback on the main looper, so the looper is idled
        // before the preference is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-j11", sp().getStringData("clientid", ""));
        run(GetuiIntentService.class);
        // String.valueOf on the JSON field gives its quoted form, hence the expected "\"cid-j11\""
        // with quotes.
        waitUntil("the client id bound", () -> "\"cid-j11\"".equals(String.valueOf(driver().get("deviceComm"))));

        push(1, "DD20240601001");
        // A new-order push starts DialogService; running that start must leave the order at the
        // head of its queue.
        assertEquals("DD20240601001", run(DialogService.class).queue.peek().get("orderNum"));
        run(GetuiIntentService.class);
        Intent card = nextActivity(GetuiDialogActivity.class);
        assertEquals("DD20240601001", ((MainModelNew) card.getSerializableExtra("model")).getOrderNum());
    }

    /** 个推“中单”推送（前台）：ElectDialogService 取详情弹出 ElectDialogActivity，播报，点订单确认指派。 */
    @Test
    public void wonOrderIsShownSpokenAndConfirmed() throws Exception {
        loginAsDriver();
        foreground(true);
        push(20, MINE);
        // In the foreground, code 20 posts a notification that opens NMainActivity, and
        // ElectDialogService also gets started.
        assertEquals(NMainActivity.class.getName(), tapTarget(20).getComponent().getClassName());

        // ElectDialogService fetches the order's details and opens its screen from a timer, so the
        // clock has to be advanced until a start appears.
        Intent dialog = runUntilActivity(ElectDialogService.class);
        assertEquals(ElectDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ElectDialogActivity a = Robolectric.buildActivity(ElectDialogActivity.class, dialog).setup().get();
        assertTrue(spoken().startsWith("恭喜众单"));

        a.findViewById(R.id.address_layout).performClick();
        assertEquals(MINE, nextActivity(OrderDetailActivity.class).getStringExtra("id"));
        // Tapping the order in the dialog opens its detail and confirms the assignment on the
        // server, which is polled until confirmAssignFlag is 2.
        waitUntil("the assignment confirmed", () -> orderState(MINE).get("confirmAssignFlag").getAsInt() == 2);
    }

    /** 货主取消（前台）：CancelDialogService 弹出 CancelDialogActivity 并播报，通知点开回首页。 */
    @Test
    public void shipperCancellationIsShownAndSpoken() throws Exception {
        loginAsDriver();
        foreground(true);
        // The order is cancelled on the server before the push, so the cancellation service works
        // with a cancelled order.
        server.cancelOrder(MINE);
        push(9, MINE);
        Intent tap = tapTarget(9);
        assertEquals(NMainActivity.class.getName(), tap.getComponent().getClassName());
        // The code travels in the "key" extra, which NMainActivity reads when the notification is
        // tapped.
        assertEquals(9, tap.getIntExtra("key", 0));

        Intent dialog = runUntilActivity(CancelDialogService.class);
        assertEquals(CancelDialogActivity.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(CancelDialogActivity.class, dialog).setup();
        assertEquals("货主取消运货，请不必前往", spoken());
    }

    /** 异地登录（6）：前台弹出 MyDialogActivity；后台发通知，点开首页再弹出它。 */
    @Test
    public void forcedOfflineOpensTheDialog() throws Exception {
        loginAsDriver();
        foreground(true);
        push(6, "");
        // In the foreground, code 6 posts no notification and opens MyDialogActivity directly,
        // with the push's message as its text.
        assertEquals(0, notifications().size());
        Intent dialog = nextActivity(MyDialogActivity.class);
        assertEquals(6, dialog.getIntExtra("key", 0));
        assertEquals("消息6", dialog.getStringExtra("text"));

        // In the background the same code posts a notification instead; opening NMainActivity with
        // the tap's Intent must then start the dialog.
        foreground(false);
        push(6, "");
        Intent tap = tapTarget(6);
        assertEquals(6, tap.getIntExtra("key", 0));
        Robolectric.buildActivity(NMainActivity.class, tap).setup();
        assertEquals("消息6", nextActivity(MyDialogActivity.class).getStringExtra("text"));
    }

    /** 钱包类通知（11、21、22、100）点开 WalletActivity；运费已付（101）点开该订单的详情。 */
    @Test
    public void walletNoticesAndPaidFreightOpenTheirScreens() throws Exception {
        loginAsDriver();
        foreground(true);
        Intent wallet = null;
        // Each code gets its own notification leading to WalletActivity; wallet keeps the last one
        // (100) to open the wallet with.
        for (int code : new int[]{11, 21, 22, 100}) {
            push(code, MINE);
            wallet = tapTarget(code);
            assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
            assertEquals(code, wallet.getIntExtra("key", 0));
        }
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class, wallet).setup().get();
        // The balance is loaded from the server after the screen opens, so the label is polled.
        waitUntil("the balance", () -> "￥860.50".equals(text(w, R.id.tv_over)));

        push(101, MINE);
        Intent detail = tapTarget(101);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MINE, detail.getStringExtra("id"));
    }

    /** 前台：派单（7）、指派（8）、完成（10）的通知点开首页，班车单（23、24）的点开班车页，其余码是普通通知。 */
    @Test
    public void otherCodesInForeground() throws Exception {
        loginAsDriver();
        foreground(true);
        push(5, MINE);
        // Code 5 gives a notification with no content intent, so tapTarget returns null.
        assertNull("plain notification", tapTarget(5));
        for (int code : new int[]{7, 8, 10}) {
            push(code, MINE);
            Intent tap = tapTarget(code);
            assertEquals(NMainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(code, tap.getIntExtra("key", 0));
        }
        push(23, "B7");
        // Bus codes carry the order in a url extra: 23 leads to the order-detail page and 24 to
        // the box page.
        assertTrue(tapTarget(23).getStringExtra("url").endsWith("/banche/order/orderDetail.html?orderId=B7"));
        push(24, "B7");
        assertTrue(tapTarget(24).getStringExtra("url").endsWith("/banche/home/box.html?orderId=B7"));
        assertEquals(BancheWebViewActivity.class.getName(), tapTarget(24).getComponent().getClassName());
        // None of the foreground pushes above may have started an activity directly.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** 后台：中单只发普通通知，7、8 直接打开首页，新订单进 DialogService，未登录时新订单通知点开登录。 */
    @Test
    public void codesInBackground() throws Exception {
        loginAsDriver();
        foreground(false);
        push(20, MINE);
        // In the background, code 20 only gives a notification with nothing to open.
        assertNull("plain notification", tapTarget(20));
        for (int code : new int[]{7, 8}) {
            push(code, MINE);
            // In the background, codes 7 and 8 start NMainActivity at once, with the code in
            // "key".
            Intent main = nextActivity();
            assertEquals(NMainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(code, main.getIntExtra("key", 0));
        }
        push(1, "DD20240601001");
        assertEquals("DD20240601001", started(DialogService.class).getStringExtra("orderNum"));
        push(11, MINE);
        assertEquals(WalletActivity.class.getName(), tapTarget(11).getComponent().getClassName());
        push(101, MINE);
        assertEquals(MINE, tapTarget(101).getStringExtra("id"));
        push(9, MINE);
        assertEquals(9, tapTarget(9).getIntExtra("key", 0));
        // The cancellation service is started in the background too, besides the notification.
        assertEquals(MINE, started(CancelDialogService.class).getStringExtra("orderNum"));
        // Drains the service starts still queued and checks that none is ElectDialogService, since
        // a won order in the background starts no dialog service.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            assertNotEquals(ElectDialogService.class.getName(), i.getComponent().getClassName());
        }

        // Once logged out, the notification for a new order leads to LoginActivity instead.
        sp().setBooleanData("login", false);
        push(1, "DD20240601002");
        assertEquals(LoginActivity.class.getName(), tapTarget(1).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private void foreground(boolean own) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // Only the top activity's package differs between the two cases: the app's own package
        // counts as the foreground, a launcher package as the background.
        top.topActivity = new ComponentName(own ? app().getPackageName() : "com.android.launcher", "Top");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /** 推送服务器下发一条透传消息 */
    private void push(int code, String orderNum) {
        // orderNum fills both orderNum and orderId, and the message "消息"+code is the text
        // tapTarget later looks for; an empty orderNum gives empty strings.
        String json = "{\"code\":" + code + ",\"message\":\"消息" + code + "\",\"orderNum\":\"" + orderNum
                + "\",\"orderId\":\"" + orderNum + "\"}";
        // The payload goes through PushManager as a push from the server would; the looper is
        // idled so that the receiver's work runs before the test reads the result.
        PushManager.getInstance().deliverPayload(app(), "task", "msg" + code, json.getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Where tapping the notification of the message with this code leads (null: nowhere). */
    private Intent tapTarget(int code) {
        // Returns the first notification whose text matches; a null content intent means the tap
        // leads nowhere.
        for (Notification n : notifications()) {
            if (("消息" + code).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        // A missing notification fails the test, which tells it apart from a notification with no
        // target (null).
        throw new AssertionError("no notification for " + code);
    }

    /**
     * Service starts taken from Robolectric's queue are kept here until a started() call claims
     * them; JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<Intent> services = new ArrayList<>();

    /** The last start of this service the app asked for. */
    private Intent started(Class<? extends Service> service) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            services.add(i);
        }
        // Searches from the newest start backward and removes the one it returns, so the latest
        // start wins and none is returned twice.
        for (int k = services.size() - 1; k >= 0; k--) {
            if (service.getName().equals(services.get(k).getComponent().getClassName())) {
                return services.remove(k);
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private <T extends Service> T run(Class<T> service) {
        // Starts the service with flags 0 and startId 1, then idles the looper so that the work it
        // posts runs before the caller looks at it.
        T s = Robolectric.buildService(service, started(service)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Runs the started service of this class on its timer until it starts an activity. */
    private Intent runUntilActivity(Class<? extends Service> service) {
        // The service is started once; each poll then moves the clock on 500 ms so its timer can
        // fire, and takes the next started activity.
        Robolectric.buildService(service, started(service)).create().startCommand(0, 1);
        // A one-element array carries the result out of the lambda, which cannot assign to a local
        // variable.
        final Intent[] found = new Intent[1];
        waitUntil("an activity from " + service.getSimpleName(), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (found[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        return found[0];
    }

    /** TextToSpeech：引擎就绪后读出的最后一句 */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("nothing spoken", tts);
        // The engine's onInit is fired by hand with SUCCESS so that the text the screen queued is
        // spoken, and the last spoken text is returned.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
