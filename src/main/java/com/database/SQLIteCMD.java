/*
 * Stores, updates, deletes and reads rows of the store and search tables, returning single values,
 * string arrays or JSON objects. All state is static, so every instance shares one helper, one db
 * handle and the isOpen flag, and building a new instance closes the previous helper and replaces
 * it. Each method gets a readable or writable handle from the helper itself, so no open step is
 * needed beyond the constructor. Some methods close the helper or database afterwards, and the
 * next call reopens it through the helper.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLIteCMD {

	/**
	 * Indexes into the array returned by getAllRowsInIndex
	 */
	public static int COLUMN_STORENAME = 1;
	public static int COLUMN_ADDRESS = 2;
	public static int COLUMN_PHONENUMBER = 3;
	public static int COLUMN_NOTE = 4;
	public static int COLUMN_WEBURL = 5;
	public static int COLUMN_UNDEFINE = 6;
	public static int COLUMN_SHORT_LINK = 7;
	public static int COLUMN_ROOM = 8;
	/**
	 * Object id sits at slot 0 because getAllRowsInIndex skips the _ID column and copies table
	 * columns 1 to 9 into slots 0 to 8.
	 */
	public static int COLUMN_OBJECTID = 0;
	/**
	 * global variable
	 */
	public static SQLiteDatabase db;
	public static SQLite sqlHelper;
	public static Hashtable<String, Hashtable<String, String>> ht;
	/**
	 * Set true by the constructor and false by CloseDB; only the constructor reads it.
	 */
	public static boolean isOpen;
	public static Hashtable<String, String> list_data;
	public static String TAG = "SQLite Command";

	/**
	 * Closes the helper left by an earlier instance while it is marked open, then builds a fresh
	 * one. db is set only while still null, so an earlier handle stays until a method reassigns
	 * it.
	 */
	public SQLIteCMD(Context context) {
		if (sqlHelper != null && isOpen)
			sqlHelper.close();
		if (ht == null)
			ht = new Hashtable<String, Hashtable<String, String>>();
		isOpen = true;
		sqlHelper = new SQLite(context);
		if (db == null)
			db = sqlHelper.getWritableDatabase();
	}

	public void CreateDB() {
		// Both create statements use if not exists, so calling this on an existing database leaves
		// its tables and rows as they are.
		sqlHelper.onCreate(sqlHelper.getWritableDatabase());
	}

	public void CloseDB() {
		// Clearing isOpen first stops the next constructor from closing this helper again.
		isOpen = false;
		sqlHelper.close();
	}

	public void getColumnName() {
		db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM store", null);
		String[] columnNames = cursor.getColumnNames();
		cursor.close();
	}

	public boolean deleteRowInObjectId(String objectId) {
		db = sqlHelper.getWritableDatabase();
		// object_id is not unique, so every store row with this id is removed; the result is true
		// when at least one row went.
		boolean b = db.delete(SQLite.DATABASE_TABLE_NAME, SQLite.DATABASE_OBJECTID + "=?",
				new String[] { String.valueOf(objectId) }) > 0;
		db.close();
		return b;
	}

	public void clearAllTable() {
		db = sqlHelper.getWritableDatabase();
		// A null where clause deletes all rows of store; the search table is untouched.
		db.delete(SQLite.DATABASE_TABLE_NAME, null, null);
		db.close();
	}

	/**
	 * Each call inserts a new row, even for an object id already stored, and _ID is left out so
	 * SQLite assigns it.
	 */
	public void savaStore(String objectId, String storeName, String address,
			String phoneNumber, String note, String undefine, String webUrl,
			String shortLink, String room) {
		db = sqlHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(SQLite.DATABASE_OBJECTID, objectId);
		initialValues.put(SQLite.DATABASE_STORENAME, storeName);
		initialValues.put(SQLite.DATABASE_ADDRESS, address);
		initialValues.put(SQLite.DATABASE_PHONENUMBER, phoneNumber);
		initialValues.put(SQLite.DATABASE_NOTE, note);
		initialValues.put(SQLite.DATABASE_UNDEFINE, undefine);
		initialValues.put(SQLite.DATABASE_WEBURL, webUrl);
		initialValues.put(SQLite.DATABASE_SHORT_LINK, shortLink);
		initialValues.put(SQLite.DATABASE_ROOM, room);
		db.insert(SQLite.DATABASE_TABLE_NAME, null, initialValues);
		sqlHelper.close();
	}

	/**
	 * Changes only the fields given: a null name or time, or a searchable of -1 or lower, leaves
	 * that column as it is. An empty or null objectId returns false before any database call.
	 * Returns true once update runs, even when no row matched; if every field is left out the
	 * values are empty, update throws, and the catch returns false.
	 */
	public boolean updateSearch(String objectId, String name, String lastModifiedTime, int searchable) {
		try {
			ContentValues args = new ContentValues();
			if (objectId == null || objectId.equals(""))
				return false;

			if (name != null) {
				// DATABASE_STORENAME and DATABASE_SEARCH_NAME are both "name", so this writes the
				// search table's name column.
				args.put(SQLite.DATABASE_STORENAME, name);
			}

			if (lastModifiedTime != null) {
				args.put(SQLite.DATABASE_SEARCH_LAST_MODIFIED, lastModifiedTime);
			}
			if (searchable > -1) {
				args.put(SQLite.DATABASE_SEARCH_SEARCHABLE, searchable);
			}

			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			db.update(SQLite.DATABASE_TABLE_SEARCH, args, SQLite.DATABASE_OBJECTID + "=?",
					new String[] { objectId });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Each call inserts one search row; repeating an object id adds a second row, and
	 * mSearchSearchTable reads only the first match.
	 */
	public void saveSearch(String objectID, String name, String lastModifiedTime, int searchable) {
		db=sqlHelper.getWritableDatabase();
		ContentValues initialValues=new ContentValues();
		initialValues.put(SQLite.DATABASE_OBJECTID, objectID);
		initialValues.put(SQLite.DATABASE_SEARCH_LAST_MODIFIED, lastModifiedTime);
		initialValues.put(SQLite.DATABASE_SEARCH_NAME, name);
		initialValues.put(SQLite.DATABASE_SEARCH_SEARCHABLE, searchable);
		initialValues.put(SQLite.DATABASE_SEARCH_COLUMN1, "");
		db.insert(SQLite.DATABASE_TABLE_SEARCH, null, initialValues);
		sqlHelper.close();
	}
	
	/**
	 * Returns getColumn from the first search row whose keyColumn equals value: an Integer when
	 * returnDatatype is 1, a String when 3, otherwise null. getColumn must be in the projection,
	 * which leaves out lastModified; any exception, such as from a column outside it or a null
	 * text cell, is printed and null is returned. keyColumn is joined into the where clause, so it
	 * must be a column name.
	 */
	public Object mSearchSearchTable(String keyColumn, String value, String getColumn, int returnDatatype) {
		db=sqlHelper.getReadableDatabase();
		Object s=null;
		try {
			Cursor cursor=db.query(SQLite.DATABASE_TABLE_SEARCH, new String[]{SQLite.DATABASE_SEARCH_ID, 
					SQLite.DATABASE_SEARCH_OBJECT_ID, SQLite.DATABASE_SEARCH_NAME, SQLite.DATABASE_SEARCH_SEARCHABLE, 
					SQLite.DATABASE_SEARCH_COLUMN1}, keyColumn+"=?", new String[]{String.valueOf(value)}, null, null, null, null);
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				if (returnDatatype==1) {
					s=cursor.getInt(cursor.getColumnIndex(getColumn));
				}
				else if(returnDatatype==3){
					s=cursor.getString(cursor.getColumnIndex(getColumn)).toString();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Counts store rows by loading every row into a cursor, then closes the helper.
	 */
	public int getCount() {
		db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM store", null);
		int index = cursor.getCount();
		cursor.close();
		sqlHelper.close();
		return index;
	}

	/**
	 * Returns the named column of every store row in query order; an empty table gives a
	 * zero-length array because the loop runs getCount times.
	 */
	public String[] getAllColumnInIndex(String column) {
		db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM store", null);
		cursor.moveToFirst();
		int f = cursor.getCount();
		String[] list = new String[f];
		for (int i = 0; i < f; i++) {
			list[i] = cursor.getString(cursor.getColumnIndex(column));
			cursor.moveToNext();
		}
		cursor.close();
		sqlHelper.close();
		return list;
	}

	/**
	 * Builds one JSONObject per store row, holding each named column as text. A null cell leaves
	 * its key out, since putting null into a JSONObject removes the key. For example, columns
	 * "name" and "room" over two rows give two objects, each with up to those two keys.
	 */
	public JSONObject[] getAllColumnInIndexJSon(String... column) {
		db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM store", null);
		cursor.moveToFirst();
		int f = cursor.getCount();
		JSONObject[] list = new JSONObject[f];
		for (int i = 0; i < f; i++) {
			JSONObject obj = new JSONObject();
			for (int j = 0; j < column.length; j++)
				try {
					String json = cursor
							.getString(cursor.getColumnIndex(column[j]));
					obj.put(column[j], json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			list[i] = obj;
			cursor.moveToNext();
		}
		cursor.close();
		sqlHelper.close();
		return list;
	}

	/**
	 * Follows the same rules as updateSearch: null arguments leave columns unchanged, a missing
	 * objectId returns false, and all-null fields make update throw so the catch returns false.
	 * The parameter order differs from savaStore, so callers must match this list.
	 */
	public boolean updateStore(String objectId, String address, String phoneNumber,
			String weburl, String undefine, String shortlink, String note,
			String room, String storeName) {
		try {
			ContentValues args = new ContentValues();
			if (objectId == null || objectId.equals(""))
				return false;

			if (storeName != null) {
				args.put(SQLite.DATABASE_STORENAME, storeName);
			}

			if (address != null) {
				args.put(SQLite.DATABASE_ADDRESS, address);
			}
			if (phoneNumber != null) {
				args.put(SQLite.DATABASE_PHONENUMBER, phoneNumber);
			}
			if (weburl != null) {
				args.put(SQLite.DATABASE_WEBURL, weburl);
			}
			if (undefine != null) {
				args.put(SQLite.DATABASE_UNDEFINE, undefine);
			}
			if (shortlink != null) {
				args.put(SQLite.DATABASE_SHORT_LINK, shortlink);
			}
			if (note != null) {
				args.put(SQLite.DATABASE_NOTE, note);
			}
			if (room != null) {
				args.put(SQLite.DATABASE_ROOM, room);
			}

			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			db.update(SQLite.DATABASE_TABLE_NAME, args, SQLite.DATABASE_OBJECTID + "=?",
					new String[] { objectId });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills slots 0 to 8 with object_id through room, in the order onCreate declares them, which
	 * the COLUMN_ constants index. index must be 0 to getCount() - 1; past the end the cursor has
	 * no row, getString throws, and nothing here catches it.
	 */
	public String[] getAllRowsInIndex(int index) {
		String[] str = new String[9];
		db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM store", null);
		// Moving by index + 1 from the position before the first row lands on row index, so index
		// 0 reads the first stored row.
		cursor.move(index + 1);
		// Column 0 is _ID, so slot i reads table column i + 1.
		str[0] = cursor.getString(1);
		str[1] = cursor.getString(2);
		str[2] = cursor.getString(3);
		str[3] = cursor.getString(4);
		str[4] = cursor.getString(5);
		str[5] = cursor.getString(6);
		str[6] = cursor.getString(7);
		str[7] = cursor.getString(8);
		str[8] = cursor.getString(9);
		cursor.close();
		return str;
	}

	/**
	 * Does the same lookup as mSearchSearchTable on the store table. The projection holds only
	 * _ID, object_id, name, address, phoneNumber and room, so note, weburl, undefine and shortLink
	 * can't be returned here.
	 */
	public Object mSearch(String keyColumn, String value, String getColumn,
			int returnDatatype) {
		db = sqlHelper.getReadableDatabase();
		Object s = null;
		try {
			Cursor cursor = db.query(
					SQLite.DATABASE_TABLE_NAME,
					new String[] { SQLite.DATABASE_ID,
							SQLite.DATABASE_OBJECTID, SQLite.DATABASE_STORENAME,
							SQLite.DATABASE_ADDRESS,
							SQLite.DATABASE_PHONENUMBER, SQLite.DATABASE_ROOM },
					keyColumn + "=?", new String[] { String.valueOf(value) }, null, null, null,
					null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				if (returnDatatype == 1) {
					s = cursor.getInt(cursor.getColumnIndex(getColumn));
				} else if (returnDatatype == 3) {
					s = cursor.getString(cursor.getColumnIndex(getColumn))
							.toString();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}
}
