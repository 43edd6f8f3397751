package com.lanmevo.emtp.impl.ui.contact;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * loadContacts runs on a background thread. onPostExecute runs on the main thread, empties the
 * lists the loads replaced, notifies listeners, then clears the manager's slot.
 */
final class ContactLoadTask extends AsyncTask {
	final ContactManager manager ;
	ContactLoadTask(ContactManager ct){
		this.manager = ct;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		return manager.loadContacts();
	}
	@Override
	protected final void onPostExecute(Object ret) {
		super.onPostExecute(ret);
		synchronized(manager){
			for(Object stale : manager.staleLists){
				((ArrayList)stale).clear();
			}
			manager.staleLists.clear();
		}
		manager.notifyListeners();
		synchronized(manager){
			// Cleared under the manager lock that reloadContacts holds, so a finished task is
			// never cancelled.
			manager.loadTask = null;
		}
	}
	@Override
	protected final void onPreExecute() {
		
		super.onPreExecute();
	}
}
