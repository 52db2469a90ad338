/*
 * Tests the notification list that the stores screen shows once its notify tab is tapped, built
 * from the room JSON saved for each store. Only rooms saved with enable 1 are expected as rows.
 * Deleting a row must do three things: send the server an unsubscribe that keeps the custom
 * number, rewrite the store's saved room JSON, and remove the row only on the UI thread. When the
 * backend refuses the delete, the screen shows Delete_fail and both rows remain.
 */
package com.ui;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.ListView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.database.SQLIteCMD;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
    private DeviceListActivity activity;
    private ListView rooms;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // There are three rooms across two stores, but harbor-a is saved with enable 0. That
        // leaves Reception and Loans as the two rows the tests expect.
        AppHost.saveStore("sunrise-clinic", "Sunrise Clinic", "", "", "",
                "{\"sunrise-reception\":{\"name\":\"Reception\",\"enable\":1,\"custom\":0,\"notifyNumber\":0}}");
        AppHost.saveStore("harbor-bank", "Harbor Bank", "", "", "",
                "{\"harbor-a\":{\"name\":\"Deposits\",\"enable\":0,\"custom\":0,\"notifyNumber\":0},"
                        + "\"harbor-b\":{\"name\":\"Loans\",\"enable\":1,\"custom\":1,\"notifyNumber\":12}}");
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The notify tab must be opened before list_notification is looked up. The idle lets that
        // switch finish first.
        activity.findViewById(R.id.layout_notify).performClick();
        AppHost.idle(10);
        rooms = activity.findViewById(R.id.list_notification);
    }

    private void deleteRow(int position) {
        // A null convertView makes the adapter build a new row for the position. Clicking its
        // delete button then runs that row's own listener.
        rooms.getAdapter().getView(position, null, rooms).findViewById(R.id.delete).performClick();
    }

    @Test
    public void listsTheSubscribedRoomsAndDeleteUnsubscribesOne() throws Exception {
        assertEquals(2, rooms.getAdapter().getCount());
        // Each row shows three texts: room name, store name and Delete. The sublist skips the four
        // visible texts that come before the list.
        assertEquals(Arrays.asList("Reception", "Sunrise Clinic", "Delete", "Loans", "Harbor Bank", "Delete"),
                AppHost.visibleTexts(activity).subList(4, 10));

        // Position 1 is the Loans row of harbor-bank, which is saved with custom 1 and
        // notifyNumber 12.
        deleteRow(1);
        // This polls up to 200 times at 20 ms, about four seconds, until the server records the
        // change. The extra 300 ms proves that the row count still has not changed off the UI
        // thread.
        for (int i = 0; i < 200 && AppHost.server.subscriptions.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals("the list changes on the UI thread only", 2, rooms.getAdapter().getCount());
        // await waits until the UI side has applied the removal.
        AppHost.await(() -> rooms.getAdapter().getCount() == 1);

        assertEquals(1, rooms.getAdapter().getCount());
        // The server keys each subscription as room id, slash, device id. Unsubscribing sends
        // enable "0" but keeps notifyNumber "12".
        assertEquals("0", AppHost.server.subscriptions.get("harbor-b/" + AppHost.DEVICE_ID).getString("enable"));
        assertEquals("12", AppHost.server.subscriptions.get("harbor-b/" + AppHost.DEVICE_ID).getString("notifyNumber"));
        // The store's saved room column is JSON keyed by room id. After the delete, harbor-b is
        // stored with enable 0.
        JSONObject saved = new JSONObject((String) new SQLIteCMD(activity).mSearch("object_id", "harbor-bank", "room", 3));
        assertEquals(0, saved.getJSONObject("harbor-b").getInt("enable"));
    }

    @Test
    public void aRefusedDeleteKeepsTheRoom() throws Exception {
        // With no ANDROID_ID, the request carries no device id and the backend refuses it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        deleteRow(0);
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.Delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rooms.getAdapter().getCount());
    }
}
