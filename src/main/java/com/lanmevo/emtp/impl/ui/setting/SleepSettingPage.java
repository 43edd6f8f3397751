/*
 * Edits a daily sleep window stored as minutes since midnight. The constructor fills a checkbox
 * and two 24-hour time pickers from the EmtpClient config. OK converts the pickers back to
 * minutes, refuses windows shorter than 30 minutes, sends the rest through setSleepWindow and
 * returns to the page this one was opened from. Return and Back leave without sending anything.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

public final class SleepSettingPage extends BaseLayout implements
		View.OnClickListener {
	private BaseLayout previousPage;

	private CheckBox sleepCheckBox;

	private TimePicker beginTimePicker;

	private TimePicker endTimePicker;

	private EMTPCfg cfg = null;

	public SleepSettingPage(BaseLayout previousPage) {
		super(previousPage.getMainActivity(), R.layout.func_setting_sleep);

		this.previousPage = previousPage;

		findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

		sleepCheckBox = (CheckBox) findViewById(R.id.func_setting_sleep_cbx);
		beginTimePicker = (TimePicker) findViewById(R.id.func_setting_sleep_begin_timePicker);
		endTimePicker = (TimePicker) findViewById(R.id.func_setting_sleep_end_timePicker);

		beginTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);

		// The widgets are filled from this config only here in the constructor.
		cfg = EmtpClient.getOrCreate(getContext()).getConfig();

		// Any positive enableSleep counts as on. Saving sends a boolean instead.
		sleepCheckBox.setChecked(cfg.enableSleep > 0);
		setMinutesOfDay(beginTimePicker, cfg.beginSleepTime);
		setMinutesOfDay(endTimePicker, cfg.endSleepTime);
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

		case R.id.func_setting_ok_btn: {

			int begin = getMinutesOfDay(beginTimePicker);
			int end = getMinutesOfDay(endTimePicker);
			boolean enable = sleepCheckBox.isChecked();

			// the sleep period may wrap past midnight and must last at least 30 minutes
			int delta = 0;
			// Example: begin 23:00 (1380) and end 00:20 (20) take the else branch, giving 1440 -
			// 1380 + 20 = 80 minutes. Equal begin and end give 0 and are refused.
			if (end >= begin) {
				delta = end - begin;
			} else {
				delta = 24 * 60 - begin + end;
			}
			if (delta < 30) {
				UiHelper.showToast(beginTimePicker,
						loadString(R.string.setting_sleep_tip_time_step_less_30));
				// The break leaves the switch with the page still open and nothing sent.
				break;
			}

			EmtpClient.getOrCreate(getContext()).setSleepWindow(enable, begin, end);
			getMainActivity().switchPage(previousPage, 1);
		}
			break;
		}
	}

	/**
	 * Reads the picker as minutes since midnight, so 07:45 gives 7 * 60 + 45 = 465. The modulo
	 * steps keep the result within 0..1439.
	 */
	private static int getMinutesOfDay(final TimePicker tp) {
		int h = tp.getCurrentHour().intValue();
		h = h % 24;

		int m = tp.getCurrentMinute().intValue();
		m = m % 60;

		return h * 60 + m;
	}

	/**
	 * Inverse of getMinutesOfDay: 465 gives 07:45. A value past one day, such as 1500, wraps to
	 * hour 25 % 24 = 1.
	 */
	private static void setMinutesOfDay(final TimePicker tp, int minute) {

		int h = minute / 60 % 24;
		int m = minute % 60;

		tp.setCurrentHour(h);
		tp.setCurrentMinute(m);
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		return findViewById(R.id.func_setting_return_btn).performClick();
	}
}
