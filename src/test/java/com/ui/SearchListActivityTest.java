/*
 * Tests the search screen, which lists searchable index entries from the Firestore data file named
 * by the DATA_SETTING system property. A submitted query narrows the list by name, and a query
 * with no match shows the quoted query followed by Search_not_found. Confirming an entry writes
 * its store's name, address and room JSON to the local database and closes the screen. The last
 * test points the property at a temporary file to show which entries are left out and what happens
 * when an entry's store record is absent.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.database.SQLIteCMD;
import com.google.firebase.firestore.FirebaseFirestore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    /**
     * The property is captured when the test object is built, so restoreData can put it back after
     * a test changes it.
     */
    private final String data = System.getProperty(FirebaseFirestore.DATA_SETTING);
    private SearchListActivity activity;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        AppHost.idle(10);
        results = activity.findViewById(R.id.search_list);
    }

    @After
    public void restoreData() {
        System.setProperty(FirebaseFirestore.DATA_SETTING, data);
    }

    private void submit(String query) {
        ((SearchView) activity.findViewById(R.id.search_bar)).setQuery(query, true);
        AppHost.idle(10);
    }

    @Test
    public void listsTheSearchableEntriesAndASubmittedQueryFiltersByName() {
        assertEquals(2, results.getAdapter().getCount());
        submit("Bank");
        assertEquals(1, results.getAdapter().getCount());
        submit("Bakery");
        assertEquals(0, results.getAdapter().getCount());
        // Bakery matches nothing here, so the list empties and the toast shows the query in double
        // quotes.
        assertEquals("\"Bakery\"" + activity.getString(R.string.Search_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingAnEntrySavesTheStoreAndCloses() {
        submit("Bank");
        // A null view is enough here, since only the position is used to pick the entry. Position
        // 0 of the filtered list asks for confirmation in a dialog.
        results.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);

        SQLIteCMD db = new SQLIteCMD(activity);
        assertEquals("Harbor Bank", db.mSearch("object_id", "harbor-bank", "name", 3));
        assertEquals("3 Quay Street", db.mSearch("object_id", "harbor-bank", "address", 3));
        // The room JSON copied into the local store contains the Deposits room.
        assertTrue(((String) db.mSearch("object_id", "harbor-bank", "room", 3)).contains("Deposits"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entriesChangedBeforeTheLastUpdateOrLackingAFieldOrTheirStoreAreHandled() throws Exception {
        // This suffix adds a lastModified timestamp to an entry and closes that entry's braces.
        String since2024 = ",\"lastModified\":{\"timestampValue\":\"2024-05-01T09:00:00Z\"}}";
        Path indexes = Files.createTempFile("indexes", ".json");
        // "stores" is empty, so no entry has store details to save. Each of the four entries
        // differs from a listable one in a single way: an older lastModified, no searchable flag,
        // no name, or no store record.
        Files.write(indexes, ("{\"stores\":{},\"indexes\":{"
                + "\"old-bank\":{\"name\":\"Old Bank\",\"searchable\":true,\"lastModified\":{\"timestampValue\":\"2016-05-01T09:00:00Z\"}},"
                + "\"unmarked-bank\":{\"name\":\"Unmarked Bank\"" + since2024 + ","
                + "\"unnamed\":{\"searchable\":true" + since2024 + ","
                + "\"gone-bank\":{\"name\":\"Gone Bank\",\"searchable\":true" + since2024 + "}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseFirestore.DATA_SETTING, indexes.toString());
        activity = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        AppHost.idle(10);
        results = activity.findViewById(R.id.search_list);
        // Two rows are left, and "Bank" then matches only one of them. The assertions therefore
        // leave only unnamed and gone-bank listed, which drops the older entry and the one without
        // searchable.
        assertEquals(2, results.getAdapter().getCount());

        submit("Bank");
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        // gone-bank has no record under "stores", so confirming it saves nothing and the screen
        // stays open.
        assertNull(new SQLIteCMD(activity).mSearch("object_id", "gone-bank", "name", 3));
        assertFalse(activity.isFinishing());
    }
}
