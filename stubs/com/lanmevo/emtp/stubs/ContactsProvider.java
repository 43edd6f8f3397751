package com.lanmevo.emtp.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It serves what ContactManager uses, in SQLite: raw contacts (each its own contact), data
 * rows (name, phone, group membership) with the Phone view, and groups; inserts, the updates and
 * deletes ContactManager makes (a raw contact's delete takes its data rows, a group's its
 * memberships). Registered by the host (ProviderHost in tests and the start).
 */
public class ContactsProvider extends ContentProvider {
	private static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DATA = 3, PHONES = 4, GROUPS = 5, GROUP = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = ContactsContract.AUTHORITY;
		MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(authority, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(authority, "data", DATA);
		MATCHER.addURI(authority, "data/phones", PHONES);
		MATCHER.addURI(authority, "groups", GROUPS);
		MATCHER.addURI(authority, "groups/#", GROUP);
	}
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The database has no name and is kept only in memory, unlike the real contacts store on
		// disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
					+ " mimetype TEXT, data1 TEXT, data2 TEXT)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
					+ " system_id TEXT, account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 0,"
					+ " deleted INTEGER DEFAULT 0)");
				// Each raw contact is its own contact here, with contact_id equal to its _id,
				// while the real provider can join several raw contacts into one contact.
				db.execSQL("CREATE VIEW view_raw_contacts AS SELECT _id, _id AS contact_id FROM raw_contacts");
				// A raw contact's display name is the data1 of its structured-name row.
				db.execSQL("CREATE VIEW view_data AS SELECT *, display_name AS sort_key, display_name AS sort_key_alt"
					+ " FROM (SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.raw_contact_id AS contact_id,"
					+ " d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, (SELECT n.data1 FROM data n"
					+ " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
					+ "') AS display_name FROM data d)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			table = "view_raw_contacts";
			break;
		case DATA:
			table = "view_data";
			break;
		case PHONES:
			table = "view_data";
			selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
			break;
		case GROUPS:
			table = "groups";
			break;
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * The table an insert or update writes to.
	 */
	private static String writeTable(Uri uri) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return "raw_contacts";
		case DATA:
			return "data";
		case GROUPS:
			return "groups";
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(writeTable(uri), null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(writeTable(uri), values, selection, selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] id = { uri.getLastPathSegment() };
		int count;
		switch (MATCHER.match(uri)) {
		// The row and its data rows are removed at once, whereas the real provider only marks a
		// raw contact deleted unless the caller is a sync adapter.
		case RAW_CONTACT:
			count = db.delete("raw_contacts", "_id = ?", id);
			db.delete("data", "raw_contact_id = ?", id);
			break;
		case DATA:
			count = db.delete("data", selection, selectionArgs);
			break;
		case GROUP:
			// Group rows are also removed outright, where the real provider sets deleted for
			// callers that are not sync adapters.
			count = db.delete("groups", "_id = ?", id);
			db.delete("data", "mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = ?", id);
			break;
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
		changed(uri);
		return count;
	}

	/**
	 * Tells observers of the changed URI, and of the Phone view, which every contact change
	 * touches.
	 */
	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
