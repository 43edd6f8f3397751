package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * sync_tel 表的一行: 号码和它的别名.
 */
public class EMTPTelSyncInfo implements Parcelable {

	public static final Parcelable.Creator CREATOR = new EMTPTelSyncInfoCreator(); // Parcel序列化支持

	public String tel;
	public String nick;

	public EMTPTelSyncInfo() {
	}

	public EMTPTelSyncInfo(Parcel in) {
		this.tel = in.readString();
		this.nick = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.tel);
		dest.writeString(this.nick);
	}
}
