/*
 * Shows the account's nickname, phone number, registration and expiry times and a login-status
 * hint, and lets the user submit a nickname. The constructor reads config and status once from
 * EmtpClient.getOrCreate and fills every field, so later status changes appear only when the page
 * is built again. The OK button either sends a changed nickname or asks the client to log in
 * again, and then it returns to the parent page through switchPage, as the return button does.
 * onHide hides the soft keyboard that belongs to the nickname field.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmevo.emtp.impl.audio.NativeBridge;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.PatternEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AccountSettingPage extends BaseLayout implements View.OnClickListener {
    private PatternEditText telEdit;
    private PatternEditText regTimeEdit;
    /**
     * Shared by both time fields. new Date takes epoch milliseconds, and a time of 0 or below
     * shows a fixed placeholder text instead of a 1970 date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private EMTPCfg cfg;
    private EMTPStatus status;
    private TextView tipView;
    private PatternEditText expiryTimeEdit;
    private EditText nickEdit;
    /**
     * The page that switchPage returns to from the return button, the OK button and the back key.
     */
    private BaseLayout parentPage;

    public AccountSettingPage(BaseLayout parent) {
        super(parent.getMainActivity(), R.layout.func_setting_acount);
        this.parentPage = parent;
        this.findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        this.findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);
        this.telEdit = (PatternEditText) this.findViewById(R.id.func_setting_acount_tel);
        this.regTimeEdit = (PatternEditText) this.findViewById(R.id.func_setting_acount_regTime);
        this.expiryTimeEdit = (PatternEditText) this.findViewById(R.id.func_setting_acount_expiryTime);
        this.tipView = (TextView) this.findViewById(R.id.func_setting_acount_tip);
        this.nickEdit = (EditText) this.findViewById(R.id.func_setting_acount_nick);
        // cfg decides which rows show and whether a device id was read; status supplies every
        // displayed value.
        this.cfg = EmtpClient.getOrCreate(this.getContext()).getConfig();
        this.status = EmtpClient.getOrCreate(this.getContext()).getStatus();
        this.nickEdit.setText(this.status.nick == null ? "" : this.status.nick);
        this.telEdit.setText(this.status.tel == null ? "" : this.status.tel);
        // The two time fields are display-only and are disabled below.
        this.expiryTimeEdit.setText(this.status.expiryTime > 0 ? this.dateFormat.format(new Date(this.status.expiryTime)) : "\u672A\u77E5");
        this.regTimeEdit.setText(this.status.regTime > 0 ? this.dateFormat.format(new Date(this.status.regTime)) : "\u672A\u77E5");
        this.expiryTimeEdit.setEnabled(false);
        this.regTimeEdit.setEnabled(false);
        // Unless chargeMode is exactly 1, the expiry row and its divider are removed from layout,
        // since 8 is View.GONE.
        if (this.cfg.chargeMode != 1) {
            this.findViewById(R.id.func_setting_acount_expiryTime_divider).setVisibility(8);
            this.findViewById(R.id.func_setting_acount_expiryTime_tr).setVisibility(8);
        }

        // When neither imei1 nor imei2 was read, the hint shows a fixed error message and the
        // login status is never mapped.
        if (TextUtils.isEmpty(this.cfg.imei1) && TextUtils.isEmpty(this.cfg.imei2)) {
            this.telEdit.setEnabled(false);
            this.tipView.setText(this.loadString(R.string.setting_acount_fail_read_ieme));
        }
        else {
            // telEdit is disabled in both branches, so the phone number is never editable on this
            // page.
            this.telEdit.setText(this.status.tel);
            this.telEdit.setEnabled(false);
            String tip = "";
            // map the login status code to a readable hint
            switch (this.status.loginStatus) {
                case -1:
                    tip = this.loadString(R.string.setting_acount_loginStatus_no_login);
                    break;
                case 0:
                    tip = this.loadString(R.string.setting_acount_loginStatus_succ);
                    break;
                case 401:
                case 402:
                    tip = this.loadString(R.string.setting_acount_loginStatus_no_register);
                    break;
                case 403:
                case 405:
                case 409:
                    tip = this.loadString(R.string.setting_acount_loginStatus_auth_fail);
                    break;
                case 406:
                    tip = this.loadString(R.string.setting_acount_loginStatus_sys_fail);
                    break;
                case 408:
                    tip = this.loadString(R.string.setting_acount_loginStatus_timeout);
                    break;
                case 410:
                    // Code 410 shows the Loss_Expiry text only when chargeMode is not 1; in charge
                    // mode 1 it reuses the system-failure text.
                    if (this.cfg.chargeMode != 1) {
                        tip = this.loadString(R.string.setting_acount_loginStatus_Loss_Expiry);
                    }
                    else {
                        tip = this.loadString(R.string.setting_acount_loginStatus_sys_fail);
                    }
                    break;
                case 424:
                    tip = this.loadString(R.string.setting_acount_loginStatus_in_sleep_mode);
                    break;
                // Codes not listed leave tip as the empty string, which clears the hint.
                default:
                    break;
            }

            this.tipView.setText(tip);
        }
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onHide() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the nickname field's window token because it is the only editable field.
        // HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(this.nickEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.func_setting_return_btn: {
                // Leaves without saving, so any nickname edit is dropped.
                this.getMainActivity().switchPage(this.parentPage, 1);
                break;
            }
            case R.id.func_setting_ok_btn: {
                // The typed nickname passes through NativeBridge.cleanNumber first. An empty
                // result shows a toast and returns, so the page stays open.
                String nick = NativeBridge.cleanNumber(this.nickEdit.getText().toString());
                if (TextUtils.isEmpty(nick)) {
                    UiHelper.showToast(this.nickEdit, this.loadString(R.string.InputFilter_Nick_Empty));
                    return;
                }

                // A changed nickname goes to setNick and an unchanged one triggers relogin, so OK
                // always sends one request to the client before leaving. For example, a null
                // status.nick with input abc is not equal, so setNick runs.
                if (!nick.equals(this.status.nick)) {
                    EmtpClient.getOrCreate(this.getContext()).setNick(nick);
                }
                else {
                    EmtpClient.getOrCreate(this.getContext()).relogin();
                }

                this.getMainActivity().switchPage(this.parentPage, 1);
                break;
            }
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
