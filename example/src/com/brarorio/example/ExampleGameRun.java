package com.brarorio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

/**
 * Starts the SDK server stand-in and the example game under Robolectric, Android's host here,
 * and opens each screen that the SDK starts, as the system would, for 30 seconds or until the
 * login guide opens. Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        SdkServer.start();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        long end = System.currentTimeMillis() + 30000;
        boolean loginGuide = false;
        while (!loginGuide && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(screen, next).setup();
                System.out.println("[example game] SDK opened " + screen.getSimpleName());
                loginGuide = screen.getSimpleName().equals("FirstLoginPageActivity");
            }
            Thread.sleep(20);
        }
        SdkServer.stop();
    }
}
