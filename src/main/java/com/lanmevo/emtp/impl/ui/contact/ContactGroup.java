/*
 * Keeps a group's id, title and selection flag, with a member list guarded by the group's own
 * lock; addMember skips duplicates.
 */
package com.lanmevo.emtp.impl.ui.contact;

import java.util.ArrayList;

public final class ContactGroup {
	ArrayList members = new ArrayList();
	public int id = 0;
	public String title = "";
	public boolean selected = false;
	public final ArrayList getMembers(){
		synchronized(this){
			// Hands back the live list, so callers change or read it outside this lock.
			return members;
		}		
	}
	
	final void addMember(Contact contect){
		synchronized(this){
			if(!members.contains(contect)){
				members.add(contect);
			}
		}
	}
	final void removeMember(Contact contect){
		synchronized(this){
			members.remove(contect);
		}
	}
	
	public final String toString(){
		return title;
	}
}
