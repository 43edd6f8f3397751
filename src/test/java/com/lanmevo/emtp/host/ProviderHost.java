/*
 * Gives tests one static call that installs providers for the contacts and call-log authorities;
 * it must run before code queries those authorities through a content resolver.
 */
package com.lanmevo.emtp.host;

import android.provider.CallLog;
import android.provider.ContactsContract;

import com.lanmevo.emtp.stubs.CallLogProvider;
import com.lanmevo.emtp.stubs.ContactsProvider;

import org.robolectric.Robolectric;

/**
 * Registers the stand-ins of the phone's contacts and call-log providers with Robolectric, under
 * their real authorities, for the current test or run. Each registration starts empty.
 */
public final class ProviderHost {
	/**
	 * Private because the class has only static members and is never instantiated.
	 */
	private ProviderHost() {
	}

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}
}
