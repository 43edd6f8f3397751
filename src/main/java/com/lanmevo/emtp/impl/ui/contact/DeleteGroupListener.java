/*
 * A dialog button listener that deletes the holder's group through ContactManager. It reads
 * holder.group at click time.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.DialogInterface;

final class DeleteGroupListener implements DialogInterface.OnClickListener {

	final GroupItemHolder holder;
	
	DeleteGroupListener(GroupItemHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ContactManager.getInstance(holder.page.getContext()).deleteGroup(holder.group);
	}
}
