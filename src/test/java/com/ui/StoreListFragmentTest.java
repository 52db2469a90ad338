/*
 * Tests the Stores list in DeviceListActivity against Firestore data read from the file named by
 * the DATA_SETTING system property. Both stores are saved with empty room JSON, so how many rooms
 * a store has comes from the data fetched when its row is tapped. A one-room store has its saved
 * name, phone, web address and rooms refreshed and opens the queue screen at its position. A store
 * with several rooms opens the detail screen instead, and a failed fetch shows the offline toast
 * and starts nothing. Deleting in edit mode either removes the row, the local record and the room
 * subscriptions and broadcasts BROADCAST_DELETE_STORE, or, when refused, keeps everything and
 * shows Delete_fail.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.database.SQLIteCMD;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melvenia.Const;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreListFragmentTest {
    /**
     * The property is captured when the test object is built, so restoreData can undo the change
     * made in aFailedFetchShowsTheOfflineToast.
     */
    private final String data = System.getProperty(FirebaseFirestore.DATA_SETTING);
    private DeviceListActivity activity;
    private ListView stores;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The stale name and web address let the tap test show that the fetched values overwrite
        // the saved ones.
        AppHost.saveStore("sunrise-clinic", "Old name", "", "", "old-clinic.example", "");
        AppHost.saveStore("harbor-bank", "Harbor Bank", "3 Quay Street", "", "", "");
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        AppHost.idle(10);
        stores = activity.findViewById(R.id.store_list);
    }

    @After
    public void restoreData() {
        System.setProperty(FirebaseFirestore.DATA_SETTING, data);
    }

    private Object saved(String id, String column) {
        return new SQLIteCMD(activity).mSearch("object_id", id, column, 3);
    }

    @Test
    public void tappingAOneRoomStoreRefreshesItsRowAndOpensTheQueueScreen() throws Exception {
        // The shadow's click runs the list's item listener for position 0, the clinic.
        shadowOf(stores).performItemClick(0);
        AppHost.idle(10);

        Intent next = AppHost.nextScreen(activity);
        assertEquals(WaitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(WaitActivity.POSITION, -1));
        assertEquals("Sunrise Clinic", saved("sunrise-clinic", "name"));
        assertEquals("021234567", saved("sunrise-clinic", "phoneNumber"));
        // The web address is read through getAllRowsInIndex for row 0 at COLUMN_WEBURL rather than
        // through mSearch.
        assertEquals("sunrise-clinic.example", new SQLIteCMD(activity).getAllRowsInIndex(0)[SQLIteCMD.COLUMN_WEBURL]);
        assertEquals("Reception", new JSONObject((String) saved("sunrise-clinic", "room"))
                .getJSONObject("sunrise-reception").getString("name"));
    }

    @Test
    public void tappingAStoreWithSeveralRoomsOpensTheStoreDetail() {
        shadowOf(stores).performItemClick(1);
        AppHost.idle(10);

        Intent next = AppHost.nextScreen(activity);
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void aFailedFetchShowsTheOfflineToast() {
        // A data file that does not exist makes the fetch fail.
        System.setProperty(FirebaseFirestore.DATA_SETTING, "stubs/no-such-file.json");
        shadowOf(stores).performItemClick(0);
        AppHost.idle(10);

        assertEquals(activity.getString(R.string.Internet_connection_appears_to_be_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.nextScreen(activity));
    }

    private void deleteFirstRow() {
        // Edit mode has to be switched on before the row's delete button is clicked.
        activity.findViewById(com.mob.library.R.id.layout_edit).performClick();
        stores.getAdapter().getView(0, null, stores).findViewById(R.id.delete).performClick();
    }

    @Test
    public void aDeleteAnsweredWith200RemovesTheRowAndTheLocalStore() throws Exception {
        // Seeding a subscription for the clinic's room lets the test see the delete clear it.
        AppHost.server.subscriptions.put("sunrise-reception/" + AppHost.DEVICE_ID, new JSONObject());
        deleteFirstRow();
        AppHost.await(() -> stores.getAdapter().getCount() == 1);

        assertEquals(1, stores.getAdapter().getCount());
        assertEquals(null, saved("sunrise-clinic", "name"));
        assertTrue(AppHost.server.subscriptions.isEmpty());
        // The first broadcast the application sent must be the delete-store action.
        assertEquals(Const.BROADCAST_DELETE_STORE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aDeleteTheBackendRefusesKeepsTheRowAndSaysDeleteFail() throws Exception {
        // Without a device id the body lacks deviceUID, which the function needs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        deleteFirstRow();
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.Delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stores.getAdapter().getCount());
        // The local record keeps its old name, so a refused delete leaves the database unchanged.
        assertEquals("Old name", saved("sunrise-clinic", "name"));
    }
}
