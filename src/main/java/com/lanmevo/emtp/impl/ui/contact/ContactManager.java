/*
 * Caches the device's phone contacts and their groups from the Android contacts provider, indexed
 * by phone number, and writes contact and group edits back to it. The singleton registers a
 * content observer on phone data and a phone-state receiver; observer changes call reloadContacts,
 * which runs loadContacts off the main thread through a ContactLoadTask. loadContacts builds fresh
 * lists and maps, swaps them in under this object's lock, and queues the replaced lists on
 * staleLists for the task to empty on the main thread before listeners refresh. Contact and group
 * edit methods change the provider first, then the cached objects, then call notifyListeners.
 * Aliases come from the EmtpClient sync map, fetched once and kept.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.PhoneNumberUtil;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactManager {
	 /**
	  * The load in flight, if any; reloadContacts cancels it before starting another, and the task
	  * sets this back to null under this lock when it finishes.
	  */
	 ContactLoadTask loadTask;
	/**
	 * Replaced wholesale by each load, so a list returned by getContacts stops being current after
	 * the next load.
	 */
	private ArrayList contacts = new ArrayList();
	private ArrayList groups = new ArrayList();
	/**
	 * Lists replaced by loadContacts, waiting for ContactLoadTask to empty and drop them on the
	 * main thread.
	 */
	final ArrayList staleLists = new ArrayList();
	/**
	 * Each contact appears under its space-stripped number and, when non-empty, its normalized
	 * number.
	 */
	private HashMap contactsByNumber = new HashMap();
	/**
	 * Milliseconds of the last phone-state broadcast; ContactObserver compares against it before
	 * reloading.
	 */
	volatile long lastPhoneStateTime = 0;
	/**
	 * Guarded by the list's own lock in addListener and removeListener, not by this object.
	 */
	private ArrayList listeners = new ArrayList();
	/**
	 * Null until loadAliases stores a map; while null, setAlias and refreshAliases do nothing and
	 * resolveDisplayName leaves the alias empty.
	 */
	private HashMap aliases = null;

	private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);
	private ContentObserver contactObserver;
	
	private static ContactManager instance;
	private Context context;
	/**
	 * The observer's handler uses the main looper, so onChange and the reloads it starts begin on
	 * the main thread. No contacts are loaded here; the cache stays empty until reloadContacts
	 * runs.
	 */
	private ContactManager(Context c){
		instance = this;
		context = c;
		c.getContentResolver().registerContentObserver(Phone.CONTENT_URI, true,
				contactObserver = new ContactObserver(this,new Handler(Looper.getMainLooper())));
		
		IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		c.registerReceiver(phoneStateReceiver, intentFilter);
	}
	
	
	/**
	 * Only the application context is kept, so the singleton outlives whichever caller's context
	 * created it.
	 */
	public synchronized static ContactManager getInstance(Context context){
		if(instance == null){
			instance = new ContactManager(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Queries visible, non-deleted groups whose account name is EMTP, then runs one membership
	 * query per group for data rows whose data1 is that group's id. Each raw contact id is looked
	 * up in contactsById and rows with no match are skipped; for example, group 7 with raw
	 * contacts 12 and 40, where only 12 was loaded, gets one member. A failing query is printed
	 * and the groups built so far are still returned.
	 */
	private ArrayList attachContactsToGroups(HashMap contactsById){
		ArrayList allGroups = new ArrayList();
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
					new String[] {
						ContactsContract.Groups.TITLE,
						ContactsContract.Groups.NOTES, ContactsContract.Groups.SYSTEM_ID,
						ContactsContract.Groups.GROUP_VISIBLE, ContactsContract.Groups._ID },
					"group_visible=1 and deleted = 0  and account_name='EMTP'",
					null, null);

			int colGroupId = cursor.getColumnIndex(ContactsContract.Groups._ID);
			int colGroupTitle = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
			int colGroupNotes = cursor.getColumnIndex(ContactsContract.Groups.NOTES);
			int colGroupSysid = cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
			int colGroupVisible = cursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
			while (cursor.moveToNext()) {
				long id;
				String title;
				id = cursor.getLong(colGroupId);
				title = cursor.getString(colGroupTitle);
				cursor.getString(colGroupNotes);
				cursor.getString(colGroupSysid);
				cursor.getString(colGroupVisible);
				
				ContactGroup group = new ContactGroup();
				group.id = (int) id;
				group.title = title;
				allGroups.add(group);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
		}

		for(Object g: allGroups){
			ContactGroup group = (ContactGroup)g;
			Cursor c = null;
			try{
				c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.RAW_CONTACT_ID },
						"mimetype = 'vnd.android.cursor.item/group_membership' AND data1="
								+ group.id, null, null);
				int colRawContactId = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
				while (c.moveToNext()) {
					long raw_contact_id = c.getLong(colRawContactId);
					Contact contact = (Contact) contactsById.get(raw_contact_id);
					if (contact != null) {
						group.addMember(contact);
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
			}finally{
				if(c != null) c.close();
			}
			
		}
		return allGroups;
		
	}
	/**
	 * A cached map is returned under the lock; otherwise the sync map is fetched outside the lock
	 * so other synchronized methods are not held while EmtpClient works. If the fetch returns
	 * null, the next call fetches again.
	 */
	private HashMap loadAliases(){
		HashMap aliases = null;
		synchronized (this) {
			if(this.aliases != null){
				return this.aliases;
			}
		}
		
		EmtpClient emtp = EmtpClient.getOrCreate(context);
		aliases = emtp.getSyncMap();
		synchronized (this) {
			this.aliases = aliases;			
		}
		return aliases;
	}
	/**
	 * Walks from the last index down, so a listener that removes itself during refresh does not
	 * shift entries still to be visited.
	 */
	final void notifyListeners(){
		int n = listeners.size()-1;
		while(n >=0){
			Refreshable refreshable = (Refreshable)listeners.get(n);
			refreshable.refresh();
			n--;
		}
	}
	/**
	 * Builds a complete new snapshot in local collections and swaps it in only at the end: first a
	 * contact id to raw contact id map, then phone rows with a non-empty display name in localized
	 * name order, then groups. The first row seen for a number creates the contact and later rows
	 * with that number are dropped. On any failure the exception is printed, the cached lists stay
	 * as they were, and the partial list is returned.
	 */
	final ArrayList loadContacts(){
		Cursor cursor = null;
		Cursor phones = null;
		ArrayList cts = new ArrayList();
		ArrayList allGroups = new ArrayList();
		HashMap byNumber = new HashMap();
		HashMap contactsById = new HashMap();
		HashMap aliases = loadAliases();
		try {

			phones = context.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] {
							ContactsContract.RawContacts.CONTACT_ID,
							ContactsContract.RawContacts._ID
					}, null
					, null, null);
			// Maps contact id to raw contact id
			HashMap contactId2RawContactId = null;
			int contactColumnId = phones.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
			int rawContactColumnId = phones.getColumnIndex(ContactsContract.RawContacts._ID);
			contactId2RawContactId = new HashMap();
			// A contact with several raw contacts maps to the last one read, since later rows
			// overwrite earlier ones.
			while (phones.moveToNext()) {
				long sourceId = -1;
				sourceId = phones.getLong(contactColumnId);
				long rawId = -1;
				rawId = phones
						.getLong(rawContactColumnId);					
				contactId2RawContactId.put(sourceId,rawId);
			}
			phones.close();
			phones = null;
			
			phones = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {
							ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
							ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, 
				"(("+
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+
				" NOTNULL) AND ("+
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+
				" != '' ))", null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+ " COLLATE LOCALIZED ASC");

			int column_name = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int column_number = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// The _ID of the phone data row is what goes into phoneRowId.
			int phoneIdColumn= phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			int contactIdColumn= phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int sortKeyPrimary= phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			int sortKeyAlt= phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE);
			StringBuffer buf = new StringBuffer();
			while (phones.moveToNext()) {
				String phone = phones.getString(column_number);
				String name = phones.getString(column_name);
				phones.getString(sortKeyPrimary);
				phones.getString(sortKeyAlt);
				long contactId = phones.getLong(contactIdColumn);
				
				// Spaces are removed before the lookup, so "555 0100" and "5550100" count as one
				// number; a null number stays null here and becomes "" on the contact.
				phone = phone == null ? null : phone.replace(" ", "");
				// byNumber holds both the stripped and the normalized form, so a row whose number
				// matches either form of an earlier contact is skipped.
				Contact contact = (Contact) byNumber.get(phone);
				if (contact == null) {
					contact = new Contact();
					contact.name = name == null ? "" : name;
					contact.phone = phone == null ? "" : phone;
					contact.mobile = PhoneNumberUtil.normalizePhoneNumber(contact.phone);		
					contact.phoneRowId = phones.getLong(phoneIdColumn);
					// rawContactId is -1 when the contact has none.
					Long ts = (Long)contactId2RawContactId.get(contactId);
					if(ts != null){
						contact.rawContactId = ts;
				
						// One entry per raw contact; a later one replaces it only if it has a mobile number
						Contact exist = (Contact)contactsById.get(ts);
						if(exist != null){
							if(!TextUtils.isEmpty(contact.mobile)){
								contactsById.put(ts, contact);
							}
						}else{
							contactsById.put(ts, contact);
						}
					} else{
						contact.rawContactId = -1;							
					}
					// A contact is marked as a service only when its normalized number is a key in
					// the alias map.
					if(!TextUtils.isEmpty(contact.mobile)){
						contact.isService = aliases.containsKey(contact.mobile);	
					}
					// buf is shared by every row, so it is emptied first; toPinyin's return value
					// becomes pinyinInitials and what it leaves in buf becomes pinyin, both
					// lower-cased.
					buf.setLength(0);
					contact.pinyinInitials = PinyinHelper.toPinyin(contact.name, buf);
					contact.pinyin = buf.toString();
					contact.pinyinInitials = contact.pinyinInitials.toLowerCase();
					contact.pinyin = contact.pinyin.toLowerCase();
					
					cts.add(contact);
					byNumber.put(contact.phone, contact);
					if(!TextUtils.isEmpty(contact.mobile)){
						byNumber.put(contact.mobile, contact);
					}
				}
			}
			phones.close();
			phones = null;
			
			allGroups = attachContactsToGroups(contactsById);
			
			// The leading group has id -1 and holds a copy of the contact list, so adding to or
			// removing from this group's list leaves cts untouched.
			ContactGroup group = new ContactGroup();
			group.id = -1;
			group.title = context.getResources().getString(
					R.string.addr_group_all);
			group.members = (ArrayList) cts.clone();
			// Placing it at index 0 is what lets addContact treat groups.get(0) as this group.
			allGroups.add(0, group);
			
			// The lists that getContacts or getGroups handed out earlier are emptied on the main
			// thread, just before the listeners hear of the load, so no page lays one out emptied.
			synchronized (this) {
				staleLists.add(this.contacts);
				// The old map is private to this class, so it is cleared at once instead of
				// waiting on staleLists like the lists handed out to callers.
				this.contactsByNumber.clear();
				staleLists.add(this.groups);
				this.contacts = cts;
				this.contactsByNumber = byNumber;
				this.groups = allGroups;
			}
			return cts;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (phones != null) {
				phones.close();
			}
		}
		return cts;
	}

	/**
	 * Returns the first group in list order whose title equals the argument, the leading
	 * all-contacts group included; null if none matches or the argument is null.
	 */
	public final ContactGroup findGroupByTitle(String tilte){
		synchronized (this) {
			for(Object g : groups){
				ContactGroup group = (ContactGroup)g;
				if(group.title.equals(tilte)){
					return group;
				}
			}
		}
		return null;
	}

	
	public final ArrayList getGroups(){
		synchronized (this) {
			return groups;
		}
	}
	/**
	 * The sync-adapter flag makes the provider remove the group row outright rather than only flag
	 * it deleted. The cached group is removed only after the delete call returns; if it throws,
	 * the cache is left alone.
	 */
	public final  void deleteGroup(ContactGroup group){
		try{
			final long groupId = group.id;
			Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
			Builder builder = groupUri.buildUpon();
			builder.appendQueryParameter (
			    ContactsContract.CALLER_IS_SYNCADAPTER, "true");
			groupUri = builder.build();
			context.getContentResolver().delete(groupUri,null, null);
			synchronized (this) {
				groups.remove(group);
			}
			notifyListeners();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Updates the provider row with the group's id, then sets the cached title and notifies
	 * listeners.
	 */
	public final void renameGroup(ContactGroup group,String newTitle){
		try{
			final long groupId = group.id;
			ContentValues cv = new ContentValues();
			cv.put(ContactsContract.Groups.TITLE, newTitle);
			context.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, cv, ContactsContract.Groups._ID + " = " + groupId, null);
			group.title = newTitle;
			notifyListeners();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Skips contacts with no mobile number or no raw contact id, and contacts already in the
	 * group.
	 */
	public final void addContactsToGroup(ContactGroup selGroup,List selContacts){
		if (selContacts != null && selContacts.size() > 0) {
			try{
				final long grpId = selGroup.id;
				for (Object obj : selContacts) {
					Contact contact = (Contact)obj;
					if(TextUtils.isEmpty(contact.mobile)){
						continue;
					}
					
					final long raw_contact_id = contact.rawContactId;
					// Contacts whose raw contact was not found during loading carry -1 and are
					// skipped here.
					if (raw_contact_id > 0) {
						String where = ContactsContract.Data.MIMETYPE
								+ " = '" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' "
								+ "AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
								+ " = '" + grpId + "' AND " + ContactsContract.Data.RAW_CONTACT_ID + " = '" + raw_contact_id + "'";
						Cursor cursor = null;
						boolean already = false;
						
						cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI
								, new String[] { ContactsContract.Data.DISPLAY_NAME }, where, null, null);
						// moveToFirst is true when at least one membership row for this raw
						// contact and group already exists.
						already = cursor.moveToFirst();
						cursor.close();
						if (already) {
							continue;
						} else {
							ContentValues contentValues = new ContentValues();
							contentValues.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
									Long.valueOf(raw_contact_id));
							contentValues.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
									Long.valueOf(grpId));
							contentValues.put(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE,
									ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
							selGroup.addMember(contact);
							// Runs once per contact actually inserted, so adding three new members
							// refreshes listeners three times; a failure stops the loop and keeps
							// the inserts already made.
							notifyListeners();
						}
					}					
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		
	}
	
	public final void updateContact(Contact contact, String name, String mobile) {
		try{
			// Name and number are written only when they differ from the cached values.
			final long raw_contact_id = contact.rawContactId;
			// Writes the new name into data1 on this raw contact's rows whose data1 holds the old
			// name. A null name throws here before anything is written, while a null mobile throws
			// only after the name has been written; both are printed by the catch.
			if(!name.equals(contact.name)){
				ContentValues values = new ContentValues();
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, name);
				context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, 
						values, ContactsContract.Data.RAW_CONTACT_ID + " = " + raw_contact_id + " and "+ContactsContract.Data.DATA1+" = ?",
						new String[] { String.valueOf(contact.name) });
				contact.name = name;
			}
			
			// Only rows whose data2 is 2, the value Phone uses for the mobile type, get the new
			// number.
			if(!mobile.equals(contact.phone)){
				ContentValues values = new ContentValues();
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
				context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, 
						values, ContactsContract.Data.RAW_CONTACT_ID + " = " + raw_contact_id + " and "+ContactsContract.Data.DATA2+" = '2'", null);
				synchronized(this){
					// Old keys are dropped only if they still point to this contact, so another
					// contact sharing a number keeps its entry.
					if(contactsByNumber.get(contact.phone) == contact) contactsByNumber.remove(contact.phone);
					if(contactsByNumber.get(contact.mobile) == contact) contactsByNumber.remove(contact.mobile);
				}
				contact.phone = mobile;
				
				contact.mobile = PhoneNumberUtil.normalizePhoneNumber(contact.phone);
				synchronized(this){
					contactsByNumber.put(contact.phone, contact);
					if(!TextUtils.isEmpty(contact.mobile)){
						contactsByNumber.put(contact.mobile, contact);
					}
				}
				
			}
			// Listeners are notified even when neither value changed.
			notifyListeners();
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	
	/**
	 * Deletes the membership rows as a sync adapter for each contact with a positive raw contact
	 * id and drops it from the cached group; listeners are notified once after the loop, unlike
	 * addContactsToGroup.
	 */
	public final void removeContactsFromGroup(ContactGroup selGroup,List selContacts) {
		if (selContacts != null && selContacts.size() > 0) {
			try{
				for (Object obj : selContacts) {
					Contact contact = (Contact)obj;
					final long grpId = selGroup.id;
					final long raw_contact_id = contact.rawContactId;
					if (raw_contact_id > 0) {
						Builder builder = ContactsContract.Data.CONTENT_URI.buildUpon();
						builder.appendQueryParameter (
						    ContactsContract.CALLER_IS_SYNCADAPTER, "true");
						Uri dataGroupUri = builder.build();
						
						context.getContentResolver().delete(dataGroupUri, ContactsContract.Data.RAW_CONTACT_ID + "=" + raw_contact_id + " AND "
								+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " ="
								+ grpId, null);
						selGroup.removeMember(contact);
					}					
				}
				notifyListeners();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Registering the same listener twice leaves a single entry.
	 */
	public final void addListener(Refreshable refreshable){
		synchronized(listeners){
			if(!listeners.contains(refreshable)){
				listeners.add(refreshable);
			}
		}
	}
	
	public final void removeListener(Refreshable refreshable){
		synchronized(listeners){
			listeners.remove(refreshable);
		}
	}
	/**
	 * Matches the exact key only, so the caller must pass the space-stripped or the normalized
	 * form.
	 */
	public final Contact getContact(String phone){
		synchronized(this){
			return (Contact)contactsByNumber.get(phone);
		}
	}
	
	public final ArrayList getContacts(){
		synchronized(this){
			return contacts;
		}
	}
	
	/**
	 * Returns the label chosen by resolveDisplayName.
	 */
	public final String getDisplayName(String phone){
		ContactDisplayName displayName = resolveDisplayName(phone);
		return displayName.label;
	}
	
	/**
	 * The label is the contact's name if non-empty, else the alias, else the phone string itself;
	 * for a number with no contact and alias "Bank", the label is "Bank".
	 */
	public final ContactDisplayName resolveDisplayName(String phone){
		ContactDisplayName displayName = new ContactDisplayName();
		synchronized(this){
			Contact contact = (Contact)contactsByNumber.get(phone);
			if(contact != null){
				displayName.name = contact.name;
			}else{
				displayName.name = "";
			}
			if(this.aliases != null){
				displayName.alias = (String)aliases.get(phone);
				if(displayName.alias == null){
					displayName.alias = "";
				}
			}
		}
		if(!TextUtils.isEmpty(displayName.name)){
			displayName.label = displayName.name;
		}else if(!TextUtils.isEmpty(displayName.alias)){
			displayName.label = displayName.alias;
		}else{
			displayName.label = phone;
		}
	
		return displayName;
	}
	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so lists it queued on
	 * staleLists wait for the next task to empty them. AsyncTask.execute expects to be called from
	 * the main thread.
	 */
	public final synchronized void reloadContacts(){

		if(loadTask != null){
			loadTask.cancel(true);
		}
		loadTask = new ContactLoadTask(this);
		loadTask.execute();
	}
	/**
	 * Returns early when aliases are not loaded, when the alias is unchanged, or when an empty
	 * alias would replace an existing one; for example, old "Bank" with new "" is ignored, while
	 * no old alias with new "" is stored. The EmtpClient save runs outside the lock.
	 */
	public final void setAlias(String mobile,String alias){
		synchronized(this){
			if(this.aliases == null){
				return;
			}
			String oldalias = (String)aliases.get(mobile);
			if(alias.equals(oldalias)){
				return;
			}
			if(oldalias != null && TextUtils.isEmpty(alias)){
				return;
			}
			aliases.put(mobile, alias);
			Contact contact = (Contact)contactsByNumber.get(mobile);
			if(contact != null){
				contact.isService = true;
			}
		}
		EmtpClient emtp = EmtpClient.getOrCreate(context);
		emtp.saveSyncTel(mobile, alias);	
	}
	/**
	 * Each number not yet in the map is given itself as alias and its contact is marked as a
	 * service; numbers already present are left untouched. Saving through EmtpClient happens after
	 * the lock is released, once per new number.
	 */
	public final void refreshAliases(String[] mobiles){
		ArrayList notpaired = new ArrayList();
		synchronized(this){
			if(this.aliases == null){
				return;
			}
			for(String sender : mobiles){
				if(!aliases.containsKey(sender)){
					aliases.put(sender, sender);
					notpaired.add(sender);
					
					Contact contact = (Contact)contactsByNumber.get(sender);
					if(contact != null){
						contact.isService = true;
					}
				}
			}
		}
		if(notpaired.size() > 0){
			for(String sender : (ArrayList<String>) notpaired){
				
				EmtpClient emtp = EmtpClient.getOrCreate(context);
				emtp.saveSyncTel(sender, sender);	
			}
		}
	}
	/**
	 * Each deleted raw contact starts a reload, so deleting three contacts starts three loads,
	 * each cancelling the one before. Contacts without a positive raw contact id are skipped, and
	 * a failure stops the loop after the deletes already done.
	 */
	public final void deleteContacts(List selContacts){
		try{
			for (Object obj : selContacts) {
				Contact contact = (Contact)obj;
				final long raw_contact_id = contact.rawContactId;
				if(raw_contact_id > 0){
					context.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw_contact_id),
							null,
							null);
					reloadContacts();
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Applies one batch that inserts a raw contact, a structured name row and a mobile phone row;
	 * back reference 0 gives both data rows the raw contact id produced by the first insert. The
	 * cache is then updated directly instead of reloading, with phoneRowId -1 because the phone
	 * row id is not read back. Returns null when the batch yields no uri or anything throws.
	 */
	public final Contact addContact(String name, String mobile) {
		try{
			ContentResolver contentResolver = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts._ID, null).build());
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							name).build());
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)					
					.withValue(Phone.NUMBER, mobile)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			ContentProviderResult[] result = contentResolver.applyBatch(
					ContactsContract.AUTHORITY, operations);			
			if(result != null && result.length > 0){
				if(result[0].uri != null){
					// The last path segment is the new raw contact id, stored in rawContactId. If it
					// is not a valid int, parseInt throws and the catch makes the method return
					// null.
					String num= result[0].uri.getLastPathSegment();
					if(num != null){
						Contact contact = new Contact();
						contact.name = name == null ? "" : name;
						contact.phone = mobile == null ? "" : mobile;
						contact.mobile = PhoneNumberUtil.normalizePhoneNumber(contact.phone);
						contact.phoneRowId = -1;
						contact.rawContactId = Integer.parseInt(num);
						StringBuffer buf = new StringBuffer();

						contact.pinyinInitials = PinyinHelper.toPinyin(contact.name, buf);
						contact.pinyin = buf.toString();
						contact.pinyinInitials = contact.pinyinInitials.toLowerCase();
						contact.pinyin = contact.pinyin.toLowerCase();
						synchronized(this){
							contactsByNumber.put(contact.phone, contact);
							if(!TextUtils.isEmpty(contact.mobile)){
								contactsByNumber.put(contact.mobile, contact);
							}
							// New contacts go to the front of the list and of groups.get(0), the
							// all-contacts group; before any load groups is empty and only the
							// list is updated.
							contacts.add(0, contact);
							if(groups.size() > 0){
								ContactGroup all = (ContactGroup)groups.get(0);
								all.getMembers().add(0, contact);
							}
						}
						notifyListeners();	
						
						return contact;
					}
				}					
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Account name EMTP matches the filter in attachContactsToGroups, so the group is found again
	 * on the next load. The id comes from the returned uri's last segment, and a segment that is
	 * not an int makes parseInt throw, so the method returns null.
	 */
	public final ContactGroup createGroup(String name){
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put(ContactsContract.Groups.TITLE, name);
			contentValues.put(ContactsContract.Groups.ACCOUNT_NAME, "EMTP");
			contentValues.put(ContactsContract.Groups.ACCOUNT_TYPE, "EMTP_Group");
			contentValues.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
			contentValues.put(ContactsContract.Groups.DELETED, 0);
			Uri groupUri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI,
					contentValues);
			if(groupUri != null){
				String num= groupUri.getLastPathSegment();
				if(num != null){
					ContactGroup group = new ContactGroup();
					group.id = Integer.parseInt(num);
					group.title = name;
					synchronized (this) {
						groups.add(group);
					}
					notifyListeners();
					return group;
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Each registration is undone once; the fields are nulled, so a second call does nothing.
	 */
	public final void release(){
		if(contactObserver != null){
			context.getContentResolver().unregisterContentObserver(contactObserver);
			contactObserver = null;
		}
		if(phoneStateReceiver != null){
			context.unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
	}
}
