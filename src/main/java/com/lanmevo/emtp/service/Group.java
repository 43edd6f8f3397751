package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable with no fields: only its Creator refers to it.
 */
public class Group implements Parcelable {

	public static final Parcelable.Creator CREATOR = new GroupCreator();

	public Group(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
