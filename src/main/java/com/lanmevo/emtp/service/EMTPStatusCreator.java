/*
 * Rebuilds EMTPStatus objects from a Parcel via the EMTPStatus Parcel constructor and creates
 * typed EMTPStatus arrays.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPStatusCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPStatus(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPStatus[size];
	}

}
