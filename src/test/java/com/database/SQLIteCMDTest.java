/*
 * Exercises SQLIteCMD's store and search tables on a new database: saving, updates where a null
 * argument leaves a column as it was, lookups by object_id, and deletion. The last argument of
 * mSearch and mSearchSearchTable picks what comes back: here 1 gives an integer and 3 a string.
 */
package com.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinevel.paiduiplus.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLIteCMDTest {
    private SQLIteCMD db;

    @Before
    public void setUp() throws Exception {
        // prepare clears SQLIteCMD's static handle, so this instance opens the current run's
        // database file.
        db = new SQLIteCMD(AppHost.prepare());
    }

    @Test
    public void theStoreTableSavesUpdatesReadsAndDeletesRows() throws Exception {
        // Arguments go in as object id, name, address, phone, note, a sixth field no check reads,
        // web URL, short link and room JSON, as the row checks below confirm.
        db.savaStore("a", "Alpha", "1 Road", "0211", "note", "", "alpha.example", "short", "{}");
        db.savaStore("b", "Beta", "2 Road", "0222", "", "", "", "", "{\"r\":{}}");
        assertEquals(2, db.getCount());
        // Values come back in insertion order: Alpha, then Beta.
        assertArrayEquals(new String[] {"Alpha", "Beta"}, db.getAllColumnInIndex("name"));

        // Row index 0 is the first saved store; the COLUMN_ constants index the returned array.
        String[] row = db.getAllRowsInIndex(0);
        assertEquals("a", row[SQLIteCMD.COLUMN_OBJECTID]);
        assertEquals("Alpha", row[SQLIteCMD.COLUMN_STORENAME]);
        assertEquals("1 Road", row[SQLIteCMD.COLUMN_ADDRESS]);
        assertEquals("0211", row[SQLIteCMD.COLUMN_PHONENUMBER]);
        assertEquals("note", row[SQLIteCMD.COLUMN_NOTE]);
        assertEquals("alpha.example", row[SQLIteCMD.COLUMN_WEBURL]);
        assertEquals("short", row[SQLIteCMD.COLUMN_SHORT_LINK]);
        assertEquals("{}", row[SQLIteCMD.COLUMN_ROOM]);

        // Nulls leave a column unchanged: phone, web URL, short link and rooms take new values
        // while address, note and name keep theirs, as checked below.
        assertTrue(db.updateStore("a", null, "0299", "alpha.example/new", null, "short2", null, "{\"x\":{}}", null));
        // An empty object id matches no row, so the update reports false.
        assertFalse(db.updateStore("", "addr", null, null, null, null, null, null, null));
        assertEquals("0299", db.mSearch("object_id", "a", "phoneNumber", 3));
        assertEquals("1 Road", db.mSearch("object_id", "a", "address", 3));
        row = db.getAllRowsInIndex(0);
        assertEquals("alpha.example/new", row[SQLIteCMD.COLUMN_WEBURL]);
        assertEquals("short2", row[SQLIteCMD.COLUMN_SHORT_LINK]);
        assertEquals("note", row[SQLIteCMD.COLUMN_NOTE]);
        assertEquals("Alpha", db.mSearch("object_id", "a", "name", 3));
        assertEquals("{\"x\":{}}", db.getAllColumnInIndexJSon("room", "object_id")[0].getString("room"));
        // Code 1 on _ID returns Beta's row id, 2, since it was the second row inserted.
        assertEquals(2, db.mSearch("object_id", "b", "_ID", 1));
        // An unknown object id gives null.
        assertNull(db.mSearch("object_id", "c", "name", 3));

        // Deleting returns true only when a row was removed; the second delete of "a" finds none
        // and returns false.
        assertTrue(db.deleteRowInObjectId("a"));
        assertFalse(db.deleteRowInObjectId("a"));
        assertEquals(1, db.getCount());
    }

    @Test
    public void theSearchTableUpdatesOnlyTheGivenFields() {
        // The search row holds an object id, a name, a date string and a searchable flag.
        db.saveSearch("a", "Alpha", "2024/05/01", 1);
        assertEquals(1, db.mSearchSearchTable("object_id", "a", "searchable", 1));

        // A null name and a flag of -1 leave both as they were, as the next two checks show; only
        // the date is given.
        assertTrue(db.updateSearch("a", null, "2024/06/01", -1));
        assertEquals("Alpha", db.mSearchSearchTable("object_id", "a", "name", 3));
        assertEquals(1, db.mSearchSearchTable("object_id", "a", "searchable", 1));
        // A flag of 0 is stored as given, unlike -1.
        assertTrue(db.updateSearch("a", "Alpha Two", null, 0));
        assertEquals("Alpha Two", db.mSearchSearchTable("object_id", "a", "name", 3));
        assertEquals(0, db.mSearchSearchTable("object_id", "a", "searchable", 1));
        assertFalse(db.updateSearch("", "Nobody", null, 1));
        // Type code 2 on the name column yields null.
        assertNull(db.mSearchSearchTable("object_id", "a", "name", 2));
    }
}
