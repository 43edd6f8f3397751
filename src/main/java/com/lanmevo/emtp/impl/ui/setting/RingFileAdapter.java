/*
 * List adapter over RingFilePage.ringFiles that shows each path as a row with a name, a type icon
 * and a radio button, checked when the path equals currentRing. Android's convertView rows are
 * reused, and new rows get a RingItemClickListener, which reads the position back from the row id.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

import java.io.File;

public final class RingFileAdapter extends BaseAdapter {
	final RingFilePage page;
	public RingFileAdapter(RingFilePage page){
		this.page=page;
	}
	@Override
	public final int getCount() {
		return page.ringFiles.size();
	}

	@Override
	public final Object getItem(int i) {
		return page.ringFiles.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// Ids are positions, matching the id set on each row below.
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final String audioPath = (String) page.ringFiles.get(position);

		File file = new File(audioPath);

		if (convertView == null) {
			try {
				// The click listener is attached only when a row is inflated; reused rows keep
				// theirs and get a fresh id below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.func_setting_audio_item, null);
				convertView.setClickable(true);
				convertView.setOnClickListener(new RingItemClickListener(this));
			} catch (Throwable e) {
				e.printStackTrace();
				UiHelper.logException("ex.cr", e, page.getContext());
			}
		}
		convertView.setMinimumHeight(page.listView.getItemOptimalHeight());
		ImageView iconView = (ImageView) convertView.findViewById(R.id.func_audio_headImageView);
		TextView descTextView = (TextView) convertView.findViewById(R.id.func_audio_desc_textView);
		RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.func_audio_radiobtn);

		radioButton.setChecked(audioPath.equals(page.currentRing));

		// The empty path is the default-ringtone entry and shows the default label.
		if (TextUtils.isEmpty(audioPath)) {
			descTextView.setText(page.loadString(R.string.setting_ringFile_default));
		} else {
			descTextView.setText(file.getName());
		}
		// Any name not ending in .mp3, including the empty default entry, gets the wav icon.
		if (file.getName().endsWith(".mp3")) {
			iconView.setImageResource(R.drawable.obj_mp3);
		} else {
			iconView.setImageResource(R.drawable.obj_wav);
		}
		// The id is reset on every bind because reused rows move between positions.
		convertView.setId(position);
		convertView.setTag(position);
		return convertView;
	}
}
