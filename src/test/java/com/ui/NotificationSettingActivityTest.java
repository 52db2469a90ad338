/*
 * Tests the notification settings screen reached from the queue screen's notify row. The helper
 * switches notifications on, picks custom mode, sets one digit per picker and taps subscribe. On
 * success, enable, notifyNumber and custom go to the server and into the store's saved room JSON,
 * Save_success is shown, and the screen finishes with RESULT_OK. The queue screen then shows the
 * chosen number in its label. A refused save shows Save_fail followed by the code 400 and the
 * screen stays open. A room missing from the saved JSON starts switched off, and saving it adds
 * its entry next to the existing rooms.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.database.SQLIteCMD;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {
    private Application app;
    private WaitActivity wait;
    private NotificationSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        AppHost.saveStore("sunrise-clinic", "Sunrise Clinic", "", "", "", "{\"sunrise-reception\":{\"name\":\"Reception\"}}");
        // This opens the queue screen for the first saved store and taps its notify row. follow
        // then returns the settings activity that the tap started.
        wait = Robolectric.buildActivity(WaitActivity.class,
                new Intent(app, WaitActivity.class).putExtra(WaitActivity.POSITION, 0)).setup().get();
        wait.findViewById(R.id.llayout_notify).performClick();
        settings = AppHost.<NotificationSettingActivity>follow(wait).get();
    }

    private void chooseOwnNumber(int... digits) {
        ((ToggleButton) settings.findViewById(R.id.tb_notify_switch)).setChecked(true);
        settings.findViewById(R.id.r_layout_recevie_custom).performClick();
        // The pickers run thousands, hundreds, tens, ones, so digits (3, 5, 0, 7) give 3507. At
        // least four digits must be passed.
        int[] pickers = {R.id.np_user_number_thousand, R.id.np_user_number_hundred, R.id.np_user_number_tens, R.id.np_user_number_ones};
        for (int i = 0; i < pickers.length; i++) {
            ((NumberPicker) settings.findViewById(pickers[i])).setValue(digits[i]);
        }
        // The subscribe button comes from the library's layout, so its id is taken from that R.
        settings.findViewById(com.mob.library.R.id.layout_subcribe).performClick();
    }

    @Test
    public void doneSendsTheOwnNumberSavesItAndTheQueueScreenShowsIt() throws Exception {
        chooseOwnNumber(3, 5, 0, 7);
        // Only a successful save finishes the screen, so this waits for that.
        AppHost.await(settings::isFinishing);

        JSONObject sent = AppHost.server.subscriptions.get("sunrise-reception/" + AppHost.DEVICE_ID);
        assertEquals("1", sent.getString("enable"));
        // The server receives the values as strings, while the saved room JSON holds them as ints.
        assertEquals("3507", sent.getString("notifyNumber"));
        assertEquals("1", sent.getString("custom"));
        JSONObject room = new JSONObject((String) new SQLIteCMD(app).mSearch("object_id", "sunrise-clinic", "room", 3))
                .getJSONObject("sunrise-reception");
        assertEquals(3507, room.getInt("notifyNumber"));
        assertEquals(1, room.getInt("enable"));
        assertEquals(app.getString(R.string.Save_success), ShadowToast.getTextOfLatestToast());

        // The settings result is handed back to the queue screen as it would arrive on return. The
        // queue screen then rebuilds its label to "Open - 3507".
        ShadowActivity shadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(wait).receiveResult(shadowOf(wait).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Open - 3507", ((TextView) wait.findViewById(R.id.tv_notify_toggle)).getText().toString());
    }

    @Test
    public void aRefusedSaveSaysSaveFailWithTheCodeAndStays() throws Exception {
        // Clearing ANDROID_ID makes the backend refuse with 400, and that code is appended to the
        // Save_fail text.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        chooseOwnNumber(0, 0, 1, 2);
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.Save_fail) + 400, ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // Nothing reaches the server store on a refused save.
        assertTrue(AppHost.server.subscriptions.isEmpty());
    }

    @Test
    public void aRoomWithoutASavedEntryStartsSwitchedOffAndItsSaveAddsTheEntry() throws Exception {
        // This screen is opened directly for sunrise-xray, a room id that is absent from the saved
        // JSON.
        settings = Robolectric.buildActivity(NotificationSettingActivity.class, new Intent(app, NotificationSettingActivity.class)
                .putExtra(NotificationSettingActivity.OBJECT_ID, "sunrise-clinic").putExtra(NotificationSettingActivity.ROOM_ID, "sunrise-xray")).setup().get();
        assertFalse(((ToggleButton) settings.findViewById(R.id.tb_notify_switch)).isChecked());

        chooseOwnNumber(0, 0, 0, 9);
        AppHost.await(settings::isFinishing);
        JSONObject rooms = new JSONObject((String) new SQLIteCMD(app).mSearch("object_id", "sunrise-clinic", "room", 3));
        assertEquals(9, rooms.getJSONObject("sunrise-xray").getInt("notifyNumber"));
        // The existing Reception entry survives, so the save merges the new room into the JSON
        // instead of replacing it.
        assertEquals("Reception", rooms.getJSONObject("sunrise-reception").getString("name"));
    }
}
