/*
 * Checks under Robolectric that SplashActivity waits about half a second before opening the stores
 * tab, and that the tab lists a store saved beforehand. AppHost.prepare resets SQLIteCMD's static
 * database handle and the offline-toast flag before each test, so each run starts on a new
 * database file.
 */
package com.brinevel.paiduiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void opensTheStoresTabWithTheSavedStoresAfterHalfASecond() throws Exception {
        // Saved before the splash is built, so the row is already in the database when the list
        // screen opens.
        AppHost.saveStore("sunrise-clinic", "Sunrise Clinic", "12 Harbor Road", "021234567", "", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // After 400 ms of looper time no screen has been asked for yet.
        AppHost.idle(400);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // 100 ms more, 500 in all, finishes the splash, so the switch falls between the two
        // checks.
        AppHost.idle(100);
        assertTrue(splash.isFinishing());
        // follow starts the screen the splash asked for, skipping intents that carry no component,
        // such as permission requests.
        DeviceListActivity list = AppHost.<DeviceListActivity>follow(splash).get();
        AppHost.idle(10);

        // A black Stores label marks it as the selected tab.
        assertEquals(Color.rgb(0, 0, 0), ((TextView) list.findViewById(R.id.txt_list)).getCurrentTextColor());
        ListView stores = list.findViewById(R.id.store_list);
        assertEquals(1, stores.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(list).contains("Sunrise Clinic"));
    }
}
