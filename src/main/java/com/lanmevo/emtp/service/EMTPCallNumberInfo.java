/*
 * Carries four per-type call counts across a Parcel as four ints in a fixed order.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话记录按类型的计数.
 */
public class EMTPCallNumberInfo implements Parcelable {

	public static final Parcelable.Creator CREATOR = new EMTPCallNumberInfoCreator(); // Parcel序列化支持

	public int missedCount; // 类型 200
	public int incomingCount; // 类型 201
	public int outgoingCount; // 类型 202
	public int offlineMissedCount; // 类型 300

	public EMTPCallNumberInfo() {
	}

	public EMTPCallNumberInfo(Parcel in) {
		// Reads in writeToParcel's order; a counter moved in one place but not the other lands in
		// the wrong field without any error.
		this.missedCount = in.readInt();
		this.incomingCount = in.readInt();
		this.outgoingCount = in.readInt();
		this.offlineMissedCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.missedCount);
		dest.writeInt(this.incomingCount);
		dest.writeInt(this.outgoingCount);
		dest.writeInt(this.offlineMissedCount);
	}
}
