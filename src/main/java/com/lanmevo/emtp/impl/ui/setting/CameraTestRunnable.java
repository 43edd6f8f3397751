/*
 * Action for the camera-test settings item: gets the EmtpClient for the owner page's context and
 * starts a camera test.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

final class CameraTestRunnable implements Runnable {

	/** 摄像头测试 */
	@Override
	public void run() {
		EmtpClient.getOrCreate(owner.getContext()).startCameraTest();
	}

	final SettingPage owner;

	CameraTestRunnable(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
