/*
 * Wraps a ParcelFileDescriptor so that a frame descriptor can be written into a Parcel and read
 * back out of one.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.FileDescriptor;

/**
 * A file descriptor (of a shared video frame) that crosses a Parcel.
 */
public class EMTPParcelFileDescriptor implements Parcelable {

	public static final Parcelable.Creator CREATOR = new EMTPParcelFileDescriptorCreator(); // Parcel序列化支持

	private ParcelFileDescriptor descriptor;

	public EMTPParcelFileDescriptor(ParcelFileDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public EMTPParcelFileDescriptor(Parcel in) {
		this.descriptor = in.readFileDescriptor();
	}

	// null when the parcel held none
	public FileDescriptor getFileDescriptor() {
		return descriptor == null ? null : descriptor.getFileDescriptor();
	}

	@Override
	public int describeContents() {
		// Tells Android that the parcel holds a file descriptor.
		return CONTENTS_FILE_DESCRIPTOR;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw descriptor; the receiving side gets its own duplicate through
		// readFileDescriptor.
		dest.writeFileDescriptor(getFileDescriptor());
	}
}
