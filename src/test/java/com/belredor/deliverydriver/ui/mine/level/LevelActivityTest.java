package com.belredor.deliverydriver.ui.mine.level;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LevelActivityTest extends JobTest {

    @Test
    public void showsLevelAndWhatTheNextNeeds() throws Exception {
        loginAsDriver();
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ListView rules = a.findViewById(R.id.lv);
        waitUntil("the level rules", () -> rules.getAdapter().getCount() > 0);
        System.out.println("XX " + ((TextView) a.findViewById(R.id.tv_point)).getText() + "|" + ((TextView) a.findViewById(R.id.tv_name)).getText()
         + "|" + ((TextView) a.findViewById(R.id.tv_level_now)).getText() + "|" + ((TextView) a.findViewById(R.id.tv_level_next)).getText()+ "|" + ((TextView) a.findViewById(R.id.tv_level_notice)).getText());
    }
}
