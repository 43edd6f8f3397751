/*
 * Shows the owner's shared member adapter in a cancelable dialog whose content is a RotateLayout
 * turned to the owner's rotation. The dialog is its own click, show and dismiss listener. The ok
 * button, back and a touch outside all close it. Showing re-applies owner.rotation because it can
 * change between construction and display, and dismissing detaches the list and calls the owner's
 * onMemberDialogDismissed.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.call.RotateLayout;

/**
 * 群组对话框
 */
final class MemberListDialog extends Dialog implements DialogInterface, DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener, View.OnClickListener {
	final CallingUi owner;
	RotateLayout rotateLayout;
	private ListView listView;

	public MemberListDialog(CallingUi owner, Context context) {
		super(context);
		this.owner = owner;
		// The inflater comes from the owner's activity rather than from the dialog's own context.
		LayoutInflater inflater = (LayoutInflater) this.owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rotateLayout = (RotateLayout) inflater.inflate(R.layout.func_calling_group_members, null);
		this.listView = (ListView) this.rotateLayout.findViewById(R.id.func_calling_group_members_list_view);
		// Shares the owner's memberAdapter; onDismiss detaches it again.
		this.listView.setAdapter(this.owner.memberAdapter);
		((Button) this.rotateLayout.findViewById(R.id.func_calling_group_members_ok_btn)).setOnClickListener(this);
		this.rotateLayout.setOrientation(this.owner.rotation);
		setContentView(this.rotateLayout);
		setOnDismissListener(this);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setOnShowListener(this);
	}
	
	@Override
	public final void onClick(View v) {
		dismiss();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.listView.setAdapter(null);
		this.owner.onMemberDialogDismissed();
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		this.rotateLayout.setOrientation(this.owner.rotation);
	}
}
