/*
 * Creator installed as EMTPRunningTrace.CREATOR; it rebuilds a trace through its Parcel
 * constructor and creates typed EMTPRunningTrace arrays.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPRunningTraceCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPRunningTrace(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPRunningTrace[size];
	}

}
