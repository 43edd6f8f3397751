/*
 * Saves a new contact when the user confirms the add-contact dialog that ItemHolder builds. It
 * reads the name and number fields it was handed and passes them to ContactManager, using the list
 * page's context.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanmevo.emtp.impl.ui.contact.ContactManager;

final class AddPeopleListener implements DialogInterface.OnClickListener {
    final ItemHolder holder;

    private final EditText nameInput;
    private final EditText telInput;

    AddPeopleListener(ItemHolder holder, EditText nameInput, EditText telInput) {
        this.holder = holder;
        this.nameInput = nameInput;
        this.telInput = telInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        String tel = telInput.getText().toString();

        // Both fields must hold text; if either is empty, the dialog closes and nothing is saved.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel))
            return;

        ContactManager.getInstance(holder.page.getContext()).addContact(name, tel);
    }
}
