/*
 * Stores call-log summaries, synced phone numbers and short messages in a local SQLite database
 * built by EmtpDbHelper, and merges the system call log into in-memory call records. The
 * constructor opens the database once. If that fails, available stays false and every read or
 * write below does nothing and returns an empty list or zero. Call records live in a caller-owned
 * map keyed "number:type", which getCallLogs fills and importCallLogs reads and extends. Message
 * writes encrypt ftpPath with DesCipher and trim the table back to its newest rows.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.DesCipher;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPTelSyncInfo;
import com.lanmevo.emtp.service.ShortMsgModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class EmtpDatabase
{
  private EmtpDbHelper helper;
  /**
   * Static so that EmtpDbHelper opens the same file whose directory the constructor prepares.
   */
  static String DB_NAME = "emtpdb.db";
  private boolean available = false;
  
  private Context context;
  public EmtpDatabase(Context context) {
    this.context = context;
    
    // Creates the database directory first; a failed mkdirs sets the flag to false for now, but
    // the open below decides the final value.
    File file = this.context.getDatabasePath(DB_NAME);
    if( !file.getParentFile().exists() &&
        !file.getParentFile().mkdirs() ){
      file.getParentFile().mkdir();
      available = false;
    }
    this.helper = new EmtpDbHelper(this.context);
    // Opening a writable database here runs onCreate or onUpgrade and shows the file can be used;
    // only after that do the accessors below hand out a database.
    try{
      this.helper.getWritableDatabase();
      available = true;
    }
    catch(Throwable ex)
    {
      ex.printStackTrace();
      available = false;
    }
  }
  
  /**
   * Reads the system call log newest first and folds each incoming, outgoing or missed call into
   * the record for its number and type in callLogs, creating records as needed. Returns only the
   * newly created records; existing ones are updated in place. Any failure, such as an unparsable
   * date, stops the scan and returns what was built so far.
   */
  static ArrayList importCallLogs(Context context, HashMap callLogs)
  {
    Cursor cursor = null;
    ArrayList records = new ArrayList();
    // Each record's time before this import (0 for a new one): a missed row counts again only when
    // it is newer, so a reload does not count the same rows twice.
    HashMap timeBefore = new HashMap();
    int type;
    try {
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,new String[] { "number", "type", "date" }, 
          null, null, "date DESC");
      for (int j = 0; j < cursor.getCount(); j++) {
        cursor.moveToPosition(j);
        String number = cursor.getString(0);
        type = cursor.getInt(1);
        long time = Long.parseLong(cursor.getString(2));
        // map the system call type to the record type
        switch (type) {
        case 1:
          type = 401;
          break;
        case 2:
          type = 402;
          break;
        case 3:
          type = 400;
          break;
        default:
          continue;
        }
        CallLogRecordModel existingRecord = (CallLogRecordModel)callLogs.get(number + ":" + type);
        if (existingRecord != null) {
          if (!timeBefore.containsKey(existingRecord)) {
            timeBefore.put(existingRecord, existingRecord.getTime());
          }
          // Example: for a missed record stored at 1000, rows at 1500, 1200 and 900 pass repeat 1,
          // 1 and 0, because each row is compared with the time before the import, 1000, not with
          // the time just updated.
          if (type == 400) {
            int repeat = time > (Long) timeBefore.get(existingRecord) ? 1 : 0;
            // Passes the later of the record's current time and this row's time.
            if (existingRecord.getTime() > time) {
              time = existingRecord.getTime();
            }
            existingRecord.updateTime(time, repeat);
          }
          else{
            if (existingRecord.getTime() > time) {
              time = existingRecord.getTime();
            }
            existingRecord.updateTime(time, 0);
          }
        }else{
          CallLogRecordModel newRecord = new CallLogRecordModel(number, "", type);
          newRecord.setTime(time);
          records.add(newRecord);
          // A new record's time before the import is 0, so any later missed row with the same key
          // in this pass counts as a repeat.
          timeBefore.put(newRecord, 0L);
          callLogs.put(number + ":" + type, newRecord);
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return records;
  }
  
  /**
   * Returns null when the constructor could not open the database; callers check for null and skip
   * their work.
   */
  private SQLiteDatabase writableDatabase() {
    SQLiteDatabase ldb = null;
    
    if( available )
      ldb = this.helper.getWritableDatabase();
    
    return ldb;
  }
  
  private SQLiteDatabase readableDatabase() {
    SQLiteDatabase ldb = null;
    
    if( available )
      ldb = this.helper.getReadableDatabase();
    
    return ldb;
  }
  
  /**
   * Clears the unread count on msgType 0 messages for tel and returns how many rows changed, or 0
   * when the database is unavailable.
   */
  final int markMessagesRead(String tel)
  {
    int count = 0;
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      ContentValues values = new ContentValues();
      values.put("waitRead", Integer.valueOf(0));
      count = db.update("shortMsg", values, "msgType=0 and tel=?  and waitRead > 0 ",
        new String[] { String.valueOf(tel) });
    }
    return count;
  }
  
  /**
   * Loads every stored call record, newest ihistime first, into a list and into callLogModels
   * under number:callType, the key importCallLogs looks up. Calling this first lets an import
   * update the stored records instead of duplicating them.
   */
  final ArrayList getCallLogs(HashMap callLogModels) 
  {
    ArrayList callLogModelList = new ArrayList();
    SQLiteDatabase db = readableDatabase();
    Cursor cursor = null;
    if (db != null) {
      cursor = db.rawQuery("select * from call_log order by ihistime desc", null);
      try {
        if ((cursor != null) && (cursor.moveToFirst())) {
          do
          {
            CallLogRecordModel record = CallLogRecordModel.fromCursor(cursor);
            callLogModelList.add(record);
            callLogModels.put(record.getNumber() + ":" + record.getCallType(), 
              record);
          }
          while (cursor.moveToNext());
        } else {
          return callLogModelList;
        }
      } finally {
        if (cursor != null)
          cursor.close();
      }
      SQLiteDatabase.releaseMemory();
    }
    
    return callLogModelList;
  }
  
  public final void close()
  {
    helper.close();
  }
  
  final void deleteCallLog(int type, String tel) 
  {
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      StringBuffer sql = new StringBuffer();
      sql.append("delete from ");
      sql.append("call_log where ");
      sql.append("ihistel=? ");
      sql.append(" and ");
      // type is an int appended directly to the SQL; tel is bound as a parameter.
      sql.append("ihistype=").append(type);
      db.execSQL(sql.toString(), new Object[] { String.valueOf(tel) });
    }
  }
  
  /**
   * Keeps one row per tel and type by deleting before inserting. Both run in one transaction, so
   * an exception before setTransactionSuccessful rolls back both.
   */
  final void saveCallLog(int type, String tel, String members, long timems, int count, long durms) {
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      db.beginTransaction();
      try {
        StringBuffer sql = new StringBuffer();
        sql.append(" delete from ");
        sql.append("call_log");
        sql.append(" where ");
        sql.append("ihistel=? ");
        sql.append(" and ");
        sql.append("ihistype =  ").append(type);
        db.execSQL(sql.toString(), new Object[] { String.valueOf(tel) });
        
        ContentValues cv = new ContentValues();
        cv.put("ihistel", tel);
        cv.put("ihistype", type);
        cv.put("ihistime", timems);
        cv.put("ihisMembers", members == null ? "" : members);
        cv.put("ihiscout", count);
        cv.put("ihislong", durms);
        db.insert("call_log", "ihistel", cv);
        // When the table holds more than 300 rows, removes the single row with the smallest _id.
        // Only one row goes per call, so a table at 300 rows comes back to 300 after each insert.
        db.delete("call_log", " (select count(_id) from call_log ) >  300 and _id = (select min(_id) from call_log)  ", null);
        
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      SQLiteDatabase.releaseMemory();
    }
  }
  
  /**
   * Overwrites the message with the same msgLocalTime and tel. Every column is rewritten, with
   * ftpPath encrypted and msgGroup reset to empty.
   */
  final void updateShortMsg(ShortMsgModel msg)
  {
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      DesCipher desCipher = new DesCipher();
      ContentValues cv = new ContentValues();
      cv.put("boxType", msg.boxType);
      cv.put("msgType", msg.msgType);
      cv.put("tel", msg.tel);
      cv.put("msgTime", msg.msgTime);
      cv.put("msgLocalTime", msg.msgLocalTime);
      cv.put("waitRead", msg.waitRead);
      cv.put("msgContext", msg.msgContext);
      cv.put("ftpPath", desCipher.encrypt(msg.ftpPath));
      cv.put("localFile", msg.localFile);
      cv.put("msgTimeLen", msg.msgTimeLen);
      cv.put("msgStatus", msg.msgStatus);
      cv.put("msgGroup", "");
        
      db.update("shortMsg", cv, "msgLocalTime=" + 
        msg.msgLocalTime + " and tel=?", new String[] { String.valueOf(msg.tel) });
      
      // Same 2000-row cap as insertShortMsg, removing at most one oldest row by _id.
      db.delete("shortMsg", " (select count(_id) from shortMsg ) >  2000 and _id = (select min(_id) from shortMsg)  ", null);
      SQLiteDatabase.releaseMemory();
    }
  }
  
  /**
   * Deletes files in either directory whose absolute path is not the localFile of some msgType 1
   * message. A directory that does not exist lists as null and is skipped. Paths are compared as
   * exact strings.
   */
  final void deleteUnusedFiles(File dir, File dir1) 
  {
    if ((dir.exists()) || (dir1.exists())) {
      SQLiteDatabase db = readableDatabase();
      if (db != null) {
        Cursor cursor = db.rawQuery("select localFile from ShortMsg where msgType = 1", null);
        HashSet usedFiles = new HashSet();
        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              int column = cursor.getColumnIndex("localFile");
              do
                usedFiles.add(cursor.getString(column));
              while (cursor.moveToNext());
            }
          } catch (Throwable ex) {
            if (cursor != null) {
              cursor.close();
            }
            throw ex;
          }

        }
        
        if (cursor != null) {
          cursor.close();
        }
        File[] files = dir.listFiles();
        if (files != null) {
          for (int k = 0; k < files.length; k++) {
            File file = files[k];
            if (!(usedFiles.contains(file.getAbsolutePath()))) {
              file.delete();
            }
          }
        }
        File[] files1 = dir1.listFiles();
        if (files1 != null) {
          int length = files1.length;
          for(int k = 0; k < length; k++) {
            File file = files1[k];
            if (!(usedFiles.contains(file.getAbsolutePath()))) {
              file.delete();
            }
          }
        }
        
        usedFiles.clear();
      }
    }
  }
  
  /**
   * Inserts or replaces the nick for tel. tel is the sync_tel primary key, so repeated calls keep
   * one row.
   */
  final void saveSyncTel(String tel, String nick)
  {
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      ContentValues values = new ContentValues();
      values.put("tel", tel);
      values.put("nick", nick);
      db.beginTransaction();
      try {
        db.replace("sync_tel", "tel", values);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      SQLiteDatabase.releaseMemory();
    }
  }
  
  /**
   * Returns every synced number with its nick and drops rows whose tel is null; the list is empty
   * when the table is empty or the database is unavailable.
   */
  final List getSyncTels()
  {
    ArrayList syncTels = new ArrayList();
    SQLiteDatabase db = readableDatabase();
    if (db != null) {
      Cursor cursor = db.rawQuery("select * from sync_tel", null);
      try {
        if ((cursor != null) && (cursor.moveToFirst())) {
          int telColumn = cursor.getColumnIndex("tel");
          int nickColumn = cursor.getColumnIndex("nick");
          do {
            EMTPTelSyncInfo info = new EMTPTelSyncInfo();
            info.tel = cursor.getString(telColumn);
            info.nick = cursor.getString(nickColumn);
            if (info.tel != null)
              syncTels.add(info);
          }
          while (cursor.moveToNext());
        } else {
          return syncTels;
        }
      } finally {
        if (cursor != null)
          cursor.close();
      }
      SQLiteDatabase.releaseMemory();
    }
    return syncTels;
  }
  
  /**
   * Adds a message with ftpPath encrypted, then drops the oldest row by _id once the table holds
   * more than 2000 rows.
   */
  final void insertShortMsg(ShortMsgModel msg)
  {
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      DesCipher desCipher = new DesCipher();
      ContentValues cv = new ContentValues();
      cv.put("boxType", msg.boxType);
      cv.put("msgType", msg.msgType);
      cv.put("tel", msg.tel);
      cv.put("msgTime", msg.msgTime);
      cv.put("msgLocalTime", msg.msgLocalTime);
      cv.put("waitRead", msg.waitRead);
      cv.put("msgContext", msg.msgContext);
      cv.put("ftpPath", desCipher.encrypt(msg.ftpPath));
      cv.put("localFile", msg.localFile);
      cv.put("msgTimeLen", msg.msgTimeLen);
      cv.put("msgStatus", msg.msgStatus);
      cv.put("msgGroup", "");
      db.insert("shortMsg", "tel", cv);
      db.delete("shortMsg", " (select count(_id) from shortMsg ) >  2000 and _id = (select min(_id) from shortMsg)  ", null);
      SQLiteDatabase.releaseMemory();
    }
  }
  
  /**
   * Deletes the message files for tel before the rows, because the paths come from those rows.
   * getShortMsgs returns an empty list when the database is unavailable, and a failed file delete
   * is ignored.
   */
  final void deleteShortMsgs(String tel) {
    Iterator iterator = getShortMsgs(tel).iterator();
    while (iterator.hasNext()) {
      ShortMsgModel model = (ShortMsgModel)iterator.next();
      if (!(TextUtils.isEmpty(model.localFile))) {
        new File(model.localFile).delete();
      }
    }
    SQLiteDatabase db = writableDatabase();
    if (db != null)
      try {
        db.delete("shortMsg", "tel=?", new String[] { String.valueOf(tel) });
      } finally {
        SQLiteDatabase.releaseMemory();
      }
  }
  
  /**
   * Static, so the status rewrite below runs once per process even across several EmtpDatabase
   * instances.
   */
  private static boolean statusFixed = false;
  
  /**
   * Builds one entry per tel: its newest message, with waitRead replaced by that tel's total
   * unread count. Uses the writable database because of the one-time status rewrite.
   */
  final ArrayList getConversations()
  {
    ArrayList conversations = new ArrayList();
    SQLiteDatabase db = writableDatabase();
    if (db != null) {
      // Sets rows with msgStatus 5, 1 or 2 to 3, once per process, before the first conversation
      // list is read.
      if (!statusFixed) {
        statusFixed = true;
        ContentValues cv = new ContentValues();
        cv.put("msgStatus", Integer.valueOf(3));
        db.update("shortMsg", cv, "msgStatus=5 or msgStatus=1 or msgStatus=2", null);
      }
      HashMap unreadCountMap = new HashMap();
      Cursor cursor = db.rawQuery("select tel,sum(waitRead) as unreadNum from ShortMsg group by tel", null);
      try
      {
        if ((cursor != null) && (cursor.moveToFirst())) {
          do {
            unreadCountMap.put(cursor.getString(cursor.getColumnIndex("tel")), 
                cursor.getInt(cursor.getColumnIndex("unreadNum")));
          } while (cursor.moveToNext());
        } else {
          return conversations;
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      
      HashMap existsTelMap = new HashMap();
      // The subquery matches by time alone, so the result can hold several rows for one tel.
      // Ordering by msgLocalTime descending and keeping the first row per tel in existsTelMap
      // leaves each tel's newest message.
      cursor = db.rawQuery("select * from ShortMsg where msgLocalTime in (select max(msgLocalTime) as msgLocalTime from ShortMsg group by tel) order by msgLocalTime desc ", null);
      try
      {
        if ((cursor != null) && (cursor.moveToFirst()))
          do {
            ShortMsgModel msgModel = ShortMsgModel.fromCursor(cursor);
            Integer unreadCount = (Integer)unreadCountMap.get(msgModel.tel);
            if (unreadCount != null) {
              msgModel.waitRead = unreadCount.intValue();
            }
            if (!existsTelMap.containsKey(msgModel.tel)) {
              conversations.add(msgModel);
              existsTelMap.put(msgModel.tel, msgModel);
            }
          }
          while (cursor.moveToNext());
        else
          return conversations;
      }
      finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      SQLiteDatabase.releaseMemory();
    }
    return conversations;
  }
  
  /**
   * Returns all messages for tel in the order SQLite yields them, each tagged with a sendFlag.
   */
  final ArrayList getShortMsgs(String tel) {
    ArrayList messages = new ArrayList();
    SQLiteDatabase db = readableDatabase();
    if (db != null) {
      Cursor cursor = null;
      
      // hours since boot in the high 16 bits, message index in the low 16 bits
      int j = (int)(SystemClock.elapsedRealtime() / 1000L / 60L / 60L);
      // Example: 5 hours since boot gives i = 5 << 16 = 327680, and the third message gets 327680
      // | 3 = 327683. Only the low 16 bits of the hour count are kept, and an index above 65535
      // would spill into them.
      int i = (j & 0xFFFF) << 16;
      int k = 0;
      try {
        cursor = db.rawQuery("select * from ShortMsg where tel=?", new String[] { String.valueOf(tel) });
        if ((cursor != null) && (cursor.moveToFirst())) {
          do{
            ShortMsgModel shortMsgModel = ShortMsgModel.fromCursor(cursor);
            k++;
            shortMsgModel.sendFlag = i | k;
            messages.add(shortMsgModel);
          } while (cursor.moveToNext());
        } else {
          return messages;
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      SQLiteDatabase.releaseMemory();
    }
    return messages;
  }
}
