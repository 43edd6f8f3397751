package lib.loader.core;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;

/**
 * Stand-in for the native-library loader (which copies a library's payload out of res/raw and loads
 * it). Nothing is loaded here: the VoIP engine is the Java stand-in
 * com.lanmevo.emtp.service.EMTPNative. A library counts as loaded when its raw payload is present.
 */
public final class NativeLibLoader {

	public static boolean loadLibrary(Context context, String libName, int rawResId, int appVersion) {
		try {
			context.getResources().openRawResource(rawResId).close();
			return true;
		} catch (Resources.NotFoundException | IOException e) {
			return false;
		}
	}
}
