/*
 * Checks under Robolectric that the WiFiReceiver component is enabled while a SearchListActivity
 * runs, is disabled once it stops, and shows the offline toast once per run of the screen. Each
 * check reads the component's enabled state from the package manager, or counts the toasts shown
 * so far, between connectivity broadcasts.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WiFiReceiverTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        // With no active network info, every connectivity broadcast sent below arrives while the
        // app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private int receiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, WiFiReceiver.class));
    }

    private void connectivityChanges() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(10);
    }

    @Test
    public void aLostConnectionShowsTheOfflineToastOnceUntilTheScreenStops() {
        ActivityController<SearchListActivity> screen = Robolectric.buildActivity(SearchListActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        connectivityChanges();
        // A second loss while the screen still runs must not toast again, so the count below stays
        // at 1.
        connectivityChanges();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.Internet_connection_appears_to_be_offline), ShadowToast.getTextOfLatestToast());

        screen.stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        screen.restart();
        // After the restart the receiver may toast once more, so this broadcast takes the total
        // count from 1 to 2.
        connectivityChanges();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
