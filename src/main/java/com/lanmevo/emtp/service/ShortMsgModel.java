/*
 * Holds one short message as stored in a database row. fromCursor maps the columns to fields and
 * decrypts the remote voice path. Parcel support lets the message pass over Binder, for example in
 * EMTPClientStub's insert and update calls. equals and hashCode look only at boxType,
 * msgLocalTime, sendFlag, tel and msgType, so records that differ in content or status still
 * compare equal.
 */
package com.lanmevo.emtp.service;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.DesCipher;

import java.io.File;

/**
 * 短信息
 *
 */
public class ShortMsgModel implements Parcelable, Cloneable {
	
	public static final Parcelable.Creator CREATOR = new ShortMsgModelCreator(); // Parcel序列化支持

	/**
	 * volatile, so a status written on one thread is visible to others without locking.
	 */
	public volatile int msgStatus = 2; // 消息状态
	public int sendFlag = 0; // 发送标记
	/**
	 * rowId is neither parcelled nor read from the cursor, so it stays 0 in both kinds of copies
	 * unless it is set directly.
	 */
	public long rowId;
	public int boxType;  // 消息盒子类型-数据库中
	public int msgType;  // 消息数据类型-数据库中
	public long msgTime; // 消息时间-数据库中
	public long msgLocalTime; // 消息时间(本地时间)-数据库中
	public int waitRead; // 是否已读-数据库中
	public int msgTimeLen; // 消息时长-数据库中
	public String tel; // 手机号码-数据库中
	public String nick; // 人员姓名-数据库中
	public String msgContext; // 消息内容-数据库中
	public String ftpPath; // 语音远程路径-数据库中
	public String localFile; // 语音本地路径-数据库中

	public ShortMsgModel() {
	}

	/* Parcel序列化支持 */
	public ShortMsgModel(Parcel in) {
		// Reads in the order writeToParcel writes; nick comes last, after localFile, not beside
		// tel.
		this.msgStatus = in.readInt();
		this.sendFlag = in.readInt();
		this.boxType = in.readInt();
		this.msgType = in.readInt();
		this.msgTime = in.readLong();
		this.msgLocalTime = in.readLong();
		this.waitRead = in.readInt();
		this.msgTimeLen = in.readInt();
		this.tel = in.readString();
		this.msgContext = in.readString();
		this.ftpPath = in.readString();
		this.localFile = in.readString();
		this.nick = in.readString();
	}

	/**
	 * 从游标生成对象
	 * @param cursor
	 * @return
	 */
	public static ShortMsgModel fromCursor(Cursor cursor) {
		ShortMsgModel model = new ShortMsgModel();
		// getColumnIndex returns -1 for a missing column, so the cursor is expected to include
		// every column read here.
		model.tel = cursor.getString(cursor.getColumnIndex("tel"));
		model.boxType = cursor.getInt(cursor.getColumnIndex("boxType"));
		model.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		model.msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
		model.msgLocalTime = cursor.getLong(cursor.getColumnIndex("msgLocalTime"));
		model.msgStatus = cursor.getInt(cursor.getColumnIndex("msgStatus"));
		model.msgTimeLen = cursor.getInt(cursor.getColumnIndex("msgTimeLen"));
		model.waitRead = cursor.getInt(cursor.getColumnIndex("waitRead"));
		model.msgContext = cursor.getString(cursor.getColumnIndex("msgContext"));
		model.ftpPath = cursor.getString(cursor.getColumnIndex("ftpPath"));
		// A null or empty path skips decryption and is kept as read.
		if (!TextUtils.isEmpty(model.ftpPath)) { // 这里把远程地址解密出来
			model.ftpPath = new DesCipher().decrypt(model.ftpPath);
		}
		model.localFile = cursor.getString(cursor.getColumnIndex("localFile"));
		model.nick = cursor.getString(cursor.getColumnIndex("nick"));
		return model;
	}

	// 本地文件是否存在且长度超过256字节
	public final boolean hasValidLocalFile() {
		// new File(null) throws NullPointerException, so localFile must be set first; isFile rules
		// out directories.
		File file = new File(localFile);
		return file.exists() && file.isFile() && file.length() > 256;
	}

	// 对象拷贝
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy; the String fields are shared, which is harmless because strings are
		// immutable.
		return super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (null == obj) {
			return false;
		}
		// Comparing classes means an instance of a subclass is never equal to a plain
		// ShortMsgModel.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ShortMsgModel other = (ShortMsgModel)obj;
		if (boxType != other.boxType) {
			return false;
		}
		if (msgLocalTime != other.msgLocalTime) {
			return false;
		}
		if (sendFlag != other.sendFlag) {
			return false;
		}
		if (tel == null) {
			if (other.tel != null) {
				return false;
			}
		} else if (!tel.equals(other.tel)) {
			return false;
		}
		if (msgType != other.msgType) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same five fields that equals checks, so equal objects hash alike; the long time
		// is folded by XOR of its high and low 32 bits.
		final int prime = 31;
		int result = 1;
		result = prime * result + boxType;
		result = prime * result + (int)(msgLocalTime ^ (msgLocalTime >>> 32));
		result = prime * result + sendFlag;
		result = prime * result + ((tel == null) ? 0 : tel.hashCode());
		result = prime * result + msgType;
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor, field by field.
		dest.writeInt(this.msgStatus);
		dest.writeInt(this.sendFlag);
		dest.writeInt(this.boxType);
		dest.writeInt(this.msgType);
		dest.writeLong(this.msgTime);
		dest.writeLong(this.msgLocalTime);
		dest.writeInt(this.waitRead);
		dest.writeInt(this.msgTimeLen);
		dest.writeString(this.tel);
		dest.writeString(this.msgContext);
		dest.writeString(this.ftpPath);
		dest.writeString(this.localFile);
		dest.writeString(this.nick);
	}
}
