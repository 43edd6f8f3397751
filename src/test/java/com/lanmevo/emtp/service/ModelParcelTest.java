/*
 * Checks that the service's parcelable models carry every instance field through a Parcel and
 * back, and that call-log records sort newest first. fill sets each field by reflection, marshall
 * writes a model to bytes, unmarshall rebuilds it with the type's CREATOR, and assertRoundTrip
 * compares the two field by field before comparing the bytes the copy writes with the bytes it was
 * read from.
 */
package com.lanmevo.emtp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest
{
	/** Every parceled field gets a value unlike its default; rowId is documented as not parceled. */
	private static List<Field> fill(Object model) throws Exception
	{
		// n is bumped before each use, so each field gets its own value (1002, 1003, and so on).
		// Two fields of one type written or read in swapped order then show up as a mismatch.
		List<Field> fields = new ArrayList<Field>();
		int n = 1;
		for (Field f : model.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("rowId"))
				continue;
			f.setAccessible(true);
			n++;
			if (f.getType() == int.class)
				f.setInt(model, 1000 + n);
			else if (f.getType() == long.class)
				f.setLong(model, 1700000000000L + n);
			else if (f.getType() == boolean.class)
				f.setBoolean(model, !f.getBoolean(model));
			else
				f.set(model, f.getName() + "-" + n);
			fields.add(f);
		}
		return fields;
	}

	private static byte[] marshall(Parcelable model)
	{
		Parcel parcel = Parcel.obtain();
		model.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	private static Object unmarshall(byte[] bytes, Parcelable.Creator creator)
	{
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the data position at the end, so it is rewound before the creator
		// reads.
		parcel.setDataPosition(0);
		Object copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static void assertRoundTrip(Parcelable model, Parcelable.Creator creator) throws Exception
	{
		List<Field> fields = fill(model);
		byte[] bytes = marshall(model);
		Parcelable copy = (Parcelable) unmarshall(bytes, creator);
		for (Field f : fields) {
			assertEquals(f.getName(), f.get(model), f.get(copy));
		}
		// and back: the copy writes the same bytes it was read from
		assertArrayEquals(bytes, marshall(copy));
	}

	@Test
	public void everyFieldSurvivesAParcelBothWays() throws Exception
	{
		assertRoundTrip(new EMTPCfg(), EMTPCfg.CREATOR);
		assertRoundTrip(new EMTPStatus(), EMTPStatus.CREATOR);
		assertRoundTrip(new CallLogRecordModel("13812345678", "", 200), CallLogRecordModel.CREATOR);
		assertRoundTrip(new ShortMsgModel(), ShortMsgModel.CREATOR);
	}

	@Test
	public void callLogSortsNewestFirst()
	{
		CallLogRecordModel old = new CallLogRecordModel("1", "", 200);
		old.setTime(1000L);
		CallLogRecordModel newest = new CallLogRecordModel("2", "", 201);
		newest.setTime(3000L);
		CallLogRecordModel middle = new CallLogRecordModel("3", "", 202);
		middle.setTime(2000L);
		List<CallLogRecordModel> logs = new ArrayList<CallLogRecordModel>(Arrays.asList(old, newest, middle));
		// The raw cast lets sort use the model's own compareTo. That compareTo must put the larger
		// time first, giving 3000, 2000, 1000 here.
		Collections.sort((List) logs);
		assertEquals(Arrays.asList(newest, middle, old), logs);
	}
}
