/*
 * Rebuilds EMTPTelSyncInfo objects from a Parcel via its Parcel constructor and creates typed
 * EMTPTelSyncInfo arrays.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPTelSyncInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPTelSyncInfo(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPTelSyncInfo[size];
	}

}
