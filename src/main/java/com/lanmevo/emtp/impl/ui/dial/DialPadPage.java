/*
 * Dial pad page: keypad buttons build a number in a read-only field, the contact list below is
 * filtered by that text, and the call buttons take the number and start an audio, video or GSM
 * call. Digit keys filter at once through appendDigit, while delete and list taps go through
 * setFilterText, which stores the text in filterText and posts FilterRunnable on a main-thread
 * handler after 500 ms. getTelphone reads the field, clears it in most cases, and returns the
 * number each call button uses; it also acts on three fixed key codes that change client settings
 * instead of dialing.
 */
package com.lanmevo.emtp.impl.ui.dial;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.RemoteVideoView;
import com.lanmevo.emtp.impl.des.PhoneNumberUtil;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.contact.ContactAdapter;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.EasyMediaListView;

public final class DialPadPage extends BaseLayout implements View.OnClickListener {
    private boolean                 active         = false;
    /**
     * Package-private so DialItemClickListener can write the tapped row's tag into it.
     */
    EditText                        telInput       = null;
    private PhoneNumberUtil         phoneFormatter = new PhoneNumberUtil();
    private EasyMediaListView       dialList;
    /**
     * Package-private so FilterRunnable can call applyFilter on it.
     */
    ContactAdapter                  adapter;
    /**
     * Bound to the main looper, so the delayed filter task runs on the UI thread that owns the
     * adapter and the list.
     */
    private Handler                 handler        = new Handler(Looper.getMainLooper());
    /**
     * Last text given to setFilterText; FilterRunnable reads it only when it runs, so only the
     * newest value is applied.
     */
    String                          filterText     = "";
    /**
     * A single shared instance, so removeCallbacks in setFilterText can cancel the pending run.
     */
    private Runnable                filterTask     = new FilterRunnable(this);

    public DialPadPage(final EasyMediaMainActivity activity) {
        super(activity, R.layout.em_dail_simple);
        // Every focus direction points back at the field, and the field cannot take focus, so it
        // is display-only and changes only through the keypad buttons and list taps.
        this.telInput = (EditText) this.findViewById(R.id.func_keyboard_tel_input);
        this.telInput.setNextFocusRightId(this.telInput.getId());
        this.telInput.setNextFocusUpId(this.telInput.getId());
        this.telInput.setNextFocusDownId(this.telInput.getId());
        this.telInput.setNextFocusLeftId(this.telInput.getId());
        this.telInput.setCursorVisible(false); // 不显示光标
        this.telInput.setFocusable(false); // 不可以编辑
        this.telInput.setFocusableInTouchMode(false);
        // The list takes focus and single-choice selection instead of the field; its selector and
        // cache color hint are set to transparent.
        this.dialList = (EasyMediaListView) this.findViewById(R.id.func_dail_list_view);
        this.dialList.setFocusable(true);
        this.dialList.setFocusableInTouchMode(true);
        this.dialList.setItemsCanFocus(true);
        this.dialList.setClickable(true);
        this.dialList.setCacheColorHint(android.R.color.transparent);
        this.dialList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.dialList.setSelector(android.R.color.transparent);
        // DialItemClickListener copies each tapped row's tag into the field as the number.
        this.adapter = new ContactAdapter(this.getContext(), false, R.layout.func_dail_list_item);
        this.dialList.setAdapter(this.adapter);
        this.dialList.setTextFilterEnabled(false);
        this.dialList.setOnItemClickListener(new DialItemClickListener(this));
        this.setClickListener(R.id.func_keyboard_key0);
        this.setClickListener(R.id.func_keyboard_key1);
        this.setClickListener(R.id.func_keyboard_key2);
        this.setClickListener(R.id.func_keyboard_key3);
        this.setClickListener(R.id.func_keyboard_key4);
        this.setClickListener(R.id.func_keyboard_key5);
        this.setClickListener(R.id.func_keyboard_key6);
        this.setClickListener(R.id.func_keyboard_key7);
        this.setClickListener(R.id.func_keyboard_key8);
        this.setClickListener(R.id.func_keyboard_key9);
        this.setClickListener(R.id.func_keyboard_key_star);
        this.setClickListener(R.id.func_keyboard_key_jing);
        this.setClickListener(R.id.func_keyboard_gsm_call);
        this.setClickListener(R.id.func_keyboard_audio_call);
        this.setClickListener(R.id.func_keyboard_video_call);
        this.setClickListener(R.id.func_keyboard_delBtn);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // The adapter follows the page's visibility: it is resumed on show, paused on hide and
        // destroyed with the page.
        this.adapter.onResume();
    }

    @Override
    public final void onHide() {
        this.adapter.onPause();
    }

    @Override
    public final void onDestroy() {
        this.adapter.onDestroy();
    }

