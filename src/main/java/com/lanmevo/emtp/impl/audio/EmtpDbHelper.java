/*
 * Creates and versions the SQLite schema for EmtpDatabase: call_log for per-number call summaries,
 * sync_tel for numbers and nicks, and shortMsg for messages. onCreate builds all three tables
 * inside one transaction. onUpgrade drops them and calls onCreate again, so any version change
 * discards all stored data.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class EmtpDbHelper extends SQLiteOpenHelper
{
  EmtpDbHelper(Context context)
  {
    // Schema version 10; changing it triggers onUpgrade on existing installs, which wipes every
    // table.
    super(context, EmtpDatabase.DB_NAME, null, 10);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      StringBuffer sb = new StringBuffer();
      
      sb.append("CREATE TABLE call_log (");
      sb.append("_id").append(" INTEGER PRIMARY KEY,");
      sb.append("ihistel").append(" TEXT,");
      sb.append("ihisMembers").append(" TEXT,");
      sb.append("ihistype").append(" INTEGER,");
      sb.append("ihistime").append(" INTEGER,");
      sb.append("ihiscout").append(" INTEGER,");
      sb.append("ihislong").append(" INTEGER");
      sb.append(" );");
      db.execSQL(sb.toString());
      
      sb.setLength(0);
      sb.append("CREATE TABLE sync_tel (");
      // tel is the primary key, which lets the replace in saveSyncTel act as insert-or-update.
      sb.append("tel").append(" TEXT PRIMARY KEY,");
      sb.append("nick").append(" TEXT");
      sb.append(");");
      db.execSQL(sb.toString());
      
      sb.setLength(0);
      sb.append("CREATE TABLE shortMsg (");
      // SQLite assigns _id on insert, and the row-cap deletes use the smallest _id to pick the row
      // to remove.
      sb.append("_id").append(" INTEGER PRIMARY KEY,");
      sb.append("tel").append(" TEXT,");
      sb.append("nick").append(" TEXT,");
      sb.append("msgContext").append(" TEXT,");
      sb.append("ftpPath").append(" TEXT,");
      sb.append("localFile").append(" TEXT,");
      sb.append("msgGroup").append(" TEXT,");
      sb.append("msgType").append(" INTEGER,");
      sb.append("msgTime").append(" INTEGER,");
      sb.append("msgTimeLen").append(" INTEGER,");
      sb.append("msgStatus").append(" INTEGER,");
      sb.append("msgLocalTime").append(" INTEGER,");
      sb.append("boxType").append(" INTEGER,");
      sb.append("waitRead").append(" INTEGER");
      sb.append(");");
      db.execSQL(sb.toString());
      
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
  
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    Log.w("EMTPDb", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    
    db.beginTransaction();
    try {
      // IF EXISTS lets each drop succeed even when the table was never created.
      db.execSQL("DROP TABLE IF EXISTS call_log");
      db.execSQL("DROP TABLE IF EXISTS sync_tel");
      db.execSQL("DROP TABLE IF EXISTS shortMsg");
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    
    onCreate(db);
  }
}
