/*
 * Checks duty announcements through Robolectric's TextToSpeech shadow. Nothing is spoken until the
 * engine's init listener reports SUCCESS; then the pending go-on-duty sentence is read, and the
 * off-work and go-work buttons each speak their own sentence.
 */
package com.belredor.deliverydriver.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.NMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VoiceAnnouncementTest extends JobTest {

    /** 首页的出车、收车由系统 TextToSpeech 播报（引擎就绪前的那句就绪后再读）。 */
    @Test
    public void dutyChangesAreSpoken() throws Exception {
        loginAsDriver();
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        // The activity's engine is the last TextToSpeech instance created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull("spoken before the engine is ready", shadowOf(tts).getLastSpokenText());
        // The test calls the stored init listener by hand to play the engine becoming ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("开始上班啦，好好努力吧。", shadowOf(tts).getLastSpokenText());

        main.findViewById(R.id.goOffWorkBtn).performClick();
        assertEquals("收车下班啦，好好休息吧。", shadowOf(tts).getLastSpokenText());
        main.findViewById(R.id.goWorkBtn).performClick();
        assertEquals("开始上班啦，好好努力吧。", shadowOf(tts).getLastSpokenText());
    }
}