    /**
     * An id that findViewById cannot find is skipped, so the page still builds from a layout that
     * lacks one of these keys.
     */
    private void setClickListener(final int id) {
        final View view = this.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Filters at once on every key press, unlike delete and list taps, which wait for
     * setFilterText's delay. Any failure is printed and logged under "ex.cr" and never reaches the
     * click handler.
     */
    private void appendDigit(final char digit) {
        try {
            final Editable text = this.telInput.getText();
            text.append(digit);
            final String newFilter = text.toString();
            this.adapter.applyFilter(newFilter);
        }
        catch (final Throwable e) {
            e.printStackTrace();
            UiHelper.logException("ex.cr", e, this.getContext());
        }
    }

    /**
     * Removing the pending task before posting means a burst of calls within 500 ms ends in one
     * filter run with the last value. For example, calls at 0 and 300 ms filter once, at 800 ms.
     */
    final void setFilterText(final String val) {
        this.filterText = val;
        this.handler.removeCallbacks(this.filterTask);
        this.handler.postDelayed(this.filterTask, 500L);
    }

    /**
     * Returns the number to dial, or an empty string when nothing should be dialed; each call
     * button skips an empty result.
     */
    public final String getTelphone() {
        String phoneNumber = this.telInput.getText().toString();
        // Each key code is used up here and returns an empty string, so no call is placed. The
        // first code also calls enableMode and relogin on the client.
        if ("*#3824#*".equals(phoneNumber)) {
            // enableMode
            EmtpClient.getInstance().enableMode();
            EmtpClient.getInstance().relogin();
            this.telInput.setText("");
            phoneNumber = "";
        }
        else if ("*#3825#*".equals(phoneNumber)) {
            RemoteVideoView.setGlSupported(true);
            phoneNumber = "";
        }
        else if ("*#3826#*".equals(phoneNumber)) {
            RemoteVideoView.setGlSupported(false);
            phoneNumber = "";
        }
        else if (this.adapter.getCount() == 1) {
            // 输入第一个搜索到的联系人
            phoneNumber = this.adapter.getItem(0).toString();
            this.telInput.setText("");
        }
        else {
            // The field is cleared in this branch too, so the next number starts from empty input.
            this.telInput.setText("");
        }
        return phoneNumber;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
        case R.id.func_keyboard_delBtn: {
            final Editable text = this.telInput.getText();
            // Delete on empty input does nothing. Otherwise the last character is dropped and the
            // shorter text is filtered again after the delay.
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
                setFilterText(text.toString());
            }
            break;
        }
        case R.id.func_keyboard_key1:
            appendDigit('1');
            break;
        case R.id.func_keyboard_key2:
            appendDigit('2');
            break;
        case R.id.func_keyboard_key3:
            appendDigit('3');
            break;
        case R.id.func_keyboard_key4:
            appendDigit('4');
            break;
        case R.id.func_keyboard_key5:
            appendDigit('5');
            break;
        case R.id.func_keyboard_key6:
            appendDigit('6');
            break;
        case R.id.func_keyboard_key7:
            appendDigit('7');
            break;
        case R.id.func_keyboard_key8:
            appendDigit('8');
            break;
        case R.id.func_keyboard_key9:
            appendDigit('9');
            break;
        case R.id.func_keyboard_key_star:
            appendDigit('*');
            break;
        case R.id.func_keyboard_key0:
            appendDigit('0');
            break;
        case R.id.func_keyboard_key_jing:
            appendDigit('#');
            break;
        // Audio and video calls differ only in the second argument to dial: 0 here, 1 for
        // video.
        case R.id.func_keyboard_audio_call: {
            final String phoneNumber = this.getTelphone();
            // An empty result places no call. A number that normalizes to empty opens an error
            // dialog instead of dialing.
            if (!TextUtils.isEmpty(phoneNumber)) {
                final String formalNumber = PhoneNumberUtil.normalizePhoneNumber(phoneNumber);
                if (TextUtils.isEmpty(formalNumber)) {
                    UiHelper.showDialog((new AlertDialog.Builder(this.getContext())) //
                            .setTitle(this.loadString(R.string.app_dlg_title)) //
                            .setMessage(this.loadString(R.string.dail_invalid_mobile_tel)) //
                            .setPositiveButton(this.loadString(R.string.btn_ok), null));
                }
                else {
                    final EmtpClient client = EmtpClient.getOrCreate(this.getContext());
                    client.dial(formalNumber, 0);
                }
            }
            break;
        }
        case R.id.func_keyboard_gsm_call: {
            final String phoneNumber = this.getTelphone();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // GSM calls skip normalization and hand the raw number to the main activity.
                this.getMainActivity().showSkipGsmTip(phoneNumber);
            }
            break;
        }
        case R.id.func_keyboard_video_call: {
            final String phoneNumber = this.getTelphone();
            if (!TextUtils.isEmpty(phoneNumber)) {
                final String formalNumber = PhoneNumberUtil.normalizePhoneNumber(phoneNumber);
                if (TextUtils.isEmpty(formalNumber)) {
                    UiHelper.showDialog((new AlertDialog.Builder(this.getContext())) //
                            .setTitle(this.loadString(R.string.app_dlg_title)) //
                            .setMessage(this.loadString(R.string.dail_invalid_mobile_tel)) //
                            .setPositiveButton(this.loadString(R.string.btn_ok), null));
                }
                else {
                    final EmtpClient client = EmtpClient.getOrCreate(this.getContext());
                    client.dial(formalNumber, 1);
                }
            }
            break;
        }
        }
    }
}
