/*
 * Registration screen that binds a SIM slot's IMEI, its phone number and a nickname through the
 * client. The constructor builds the SIM spinner from the configured IMEIs, and SimSelectListener
 * calls refreshTelView to fill in the number. When the slot has no known number, onClick texts a
 * digest code to the typed number. RegisterResultReceiver, by matching incoming SMS, and
 * SmsCheckThread, by polling the inbox, both watch for that code; whichever finds it records the
 * number and registers.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevo.emtp.impl.audio.NativeBridge;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.PatternEditText;

import java.util.ArrayList;

/**
 * 功能页，注册
 * 
 * 
 */
public final class RegisterPage extends BaseLayout implements DialogInterface.OnCancelListener, View.OnClickListener {
	private BaseLayout returnPage;

	private PatternEditText telEdit;
	EditText nickEdit;
	private Spinner simSpinner;
	private TextView tipView;
	private ProgressDialog progressDialog = null;

	EMTPCfg config;

	/**
	 * Registered at the end of the constructor; it is set to null after unregistering, so onHide
	 * and onDestroy do not unregister it twice.
	 */
	private BroadcastReceiver resultReceiver = new RegisterResultReceiver(this);
	/**
	 * Body and recipient of the last verification SMS; RegisterResultReceiver compares incoming
	 * texts with pendingCode and registers with pendingAddress.
	 */
	String pendingCode;
	String pendingAddress;
	/**
	 * Inbox poller for the current code; it is replaced on each OK press and interrupted when the
	 * code arrives or the page is destroyed.
	 */
	SmsCheckThread checkThread;
	String selectedImei = "";
	private String selectedTel = "";

	public RegisterPage(BaseLayout returnPage) {
		super(returnPage.getMainActivity(), R.layout.func_setting_register);
		this.returnPage = returnPage;

		config = EmtpClient.getOrCreate(getContext()).getConfig();

		findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

		telEdit = (PatternEditText) findViewById(R.id.func_setting_register_tel);
		nickEdit = (EditText) findViewById(R.id.func_setting_register_nick);

		simSpinner = (Spinner) findViewById(R.id.func_setting_register_imei_select);
		// Entries exist only for slots that have an IMEI, so with only imei2 set the single entry
		// sits at position 0; refreshTelView falls back to slot 2 for that case.
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(config.imei1)) {
			list.add(loadString(R.string.setting_register_label_sim_1));
		}
		if (!TextUtils.isEmpty(config.imei2)) {
			list.add(loadString(R.string.setting_register_label_sim_2));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		simSpinner.setAdapter(adapter);
		if (list.size() > 0) {
			simSpinner.setSelection(0);
		}
		simSpinner.setOnItemSelectedListener(new SimSelectListener(this));

		tipView = (TextView) findViewById(R.id.func_setting_register_tip);
		// With no IMEI at all, registration is blocked: the number field and the OK button are
		// disabled and a read-failure tip is shown.
		if (TextUtils.isEmpty(config.imei1) && TextUtils.isEmpty(config.imei2)) {
			telEdit.setEnabled(false);
			findViewById(R.id.func_setting_ok_btn).setVisibility(View.INVISIBLE);
			tipView.setText(loadString(R.string.setting_register_fail_read_ieme));
			findViewById(R.id.func_setting_ok_btn).setEnabled(false);
		} else {
			refreshTelView();
		}
		// A single receiver takes both the register result and incoming SMS; the priority orders
		// it ahead of lower-priority SMS receivers, so it can abort the verification text.
		IntentFilter itf = new IntentFilter("com.lanmevo.emtp.register_result");
		itf.addAction("android.provider.Telephony.SMS_RECEIVED");
		itf.setPriority(1100);
		getContext().registerReceiver(this.resultReceiver, itf);
	}

	/**
	 * Records the code and the recipient before sending so that replies can be matched; long
	 * bodies are split and each part is sent with no delivery callbacks.
	 */
	private void sendSms(String tel, String smsBody) {
		pendingAddress = tel;
		pendingCode = smsBody;
		// 发送短信
		SmsManager smsManager = SmsManager.getDefault();
		// 拆分过长的短信
		ArrayList<String> divMsgs = smsManager.divideMessage(smsBody);
		// 循环分段发送
		for (String msg : divMsgs) {
			smsManager.sendTextMessage(tel, null, msg, null, null);
		}
	}

