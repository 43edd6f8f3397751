/*
 * Rebuilds EMTPCfg objects from a Parcel via the EMTPCfg Parcel constructor and creates typed
 * EMTPCfg arrays.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class EMTPCfgCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new EMTPCfg(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EMTPCfg[size];
	}

}
