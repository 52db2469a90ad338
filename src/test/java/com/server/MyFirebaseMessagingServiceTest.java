/*
 * Checks MyFirebaseMessagingService: a new token is sent to the FunctionsServer AppHost started
 * and saved to default preferences only after it is accepted, and a message shows a notification
 * only when it carries a notification part. Registrations are keyed by the ANDROID_ID that AppHost
 * sets.
 */
package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brinevel.paiduiplus.AppHost;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // create() runs the service's onCreate without starting it by an intent.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aNewTokenIsRegisteredAndSavedOnlyWhenTheBackendAccepts() throws Exception {
        service.onNewToken("token-1");
        // The backend answers on another thread, so the test runs the main looper until the token
        // is saved.
        AppHost.await(() -> prefs.contains("PREFERENCE_MESSAGE_TOKEN"));
        assertEquals("token-1", prefs.getString("PREFERENCE_MESSAGE_TOKEN", ""));
        // Preferences record first launch as false once accepted, while the registration sent to
        // the backend carried firstLaunch true.
        assertFalse(prefs.getBoolean("PREFERENCE_FIRST_LUNCH", true));
        assertEquals("token-1", AppHost.server.registrations.get(AppHost.DEVICE_ID).getString("notificationToken"));
        assertTrue(AppHost.server.registrations.get(AppHost.DEVICE_ID).getBoolean("firstLaunch"));

        prefs.edit().clear().commit();
        // With preferences cleared and no ANDROID_ID, nothing may be saved for token-2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        service.onNewToken("token-2");
        // There is no saved value to wait on, so a fixed 1.5 s lets any answer arrive before
        // checking.
        Thread.sleep(1500);
        AppHost.idle(10);
        assertFalse(prefs.contains("PREFERENCE_MESSAGE_TOKEN"));
        assertFalse(prefs.contains("PREFERENCE_FIRST_LUNCH"));
    }

    @Test
    public void onlyAMessageWithANotificationIsShown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        // Data alone, without notification keys, shows nothing.
        data.putString("queueNum", "12");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());

        // The gcm.notification keys give RemoteMessage a notification part, whose body becomes the
        // notification's text.
        data.putString("gcm.notification.body", "Your number is near");
        data.putString("gcm.notification.e", "1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your number is near", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
