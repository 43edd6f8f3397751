/*
 * Holds one merged call-log entry: fromCursor builds it from a call_log row, setTime,
 * setTimeAndSlot and updateTime record later occurrences, the Parcel constructor and writeToParcel
 * carry it between processes, and compareTo orders entries by time.
 */
package com.lanmevo.emtp.service;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话记录, 按"号码:类型"合并.
 * 类型: 100 空列表占位, 200 未接, 201 已接, 202 呼出, 300 离线未接, 400/401/402 系统未接/来电/呼出.
 * 排序时最新的在前.
 */
public class CallLogRecordModel implements Parcelable, Comparable {

	public static final Parcelable.Creator CREATOR = new CallLogRecordCreator(); // Parcel序列化支持

	private String number; // 号码, 组呼时为组名
	private String memberNumbers; // 组呼成员, 逗号分隔; 单呼为空
	private int callType;
	private long time; // 最后一次的时间(毫秒)
	private int count; // 次数
	private int simSlotId;

	/**
	 * time, count and simSlotId start at 0; a first setTime call makes count 1.
	 */
	public CallLogRecordModel(String number, String memberNumbers, int callType) {
		this.number = number;
		this.memberNumbers = memberNumbers;
		this.callType = callType;
	}

	/* Parcel序列化支持, 与 writeToParcel 同序 */
	public CallLogRecordModel(Parcel in) {
		this.number = in.readString();
		this.memberNumbers = in.readString();
		this.callType = in.readInt();
		this.time = in.readLong();
		this.count = in.readInt();
		this.simSlotId = in.readInt();
	}

	// 从 call_log 表的当前行生成
	public static CallLogRecordModel fromCursor(Cursor cursor) {
		// Column indexes are looked up by name for each row, so the order of columns in the query
		// doesn't matter.
		CallLogRecordModel record = new CallLogRecordModel(cursor.getString(cursor.getColumnIndex("ihistel")),
				cursor.getString(cursor.getColumnIndex("ihisMembers")), cursor.getInt(cursor.getColumnIndex("ihistype")));
		record.time = cursor.getLong(cursor.getColumnIndex("ihistime"));
		record.count = cursor.getInt(cursor.getColumnIndex("ihiscout"));
		record.simSlotId = cursor.getInt(cursor.getColumnIndex("ihislong"));
		return record;
	}

	public String getNumber() {
		return number;
	}

	public String getMemberNumbers() {
		return memberNumbers;
	}

	public void setMemberNumbers(String memberNumbers) {
		this.memberNumbers = memberNumbers;
	}

	public int getCallType() {
		return callType;
	}

	public long getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public int getSimSlotId() {
		return simSlotId;
	}

	// 又发生一次
	public void setTime(long time) {
		// Example: with count 2, setTime(t) leaves time t and count 3.
		this.time = time;
		this.count++;
	}

	public void setTimeAndSlot(long time, int simSlotId) {
		setTime(time);
		this.simSlotId = simSlotId;
	}

	// 次数加 increment
	public void updateTime(long time, int increment) {
		this.time = time;
		// With count 2, updateTime(t, 3) gives count 5; an increment of 0 changes only the time.
		this.count += increment;
	}

	// 系统通话记录(400-402), 存在系统的 CallLog 里
	public boolean isSystemLog() {
		// The bounds are inclusive: 400, 401 and 402 count, 399 and 403 don't.
		return callType >= 400 && callType <= 402;
	}

	@Override
	public int compareTo(Object another) {
		// The cast is unchecked, so an argument of any other type throws ClassCastException.
		long other = ((CallLogRecordModel) another).time;
		// Reversed order: time 200 against 100 gives -1, so a sort puts the later call first;
		// equal times give 0.
		return time > other ? -1 : (time < other ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must go at the same position here and in the Parcel constructor; a mismatch
		// shifts every later field on the reading side.
		dest.writeString(this.number);
		dest.writeString(this.memberNumbers);
		dest.writeInt(this.callType);
		dest.writeLong(this.time);
		dest.writeInt(this.count);
		dest.writeInt(this.simSlotId);
	}
}
