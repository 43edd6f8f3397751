package com.lanmevo.emtp.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call-log provider (authority call_log), which Robolectric lacks. It
 * keeps the calls table in SQLite with the columns the app reads (number, type, date) and serves
 * query, insert (the phone's own calls, made by a run or test) and delete, telling observers of
 * CallLog.Calls.CONTENT_URI on each change. Registered by the host (ProviderHost in tests and the
 * start).
 */
public class CallLogProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper has no database name, so the calls table lives only in memory and is lost
		// with the process, whereas the real call log is kept on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
					+ " date INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static void checkCalls(Uri uri) {
		if (!CallLog.Calls.CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("not served: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkCalls(uri);
		return helper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkCalls(uri);
		long id = helper.getWritableDatabase().insert("calls", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkCalls(uri);
		int count = helper.getWritableDatabase().delete("calls", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always throw here, while the real call-log provider accepts them.
		throw new UnsupportedOperationException("not served: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
