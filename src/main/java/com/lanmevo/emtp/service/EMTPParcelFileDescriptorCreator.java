/*
 * Rebuilds EMTPParcelFileDescriptor objects from a Parcel via its Parcel constructor and creates
 * typed EMTPParcelFileDescriptor arrays for unmarshalling.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPParcelFileDescriptorCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPParcelFileDescriptor(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPParcelFileDescriptor[size];
	}

}
