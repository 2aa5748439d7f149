/*
 * Checks whether the screen is off or behind the keyguard, and briefly lights the screen with a
 * timed wake lock.
 */
package com.belredor.deliverydriver.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class DeviceUtil {

    /**
     * 屏幕熄灭或停在锁屏界面。
     */
    public static boolean isScreenLocked(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Either condition is enough: a non-interactive screen or a locked keyguard. A missing
        // system service counts as not locked.
        return (pm != null && !pm.isInteractive()) || (km != null && km.isKeyguardLocked());
    }

    /**
     * 点亮屏幕 10 秒，让通知能被看到。
     */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "deliverydriver:wake");
        // The timeout releases the lock after 10 000 ms, so no release call is needed.
        wl.acquire(10 * 1000L);
    }
}
