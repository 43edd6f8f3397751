/*
 * Positive-button handler for the add-people dialog that MemberItemHolder builds. It reads the
 * name and phone fields only when the button is pressed and saves a contact through ContactManager
 * only if both are non-empty. Otherwise the dialog closes and nothing is stored.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanmevo.emtp.impl.ui.contact.ContactManager;

final class AddPeopleClickListener implements DialogInterface.OnClickListener
{
	final MemberItemHolder holder;
	private final EditText nameEdit;
	private final EditText telEdit;
	
	/**
	 * The two EditTexts belong to the dialog's inflated layout, so their text reflects whatever
	 * the user typed before pressing OK.
	 */
	AddPeopleClickListener(MemberItemHolder holder, EditText nameEdit, EditText telEdit)
	{
		this.holder = holder;
		this.nameEdit = nameEdit;
		this.telEdit = telEdit;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String name = nameEdit.getText().toString();
		String tel = telEdit.getText().toString();
		
		// A blank name or a blank phone skips the save silently, with no message to the user.
		if (!TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(tel))
		{
			ContactManager.getInstance(holder.page.getContext()).addContact(name, tel);	
		}
	}
}
