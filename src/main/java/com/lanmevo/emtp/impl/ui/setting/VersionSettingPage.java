/*
 * Shows the running version and any advertised version from the EmtpClient config, and lets the
 * user toggle new-version tips and start a download. The tip checkbox sends each change at once
 * through UpdateTipListener. The OK button is visible only when the config advertises a version
 * different from the built-in one; it hands that version and its URL to
 * VersionUpdater.showDownload. Return and Back go back to the previous page.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

/**
 * 版本信息设置
 */
public final class VersionSettingPage extends BaseLayout implements
        View.OnClickListener {

    private CheckBox tipUpdateCheckBox;

    private BaseLayout previousPage;

    private TextView currentVersionText;

    private TextView newVersionText;

    private TextView homeText;

    private EMTPCfg config;

    public VersionSettingPage(BaseLayout previousPage) {
        super(previousPage.getMainActivity(), R.layout.func_setting_version);

        this.previousPage = previousPage;

        config = EmtpClient.getOrCreate(getContext()).getConfig();

        findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

        tipUpdateCheckBox = (CheckBox) findViewById(R.id.func_setting_version_cbx_tip_update);
        // The checked state is set before the listener is attached, so filling the box from config
        // does not send setTipNewVersion.
        tipUpdateCheckBox.setChecked(config.tipNewVersion > 0);
        tipUpdateCheckBox.setOnCheckedChangeListener(new UpdateTipListener(this));

        currentVersionText = (TextView) findViewById(R.id.func_setting_version_currentVersion);
        currentVersionText.setText(loadString(R.string.setting_version_current)
                + "Sample_V3.12.0");

        newVersionText = (TextView) findViewById(R.id.func_setting_version_newVersion);

        homeText = (TextView) findViewById(R.id.func_setting_version_home);
        homeText.setText(loadString(R.string.setting_version_home)
                + "http://www.vendor.example");

        // TextUtils.isEmpty treats null and empty alike. With nothing advertised, the text is
        // removed from the layout (GONE) while OK only turns INVISIBLE and keeps its space.
        if (TextUtils.isEmpty(config.newVersion)){
            newVersionText.setText("");
            newVersionText.setVisibility(View.GONE);
            findViewById(R.id.func_setting_ok_btn).setVisibility(View.INVISIBLE);
        } else {
            newVersionText.setText(loadString(R.string.setting_version_new) + config.newVersion);

            // The advertised version is compared with the same literal shown as the current
            // version, so an exact match hides OK.
            if ("Sample_V3.12.0".equals(config.newVersion)) {
                findViewById(R.id.func_setting_ok_btn).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.func_setting_ok_btn).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.func_setting_return_btn:
                getMainActivity().switchPage(previousPage, 1);
                break;

            case R.id.func_setting_ok_btn:
                // OK does not leave the page; each click builds a new VersionUpdater to show the
                // download.
                new VersionUpdater(getContext()).showDownload(config.newVersion, config.newVersionUrl);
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