	/**
	 * Position 1 selects slot 2; any other position, including -1 for no selection, picks slot 1,
	 * or slot 2 when imei1 is empty. A known number is shown read-only, and an empty one leaves
	 * the field editable.
	 */
	final void refreshTelView() {
		if (simSpinner.getSelectedItemPosition() == 1) {
			selectedImei = config.imei2;
			selectedTel = config.tel2;
		} else {
			selectedImei = config.imei1;
			selectedTel = config.tel1;
			if (TextUtils.isEmpty(selectedImei)) {
				selectedImei = config.imei2;
				selectedTel = config.tel2;
			}
		}
		if (TextUtils.isEmpty(selectedTel)) {
			tipView.setText(loadString(R.string.setting_register_fail_read_tel));
			telEdit.setText("");
			telEdit.setEnabled(true);
		} else {
			telEdit.setText(selectedTel);
			telEdit.setEnabled(false);
			tipView.setText(loadString(R.string.setting_register_succ_read_tel));
		}
	}

	/**
	 * Can be called repeatedly, because the field is nulled after dismiss; a failure while
	 * dismissing is logged, not thrown.
	 */
	final void dismissProgress() {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			UiHelper.logException("ex.cr", ex, getContext());
		}
	}

	@Override
	public final void onHide() {
		try {
			if (this.resultReceiver != null) {
				getContext().unregisterReceiver(this.resultReceiver);
			}
			this.resultReceiver = null;
		} catch (Throwable ex) {
		}
		dismissProgress();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nickEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public final void onDestroy() {
		try {
			if (this.resultReceiver != null) {
				getContext().unregisterReceiver(this.resultReceiver);
			}
			this.resultReceiver = null;
		} catch (Throwable ex) {
		}
		// The interrupt ends the thread's polling at its next sleep without a match, so the thread
		// does not register.
		if (this.checkThread != null) {
			this.checkThread.interrupt();
			this.checkThread = null;
		}
		dismissProgress();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling only re-enables OK; a registration or SMS check already under way keeps
		// running.
		this.findViewById(R.id.func_setting_ok_btn).setEnabled(true);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.func_setting_return_btn:
			getMainActivity().switchPage(returnPage, 1);
			break;
		case R.id.func_setting_ok_btn:
			String nick = nickEdit.getText().toString();
			// The nickname goes through NativeBridge.cleanNumber and is rejected with a toast if
			// the result is empty.
			nick = NativeBridge.cleanNumber(nick);
			if (TextUtils.isEmpty(nick)) {
				UiHelper.showToast(nickEdit, loadString(R.string.InputFilter_Nick_Empty));
				break;
			}
			if (telEdit.applyPattern()) {
				break;
			}
			// The slot is resolved as in refreshTelView, so a number typed into the field does not
			// replace a configured one here.
			if (simSpinner.getSelectedItemPosition() == 1) {
				selectedImei = config.imei2;
				selectedTel = config.tel2;
			} else {
				selectedImei = config.imei1;
				selectedTel = config.tel1;
				if (TextUtils.isEmpty(selectedImei)) {
					selectedImei = config.imei2;
					selectedTel = config.tel2;
				}
			}
			if (TextUtils.isEmpty(selectedImei)) {
				break;
			}
			// 隐藏输入键盘
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nickEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// OK stays disabled until the result receiver or a cancel re-enables it, which blocks
			// a second submission.
			this.findViewById(R.id.func_setting_ok_btn).setEnabled(false);
			dismissProgress();
			Context context = getContext();
			String waitMessage = loadString(R.string.setting_register_doing);
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(null);
			dialog.setMessage(waitMessage);
			dialog.setIndeterminate(false);
			if (this == null) {
				dialog.setCancelable(false);
				dialog.setOnCancelListener(new ActivityCancelListener((Activity) context));
			} else {
				dialog.setCancelable(true);
				dialog.setOnCancelListener(this);
			}
			dialog.show();
			this.progressDialog = dialog;

			// With no configured number the typed one is verified: the code is the client digest
			// of the IMEI plus the current millis, so IMEI "A" at 123 digests "A123". Otherwise
			// the page registers directly and waits for the broadcast.
			if (TextUtils.isEmpty(selectedTel)) {
				String code = new StringBuilder(selectedImei).append(System.currentTimeMillis()).toString();
				code = EmtpClient.getOrCreate(getContext()).digest(code);
				String tel = this.telEdit.getText().toString();
				this.sendSms(tel, code);

				if (this.checkThread != null) {
					this.checkThread.interrupt();
					this.checkThread = null;
				}
				this.checkThread = new SmsCheckThread(getContext(), code, tel, selectedImei, nick, config);
				this.checkThread.start();
			} else {
				EmtpClient.getOrCreate(getContext()).register(selectedImei, selectedTel, nick);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		return findViewById(R.id.func_setting_return_btn).performClick();
	}
}
