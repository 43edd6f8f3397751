/*
 * Base for contact pages. The constructor wires the subclass's layout to the given adapter and
 * puts a FilterTextWatcher on the search field. show, hide and destroy pass on to the adapter as
 * resume, pause and destroy. Subclasses supply the layout and adapter and add their own buttons.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

/**
 * A page of contacts with a search field: typing filters the list 500 ms after the last edit, and
 * the list takes focus 800 ms after the page shows. The layout holds func_contact_search_edit and
 * func_contact_search_list_view.
 */
public abstract class ContactSearchView extends BaseLayout {
	ContactAdapter adapter;
	ListView listView;
	EditText searchEdit;
	/**
	 * Main-looper handler; anything posted to it runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	String searchText = "";
	Runnable searchRunnable = new FilterRunnable(this);

	/**
	 * The layout must contain both ids, or the calls below fail on a null view.
	 */
	ContactSearchView(EasyMediaMainActivity activity, int layoutResId, ContactAdapter adapter) {
		super(activity, layoutResId);
		this.adapter = adapter;
		listView = (ListView)findViewById(R.id.func_contact_search_list_view);
		listView.setAdapter(adapter);
		searchEdit = (EditText)findViewById(R.id.func_contact_search_edit);
		searchEdit.addTextChangedListener(new FilterTextWatcher(this));
	}

	@Override
	public void onShow() {
		super.onShow();
		adapter.onResume();
		listView.postDelayed(new FocusRunnable(this), 800);
	}

	@Override
	public void onHide() {
		adapter.onPause();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroy() {
		adapter.onDestroy();
	}
}
