/*
 * Rebuilds Group objects from a Parcel via the Group Parcel constructor and creates typed Group
 * arrays.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new Group(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Group[size];
	}

}
