/*
 * Rebuilds ShortMsgModel objects from a parcel and allocates ShortMsgModel arrays, serving as that
 * type's Parcelable creator.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ShortMsgModelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new ShortMsgModel(parcel);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new ShortMsgModel[size];
  }
}
