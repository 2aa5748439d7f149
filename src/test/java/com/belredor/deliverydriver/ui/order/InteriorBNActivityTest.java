package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class InteriorBNActivityTest extends JobTest {

    /** Baidu navigation: engine init, settings, route plan, then the guide screen from the start node. */
    @Test
    public void baiduNavigationOpensTheGuide() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no screen calls it yet: started from a plain activity
        InteriorBNActivity.actionActivity(Robolectric.buildActivity(Activity.class).setup().get(), 114.06, 22.54, 114.0555, 22.5333, "我的位置", "会展中心");
        Robolectric.buildActivity(InteriorBNActivity.class, nextActivity(InteriorBNActivity.class)).setup();
        BNDemoGuideActivity g = Robolectric.buildActivity(BNDemoGuideActivity.class, nextActivity(BNDemoGuideActivity.class)).setup().get();
        String shown = ((TextView) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("我的位置") && shown.contains("114.06, 22.54"));
    }
}
