package com.brinevel.paiduiplus;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches SplashActivity under Robolectric, the host, with the stand-ins of stubs/
 * running, follows each screen it opens and prints what the screen shows. Run it with
 * {@code mvn -B -q test -Dtest=Start}; its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost.prepare();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        while (screen != null) {
            Activity activity = screen.get();
            AppHost.idle(600);
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            for (String text : AppHost.visibleTexts(activity)) {
                System.out.println("   " + text);
            }
            screen = AppHost.follow(activity);
        }
    }

    @After
    public void stop() {
        AppHost.server.stop();
        AppHost.server = null;
    }
}
