/*
 * Tests the queue screen opened by store position, using three saved stores. It shows the store
 * title and phone, the current number and last-update time from the fetched data, and a notify
 * label from the shown room's saved settings. The label reads "Open - N" when the room is enabled
 * with a custom number, "Open" when enabled without one, and "Close" otherwise. Opened from a
 * detail room row with FROM_DETAIL_ACTIVITY, it shows that room's name and number and hides the
 * phone, address, web and note rows. The phone row first requests CALL_PHONE and places the call
 * once that permission is granted.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        // The clinic's room is enabled and custom with 45, so its label reads "Open - 45".
        AppHost.saveStore("sunrise-clinic", "Sunrise Clinic", "12 Harbor Road", "021234567", "",
                "{\"sunrise-reception\":{\"name\":\"Reception\",\"enable\":1,\"custom\":1,\"notifyNumber\":45}}");
        // harbor-a is enabled without a custom number, which gives "Open". harbor-b has no
        // settings, which gives "Close".
        AppHost.saveStore("harbor-bank", "Harbor Bank", "", "", "",
                "{\"harbor-a\":{\"name\":\"Deposits\",\"enable\":1,\"custom\":0,\"notifyNumber\":0},\"harbor-b\":{\"name\":\"Loans\"}}");
        AppHost.saveStore("old-town-bakery", "Old Town Bakery", "", "", "", "{\"bakery-counter\":{\"name\":\"Counter\"}}");
    }

    private WaitActivity open(int position) {
        return open(new Intent(app, WaitActivity.class).putExtra(WaitActivity.POSITION, position));
    }

    private WaitActivity open(Intent intent) {
        WaitActivity activity = Robolectric.buildActivity(WaitActivity.class, intent).setup().get();
        AppHost.idle(10);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRoomsNumberLastUpdateAndNotifyLabel() {
        WaitActivity activity = open(0);
        assertEquals("Sunrise Clinic", text(activity, com.mob.library.R.id.txt_title));
        assertEquals("021234567", text(activity, R.id.txt_tel));
        // The current number 42 comes from the fetched data, not from the saved store.
        assertEquals("42", text(activity, R.id.txt_cur_num));
        // The expected text formats the data's timestamp in the test's default time zone with the
        // pattern shown. It is then appended to the last_update text.
        String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.parse("2024-05-01T10:15:00Z")));
        assertEquals(activity.getString(R.string.last_update) + lastUpdate, text(activity, R.id.txt_last_update));
        assertEquals("Open - 45", text(activity, R.id.tv_notify_toggle));

        assertEquals("Open", text(open(1), R.id.tv_notify_toggle));
        // The bakery's only room has no enable value, so its label is Close.
        assertEquals("Close", text(open(2), R.id.tv_notify_toggle));

        AppHost.saveStore("closed-shop", "Closed Shop", "", "", "", "{\"closed-room\":{\"name\":\"Gone\"}}");
        // A store saved after setUp sits at position 3 and still opens with its saved name as the
        // title.
        assertEquals("Closed Shop", text(open(3), com.mob.library.R.id.txt_title));
    }

    @Test
    public void openedFromARoomRowItShowsTheRoomAndHidesTheContactRows() {
        WaitActivity activity = open(new Intent(app, WaitActivity.class).putExtra(WaitActivity.POSITION, 1)
                .putExtra(WaitActivity.FROM, WaitActivity.FROM_DETAIL_ACTIVITY)
                .putExtra(WaitActivity.ROOM_ID, "harbor-b").putExtra(WaitActivity.ROOM_NAME, "Loans"));
        assertEquals("Loans", text(activity, com.mob.library.R.id.txt_title));
        // When opened for the Loans room, the current number shown is that room's 15, not the
        // store's 42.
        assertEquals("15", text(activity, R.id.txt_cur_num));
        assertEquals("Close", text(activity, R.id.tv_notify_toggle));
        for (int row : new int[] {R.id.ll_tel, R.id.ll_add, R.id.ll_url, R.id.ll_note}) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
    }

    @Test
    public void thePhoneRowAsksForCallPhoneAndCallsOnceItIsGranted() {
        // With POST_NOTIFICATIONS granted, CALL_PHONE is the permission the first tap requests. No
        // call is started.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WaitActivity activity = open(0);
        activity.findViewById(R.id.ll_tel).performClick();
        assertNull(AppHost.nextScreen(activity));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With CALL_PHONE granted and POST_NOTIFICATIONS denied, the second tap places the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.ll_tel).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // Started intents with neither a component nor data are skipped until the call intent is
        // found.
        while (call.getComponent() == null && call.getData() == null) {
            call = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the saved phone number through a tel: URI.
        assertEquals(Uri.parse("tel:021234567"), call.getData());
    }
}
