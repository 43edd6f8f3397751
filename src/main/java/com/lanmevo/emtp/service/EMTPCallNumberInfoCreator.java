/*
 * Builds EMTPCallNumberInfo objects from a Parcel through its Parcel constructor, and allocates
 * typed EMTPCallNumberInfo arrays for unmarshalling.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPCallNumberInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPCallNumberInfo(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPCallNumberInfo[size];
	}

}
