/*
 * Ringtone chooser listing the default ringtone first, then audio files from the internal and
 * external MediaStore. RingItemClickListener updates currentRing and previews the sound; OK saves
 * it through setRing with the configured ring type. Return and OK both stop the preview before
 * switching back.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.EasyMediaListView;

import java.util.ArrayList;

public final class RingFilePage extends BaseLayout implements View.OnClickListener {
	/**
	 * Raw list of path strings; index 0 is always the empty default entry, and the current ring,
	 * when found, is inserted at index 1.
	 */
	ArrayList ringFiles = new ArrayList();
	/**
	 * Starts as config.ringFile, changes with each row click and is saved only on OK.
	 */
	String currentRing = "";

	private RingFileAdapter adapter = null;
	protected EasyMediaListView listView = null;
	private EMTPCfg config;
	private BaseLayout returnPage;

	public RingFilePage(BaseLayout returnPage) {
		super(returnPage.getMainActivity(), R.layout.func_setting_ring_file);
		this.returnPage = returnPage;
		findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
		findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

		config = EmtpClient.getOrCreate(getContext()).getConfig();

		this.currentRing = config.ringFile;

		this.adapter = new RingFileAdapter(this);
		listView = (EasyMediaListView) findViewById(R.id.func_setting_ring_file_list);
		// Focus moving up or down points back to the list, so focus stays within it.
		listView.setNextFocusDownId(listView.getId());
		listView.setNextFocusUpId(listView.getId());
		ringFiles.add("");
		// Internal content is queried first, so its files come before external ones, apart from
		// the current ring moved to the top.
		this.loadRingFiles(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
		this.loadRingFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		if (ringFiles.size() == 0) {
			ringFiles.add("");
		}
		listView.setAdapter(adapter);

	}

	/**
	 * Collects rows flagged as ringtones, plus music rows ending in .mp3 or .wav; a path equal to
	 * currentRing goes to index 1. The cursor is closed in finally even if getColumnIndexOrThrow
	 * throws.
	 */
	private void loadRingFiles(Uri contentUri) {
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(contentUri, null, null, null, null);
			if (cursor != null) {
				final int total = cursor.getCount();
				cursor.moveToFirst();
				int indexData = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				int indexAudio = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
				int indexRing = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
				for (int i = 0; i < total; i++) {
					String data = cursor.getString(indexData);
					int isAudio = cursor.getInt(indexAudio);
					int isRing = cursor.getInt(indexRing);
					if (isRing > 0) {
						if (data.equals(currentRing)) {
							ringFiles.add(1, data);
						} else {
							ringFiles.add(data);
						}
					} else  if (isAudio > 0 && (data.endsWith(".mp3") || data.endsWith(".wav"))) {
						if (data.equals(currentRing)) {
							ringFiles.add(1, data);
						} else {
							ringFiles.add(data);
						}
					}
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public final void onHide() {
		// Focus is requested on the list 800 ms later through FocusRequestRunnable.
		listView.postDelayed(new FocusRequestRunnable(this), 800);
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.func_setting_return_btn:
			EmtpClient.getOrCreate(getContext()).stopSound();
			getMainActivity().switchPage(returnPage, 1);
			break;
		case R.id.func_setting_ok_btn:
			EmtpClient.getOrCreate(getContext()).stopSound();
			// Saves currentRing with the existing ring type; the default entry stores an empty
			// path.
			EmtpClient.getOrCreate(getContext()).setRing(config.ringType, this.currentRing);
			getMainActivity().switchPage(returnPage, 1);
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
