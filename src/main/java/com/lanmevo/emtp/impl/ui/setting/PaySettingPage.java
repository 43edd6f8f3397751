/*
 * A payment page that shows the device's imei1, a phone number and the expiry time, lets the user
 * pick a number and a month count, and starts a payment through EmtpClient. The constructor
 * registers a receiver for the pay_result broadcast; onHide or onDestroy unregisters it once and
 * nulls the field so the other call skips it. startPayment shows a cancellable spinner dialog and
 * disables OK. Cancelling that dialog re-enables OK through onCancel, and dismissProgress is the
 * one place that tears the dialog down.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.PatternEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class PaySettingPage extends BaseLayout implements DialogInterface.OnCancelListener, View.OnClickListener {
    private BaseLayout parentPage;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private EMTPCfg cfg;
    private TextView tipView;
    /**
     * Null when no payment dialog is referenced; dismissProgress sets it back to null.
     */
    ProgressDialog progressDialog = null;
    PatternEditText expiryTimeEdit;
    private PatternEditText imeiEdit;
    private PatternEditText telEdit;
    /**
     * Set to null after it is unregistered, because unregistering a receiver twice throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver payResultReceiver = new PayResultReceiver(this);
    private Spinner monthSpinner;
    EMTPStatus status;

    public PaySettingPage(BaseLayout parent) {
        super(parent.getMainActivity(), R.layout.func_setting_pay);
        this.parentPage = parent;
        this.findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        this.findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);
        this.telEdit = (PatternEditText) this.findViewById(R.id.func_setting_pay_tel);
        this.imeiEdit = (PatternEditText) this.findViewById(R.id.func_setting_pay_imei);
        this.expiryTimeEdit = (PatternEditText) this.findViewById(R.id.func_setting_pay_expiryTime);
        this.tipView = (TextView) this.findViewById(R.id.func_setting_pay_tip);
        this.monthSpinner = (Spinner) this.findViewById(R.id.func_setting_pay_month_select);
        // Position 0 maps to one month in getMonths.
        this.monthSpinner.setSelection(0);
        this.cfg = EmtpClient.getOrCreate(this.getContext()).getConfig();
        this.status = EmtpClient.getOrCreate(this.getContext()).getStatus();
        this.imeiEdit.setText(this.cfg.imei1 == null ? "" : this.cfg.imei1);
        this.expiryTimeEdit.setText(this.status.expiryTime > 0 ? this.dateFormat.format(new Date(this.status.expiryTime)) : "\u672A\u77E5");
        this.expiryTimeEdit.setEnabled(false);
        this.imeiEdit.setEnabled(false);
        // Without imei1 the OK button is made invisible but keeps its space (4 is View.INVISIBLE)
        // and the number can't be edited, so no payment can start from this page.
        if (TextUtils.isEmpty(this.cfg.imei1)) {
            this.telEdit.setEnabled(false);
            this.findViewById(R.id.func_setting_ok_btn).setVisibility(4);
            this.tipView.setText(this.loadString(R.string.setting_pay_fail_read_ieme));
        }
        else {
            // With imei1 present, the number is prefilled from status.tel and can be edited.
            this.telEdit.setText(this.status.tel);
            this.telEdit.setEnabled(true);
            this.tipView.setText("");
        }

        IntentFilter filter = new IntentFilter("com.lanmevo.emtp.pay_result");
        // For ordered broadcasts of this action, a higher priority runs this receiver before
        // receivers with lower priority.
        filter.setPriority(1100);
        this.getContext().registerReceiver(this.payResultReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        // Same cleanup as onHide. Whichever runs first unregisters the receiver, and the later one
        // only dismisses the dialog.
        if (this.payResultReceiver != null) {
            this.getContext().unregisterReceiver(this.payResultReceiver);
        }

        this.payResultReceiver = null;
        this.dismissProgress();
    }

    @Override
    public final void onHide() {
        if (this.payResultReceiver != null) {
            this.getContext().unregisterReceiver(this.payResultReceiver);
        }

        this.payResultReceiver = null;
        this.dismissProgress();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs when the progress dialog is cancelled, for example by the back key since it is
        // cancelable, and re-enables the OK button that startPayment disabled.
        this.findViewById(R.id.func_setting_ok_btn).setEnabled(true);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.func_setting_return_btn: {
                this.getMainActivity().switchPage(this.parentPage, 1);
                break;
            }

            case R.id.func_setting_ok_btn: {
                // The payment flow continues only when applyPattern returns false.
                if (!this.telEdit.applyPattern()) {
                    String tel = this.telEdit.getText().toString();
                    // With no stored number, or with the stored number typed again, payment starts
                    // at once. A different number, for example stored A and typed B, first shows a
                    // confirmation whose positive button gets a PayRetryListener bound to this
                    // page.
                    if (TextUtils.isEmpty(this.status.tel) || tel.equals(this.status.tel)) {
                        this.startPayment();
                    }
                    else {
                        // paying for another number needs confirmation
                        String message = String.format(this.loadString(R.string.setting_pay_for_other_confirm), tel);
                        UiHelper.showDialog(new AlertDialog.Builder(this.getContext()).setTitle(this.loadString(R.string.app_dlg_title)).setMessage(message).setPositiveButton(this.loadString(R.string.btn_ok), new PayRetryListener(this)).setNegativeButton(this.loadString(R.string.btn_cancel), null));
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    final void startPayment() {
        String tel;
        // The month count is read first. A spinner position outside 0 to 4 gives 0, which is
        // passed on unchanged.
        int months = this.getMonths();
        // Any dialog from an earlier attempt is dismissed first, so the field refers to one dialog
        // at a time.
        this.dismissProgress();
        this.findViewById(R.id.func_setting_ok_btn).setEnabled(false);
        String input = this.telEdit.getText().toString();
        // An empty field falls back to status.tel, which may itself be null or empty.
        if (TextUtils.isEmpty(input)) {
            tel = this.status.tel;
        }
        else {
            tel = input;
        }

        this.progressDialog = new ProgressDialog(this.getContext());
        this.progressDialog.setTitle(this.loadString(R.string.setting_pay_title));
        this.progressDialog.setMessage(String.format(this.loadString(R.string.setting_pay_doing), tel));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(true);
        // Style 0 is STYLE_SPINNER, which matches the indeterminate setting.
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setButton(this.loadString(R.string.btn_cancel), new PayDialogCancelListener(this));
        // Only a cancel reaches onCancel. Calling dismissProgress on its own leaves OK disabled.
        this.progressDialog.setOnCancelListener(this);
        this.progressDialog.show();
        // The payment starts after the dialog is shown, using the chosen number, the month count
        // and the main activity.
        EmtpClient.getOrCreate(this.getContext()).startPayment(tel, months, this.getMainActivity());
    }

    final void dismissProgress() {
        // Exceptions from dismiss are logged and passed to UiHelper.logException instead of
        // propagating.
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            UiHelper.logException("ex.cr", e, this.getContext());
        }
    }

    // maps the spinner position to the number of months to pay for
    private int getMonths() {
        int months;
        switch (this.monthSpinner.getSelectedItemPosition()) {
            case 0: {
                months = 1;
                break;
            }
            case 1: {
                months = 2;
                break;
            }
            case 2: {
                months = 3;
                break;
            }
            case 3: {
                months = 6;
                break;
            }
            case 4: {
                months = 12;
                break;
            }
            // For example, position 3 gives 6 months and position 4 gives 12; any other position
            // gives 0.
            default: {
                months = 0;
            }
        }

        return months;
    }

    /**
     * Back does what the return button does.
     */
    @Override
    public final boolean onBackPressed() {
        return findViewById(R.id.func_setting_return_btn).performClick();
    }
}
