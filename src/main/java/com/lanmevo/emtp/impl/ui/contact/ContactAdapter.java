/*
 * Supplies contact rows to a list, taken either from all of ContactManager's contacts or from one
 * ContactGroup's members. allContacts holds the loaded list and visibleContacts holds the shown
 * one. ContactFilter builds visibleContacts from allContacts and replaces it when its results are
 * published. The constructor registers the adapter with ContactManager as a Refreshable, and
 * onDestroy unregisters it. refresh reloads at once while the adapter is resumed; otherwise it
 * sets pendingRefresh so that onResume does the reload. Rows are inflated from the given item
 * layout and filled in by bindView.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener, Filterable, Refreshable {
	
	private Context context;
	
	private boolean resumed = false;
	
	private boolean pendingRefresh = false;
	
	private int itemLayout;
	
	ArrayList allContacts = new ArrayList();
	
	ArrayList visibleContacts = new ArrayList();
	
	private String filterText = "";
	
	/**
	 * When false, an empty filter shows nothing and digit input may also match by phone-keypad
	 * letters, so the list stays empty until a filter is applied.
	 */
	boolean showAll = true;
	
	private ContactGroup group = null;
	
	public ContactAdapter(Context ctx, boolean showAll, int itemLayout) {
		this.context = ctx;
		this.showAll = showAll;
		this.itemLayout = itemLayout;
		ContactManager.getInstance(ctx).addListener(this);
		this.allContacts = loadContacts();
		if (this. showAll ) {
			visibleContacts = allContacts;
		}
	}
	
	public ContactAdapter(Context ctx, ContactGroup group, int itemLayout) {
		this.context = ctx;
		// A group list always shows every member while the filter text is empty.
		this.showAll = true;
		this.itemLayout = itemLayout;
		this.group = group;
		ContactManager.getInstance(ctx).addListener(this);
		this.allContacts = loadContacts();
		if (this. showAll ) {
			visibleContacts = allContacts;
		}
	}
		
	/**
	 * Reapplies the stored filter text so that visibleContacts is rebuilt from the new list. The
	 * change shows only once the filter publishes its results.
	 */
	private void updateContacts(ArrayList contacts) {
		this.allContacts = contacts;
		applyFilter(this.filterText);
	}
	
	private ArrayList loadContacts() {
		return group == null ? ContactManager.getInstance(context).getContacts() : group.getMembers();
	}
	
	public final void onPause() {
		this.resumed = false;
	}
	
	public final void onResume() {
		this.resumed = true;
		// A reload that was skipped while paused is done now.
		if (pendingRefresh) {
			updateContacts(loadContacts());
			pendingRefresh = false;
		}
		// Notifies even when nothing was reloaded, so the list redraws on resume.
		notifyDataSetChanged();
	}
	
	public final void onDestroy() {
		ContactManager.getInstance(context).removeListener(this);
	}
	
	@Override
	public final void refresh() {
		// While paused, only the flag is set, so a hidden list is not rebuilt; onResume does the
		// reload later.
		if (resumed) {
			updateContacts(loadContacts());
			pendingRefresh = false;
		} else {
			pendingRefresh = true;
		}
	}

	@Override
	public final int getCount() {
		return visibleContacts.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ContactFilter(this);
		return filter;
	}

	@Override
	public final Object getItem(int position) {
		return visibleContacts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are the phone rows' ids (phoneRowId), so a checked row stays with its contact when the
		// filter changes. The list asks for positions past the count after a filter shrinks it.
		return position < visibleContacts.size() ? ((Contact) visibleContacts.get(position)).phoneRowId : -1;
	}

	/**
	 * Only the check lists (the member editors' rows) keep their checks by id; the other lists
	 * keep the platform's handling by position.
	 */
	@Override
	public final boolean hasStableIds() {
		return itemLayout == R.layout.func_mult_people_list_item;
	}
	
	/**
	 * Inflates with no parent, so the item layout root's layout params are not applied. On an
	 * inflation error it prints the trace and returns null.
	 */
	public View newView(Context context, Contact contact, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(itemLayout, null);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return view;
	}
	
	public void bindView(View view, Contact contact) {
		TextView name = (TextView)view.findViewById(R.id.func_addr_list_item_name);
		TextView tel = (TextView)view.findViewById(R.id.func_addr_list_item_tel);
		View imtIcon = view.findViewById(R.id.func_checkable_child_item);
		name.setText(contact.name);
		tel.setText(contact.phone);
		if (contact.isService) {
			imtIcon.setBackgroundResource(R.drawable.bg_addr_people_svc_selector);
		}
		else {
			imtIcon.setBackgroundResource(R.drawable.bg_addr_people_selector);
		}
		// The phone is the tag that onClick checks.
		view.setTag(contact.phone);
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		Contact contact = (Contact)visibleContacts.get(position);
		// Recycled views are rebound instead of being inflated again.
		if (view == null) {
			view = newView(context, contact, parent);
		}
		bindView(view, contact);
		return view;
	}
	
	public final void applyFilter(String text) {
		// The text is stored so that a later reload reapplies it. The filter runs off the main
		// thread, and visibleContacts keeps its old contents until the results are published.
		this.filterText = text;
		getFilter().filter(filterText);
	}
	
	private ContactFilter filter;

	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			return;
		}
	}
}
