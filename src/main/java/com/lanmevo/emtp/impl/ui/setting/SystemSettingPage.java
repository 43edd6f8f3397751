/*
 * Shows system, call, audio and video options as spinners and writes them back. The constructor
 * reads the EmtpClient config once, plus an auto-start flag from the private emtp_sys preferences,
 * and maps each stored code to a spinner position. OK maps each position back to a code and sends
 * them in groups through setAudioParams, setFecLevel, setProximityMode, setVideoParams and
 * setCallParams. It then commits the auto-start flag and returns to the previous page. Several
 * mappings are many-to-one, so a stored code with no entry of its own comes back as a listed code
 * after OK. Return and Back send nothing.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

/**
 * 系统设置
 */
public final class SystemSettingPage extends BaseLayout implements
		View.OnClickListener {

	/**
	 * Holds the render choices built in the constructor; its item count depends on
	 * supportDeviceDecoder.
	 */
	private ArrayAdapter renderAdapter = null;

	private BaseLayout previousPage;

	private Spinner autoStartSpinner;

	private Spinner rotateSpinner;

	private Spinner bCallAutoAcceptSpinner;

	private Spinner bCallAudioDeviceSpinner;

	private Spinner gCallAutoAcceptSpinner;

	private Spinner gCallAudioDeviceSpinner;

	private Spinner videoCallDeviceSpinner;

	private Spinner nsSpinner;

	private Spinner echoSpinner;

	private Spinner gainSpinner;

	private Spinner agcSpinner;

	private Spinner fecSpinner;

	private Spinner proximitySpinner;

	private Spinner renderSpinner;

	private Spinner bitrateSpinner;

	private EMTPCfg config = null;

	private SharedPreferences preferences = null;

	public SystemSettingPage(BaseLayout page) {
		super(page.getMainActivity(), R.layout.func_setting_system);

		this.previousPage = page;

		findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

		autoStartSpinner = (Spinner) findViewById(R.id.func_setting_sys_autoStart_select);
		rotateSpinner = (Spinner) findViewById(R.id.func_setting_video_rocate_select);
		bCallAutoAcceptSpinner = (Spinner) findViewById(R.id.func_setting_sys_bCall_autoaccept_select);
		bCallAudioDeviceSpinner = (Spinner) findViewById(R.id.func_setting_bcall_audio_device_select);
		gCallAutoAcceptSpinner = (Spinner) findViewById(R.id.func_setting_sys_gCall_autoaccept_select);
		gCallAudioDeviceSpinner = (Spinner) findViewById(R.id.func_setting_gcall_audio_device_select);
		videoCallDeviceSpinner = (Spinner) findViewById(R.id.func_setting_video_call_device_select);
		nsSpinner = (Spinner) findViewById(R.id.func_setting_audio_ns_select);
		echoSpinner = (Spinner) findViewById(R.id.func_setting_audio_echo_select);
		// The echo spinner only displays config.audioEcho; onClick never reads it.
		this.echoSpinner.setEnabled(false);
		gainSpinner = (Spinner) findViewById(R.id.func_setting_audio_gain_select);
		gainSpinner.setEnabled(true);
		agcSpinner = (Spinner) findViewById(R.id.func_setting_audio_agc_select);
		fecSpinner = (Spinner) findViewById(R.id.func_setting_sys_fec_select);
		proximitySpinner = (Spinner) findViewById(R.id.func_setting_sys_Proximity_select);
		renderSpinner = (Spinner) findViewById(R.id.func_setting_video_render_select);
		bitrateSpinner = (Spinner) findViewById(R.id.func_setting_video_bitrate_select);

		config = EmtpClient.getOrCreate(getContext()).getConfig();

		preferences = getContext().getSharedPreferences("emtp_sys",
				Context.MODE_PRIVATE);

		// Starts at 1, so a missing key ends as auto-start on. So does a stored non-int value,
		// because getInt throws for it.
		int flag = 1;
		try {
			flag = preferences.getInt("AutoStartWithOs", 1);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Stored 1 or any value but 0 shows position 0, and 0 shows position 1. OK writes position
		// 0 back as 1.
		switch (flag) {
		case 0:
			autoStartSpinner.setSelection(1);
			break;

		case 1:
			autoStartSpinner.setSelection(0);
			break;

		default:
			autoStartSpinner.setSelection(0);
			break;
		}

		// Proximity codes 0 to 3 equal their positions, and OK sends the position unchanged; other
		// codes show position 0.
		switch (config.enableProximity) {
		case 0:
			proximitySpinner.setSelection(0);
			break;

		case 1:
			proximitySpinner.setSelection(1);
			break;

		case 2:
			proximitySpinner.setSelection(2);
			break;

		case 3:
			proximitySpinner.setSelection(3);
			break;

		default:
			proximitySpinner.setSelection(0);
			break;
		}

		// Rotate and both auto-accept spinners show 0 as position 1 and any other value as
		// position 0. OK sends position 0 as 1, so a stored 2 comes back as 1.
		switch (config.supportRotateWhenVideo) {
		case 0:
			rotateSpinner.setSelection(1);
			break;

		default:
			rotateSpinner.setSelection(0);
			break;
		}

		switch (config.autoAcceptBaseCall) {
		case 0:
			bCallAutoAcceptSpinner.setSelection(1);
			break;

		default:
			bCallAutoAcceptSpinner.setSelection(0);
			break;
		}

		// For the audio device spinners, code 1 is position 0 and anything else is position 1,
		// which OK saves as 0.
		switch (config.baseCallAudioDevice) {
		case 1:
			bCallAudioDeviceSpinner.setSelection(0);
			break;

		default:
			bCallAudioDeviceSpinner.setSelection(1);
			break;
		}

		switch (config.videoCallAudioDevice) {
		case 1:
			videoCallDeviceSpinner.setSelection(0);
			break;

		default:
			videoCallDeviceSpinner.setSelection(1);
			break;
		}

		switch (config.autoAcceptGroupCall) {
		case 0:
			gCallAutoAcceptSpinner.setSelection(1);
			break;

		default:
			gCallAutoAcceptSpinner.setSelection(0);
			break;
		}

		switch (config.groupCallAudioDevice) {
		case 1:
			gCallAudioDeviceSpinner.setSelection(0);
			break;

		default:
			gCallAudioDeviceSpinner.setSelection(1);
			break;

		}

		// FEC positions run 0, 3, 2, 1 by code: stored 3 shows position 1, which OK turns back
		// into 3. Stored 1 and unknown codes show position 3, which is saved as 1.
		switch (config.fecLevel) {
		case 0:
			fecSpinner.setSelection(0);
			break;

		case 2:
			fecSpinner.setSelection(2);
			break;

		case 3:
			fecSpinner.setSelection(1);
			break;

		default:
			fecSpinner.setSelection(3);
			break;
		}

		echoSpinner.setSelection(config.audioEcho == 0 ? 1 : 0);

		switch (config.audioNsLevel) {
		case 0:
			nsSpinner.setSelection(0);
			break;

		case 1:
			nsSpinner.setSelection(1);
			break;

		case 2:
			nsSpinner.setSelection(2);
			break;

		default:
			nsSpinner.setSelection(3);
			break;
		}

		// Any positive AGC value selects position 0, which OK saves as 1.
		if (config.audioAgc > 0) {
			agcSpinner.setSelection(0);
		} else {
			agcSpinner.setSelection(1);
		}

		// Gain is bucketed by lower bound: a stored 110 passes the >= 100 test, shows position 2
		// and is saved by OK as 100.
		if (config.audioPlayGain >= 150) {
			gainSpinner.setSelection(4);
		} else if (config.audioPlayGain >= 120) {
			gainSpinner.setSelection(3);
		} else if (config.audioPlayGain >= 100) {
			gainSpinner.setSelection(2);
		} else if (config.audioPlayGain >= 80) {
			gainSpinner.setSelection(1);
		} else {
			gainSpinner.setSelection(0);
		}

		// Bitrate is bucketed by upper bound, with 0 as its own position. A stored 64000 fails <=
		// 32000, passes <= 96000, shows position 2 and is saved by OK as 96000.
		if (config.videoBitRate == 0) {
			bitrateSpinner.setSelection(0);
		} else if (config.videoBitRate <= 32000) {
			bitrateSpinner.setSelection(1);
		} else if (config.videoBitRate <= 96000) {
			bitrateSpinner.setSelection(2);
		} else if (config.videoBitRate <= 152000) {
			bitrateSpinner.setSelection(3);
		} else {
			bitrateSpinner.setSelection(4);
		}

		ArrayList<String> renderList = new ArrayList<String>();

		renderList.add(loadString(R.string.setting_video_render_item_ffmpeg));
		// The hardware entry exists only when the device reports a decoder, so position 1 is valid
		// only then.
		if (config.supportDeviceDecoder > 0) {
			renderList
					.add(loadString(R.string.setting_video_render_item_hareware));
		}

		renderAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, renderList);

		renderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		renderSpinner.setAdapter(renderAdapter);

		// Render types 1 and 2 share position 0, which OK saves as 2. Type 3 maps to the hardware
		// entry when it is present and otherwise falls back to position 0.
		switch (config.videoRenderType) {
		case 1:
		case 2:
			renderSpinner.setSelection(0);
			break;

		case 3: {
			if (config.supportDeviceDecoder > 0) {
				renderSpinner.setSelection(1);
			} else {
				renderSpinner.setSelection(0);
			}
		}
			break;

		default:
			renderSpinner.setSelection(0);
			break;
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

		case R.id.func_setting_ok_btn: {
			int ns = 0;
			int agc = 0;
			// Gain starts at 100 and keeps it only if the selected position is outside 0..4.
			int gain = 100;

			int render = 0;
			int bitrate = 0;

			switch (nsSpinner.getSelectedItemPosition()) {
			case 0:
				ns = 0;
				break;

			case 1:
				ns = 1;
				break;

			case 2:
				ns = 2;
				break;

			case 3:
			default:
				ns = 3;
				break;
			}

			switch (gainSpinner.getSelectedItemPosition()) {
			case 0:
				gain = 60;
				break;

			case 1:
				gain = 80;
				break;

			case 2:
				gain = 100;
				break;

			case 3:
				gain = 120;
				break;

			case 4:
				gain = 150;
				break;

			default:
				break;
			}

			agc = (agcSpinner.getSelectedItemPosition() == 0) ? 1 : 0;

			// Audio settings go out first, then FEC, proximity, video and call settings, each
			// group through its own EmtpClient call.
			EmtpClient.getOrCreate(getContext()).setAudioParams(ns, gain, agc);

			int fec = 0;

			switch (fecSpinner.getSelectedItemPosition()) {
			case 0:
				fec = 0;
				break;

			case 1:
				fec = 3;
				break;

			case 2:
				fec = 2;
				break;

			case 3:
				fec = 1;
				break;

			default:
				fec = 2;
				break;
			}

			EmtpClient.getOrCreate(getContext()).setFecLevel(fec);

			// proximity
			EmtpClient.getOrCreate(getContext()).setProximityMode(
					proximitySpinner.getSelectedItemPosition());

			// rotate

			int rotate = rotateSpinner.getSelectedItemPosition() == 0 ? 1 : 0;

			// render
			switch (renderSpinner.getSelectedItemPosition()) {
			case 0:
				render = 2;
				break;

			case 1:
				render = 3;
				break;

			default:
				render = 2;
				break;
			}

			switch (bitrateSpinner.getSelectedItemPosition()) {
			case 1:
				bitrate = 32000;
				break;

			case 2:
				bitrate = 96000;
				break;

			case 3:
				bitrate = 152000;
				break;

			case 4:
				bitrate = 180000;
				break;

			case 0:
			default:
				bitrate = 0;
				break;
			}

			// Only bitrate, render and rotate come from this page. Size, frame rate, capture type
			// and codec are passed back as read from the config at construction.
			EmtpClient.getOrCreate(getContext()).setVideoParams(
					config.videoWidth, config.videoHeight, bitrate,
					config.videoFrameRate, render, config.videoCaptureType,
					config.videoCodec, rotate);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("AutoStartWithOs",
					autoStartSpinner.getSelectedItemPosition() == 0 ? 1 : 0);
			// commit writes the preference synchronously on this thread.
			editor.commit();

			int bCallAccept = 0;
			int bCallDevice = 0;
			int vCallDevice = 0;
			int gCallAccept = 0;
			int gCallDevice = 0;

			switch (bCallAutoAcceptSpinner.getSelectedItemPosition()) {
			case 0:
				bCallAccept = 1;
				break;

			default:
				bCallAccept = 0;
				break;
			}

			switch (bCallAudioDeviceSpinner.getSelectedItemPosition()) {
			case 0:
				bCallDevice = 1;
				break;

			default:
				bCallDevice = 0;
				break;
			}

			switch (videoCallDeviceSpinner.getSelectedItemPosition()) {
			case 0:
				vCallDevice = 1;
				break;

			default:
				vCallDevice = 0;
				break;
			}

			switch (gCallAutoAcceptSpinner.getSelectedItemPosition()) {
			case 0:
				gCallAccept = 1;
				break;

			default:
				gCallAccept = 0;
				break;
			}

			switch (gCallAudioDeviceSpinner.getSelectedItemPosition()) {
			case 0:
				gCallDevice = 1;
				break;

			default:
				gCallDevice = 0;
				break;
			}
			// Each auto-accept and device value is 1 for position 0 and 0 otherwise. The
			// video-call device is passed as the last argument.
			EmtpClient.getOrCreate(getContext()).setCallParams(bCallAccept,
					bCallDevice, gCallAccept, gCallDevice, vCallDevice);

			getMainActivity().switchPage(previousPage, 1);
		}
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
