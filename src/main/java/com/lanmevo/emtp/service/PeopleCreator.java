/*
 * Rebuilds People objects from a parcel and allocates People arrays, acting as that type's
 * Parcelable creator.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class PeopleCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new People(parcel);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new People[size];
  }
}
