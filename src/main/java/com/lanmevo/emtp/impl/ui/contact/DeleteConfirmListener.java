package com.lanmevo.emtp.impl.ui.contact;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

final class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final GroupMemberEditor owner;
	DeleteConfirmListener(GroupMemberEditor o){owner = o;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Keys are list positions. Unchecked entries can remain with false, so only true ones
		// count, and positions past the count are skipped.
		SparseBooleanArray list = owner.listView.getCheckedItemPositions();
		if (list != null) {
			ArrayList<Contact> delList = new ArrayList<Contact>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int key = list.keyAt(i);
				boolean checked = list.get(key, false);
				if (checked) {
					if(key>=0 && key<owner.adapter.getCount()){
						Contact item = (Contact) owner.adapter.getItem(key);
						delList.add(item);
					}
				}

			}
			
			// From "All" (id -1) the contacts are deleted from the phone; from a real group only
			// their membership is removed. The members page opens even when nothing was checked.
			if (owner.group.id == -1) {
				ContactManager.getInstance(owner.getContext()).deleteContacts(delList);
			} else {
				ContactManager.getInstance(owner.getContext()).removeContactsFromGroup(owner.group, delList);
			}
			for(Contact c : delList){
				owner.group.removeMember(c);
			}
		}
		
		GroupMembersPage pg = new GroupMembersPage(owner.getMainActivity(),
				owner.group);
		owner.getMainActivity().switchPage(pg, 1);
		
	}

}
