/*
 * Runnable that starts a group call by passing the group name, the collected numbers and the call
 * type to EmtpClient. GroupItemHolder passes type 0 from the audio button and 1 from the video
 * button.
 */
package com.lanmevo.emtp.impl.ui.contact;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

import java.util.ArrayList;

final class GroupCallTask implements Runnable {
	final GroupListPage page;
	private final String groupName; 
	private final ArrayList phoneNumbers;
	private final int callType;
	GroupCallTask(GroupListPage page, String groupName, ArrayList phoneNumbers, int callType) {
		this.page = page;
		this.groupName = groupName;
		this.phoneNumbers = phoneNumbers;
		this.callType = callType;
	} 
	
	@Override
	public final void run() {
		EmtpClient.getOrCreate(page.getContext()).dialGroupMembers(groupName, phoneNumbers, callType);
	}
}
