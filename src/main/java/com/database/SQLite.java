/*
 * Defines the database file, table and column names, and creates the store and search tables in
 * client.db at version 1. SQLIteCMD builds this helper and uses the column constants for every
 * query. The column order in onCreate fixes the positions SELECT * returns. Raising the version
 * goes through onUpgrade, which rebuilds both tables empty.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper {
	/**
	 * These constants are used to make the keywords of database table
	 */
	public static final String DATABASE_NAME="client.db";
	public static final String DATABASE_TABLE_NAME="store";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Both tables use _ID as INTEGER PRIMARY KEY, so it aliases the rowid and SQLite fills it when
	 * an insert leaves it out.
	 */
	public static final String DATABASE_ID = "_ID";
	public static final String DATABASE_OBJECTID = "object_id";
	public static final String DATABASE_STORENAME = "name";
	public static final String DATABASE_ADDRESS = "address";
	public static final String DATABASE_PHONENUMBER = "phoneNumber";
	public static final String DATABASE_NOTE = "note";
	public static final String DATABASE_WEBURL = "weburl";
	public static final String DATABASE_UNDEFINE = "undefine";
	public static final String DATABASE_SHORT_LINK = "shortLink";
	public static final String DATABASE_ROOM = "room";
	public static final String DATABASE_TABLE_SEARCH = "search";
	public static final String DATABASE_SEARCH_ID = "_ID";
	public static final String DATABASE_SEARCH_OBJECT_ID = "object_id";
	public static final String DATABASE_SEARCH_NAME = "name";
	public static final String DATABASE_SEARCH_LAST_MODIFIED = "lastModified";
	public static final String DATABASE_SEARCH_SEARCHABLE = "searchable";
	public static final String DATABASE_SEARCH_COLUMN1 = "column1";
	public static final int DATABASE_NO = 0;
	public static final int DATABASE_YES = 1;
 	/**
 	 * Lets a caller choose the file name, cursor factory and version; the one-argument constructor
 	 * below fixes them to DATABASE_NAME and DATABASE_VERSION.
 	 */
 	public SQLite(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
		super(context,name,factory,version);
	}
 	
	public SQLite(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// if not exists lets CreateDB run this on a database that already has the tables without
		// error. object_id is required but not unique, so repeated inserts of one id are all kept.
		db.execSQL("CREATE TABLE if not exists "+DATABASE_TABLE_NAME+"("+DATABASE_ID+" INTEGER PRIMARY KEY,"
				+DATABASE_OBJECTID+" TEXT NOT NULL,"
				+DATABASE_STORENAME+" TEXT,"
				+DATABASE_ADDRESS+" TEXT,"
				+DATABASE_PHONENUMBER+" TEXT,"
				+DATABASE_NOTE+" TEXT,"
				+DATABASE_WEBURL+" TEXT,"
				+DATABASE_UNDEFINE+" TEXT,"
				+DATABASE_SHORT_LINK+" TEXT,"
				+DATABASE_ROOM+" TEXT);"
				);
		/**
		 * The table for search entries
		 */
		db.execSQL("CREATE TABLE if not exists "+DATABASE_TABLE_SEARCH+"("+DATABASE_SEARCH_ID+" INTEGER PRIMARY KEY,"
				+DATABASE_SEARCH_OBJECT_ID+" TEXT NOT NULL,"
				+DATABASE_SEARCH_LAST_MODIFIED+" TEXT,"
				+DATABASE_SEARCH_NAME+" TEXT,"
				+DATABASE_SEARCH_SEARCHABLE+" INTEGER,"
				+DATABASE_SEARCH_COLUMN1+" TEXT);"
				);
	}

	/**
	 * Runs when DATABASE_VERSION is raised above the version stored on the device: drops both
	 * tables, with their rows, then rebuilds them through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SEARCH);
		onCreate(db);
	}

}
