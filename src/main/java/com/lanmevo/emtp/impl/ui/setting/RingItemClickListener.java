/*
 * Row click handler for the ring list. It takes the row id, which RingFileAdapter sets to the
 * position, to check the list item, set the page's currentRing and tick the radio button. It then
 * previews the choice: the default ringtone for an empty path, otherwise the file.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.ui.R;

final class RingItemClickListener implements View.OnClickListener {
	final RingFileAdapter adapter;
	RingItemClickListener(RingFileAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public final void onClick(View v) {
		int position = v.getId();
		adapter.page.listView.setItemChecked(position, true);

		String audioPath = (String) adapter.page.ringFiles.get(position);
		adapter.page.currentRing = audioPath;

		RadioButton radioButton = (RadioButton) v.findViewById(R.id.func_audio_radiobtn);
		radioButton.setChecked(true);

		if (TextUtils.isEmpty(audioPath)) {
			EmtpClient.getOrCreate(adapter.page.getContext()).playRingtone();
		} else {
			EmtpClient.getOrCreate(adapter.page.getContext()).playSoundFile(audioPath);
		}
	}
}
