/*
 * Builds CallLogRecordModel objects from a Parcel through its Parcel constructor, and allocates
 * typed CallLogRecordModel arrays for Parcel unmarshalling.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class CallLogRecordCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new CallLogRecordModel(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CallLogRecordModel[size];
	}

}
