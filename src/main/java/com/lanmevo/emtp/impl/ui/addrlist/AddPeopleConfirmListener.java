/*
 * Confirms the new-contact dialog that CallLogItemHolder's add-people action builds. On OK it
 * reads both text fields as they are at that moment and asks ContactManager, using the holder's
 * page context, to add the contact.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanmevo.emtp.impl.ui.contact.ContactManager;

final class AddPeopleConfirmListener implements
		DialogInterface.OnClickListener {

	final CallLogItemHolder holder;
	/** 联系人姓名输入框 */
	private final EditText nameEdit;
	/** 联系人号码输入框 */
	private final EditText telEdit;

	AddPeopleConfirmListener(CallLogItemHolder holder, EditText nameEdit,
			EditText telEdit2) {
		this.holder = holder;
		this.nameEdit = nameEdit;
		this.telEdit = telEdit2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = this.nameEdit.getText().toString();
		String number = this.telEdit.getText().toString();
		// A blank name or a blank number turns OK into a silent no-op: nothing is saved and no
		// message is shown.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
			ContactManager.getInstance(this.holder.page.getContext())
					.addContact(name, number);
		}
	}
}
