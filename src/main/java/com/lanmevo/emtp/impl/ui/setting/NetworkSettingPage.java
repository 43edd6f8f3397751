/*
 * A settings page of shortcuts into the device's own network screens: mobile roaming, Wi-Fi,
 * wireless and data usage. Each SettingItem gets a Runnable that calls back into this page or into
 * the main activity to start the matching intent. Every launcher swallows its failures, so a
 * missing activity just means nothing opens. The data-usage row is shown only when one of two
 * known activities exists, and only the return button and back lead to the parent page.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.SettingItem;

public final class NetworkSettingPage extends BaseLayout implements View.OnClickListener {
    private BaseLayout parentPage;
    private TextView tipView;

    public NetworkSettingPage(BaseLayout parent) {
        super(parent.getMainActivity(), R.layout.func_setting_network);
        this.parentPage = parent;
        this.findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        this.findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);
        this.tipView = (TextView) this.findViewById(R.id.func_network_setting_tip);
        this.bindItemAction(R.id.func_network_setting_item_mobile, new RoamingSettingsRunnable(this));
        this.bindItemAction(R.id.func_network_setting_item_wifi, new WifiSettingsRunnable(this));
        this.bindItemAction(R.id.func_network_setting_item_wireless, new WirelessSettingsRunnable(this));
        this.bindItemAction(R.id.func_network_setting_item_report, new DataUsageRunnable(this));
        // If the Settings DataUsageSummaryActivity exists, the row is kept as it is. Otherwise,
        // before Honeycomb with the phone app's DataUsage present, the row is relabelled; in every
        // other case the row and its split line are hidden.
        if (!this.isDataUsageActivityPresent()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && this.hasDataUsageActivity()) {
                ((SettingItem) this.findViewById(R.id.func_network_setting_item_report))
                        .setLabel(this.loadString(R.string.setting_network_DataUsage_title));
                // Returning here skips the hiding below, which is the constructor's last step.
                return;
            }

            this.findViewById(R.id.func_network_setting_item_report).setVisibility(View.GONE);
            this.findViewById(R.id.func_network_setting_item_report_split).setVisibility(View.GONE);
        }
    }

    /**
     * Ids that don't resolve to a view are skipped, so a layout without one of the items still
     * builds.
     */
    private void bindItemAction(int id, Runnable action) {
        SettingItem item = (SettingItem) this.findViewById(id);
        if (item != null) {
            item.setRunnable(action);
        }
    }

    /**
     * First targets the phone app's Settings component by name. Any Throwable, such as
     * ActivityNotFoundException, falls through to the same action with no component so the system
     * can resolve it. It returns whether either attempt started.
     */
    final boolean openRoamingSettings() {
        boolean started;
        try {
            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            this.getContext().startActivity(intent);
            started = true;
        }
        catch (Throwable e) {
            started = this.openRoamingSettingsFallback();
        }

        return started;
    }

    private boolean openRoamingSettingsFallback() {
        boolean started;
        try {
            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            this.getContext().startActivity(intent);
            started = true;
        }
        catch (Throwable e) {
            started = false;
        }

        return started;
    }

    /**
     * DataUsageRunnable calls this when the Settings summary activity is missing. It returns false
     * instead of throwing when the phone app has no DataUsage activity.
     */
    final boolean openDataUsageSettings() {
        boolean started;
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.phone", "com.android.phone.DataUsage");
            this.getContext().startActivity(intent);
            started = true;
        }
        catch (Throwable e) {
            started = false;
        }

        return started;
    }

    /**
     * getActivityInfo throws NameNotFoundException for an absent component, so the catch is what
     * yields false. DataUsageRunnable and the constructor both use this check.
     */
    public final boolean isDataUsageActivityPresent() {
        boolean present;
        try {
            present = this.getMainActivity().getPackageManager().getActivityInfo(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"), 0) != null;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            present = false;
        }

        return present;
    }

    /**
     * The same check against the phone app's DataUsage activity, used only for the pre-Honeycomb
     * relabel.
     */
    private boolean hasDataUsageActivity() {
        boolean present;
        try {
            present = this.getMainActivity().getPackageManager().getActivityInfo(new ComponentName("com.android.phone", "com.android.phone.DataUsage"), 0) != null;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            present = false;
        }

        return present;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onClick(View view) {
        // The OK button is registered too, but it falls through with no action.
        if (view.getId() == R.id.func_setting_return_btn) {
            this.getMainActivity().switchPage(this.parentPage, 1);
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
