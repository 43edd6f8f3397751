package com.lanmevo.emtp.impl.ui.setting;

import android.widget.CompoundButton;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

/**
 * Sends the update-tip checkbox state as 1 or 0 through setTipNewVersion on every change.
 */
final class UpdateTipListener implements CompoundButton.OnCheckedChangeListener {

    final VersionSettingPage owner;

    UpdateTipListener(VersionSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EmtpClient.getOrCreate(owner.getContext()).setTipNewVersion(isChecked ? 1 : 0);
    }
}
