/*
 * Checks under Robolectric, with a plain Application, that SPHelper and the Preference singleton
 * read and write the same preference store. It also checks that SPHelper.clearData leaves the
 * SPTipHelper store and the driverLocData file untouched. setUp must call Preference.instance(app)
 * before any test uses Preference.getInstance().
 */
package com.belredor.deliverydriver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Binds the Preference singleton to this test's Application; getInstance() depends on this
        // call.
        Preference.instance(app);
    }

    /** 登录经 SPHelper 存的凭证，RequestMethod / AdvertisementService 经 Preference 读得到，反之亦然。 */
    @Test
    public void spHelperAndPreferenceShareOneStore() {
        SPHelper.make(app).setStringData("authorization", "abc");
        SPHelper.make(app).setStringData("userid", "13800138000");
        Preference.getInstance().putString("sessionId", "s1");
        Preference.getInstance().putInt("timeInterval", 30);

        assertEquals("abc", Preference.getInstance().getString("authorization"));
        assertEquals("13800138000", Preference.getInstance().getString("userid"));
        assertEquals("s1", SPHelper.make(app).getStringData("sessionId", ""));
        assertEquals(30, Preference.getInstance().getInt("timeInterval"));
        // A key never written reads as an empty string through Preference.
        assertEquals("", Preference.getInstance().getString("token"));
    }

    /** 退出登录清空用户数据，新手提示和定位缓存不受影响。 */
    @Test
    public void clearDataKeepsTipsAndLocationBuffer() {
        SPHelper sp = SPHelper.make(app);
        sp.setStringData("authorization", "abc");
        sp.setLongData("pushNewTimer", 5L);
        SPTipHelper.make(app).setBooleanData("guild_sys_order", true);
        // driverLocData is opened directly by name with mode 0, as its own preferences file.
        app.getSharedPreferences("driverLocData", 0).edit().putString("lon", "113.1").commit();

        sp.clearData();

        assertEquals("", Preference.getInstance().getString("authorization"));
        // Long values are cleared as well, so the default 0 comes back.
        assertEquals(0L, SPHelper.make(app).getLongData("pushNewTimer", 0));
        assertTrue(SPTipHelper.make(app).getBooleanData("guild_sys_order", false));
        assertEquals("113.1", app.getSharedPreferences("driverLocData", 0).getString("lon", ""));
    }
}
