package com.lanmevo.emtp.impl.ui.contact;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactObserver extends ContentObserver{
	final ContactManager manager;
	ContactObserver(ContactManager ct,Handler handler) {
		super(handler);
		this.manager = ct;
	}
	// Changes within 10 seconds of a phone state change do not trigger a reload
	public final void onChange(boolean selfChange) {
		// lastPhoneStateTime starts at 0, so before any phone-state broadcast every change triggers a
		// reload.
		if(System.currentTimeMillis() - manager.lastPhoneStateTime > 10000){
			manager.reloadContacts();
		}
	}
}
