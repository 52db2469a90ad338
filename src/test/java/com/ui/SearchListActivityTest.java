package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.database.SQLIteCMD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    private SearchListActivity activity;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        AppHost.idle(10);
        results = activity.findViewById(R.id.search_list);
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
        assertEquals("\"Bakery\"" + activity.getString(R.string.Search_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingAnEntrySavesTheStoreAndCloses() {
        submit("Bank");
        results.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);

        SQLIteCMD db = new SQLIteCMD(activity);
        assertEquals("Harbor Bank", db.mSearch("object_id", "harbor-bank", "name", 3));
        assertEquals("3 Quay Street", db.mSearch("object_id", "harbor-bank", "address", 3));
        assertTrue(((String) db.mSearch("object_id", "harbor-bank", "room", 3)).contains("Deposits"));
        assertTrue(activity.isFinishing());
    }
}
